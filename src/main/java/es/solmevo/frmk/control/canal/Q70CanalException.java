/*
 * Framework exception that always carries the component name GESTOR_CANAL.
 */
package es.solmevo.frmk.control.canal;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * Excepción del componente GESTOR_CANAL.
 */
public class Q70CanalException extends Q70FrameworkException {

    public Q70CanalException(String clase, String metodo, String mensaje, Throwable throwable) {
        // The server exception handler traces this fixed name for each framework exception in the
        // cause chain.
        super("GESTOR_CANAL", clase, metodo, mensaje, throwable);
    }
}
