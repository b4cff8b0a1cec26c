/*
 * Fixed set of four trace levels, each created once, so callers compare them by reference.
 */
package es.solmevo.frmk.infraestructura.traza;

/**
 * Niveles de traza, de menor a mayor gravedad.
 */
public final class Q70TraceLevel {

    public static final Q70TraceLevel DEBUG = new Q70TraceLevel("DEBUG");

    public static final Q70TraceLevel INFO = new Q70TraceLevel("INFO");

    public static final Q70TraceLevel WARN = new Q70TraceLevel("WARN");

    public static final Q70TraceLevel ERROR = new Q70TraceLevel("ERROR");

    /**
     * Used only as the text of toString; Q70Traza picks the log method by identity, not by this
     * name.
     */
    private final String nombre;

    private Q70TraceLevel(String nombre) {
        this.nombre = nombre;
    }

    public String toString() {
        return nombre;
    }
}
