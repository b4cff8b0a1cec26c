package es.solmevo.frmk.infraestructura.seguridad;

/**
 * El usuario no ha iniciado sesión. El mensaje es la URL de la página de logon; la ruta de
 * retorno es la URL a la que se vuelve tras el logon (parámetro N38API).
 */
public class Q70LogonException extends Q70SeguridadException {

    private String retPath = null;

    public Q70LogonException(String clase, String metodo, String mensaje, Throwable throwable) {
        super(clase, metodo, mensaje, throwable);
    }

    public String getRetPath() {
        return retPath;
    }

    public void setRetPath(String retPath) {
        this.retPath = retPath;
    }
}
