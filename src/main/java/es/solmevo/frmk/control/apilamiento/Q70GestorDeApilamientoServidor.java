package es.solmevo.frmk.control.apilamiento;

/**
 * Parte del gestor de apilamiento propia del servidor: guarda la configuración leída del
 * fichero del gestor (nombre JNDI del dataSource y tabla de las estructuras de diálogo
 * remotas) y la ruta de ese fichero, para poder reconfigurar.
 */
public class Q70GestorDeApilamientoServidor {

    private static Q70GestorDeApilamientoServidor instance = null;

    /** Nombre JNDI del DataSource de la tabla de apilamiento. */
    private String dataSource = null;

    /** Tabla de las estructuras de diálogo remotas. */
    private String table = null;

    /** Ruta del fichero XML de configuración del gestor. */
    private String xmlConfiguracion = null;

    private Q70GestorDeApilamientoServidor() {
    }

    public static synchronized Q70GestorDeApilamientoServidor getSingleton() {
        if (instance == null)
            instance = new Q70GestorDeApilamientoServidor();
        return instance;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getXmlConfiguracion() {
        return xmlConfiguracion;
    }

    public void setXmlConfiguracion(String xmlConfiguracion) {
        this.xmlConfiguracion = xmlConfiguracion;
    }
}
