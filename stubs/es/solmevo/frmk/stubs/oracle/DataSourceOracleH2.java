package es.solmevo.frmk.stubs.oracle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

/**
 * STAND-IN (no es código del framework): sustituye al DataSource de Oracle del servidor
 * de aplicaciones, que aquí no se puede tener. Es un DataSource de H2 que añade exactamente
 * los dos comportamientos de Oracle que usa el SQL del gestor de apilamiento:
 * <ul>
 *   <li>la función <code>EMPTY_BLOB()</code> (un BLOB vacío);</li>
 *   <li>en una consulta <code>select COLUMNA from TABLA where ... for update</code>, el BLOB
 *   que devuelve el ResultSet tiene <code>getBinaryOutputStream()</code>, cuyo stream, al
 *   cerrarse, escribe lo recibido en la columna de la fila seleccionada para actualizar
 *   (dentro de la transacción de la conexión).</li>
 * </ul>
 * Todo lo demás es H2 tal cual. Se publica por JNDI en example/WEB-INF/jetty-env.xml.
 */
public class DataSourceOracleH2 implements DataSource {

    /** DataSource de H2 al que se delega. */
    private final JdbcDataSource h2 = new JdbcDataSource();

    private static final Pattern SELECT_FOR_UPDATE = Pattern.compile(
            "\\s*select\\s+(\\w+)\\s+from\\s+(\\S+)\\s+where\\s+(.+?)\\s+for\\s+update\\s*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** Interfaz del BLOB que ve el cliente: el de JDBC más el stream de escritura de Oracle. */
    public interface BlobOracle extends Blob {
        OutputStream getBinaryOutputStream() throws SQLException;
    }

    /** Implementación de la función EMPTY_BLOB(). */
    public static byte[] emptyBlob() {
        return new byte[0];
    }

    public void setURL(String url) {
        h2.setURL(url);
    }

    public void setUser(String usuario) {
        h2.setUser(usuario);
    }

    public void setPassword(String password) {
        h2.setPassword(password);
    }

    public Connection getConnection() throws SQLException {
        return envolver(h2.getConnection());
    }

    public Connection getConnection(String usuario, String password) throws SQLException {
        return envolver(h2.getConnection(usuario, password));
    }

    public PrintWriter getLogWriter() throws SQLException {
        return h2.getLogWriter();
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        h2.setLogWriter(out);
    }

    public void setLoginTimeout(int segundos) throws SQLException {
        h2.setLoginTimeout(segundos);
    }

    public int getLoginTimeout() throws SQLException {
        return h2.getLoginTimeout();
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return h2.getParentLogger();
    }

    public Object unwrap(Class iface) throws SQLException {
        return h2.unwrap(iface);
    }

    public boolean isWrapperFor(Class iface) throws SQLException {
        return h2.isWrapperFor(iface);
    }

    private Connection envolver(Connection con) throws SQLException {
        Statement st = con.createStatement();
        try {
            st.execute("CREATE ALIAS IF NOT EXISTS EMPTY_BLOB FOR '" + DataSourceOracleH2.class.getName() + ".emptyBlob'");
        } finally {
            st.close();
        }
        return (Connection) envolver(Connection.class, new Envoltorio(con, con, null, null));
    }

    private static Object envolver(Class interfaz, InvocationHandler h) {
        return Proxy.newProxyInstance(DataSourceOracleH2.class.getClassLoader(), new Class[] {interfaz}, h);
    }

    /**
     * Envuelve la conexión, la sentencia "for update", su ResultSet y su BLOB. Sólo
     * intercepta prepareStatement, los set de parámetros, executeQuery, getBlob y
     * getBinaryOutputStream; el resto pasa a H2.
     */
    private static class Envoltorio implements InvocationHandler {
        private final Object destino;
        private final Connection con;
        private final Matcher forUpdate;
        private final Map parametros;

        Envoltorio(Object destino, Connection con, Matcher forUpdate, Map parametros) {
            this.destino = destino;
            this.con = con;
            this.forUpdate = forUpdate;
            this.parametros = parametros;
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            String nombre = m.getName();
            if ("getBinaryOutputStream".equals(nombre))
                return new SalidaBlob(con, forUpdate, parametros);
            Object r;
            try {
                r = m.invoke(destino, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            if (destino instanceof Connection && "prepareStatement".equals(nombre)) {
                Matcher mt = SELECT_FOR_UPDATE.matcher((String) args[0]);
                if (mt.matches())
                    return envolver(PreparedStatement.class, new Envoltorio(r, con, mt, new TreeMap()));
            } else if (destino instanceof PreparedStatement) {
                if (nombre.startsWith("set") && args != null && args.length == 2 && args[0] instanceof Integer)
                    parametros.put(args[0], args[1]);
                else if ("executeQuery".equals(nombre))
                    return envolver(ResultSet.class, new Envoltorio(r, con, forUpdate, parametros));
            } else if (destino instanceof ResultSet && "getBlob".equals(nombre) && r != null) {
                return envolver(BlobOracle.class, new Envoltorio(r, con, forUpdate, parametros));
            }
            return r;
        }
    }

    /** Stream del BLOB: al cerrarse actualiza la columna de la fila seleccionada. */
    private static class SalidaBlob extends ByteArrayOutputStream {
        private final Connection con;
        private final Matcher forUpdate;
        private final Map parametros;
        private boolean cerrado = false;

        SalidaBlob(Connection con, Matcher forUpdate, Map parametros) {
            this.con = con;
            this.forUpdate = forUpdate;
            this.parametros = parametros;
        }

        public void close() throws IOException {
            if (cerrado)
                return;
            cerrado = true;
            try {
                PreparedStatement ps = con.prepareStatement("update " + forUpdate.group(2) + " set "
                        + forUpdate.group(1) + " = ? where " + forUpdate.group(3));
                try {
                    ps.setBytes(1, toByteArray());
                    int i = 2;
                    for (Iterator it = parametros.values().iterator(); it.hasNext(); i++)
                        ps.setObject(i, it.next());
                    ps.executeUpdate();
                } finally {
                    ps.close();
                }
            } catch (SQLException e) {
                IOException io = new IOException("Error escribiendo el BLOB: " + e.getMessage());
                io.initCause(e);
                throw io;
            }
        }
    }
}
