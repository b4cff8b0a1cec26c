/*
 * Exception for the code-table manager, thrown when a query fails or a table or column name is
 * rejected.
 */
package es.solmevo.frmk.infraestructura.tablas;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * Excepción del componente GESTOR_TABLAS.
 */
public class Q70GestorTablasException extends Q70FrameworkException {

    public Q70GestorTablasException(String clase, String metodo, String mensaje, Throwable throwable) {
        // The component is fixed as GESTOR_TABLAS, so callers pass only class, method, message and
        // cause.
        super("GESTOR_TABLAS", clase, metodo, mensaje, throwable);
    }
}
