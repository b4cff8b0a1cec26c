package es.solmevo.frmk.control.excepciones;

import es.solmevo.frmk.Q70Factoria;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70TrazaInterface;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Clase encargada de configurar el {@link Q70GestorDeExcepciones}.
 * 
 * El componente lee la configuración para conocer las jsp para errores por componente.
 */
public class Q70ConfiguradorExcepciones implements Q70Configurable {

	/**
	 * Nombre del fichero de configuración <code>q70config.xml</code>
	 */
	private String fichero = null;
	
	/**
	 * Mapa con las páginas para errores por componente (q70components).
	 */
	private HashMap paginasError = null;
	
	/**
	 * Página para errores del componente que se procesa en la configuración.
	 */
	private String paginaError = null;
	
	/**
	 * Constante con el nombre del atributo errorPage.
	 */
	private static final String ERROR_PAGE = "errorPage";

	/**
	 * Constante con el identificador de componente-framework para el gestor de excepciones.
	 */
	private static final String COMPONENTE = "GESTOR_EXCEPCIONES_SERVIDOR";

	/**
	 * Constructor para la clase Q70ConfiguradorExcepciones.
	 * @param fichero Nombre del fichero de configuración <code>q70config.xml</code>
	 */
	public Q70ConfiguradorExcepciones(String fichero) {
		this.fichero = fichero;
	}

	/**
	 * Inicializa la estructura de datos que contiene la información de las jsp de errores
	 * por componente.
	 * @throws Q70FrameworkException Se ha producido un error en el configurador.
	 */
	public void lanzarConfigurador() throws Q70FrameworkException {
		InputStream applicationConfigAsStream = null;

		// Reads the file named at construction. The parser then drives the begin and end callbacks
		// below, which build the page map.
		applicationConfigAsStream = Q70GestorArranqueConfiguracion.getApplicationConfigAsStream(fichero);
		
		Q70Configurador rdpConfigurador = new Q70Configurador(this,applicationConfigAsStream);
		
		// Any parse failure is rethrown as Q70FrameworkException with the cause kept, so startup
		// only has to handle one exception type.
		try {
			rdpConfigurador.generateConfiguration();
		} catch (Exception e) {
			Q70TrazaInterface traza = Q70Factoria.getTraza();
			if (traza.isTraceActive())
				traza.trace(COMPONENTE,Q70TraceLevel.ERROR,"Se ha producido un error en el método lanzarConfigurador de la clase Q70ConfiguradorExcepciones");
			throw new Q70FrameworkException(COMPONENTE,this.getClass().toString(),"lanzarConfigurador","Se ha producido un error en el método lanzarConfigurador.",e);
		}
	}
	/**
	 * @see Q70Configurable#beginConfiguration()
	 */
	public void beginConfiguration() {
		// No se implementa
	}

	/**
	 * @see Q70Configurable#endConfiguration()
	 */
	public void endConfiguration() {
		// No se implementa
	}

	/**
	 * @see #beginList(String, String, String)
	 */
	public void beginList(String atributo, String listKey, String tipo) {
		// Each "/lista" starts a fresh map, so a second list replaces earlier entries instead of
		// merging with them.
		if (listKey.equals("/lista")) {
			paginasError = new HashMap();
		}
	}

	/**
	 * @see #beginList(String, String, String)
	 */
	public void endList(String atributo, String listKey, String tipo) {
		if (listKey.equals("/lista")) {
			// The whole map is handed to the manager only when the list closes. Until then lookups
			// use whatever map it held before, which is null on first start.
			Q70GestorDeExcepciones.getSingleton().setErrorPages(paginasError);
		}
	}

	/**
	 * @see #beginList(String, String, String)
	 */
	public void beginStructure(String atributo, String listKey, String tipo) {
		// No se implementa.
	}

	/**
	 * @see #beginList(String, String, String)
	 */
	public void endStructure(String atributo, String listKey, String tipo) {
		if (listKey.equals("/lista/estructura")) {
			// The structure's attribute is the component key, and its page is the last errorPage
			// value read, e.g. key "DEFAULT" with "/error.jsp".
			paginasError.put(atributo,paginaError);
		}
	}

	/**
	 * @see #beginList(String, String, String)
	 */
	public void beginProperty(String atributo, String valor, String listKey, String tipo) {
		if (listKey.equals("/lista/estructura/propiedad")) {
			if (atributo.equals(ERROR_PAGE)) {
				// Only errorPage is kept; other properties of the structure are ignored.
				this.paginaError = valor;
			}
		}
	}

	/**
	 * @see #beginList(String, String, String)
	 */
	public void endProperty(String atributo, String listKey, String tipo) {
		// No se implementa.
	}
}
