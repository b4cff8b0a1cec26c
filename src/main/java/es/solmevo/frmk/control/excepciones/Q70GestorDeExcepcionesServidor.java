package es.solmevo.frmk.control.excepciones;

import es.solmevo.frmk.infraestructura.logs.incidencias.Q70LogIncidencias;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

/**
 * Parte de servidor del gestor de excepciones: registra toda throwable que recoge el framework,
 * en la traza (una línea por cada excepción de la cadena) y en el log de incidencias.
 */
public class Q70GestorDeExcepcionesServidor {

	/**
	 * Constante con el identificador de componente-framework.
	 */
	private static final String COMPONENTE = "GESTOR_EXCEPCIONES_SERVIDOR";

	/**
	 * Única instancia de la clase.
	 */
	private static Q70GestorDeExcepcionesServidor instance = null;

	/**
	 * Constructor por defecto.
	 */
	private Q70GestorDeExcepcionesServidor() {
		// Constructor por defecto.
	}

	/**
	 * @return la única instancia de la clase; la crea la primera vez.
	 */
	public static synchronized Q70GestorDeExcepcionesServidor getSingleton() {
		if (instance == null) {
			instance = new Q70GestorDeExcepcionesServidor();
		}
		return instance;
	}

	/**
	 * Registra una throwable. La traza recorre su cadena como el gestor de excepciones: cada
	 * Q70FrameworkException (componente, clase, método y mensaje) hasta la primera throwable que
	 * no lo es, que cierra la cadena. El log de incidencias recibe la throwable con su pila.
	 * @param e Throwable recogida.
	 */
	public void recogerThrowable(Throwable e) {
		Q70Traza traza = Q70Traza.getSingleton();
		if (traza.isTraceActive()) {
			Throwable actual = e;
			while (actual instanceof Q70FrameworkException) {
				Q70FrameworkException fe = (Q70FrameworkException) actual;
				traza.trace(COMPONENTE, Q70TraceLevel.ERROR, "Q70FrameworkException del componente " + fe.getComponente()
						+ " (" + fe.getClase() + "." + fe.getMetodo() + "): " + fe.getMessage());
				actual = fe.getThrowable();
			}
			if (actual != null) {
				traza.trace(COMPONENTE, Q70TraceLevel.ERROR, "Throwable " + actual.getClass().getName() + ": " + actual.getMessage());
			}
		}
		Q70LogIncidencias logInc = Q70LogIncidencias.getSingleton();
		if (logInc.isEnabled()) {
			logInc.log(e, COMPONENTE);
		}
	}
}
