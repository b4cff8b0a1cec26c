package es.solmevo.frmk.presentacion.iu.taglib.html;

import es.solmevo.frmk.infraestructura.internacionalizacion.Q70GestorMensajesi18n;
import es.solmevo.frmk.infraestructura.seguridad.Q70GestorSeguridad;
import es.solmevo.frmk.infraestructura.seguridad.Q70InformacionSeguridadUsuario;
import es.solmevo.frmk.infraestructura.seguridad.Q70SeguridadException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.iu.taglib.base.Q70Constants;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import org.apache.struts.taglib.html.BaseHandlerTag;

/**
 * Clase base de las etiquetas del framework sobre la <code>BaseHandlerTag</code> de Struts.
 * Añade la internacionalización por lista de claves i18n (cada clave es el nombre de un fichero
 * de recursos), el modo de visualización según la autorización del usuario al
 * <code>secureId</code>, los ficheros javascript, los puentes entre navegadores y el registro de
 * los scripts ya escritos en la página.
 * <p>
 * <code>getLocale()</code> (heredado) es la clave de sesión del locale del usuario.
 * </p>
 */
public abstract class Q70BaseHandlerTag extends BaseHandlerTag {

	/**
	 * Nombre del componente en las trazas.
	 */
	protected static final String COMPONENTE = Q70Constants.COMPONENTE_CUSTOM_TAG;

	/**
	 * Clave i18n (nombre del fichero de recursos) de los literales propios de las etiquetas del
	 * framework: src/main/resources/es/solmevo/frmk/presentacion/iu/taglib/base/Q70TagsResources.properties.
	 * Es siempre la última clave de la lista i18n.
	 */
	public static final String FRMK_I18N_KEY = "es.solmevo.frmk.presentacion.iu.taglib.base.Q70TagsResources";

	/**
	 * Prefijo de los atributos de request que registran los scripts ya escritos en la página.
	 */
	private static final String SCRIPT_KEY = "es.solmevo.frmk.presentacion.iu.taglib.SCRIPT.";

	private static Q70Traza tr = Q70Traza.getSingleton();

	/**
	 * Clave i18n de la etiqueta.
	 */
	private String i18nKey = null;

	/**
	 * Lista de claves i18n indicadas a la etiqueta.
	 */
	private List listaI18nKey = null;

	/**
	 * Identificador de la función de seguridad que decide el modo de visualización.
	 */
	private String secureId = null;

	/**
	 * Ficheros javascript (separados por comas).
	 */
	private String javaScriptFiles = null;

	public String getI18nKey() {
		return i18nKey;
	}

	public void setI18nKey(String i18nKey) {
		this.i18nKey = i18nKey;
	}

	/**
	 * Devuelve la lista de claves i18n en el orden de búsqueda: las de la lista indicada, la clave
	 * i18nKey de la etiqueta, la de la página (registrada por Q70HtmlTag) y la del framework.
	 * 
	 * @return Lista de String sin repetidos
	 */
	public List getListaI18nKey() {
		List lista = new ArrayList();
		if (null != listaI18nKey) {
			lista.addAll(listaI18nKey);
		}
		addClave(lista, i18nKey);
		if (null != pageContext) {
			addClave(lista, (String) pageContext.getAttribute(Q70HtmlTag.class.getName(), PageContext.REQUEST_SCOPE));
		}
		addClave(lista, FRMK_I18N_KEY);
		return lista;
	}

	/**
	 * Establece la lista de claves i18n a partir de una cadena separada por comas, p.e.
	 * <code>misportales,portal,componentes</code> (atributo JSP).
	 */
	public void setListaI18nKey(String listaI18nKey) {
		this.listaI18nKey = null;
		if (null != listaI18nKey) {
			this.listaI18nKey = new ArrayList();
			StringTokenizer st = new StringTokenizer(listaI18nKey, ",");
			while (st.hasMoreTokens()) {
				addClave(this.listaI18nKey, st.nextToken().trim());
			}
		}
	}

	/**
	 * Establece la lista de claves i18n (p.e. la de otra etiqueta).
	 */
	public void setListaI18nKey(List listaI18nKey) {
		this.listaI18nKey = (null == listaI18nKey) ? null : new ArrayList(listaI18nKey);
	}

	public String getSecureId() {
		return secureId;
	}

	public void setSecureId(String secureId) {
		this.secureId = secureId;
	}

	public String getJavaScriptFiles() {
		return javaScriptFiles;
	}

