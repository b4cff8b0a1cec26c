package es.solmevo.frmk.control.excepciones;

/**
 * Excepción base del framework. Guarda el componente, la clase y el método que la lanzan, y la
 * throwable que la causó; {@link Q70GestorDeExcepciones} recorre la cadena por {@link #getThrowable()}.
 */
public class Q70FrameworkException extends Exception {

    private String componente = null;

    private String clase = null;

    private String metodo = null;

    private Throwable throwable = null;

    /**
     * @param componente Identificador de componente-framework.
     * @param clase Clase que lanza la excepción.
     * @param metodo Método que lanza la excepción.
     * @param mensaje Mensaje de la excepción.
     * @param throwable Causa, o null.
     */
    public Q70FrameworkException(String componente, String clase, String metodo, String mensaje, Throwable throwable) {
        super(mensaje, throwable);
        this.componente = componente;
        this.clase = clase;
        this.metodo = metodo;
        this.throwable = throwable;
    }

    public String getComponente() {
        return componente;
    }

    public String getClase() {
        return clase;
    }

    public String getMetodo() {
        return metodo;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
