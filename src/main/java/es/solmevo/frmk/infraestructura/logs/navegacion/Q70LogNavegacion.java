package es.solmevo.frmk.infraestructura.logs.navegacion;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.logs.base.Q70GestorLogs;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Log de navegación: una línea por cada entrada y salida de una petición, con los datos comunes
 * del hilo en curso (aplicación, operación, sesión, usuario, página...). Escribe en
 * commons-logging (categoría <code>es.solmevo.frmk.logs.navegacion</code>, nivel INFO) cuando la
 * propiedad global <code>LOG_NAVEGACION_ACTIVO</code> del fichero de arranque es <code>true</code>.
 */
public class Q70LogNavegacion {

	/**
	 * Propiedad global que activa el log.
	 */
	public static final String PROPIEDAD_ACTIVO = "LOG_NAVEGACION_ACTIVO";

	/**
	 * Log de commons-logging en el que se escribe.
	 */
	private static final Log LOG = LogFactory.getLog("es.solmevo.frmk.logs.navegacion");

	/**
	 * Única instancia de la clase.
	 */
	private static Q70LogNavegacion instance = null;

	/**
	 * Constructor por defecto.
	 */
	private Q70LogNavegacion() {
		// Constructor por defecto.
	}

	/**
	 * @return la única instancia de la clase; la crea la primera vez.
	 */
	public static synchronized Q70LogNavegacion getSingleton() {
		if (instance == null) {
			instance = new Q70LogNavegacion();
		}
		return instance;
	}

	/**
	 * @return true si el log está activo en el fichero de arranque.
	 */
	public boolean isEnabled() {
		return "true".equalsIgnoreCase(Q70GestorArranqueConfiguracion.getGlobalProperty(PROPIEDAD_ACTIVO));
	}

	/**
	 * Escribe una línea <code>tipo|estado|datos comunes</code>, p.ej.
	 * <code>ENTRADA|OK|aplicacion=Q70EJ|...</code>. No escribe nada si el log no está activo.
	 * @param estado Estado de la petición (p.ej. <code>OK</code>).
	 * @param tipo Tipo de la línea: <code>ENTRADA</code> o <code>SALIDA</code>.
	 */
	public void log(String estado, String tipo) {
		if (!isEnabled()) {
			return;
		}
		LOG.info(tipo + "|" + estado + "|"
				+ Q70GestorLogs.getSingleton().getComponenteAplicacion().getCommonDataManager().getData());
	}
}
