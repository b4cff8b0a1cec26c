package es.solmevo.frmk.infraestructura.seguridad;

/**
 * El usuario no está autorizado a ejecutar la función pedida.
 */
public class Q70AuthorizationException extends Q70SeguridadException {

    public Q70AuthorizationException(String clase, String metodo, String mensaje, Throwable throwable) {
        super(clase, metodo, mensaje, throwable);
    }
}
