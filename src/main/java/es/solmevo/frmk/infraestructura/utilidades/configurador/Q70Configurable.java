package es.solmevo.frmk.infraestructura.utilidades.configurador;

/**
 * Receptor de los sucesos que {@link Q70Configurador} genera al recorrer un fichero XML de
 * configuración. <code>ruta</code> es la ruta del elemento por debajo del elemento raíz, por
 * ejemplo <code>/lista/estructura/propiedad</code>.
 */
public interface Q70Configurable {

    void beginConfiguration();

    void endConfiguration();

    void beginList(String nombre, String ruta, String tipo);

    void endList(String nombre, String ruta, String tipo);

    void beginStructure(String nombre, String ruta, String tipo);

    void endStructure(String nombre, String ruta, String tipo);

    void beginProperty(String nombre, String valor, String ruta, String tipo);

    void endProperty(String nombre, String ruta, String tipo);
}
