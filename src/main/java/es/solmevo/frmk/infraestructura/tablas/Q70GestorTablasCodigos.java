package es.solmevo.frmk.infraestructura.tablas;

import es.solmevo.frmk.conectores.conectorJDBC.Q70ConectorJDBC;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;

/**
 * Gestor de tablas de códigos: lee las filas de una tabla de códigos del DataSource configurado
 * (propiedad <code>dataSource</code> de la estructura <code>GESTOR_TABLAS</code> del fichero de
 * arranque) y las devuelve como <code>DynaBean</code>s con las columnas pedidas.
 * <p>
 * Columnas por idioma: si la tabla tiene la columna <code>COLUMNA_IDIOMA</code> (p.e.
 * <code>DESCRIPCION_EU</code>), para la columna pedida <code>DESCRIPCION</code> en ese idioma se
 * lee aquella; si no, la columna tal cual (la del idioma por defecto).
 * </p>
 */
public class Q70GestorTablasCodigos {

	private static final String COMPONENTE = "GESTOR_TABLAS";

	private static Q70GestorTablasCodigos instance = null;

	private static Q70Traza tr = Q70Traza.getSingleton();

	/** Nombre de tabla o columna, con su esquema delante si lo lleva (p.e. ESQUEMA.TABLA). */
	private static final Pattern IDENTIFICADOR = Pattern.compile("[\\w$#]+(\\.[\\w$#]+)*");

	private Q70GestorTablasCodigos() {
	}

	public static synchronized Q70GestorTablasCodigos getSingleton() {
		if (null == instance) {
			instance = new Q70GestorTablasCodigos();
		}
		return instance;
	}

	/**
	 * Lee las filas de la tabla que cumplen la condición.
	 * 
	 * @param tabla nombre de la tabla de códigos
	 * @param where condición SQL (sin WHERE) o null/vacía para todas las filas
	 * @param idioma idioma de las columnas traducidas (p.e. "es")
	 * @param columnas nombres de las columnas pedidas; son las propiedades de cada DynaBean
	 * @return lista de DynaBean, una por fila
	 * @throws Q70GestorTablasException si falla la consulta
	 */
	public ArrayList selectRecordsFromTable(String tabla, String where, String idioma, List columnas)
			throws Q70GestorTablasException {
		return selectRecordsFromTable(tabla, where, idioma, columnas, null);
	}

	/**
	 * Lee las filas de la tabla que cumplen la condición, con los valores de sus parámetros.
	 * 
	 * @param parametros valores de los <code>?</code> de la condición, en orden, o null
	 * @see #selectRecordsFromTable(String, String, String, List)
	 */
	public ArrayList selectRecordsFromTable(String tabla, String where, String idioma, List columnas,
			Object[] parametros) throws Q70GestorTablasException {
		String dataSource = Q70GestorArranqueConfiguracion.getApplicationProperty(COMPONENTE, null, "dataSource");
		Connection con = null;
		Statement st = null;
		PreparedStatement ps = null;
		try {
			con = Q70ConectorJDBC.getSingleton().getConnection(dataSource);
			st = con.createStatement();
			Set columnasTabla = getColumnas(st, identificador(tabla));

			StringBuffer sql = new StringBuffer("SELECT ");
			DynaProperty[] propiedades = new DynaProperty[columnas.size()];
			int i = 0;
			for (Iterator it = columnas.iterator(); it.hasNext(); i++) {
				String columna = identificador((String) it.next());
				String traducida = (null == idioma) ? null : (columna + "_" + idioma).toUpperCase();
				sql.append(0 < i ? ", " : "").append(columnasTabla.contains(traducida) ? traducida : columna);
				propiedades[i] = new DynaProperty(columna, Object.class);
			}
			sql.append(" FROM ").append(tabla);
			if (null != where && 0 < where.trim().length()) {
				sql.append(" WHERE ").append(where);
			}
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Consulta de tabla de códigos: " + sql);
			}

			BasicDynaClass clase = new BasicDynaClass(tabla, null, propiedades);
			ArrayList resultado = new ArrayList();
			ps = con.prepareStatement(sql.toString());
			for (int j = 0; null != parametros && j < parametros.length; j++) {
				ps.setObject(j + 1, parametros[j]);
			}
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				DynaBean fila = clase.newInstance();
				for (int j = 0; j < propiedades.length; j++) {
					fila.set(propiedades[j].getName(), rs.getObject(j + 1));
				}
				resultado.add(fila);
			}
			rs.close();
			return resultado;
		} catch (Exception e) {
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error al leer la tabla de códigos " + tabla + ": " + e.getMessage());
			}
			throw new Q70GestorTablasException(this.getClass().toString(), "selectRecordsFromTable",
					"No se ha podido leer la tabla de códigos " + tabla, e);
		} finally {
			cerrar(null, ps);
			cerrar(con, st);
		}
	}

	/**
	 * Comprueba que el nombre de una tabla o columna, que no puede ir como parámetro de la
	 * consulta, es un identificador SQL.
	 * 
	 * @return el nombre
	 * @throws Q70GestorTablasException si no lo es
	 */
	public static String identificador(String nombre) throws Q70GestorTablasException {
		if (null == nombre || !IDENTIFICADOR.matcher(nombre).matches()) {
			throw new Q70GestorTablasException(Q70GestorTablasCodigos.class.toString(), "identificador",
					"Nombre de tabla o columna no válido", null);
		}
		return nombre;
	}

	/**
	 * Nombres (en mayúsculas) de las columnas de la tabla.
	 */
	private Set getColumnas(Statement st, String tabla) throws SQLException {
		Set nombres = new HashSet();
		ResultSet rs = st.executeQuery("SELECT * FROM " + tabla + " WHERE 1=0");
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			nombres.add(md.getColumnName(i).toUpperCase());
		}
		rs.close();
		return nombres;
	}

	private void cerrar(Connection con, Statement st) {
		try {
			if (null != st) {
				st.close();
			}
			if (null != con) {
				con.close();
			}
		} catch (SQLException e) {
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.WARN, "Error al cerrar la conexión: " + e.getMessage());
			}
		}
	}
}
