package es.solmevo.frmk.infraestructura.traza;

/**
 * Niveles de traza, de menor a mayor gravedad.
 */
public final class Q70TraceLevel {

    public static final Q70TraceLevel DEBUG = new Q70TraceLevel("DEBUG", 0);

    public static final Q70TraceLevel INFO = new Q70TraceLevel("INFO", 1);

    public static final Q70TraceLevel WARN = new Q70TraceLevel("WARN", 2);

    public static final Q70TraceLevel ERROR = new Q70TraceLevel("ERROR", 3);

    private final String nombre;

    private final int valor;

    private Q70TraceLevel(String nombre, int valor) {
        this.nombre = nombre;
        this.valor = valor;
    }

    public int getValor() {
        return valor;
    }

    public String toString() {
        return nombre;
    }
}