	public void setJavaScriptFiles(String javaScriptFiles) {
		this.javaScriptFiles = javaScriptFiles;
	}

	/**
	 * Modo de visualización según el derecho del usuario de la sesión al <code>secureId</code>:
	 * sin secureId, lectura-escritura; con él, lectura-escritura si el gestor de seguridad lo
	 * autoriza y no mostrado si no (o si no hay usuario).
	 * 
	 * @return Q70Constants.MODE_READWRITE o Q70Constants.MODE_NOTDISPLAYED
	 */
	public int getDisplayMode() {
		if (null == secureId || 0 == secureId.trim().length()) {
			return Q70Constants.MODE_READWRITE;
		}
		Q70InformacionSeguridadUsuario usuario = null;
		HttpSession session = pageContext.getSession();
		Q70ContextoEJIE contexto = (null == session) ? null : (Q70ContextoEJIE) session.getAttribute("contexto");
		if (null != contexto) {
			usuario = (Q70InformacionSeguridadUsuario) contexto.get("informacionSeguridadUsuario");
		}
		String aplicacion = pageContext.getServletContext().getInitParameter("aplicacion");
		try {
			Q70GestorSeguridad.getSingleton().checkAuthorization(usuario, aplicacion, secureId);
		} catch (Q70SeguridadException e) {
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Sin autorización a '" + secureId + "': no se muestra. " + e.getMessage());
			}
			return Q70Constants.MODE_NOTDISPLAYED;
		}
		return Q70Constants.MODE_READWRITE;
	}

	/**
	 * Nombre del puente entre navegadores de la etiqueta actual: el nombre lógico seguido del
	 * contador de la petición (frmkBridge0, frmkBridge1...).
	 */
	public String getBridgeName() {
		return Q70Constants.BRIDGE_NAME + getBridgeCounter();
	}

	/**
	 * Incrementa el contador de puentes de la petición, para que la siguiente etiqueta use otro.
	 */
	public void putBridgeCounter() {
		pageContext.setAttribute(Q70Constants.BRIDGE_COUNTER, new Integer(getBridgeCounter() + 1), PageContext.REQUEST_SCOPE);
	}

	private int getBridgeCounter() {
		Integer contador = (Integer) pageContext.getAttribute(Q70Constants.BRIDGE_COUNTER, PageContext.REQUEST_SCOPE);
		return (null == contador) ? 0 : contador.intValue();
	}

	/**
	 * Indica si el script ya se ha escrito en la página.
	 */
	public boolean isInPageContext(String script) {
		return null != pageContext.getAttribute(SCRIPT_KEY + script, PageContext.REQUEST_SCOPE);
	}

	/**
	 * Registra que el script se ha escrito en la página.
	 */
	public void putInPageContext(String script) {
		pageContext.setAttribute(SCRIPT_KEY + script, Boolean.TRUE, PageContext.REQUEST_SCOPE);
	}

	/**
	 * Devuelve el mensaje de la primera clave i18n de la lista que lo tiene, con los argumentos
	 * sustituidos.
	 * 
	 * @param listaClaves claves i18n (nombres de ficheros de recursos) en orden de búsqueda
	 * @param clave clave del mensaje
	 * @param idioma idioma (p.e. "es")
	 * @param args argumentos del mensaje o null
	 * @return el mensaje
	 * @throws MissingResourceException si ninguna clave i18n tiene el mensaje
	 */
	public String getI18nMessage(List listaClaves, String clave, String idioma, Object[] args) {
		if (null != listaClaves) {
			for (Iterator it = listaClaves.iterator(); it.hasNext();) {
				String mensaje = Q70GestorMensajesi18n.getSingleton().getMessage((String) it.next(), clave, idioma);
				if (null != mensaje) {
					return (null == args) ? mensaje : new MessageFormat(mensaje, new Locale(idioma)).format(args);
				}
			}
		}
		throw new MissingResourceException("No existe el mensaje '" + clave + "' en las claves i18n " + listaClaves, getClass().getName(), clave);
	}

	/**
	 * Libera los recursos de la etiqueta.
	 */
	public void release() {
		super.release();
		i18nKey = null;
		listaI18nKey = null;
		secureId = null;
		javaScriptFiles = null;
	}

	private static void addClave(List lista, String clave) {
		if (null != clave && 0 < clave.length() && !lista.contains(clave)) {
			lista.add(clave);
		}
	}
}
