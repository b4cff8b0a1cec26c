package es.solmevo.frmk.presentacion.operacion.datos;

import org.apache.struts.validator.DynaValidatorForm;

/**
 * <p>Formulario de un paso de operaci&oacute;n de presentaci&oacute;n validado con Struts
 * Validator: las reglas del formulario (por el nombre de su form-bean) las carga el plug-in
 * <code>es.solmevo.frmk.presentacion.validacion.Q70ValidacionesGenericasPlugIn</code> del
 * m&oacute;dulo. Como {@link Q70OPForm}, sus campos pasan al contexto de la operaci&oacute;n.</p>
 */
public class Q70OPValidatorForm extends DynaValidatorForm {

    private static final long serialVersionUID = 1L;
}
