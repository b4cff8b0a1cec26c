/*
 * Framework exception that always carries the component name GESTOR_APILAMIENTO.
 */
package es.solmevo.frmk.control.apilamiento;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * Excepción del componente GESTOR_APILAMIENTO.
 */
public class Q70ApilamientoException extends Q70FrameworkException {

    public Q70ApilamientoException(String clase, String metodo, String mensaje, Throwable throwable) {
        // The server exception handler traces this fixed name for each framework exception in the
        // cause chain.
        super("GESTOR_APILAMIENTO", clase, metodo, mensaje, throwable);
    }
}
