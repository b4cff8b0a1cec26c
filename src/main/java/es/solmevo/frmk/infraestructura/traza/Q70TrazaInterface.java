package es.solmevo.frmk.infraestructura.traza;

/**
 * Traza del framework.
 */
public interface Q70TrazaInterface {

    /**
     * @return true si la traza está activa.
     */
    boolean isTraceActive();

    /**
     * Escribe una línea de traza.
     * @param componente Identificador de componente-framework.
     * @param nivel Nivel de la traza.
     * @param mensaje Texto.
     */
    void trace(String componente, Q70TraceLevel nivel, String mensaje);
}
