package es.solmevo.frmk.control.arranque;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * Componente que el gestor de arranque crea al iniciar la aplicación y destruye al pararla.
 * El componente expone un método estático <code>getSingleton()</code>.
 */
public interface Q70Arrancable {

    /**
     * Configura el componente tras crearlo.
     * @param configPath Fichero de configuración del componente.
     */
    void afterCreate(String configPath) throws Q70FrameworkException;

    /**
     * Libera el componente antes de parar la aplicación.
     */
    void beforeDestroy();

    /**
     * Vuelve a leer la configuración del componente.
     */
    void reConfigure() throws Q70FrameworkException;
}
