/*
 * Framework exception whose component is always OPERACION_PRESENTACION; callers supply the class,
 * method, message and cause.
 */
package es.solmevo.frmk.presentacion.operacion;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * Excepción del componente OPERACION_PRESENTACION.
 */
public class Q70OperacionDePresentacionException extends Q70FrameworkException {

    public Q70OperacionDePresentacionException(String clase, String metodo, String mensaje, Throwable throwable) {
        super("OPERACION_PRESENTACION", clase, metodo, mensaje, throwable);
    }
}
