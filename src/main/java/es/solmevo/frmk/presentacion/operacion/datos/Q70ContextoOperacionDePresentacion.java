package es.solmevo.frmk.presentacion.operacion.datos;

import org.apache.struts.action.DynaActionForm;

/**
 * <p>Estructura del contexto de una operaci&oacute;n de presentaci&oacute;n: el tipo del
 * form-bean <code>contextoOP</code> de cada m&oacute;dulo, cuyas
 * <code>&lt;form-property&gt;</code> (nombre, tipo, valor inicial) son los atributos propios del
 * contexto de la operaci&oacute;n (ver
 * <code>Q70SesionDatos.crearContextoOperacion</code>).</p>
 */
public class Q70ContextoOperacionDePresentacion extends DynaActionForm {

    private static final long serialVersionUID = 1L;
}
