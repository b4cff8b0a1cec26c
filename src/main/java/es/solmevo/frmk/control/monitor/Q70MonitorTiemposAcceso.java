package es.solmevo.frmk.control.monitor;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

/**
 * Monitor de los tiempos de acceso: el canal le entrega la duración de cada petición y el monitor
 * acumula el número de accesos, el tiempo total y el máximo, y los traza.
 */
public class Q70MonitorTiemposAcceso {

	/**
	 * Constante con el identificador de componente-framework.
	 */
	private static final String COMPONENTE = "MONITOR_TIEMPOS_ACCESO";

	/**
	 * Única instancia de la clase.
	 */
	private static Q70MonitorTiemposAcceso instance = null;

	/**
	 * Número de accesos registrados.
	 */
	private long numeroAccesos = 0L;

	/**
	 * Suma de los tiempos de acceso, en milisegundos.
	 */
	private long tiempoTotal = 0L;

	/**
	 * Mayor tiempo de acceso, en milisegundos.
	 */
	private long tiempoMaximo = 0L;

	/**
	 * Constructor por defecto.
	 */
	private Q70MonitorTiemposAcceso() {
		// Constructor por defecto.
	}

	/**
	 * @return la única instancia de la clase; la crea la primera vez.
	 */
	public static synchronized Q70MonitorTiemposAcceso getSingleton() {
		if (instance == null) {
			instance = new Q70MonitorTiemposAcceso();
		}
		return instance;
	}

	/**
	 * Registra el tiempo de un acceso.
	 * @param tiempo Duración de la petición, en milisegundos.
	 */
	public synchronized void setAccessTime(long tiempo) {
		numeroAccesos++;
		tiempoTotal += tiempo;
		if (tiempo > tiempoMaximo) {
			tiempoMaximo = tiempo;
		}
		Q70Traza traza = Q70Traza.getSingleton();
		if (traza.isTraceActive()) {
			traza.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Tiempo de acceso: " + tiempo + " ms (accesos: " + numeroAccesos
					+ ", medio: " + (tiempoTotal / numeroAccesos) + " ms, máximo: " + tiempoMaximo + " ms)");
		}
	}
}
