package es.solmevo.frmk.infraestructura.logs.incidencias;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.logs.base.Q70GestorLogs;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Log de incidencias: una entrada por cada throwable recogida, con el componente que la
 * registra, un mensaje, los datos comunes del hilo en curso y la pila de la throwable. Escribe en
 * commons-logging (categoría <code>es.solmevo.frmk.logs.incidencias</code>, nivel ERROR) cuando
 * la propiedad global <code>LOG_INCIDENCIAS_ACTIVO</code> del fichero de arranque es
 * <code>true</code>.
 */
public class Q70LogIncidencias {

	/**
	 * Propiedad global que activa el log.
	 */
	public static final String PROPIEDAD_ACTIVO = "LOG_INCIDENCIAS_ACTIVO";

	/**
	 * Log de commons-logging en el que se escribe.
	 */
	private static final Log LOG = LogFactory.getLog("es.solmevo.frmk.logs.incidencias");

	/**
	 * Única instancia de la clase.
	 */
	private static Q70LogIncidencias instance = null;

	/**
	 * Constructor por defecto.
	 */
	private Q70LogIncidencias() {
		// Constructor por defecto.
	}

	/**
	 * @return la única instancia de la clase; la crea la primera vez.
	 */
	public static synchronized Q70LogIncidencias getSingleton() {
		if (instance == null) {
			instance = new Q70LogIncidencias();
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
	 * Registra una throwable con su propio mensaje.
	 * @param throwable Throwable recogida.
	 * @param componente Componente-framework que la registra.
	 */
	public void log(Throwable throwable, String componente) {
		log(throwable, componente, throwable.getMessage());
	}

	/**
	 * Registra una throwable: <code>componente|mensaje|datos comunes</code> y su pila. No escribe
	 * nada si el log no está activo.
	 * @param throwable Throwable recogida.
	 * @param componente Componente-framework que la registra.
	 * @param mensaje Mensaje de la incidencia.
	 */
	public void log(Throwable throwable, String componente, String mensaje) {
		if (!isEnabled()) {
			return;
		}
		LOG.error(componente + "|" + mensaje + "|"
				+ Q70GestorLogs.getSingleton().getComponenteAplicacion().getCommonDataManager().getData(), throwable);
	}
}
