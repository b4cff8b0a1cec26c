package es.solmevo.frmk.infraestructura.logs.base;

import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70GestorDatosComunes;

/**
 * Gestor de los logs del framework. Da acceso al componente de logs de la aplicación, que guarda
 * los datos comunes de la petición que atiende cada hilo.
 */
public class Q70GestorLogs {

	/**
	 * Única instancia de la clase.
	 */
	private static Q70GestorLogs instance = null;

	/**
	 * Componente de logs de la aplicación.
	 */
	private Q70ComponenteAplicacion componenteAplicacion = new Q70ComponenteAplicacion();

	/**
	 * Constructor por defecto.
	 */
	private Q70GestorLogs() {
		// Constructor por defecto.
	}

	/**
	 * @return la única instancia de la clase; la crea la primera vez.
	 */
	public static synchronized Q70GestorLogs getSingleton() {
		if (instance == null) {
			instance = new Q70GestorLogs();
		}
		return instance;
	}

	/**
	 * @return el componente de logs de la aplicación.
	 */
	public Q70ComponenteAplicacion getComponenteAplicacion() {
		return componenteAplicacion;
	}

	/**
	 * Componente de logs de la aplicación: su gestor de datos comunes.
	 */
	public static class Q70ComponenteAplicacion {

		/**
		 * Gestor de datos comunes por hilo.
		 */
		private Q70GestorDatosComunes gestorDatosComunes = new Q70GestorDatosComunesHilo();

		/**
		 * @return el gestor de los datos comunes de la petición de cada hilo.
		 */
		public Q70GestorDatosComunes getCommonDataManager() {
			return gestorDatosComunes;
		}
	}

	/**
	 * Gestor de datos comunes que guarda los datos de cada hilo en un ThreadLocal.
	 */
	private static class Q70GestorDatosComunesHilo implements Q70GestorDatosComunes {

		/**
		 * Datos comunes del hilo en curso.
		 */
		private ThreadLocal datos = new ThreadLocal();

		public Q70DatosComunes getData() {
			Q70DatosComunes datosComunes = (Q70DatosComunes) datos.get();
			if (datosComunes == null) {
				datosComunes = new Q70DatosComunes();
				datos.set(datosComunes);
			}
			return datosComunes;
		}

		public void setData(Q70DatosComunes datosComunes) {
			datos.set(datosComunes);
		}

		public void clearData() {
			datos.set(null);
		}
	}
}
