package es.solmevo.frmk.presentacion.operacion.datos;

import org.apache.struts.action.DynaActionForm;

/**
 * <p>Formulario de un paso de operaci&oacute;n de presentaci&oacute;n: un form-bean
 * din&aacute;mico cuyos campos declara el struts-config del m&oacute;dulo
 * (<code>&lt;form-property&gt;</code>). Tras validarse, sus campos pasan al contexto de la
 * operaci&oacute;n con el mapeo <code>todas</code>.</p>
 */
public class Q70OPForm extends DynaActionForm {

    private static final long serialVersionUID = 1L;
}
