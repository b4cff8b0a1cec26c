package es.solmevo.frmk.presentacion.iu.taglib.base;

import org.apache.struts.taglib.html.Constants;

/**
 * Constantes globales de la librería J2EE Dynamic Tags.
 * 
 */
public class Q70Constants extends Constants {

	/**
	 * Clave para almacenar como propiedad base del recurso estatico en la request HTTP.
	 */
	public static final String FRMK_STATIC_PATH_KEY = "PREFIJO_URL_ESTATICO";

	/**
	 * Clave para almacenar como alias del recurso estatico en la request HTTP.
	 */
	public static final String FRMK_STATIC_ALIAS_KEY = "ALIAS_ESTATICO";

	/**
	 * Path de recursos estaticos de scripts JS del Framework.
	 */
	public static final String FRMK_SCRIPTS_PATH = "/scripts";

	/**
	 * Clave del archivo de idiomas para la librería J2EEDynamicHtmlTags.
	 */
	public static final String HTML_I18N_KEY = "es.solmevo.frmk.presentacion.iu.taglib.html.Q70HtmlTag";

	/**
	 * Clave del archivo de idiomas para la formTag de la librería J2EEDynamicHtmlTags.
	 */
	public static final String FORM_I18N_KEY = "es.solmevo.frmk.presentacion.iu.taglib.html.Q70FormTag";

	/**
	 * Propiedad etiqueta.
	 */
	public static final String LABEL_PROPERTY = "label";

	/**
	 * Propiedad valor.
	 */
	public static final String VALUE_PROPERTY = "value";

	/**
	 * Opción de lectura-escritura para los componentes HTML.
	 */
	public static final int MODE_READWRITE = 0;

	/**
	 * Opción de sólo lectura para los componentes HTML.
	 */
	public static final int MODE_READONLY = 1;

	/**
	 * Opción de no mostrado para los componentes HTML.
	 */
	public static final int MODE_NOTDISPLAYED = 2;

	/**
	 * Tablas beans constant.
	 */
	public static final String TABLAS_BEAN = "es.solmevo.frmk.presentacion.iu.taglib.html.TABLAS_BEAN";

	/**
	 * Clave del Archivo de resources donde estan los strings de idiomas usado por el Framework.
	 */
	public static final String APP_PROPS_FILENAME = "EjieAppResourcesKey";

	/**
	 * Nombre del componente Framework.
	 */
	public static String COMPONENTE_CUSTOM_TAG = "CUSTOM_TAG";

	/**
	 * Clave del Archivo de resources del Framework.
	 */
	public static final String CUSTOMTAGS_FRMK_ERROR_KEY = "error.custom_tag";

	/**
	 * Nombre lógico para el puente entre navegadores en el servidor.
	 */
	public static final String BRIDGE_NAME = "frmkBridge";

	/**
	 * Contador para los puentes entre navegadores.
	 */
	public static final String BRIDGE_COUNTER = "es.solmevo.frmk.bridge_counter";

	/**
	 * Tecnología de IU AJAX.
	 */
	public static final String AJAX_TECH = "ajax";

	/**
	 * Tecnología de IU IFRAME.
	 */
	public static final String IFRAME_TECH = "iframe";

	/** Ubicación del fichero menu-config.xml en la aplicación. */
	public static String FRAMEWORK_MENU_CONFIG_PATH = "menu-config.xml";

	/** Clave del repositorio que contiene el menu de la aplicación. */
	public static String FRAMEWORK_MENU_REPOSITORY = "es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.FRAMEWORK_MENU_REPOSITORY";
}
