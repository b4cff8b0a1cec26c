/*
 * Exception for the security manager: the component identifier is fixed, and callers pass class,
 * method, message and cause.
 */
package es.solmevo.frmk.infraestructura.seguridad;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * Excepción del componente GESTOR_SEGURIDAD.
 */
public class Q70SeguridadException extends Q70FrameworkException {

    public Q70SeguridadException(String clase, String metodo, String mensaje, Throwable throwable) {
        // Logon and authorization errors extend this class, so they share the same component.
        super("GESTOR_SEGURIDAD", clase, metodo, mensaje, throwable);
    }
}
