package es.solmevo.frmk.conectores.conectorJDBC;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Conector JDBC del framework. Entrega conexiones del DataSource JNDI del contenedor
 * y, para el hilo registrado de la petición, recuerda las conexiones abiertas para
 * cerrar al final de la petición más externa las que se hayan quedado abiertas.
 */
public class Q70ConectorJDBC {

    private static final String COMPONENTE = "CONECTOR_JDBC";

    /** Prefijo del entorno JNDI de la aplicación web. */
    private static final String PREFIJO_JNDI = "java:comp/env/";

    private static Q70ConectorJDBC instance = null;

    /** Conexiones abiertas por el hilo registrado (List de Connection), o null. */
    private static ThreadLocal conexionesHilo = new ThreadLocal();

    private Q70ConectorJDBC() {
    }

    public static synchronized Q70ConectorJDBC getSingleton() {
        if (instance == null)
            instance = new Q70ConectorJDBC();
        return instance;
    }

    /**
     * Registra el hilo actual: a partir de aquí las conexiones que abra se recuerdan.
     * Un registro anidado conserva las conexiones ya recordadas.
     */
    public void registrarCurrentThread() {
        if (conexionesHilo.get() == null)
            conexionesHilo.set(new ArrayList());
    }

    /**
     * Obtiene una conexión del DataSource JNDI de nombre dado (en el entorno
     * java:comp/env de la aplicación).
     * @param dataSourceName Nombre JNDI del DataSource, p.ej. jdbc/q70ejemplo.
     * @return Una conexión abierta.
     * @throws Q70FrameworkException Si no se encuentra el DataSource o no da conexión.
     */
    public Connection getConnection(String dataSourceName) throws Q70FrameworkException {
        Q70Traza tr = Q70Traza.getSingleton();
        try {
            DataSource ds = (DataSource) new InitialContext().lookup(PREFIJO_JNDI + dataSourceName);
            Connection con = ds.getConnection();
            List lista = (List) conexionesHilo.get();
            if (lista != null)
                lista.add(con);
            if (tr.isTraceActive())
                tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Conexión obtenida del DataSource " + dataSourceName);
            return con;
        } catch (Exception e) {
            if (tr.isTraceActive())
                tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error obteniendo una conexión del DataSource " + dataSourceName);
            throw new Q70FrameworkException(COMPONENTE, getClass().toString(), "getConnection",
                    "Error obteniendo una conexión del DataSource " + dataSourceName, e);
        }
    }

    /**
     * Cierra las conexiones que el hilo actual abrió y dejó abiertas, y quita su registro.
     */
    public void removeCurrentThreadResources() {
        List lista = (List) conexionesHilo.get();
        conexionesHilo.set(null);
        if (lista == null)
            return;
        Q70Traza tr = Q70Traza.getSingleton();
        Iterator it = lista.iterator();
        while (it.hasNext()) {
            Connection con = (Connection) it.next();
            try {
                if (!con.isClosed()) {
                    con.close();
                    if (tr.isTraceActive())
                        tr.trace(COMPONENTE, Q70TraceLevel.WARN, "Cerrada una conexión que la petición dejó abierta.");
                }
            } catch (SQLException e) {
                if (tr.isTraceActive())
                    tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error cerrando una conexión de la petición: " + e.getMessage());
            }
        }
    }
}
