/*
 * Framework exception for the remote validator, always raised under the VALIDADOR_REMOTO component
 * with the caller's class, method, message and cause.
 */
package es.solmevo.frmk.listeners.validadorremoto;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * Excepción del componente VALIDADOR_REMOTO.
 */
public class Q70ValidadorRemotoException extends Q70FrameworkException {

    public Q70ValidadorRemotoException(String clase, String metodo, String mensaje, Throwable throwable) {
        super("VALIDADOR_REMOTO", clase, metodo, mensaje, throwable);
    }
}
