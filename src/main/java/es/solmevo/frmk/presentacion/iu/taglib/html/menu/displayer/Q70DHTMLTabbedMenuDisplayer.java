package es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.iu.taglib.base.Q70Constants;
import es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuComponent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.struts.util.RequestUtils;

/**
 * DHTMLTabbedMenuDisplayer que implementa los menus desplegables en forma de pesta&ntilde;as
 */
public class Q70DHTMLTabbedMenuDisplayer extends Q70ListMenuDisplayer {

	/**
	 * Traza. Almacena la referencia a Q70Traza como singleton para registrar las trazas siempre con un mismo componente.
	 */
	private static Q70Traza tr = Q70Traza.getSingleton();
	
	private static final String DEFAULT_JAVASCRIPTFILES = "dhtmltabs.js"; //$NON-NLS-1$
	
	/**
	 * Sobrecarga del metodo getJavaScriptsFilesDefault de la clase padre
	 * Devuelve el valor por defecto de JavaScriptsFiles
	 * @return DEFAULT_JAVASCRIPTFILES
	 */
	protected String getJavaScriptsFilesDefault(){
		return DEFAULT_JAVASCRIPTFILES;
	}
	
	/**
	 * Metodo que genera el codigo HTML necesario para pintar el menu, o lo que es lo mismo delega la representacion de cada componente.
	 * @param menuComponent Controlador. Componente (puede contener otros)
	 * @param pageContext Contexto de pagina JSP
	 * @throws JspException En caso de error en el procesamiento de la etiqueta
	 * @throws IOException En caso de error al escribir la salida en el componente PageContext
	 * @see es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer.Q70MenuDisplayer#display(es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuComponent,
	 *      javax.servlet.jsp.PageContext)
	 */
	public void display(Q70MenuComponent menuComponent, PageContext pageContext)
		throws JspException, IOException {

		// The secure id is set before the display mode is read. In mode 2 nothing of the tree is
		// written.
		super.setSecureId(menuComponent.getSecureId());
		if (Q70Constants.MODE_NOTDISPLAYED != super.getDisplayMode()){
			// The top level starts at depth 0 with includeParentA false, so it opens its own
			// "<li>".
			displayComponents(menuComponent, 0, pageContext, false);
		}
	}

	/**
	 * Metodo llamado por el metodo display() que formatea el codigo necesario para pintar cada componente.
	 * El formato se establece al inicializar el control, en init().
	 * @param component componente
	 * @param deep nivel de profundidad del componente
	 * @param pageContext Contexto de pagina JSP
	 * @param includeParentA indica si el elemento padre ya ha abierto el elemento de lista
	 * @throws JspException En caso de error en el procesamiento del JSP
	 * @throws IOException En caso de error al escribir la salida en el componente PageContext
	 */
	protected void displayComponents(Q70MenuComponent component, int deep, PageContext pageContext, boolean includeParentA )
	throws JspException, IOException {
		
			Q70MenuComponent [] subComponents;
			Q70MenuComponent subComponent;
			String cssClass = "submenu"; //$NON-NLS-1$
			String parentMessageStyle = "tmd.menu.tab"; //$NON-NLS-1$

			component.setListaI18nKey(getListaI18nKey());
			super.displayComponents(component, pageContext);
			
			// A malformed action or forward does not stop rendering; the location falls back to
			// "#".
			try {
				setPageLocation(component);
			}
			catch (MalformedURLException e) {
				if(tr.isTraceActive()){
					tr.trace(COMPONENTE,
							Q70TraceLevel.ERROR,
							new StringBuffer().append("Action o forward incorrecto: ").append(e.getMessage()).toString()); //$NON-NLS-1$
					tr.trace(COMPONENTE,
							Q70TraceLevel.DEBUG,
							"Estableciendo location a #"); //$NON-NLS-1$
				}
				component.setLocation("#"); //$NON-NLS-1$
			}	
			
			try {
				// A failure to read the children is stored in the request and rethrown as
				// JspException, which ends the tag.
				subComponents = component.getMenuComponents();
			} catch (Q70FrameworkException e3) {
				if(tr.isTraceActive()){
					tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error en la obtención de los menus. Q70TabbedMenuDisplayer"); //$NON-NLS-1$
				}
				RequestUtils.saveException (pageContext, e3);
				throw new JspException("Error en la obtención de los menus. Q70TabbedMenuDisplayer",e3); //$NON-NLS-1$
			}
			// Only components with children open a list item. A leaf is printed with tmd.menu.item
			// and its own URL, which may be null.
			if ( subComponents.length > 0 ) {

				// When the parent has already written "<li>" (includeParentA true), this level
				// must not open a second one.
				if ( !includeParentA)
					out.print("\t<li>"); //$NON-NLS-1$

				// Depth 0 uses "submenu" and tmd.menu.tab, and any deeper level uses "deepmenu"
				// and tmd.menu.tab1. Only "submenu" levels print the extra "<li>" before nested
				// menus and the closing "</ul>".
				if ( deep >= 1){
					cssClass = "deepmenu"; //$NON-NLS-1$
					parentMessageStyle = "tmd.menu.tab1"; //$NON-NLS-1$
				}

				String link = component.getUrl();

				// A component without a URL links to the current request's parameters, rebuilt by
				// obtenerURLMenu.
				if(component.getUrl()== null)
					link = obtenerURLMenu(pageContext);

				printComponent(parentMessageStyle, component, link);	


				for ( int i = 0; i < subComponents.length; i++){
					// Each child is given the parent's i18n key, replacing its own.
					subComponents[i].setI18nKey(component.getI18nKey());
					subComponent = subComponents[i];	
					// The secure id is switched to the child before the display mode is read, so a
					// child in mode 2 is skipped together with its whole subtree.
					super.setSecureId(subComponent.getSecureId());
					
					if (Q70Constants.MODE_NOTDISPLAYED != super.getDisplayMode()){
						try {
							if ( subComponent.getMenuComponents().length > 0 ){
								if ( cssClass.equals("submenu") ) //$NON-NLS-1$
									out.print("<li>"); //$NON-NLS-1$
								// The recursive call gets includeParentA true, so the nested level
								// does not open its own "<li>". The "</ul></li>" printed after it
								// closes that level.
								displayComponents(subComponents[i], deep + 1, pageContext, true);
								out.println("</ul></li>"); //$NON-NLS-1$
								
								if ( ( i == subComponent.getMenuComponents().length - 1 ) && !includeParentA  )
									out.println("</li>"); //$NON-NLS-1$

							}
							else{
								// A MalformedURLException here is not caught, so it leaves as an
								// IOException. The "#" fallback applies only to the component
								// passed into displayComponents.
								setPageLocation(subComponent);		
								printComponent("tmd.menu.item", subComponent, subComponent.getUrl()); //$NON-NLS-1$
							}
						} catch (Q70FrameworkException e2) {
							if(tr.isTraceActive()){
								tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error en la obtención de los menus. Q70TabbedMenuDisplayer"); //$NON-NLS-1$
							}
							RequestUtils.saveException (pageContext, e2);
							throw new JspException("Error en la obtención de los menus. Q70TabbedMenuDisplayer",e2); //$NON-NLS-1$
						}
					}
				}
				if ( cssClass.equals("submenu") ) //$NON-NLS-1$
					out.println("\t</ul>"); //$NON-NLS-1$
				out.print("\t</li>"); //$NON-NLS-1$
			}
			else {
				printComponent("tmd.menu.item", component, component.getUrl()); //$NON-NLS-1$
			}
		}

	
	/**
	 * Respuesta a las etiquetas que se han definido como tipo begin
	 * @param pageContext Contexto de pagina JSP
	 */
	public void end (PageContext pageContext) {
		// Any exception is only traced, so end never fails the tag, even if the closing markup is
		// only partly written.
		try{
			out.print(getConfigMessage("lmd.end")); //$NON-NLS-1$
			out.print(getConfigMessage("tmd.menu.content")); //$NON-NLS-1$
			out.print(getConfigMessage("tmd.menu.content")); //$NON-NLS-1$
		}
		catch(Exception ex){
			if(tr.isTraceActive()){
				tr.trace(COMPONENTE,
						Q70TraceLevel.ERROR,
						new StringBuffer().append("Q70TabbedMenuDisplayer: throwable en metodo end(): ").append(ex.getMessage()).toString()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Metodo interno facilita la impresion de los componentes.
	 * @param key clave identificativa del componente
	 * @param component Controlador. Componente
	 * @param link identificativo del link.
	 */
	private void printComponent ( String key, Q70MenuComponent component, String link )
			throws JspException, IOException {
		
			// The secure id and page context are reset here, so the mode check applies to this
			// component even when it is the parent.
			super.setSecureId(component.getSecureId());
			component.setPageContext(pageContext);		
			component.setListaI18nKey(getListaI18nKey());
			
			if (Q70Constants.MODE_NOTDISPLAYED != super.getDisplayMode()){
				out.println(getConfigMessage(key, link, getMenuToolTip(component),
						getMessage(component.getListaI18nKey(), component.getTitle())));
			}
		}
	
	/**
	 * Genera la URL para acceder al menu a partir de los parametros de la peticion.
	 * @param pageContext
	 * @return la URL completa para la llamada a l menu
	 */
	private String obtenerURLMenu (PageContext pageContext){
		
		String url = ""; //$NON-NLS-1$
		String param;
		// UTF-8 is used when the response has no character encoding.
		String encoding = pageContext.getResponse().getCharacterEncoding();
		if (encoding == null)
			encoding = "UTF-8"; //$NON-NLS-1$
		
		for(Enumeration enu = pageContext.getRequest().getParameterNames(); enu.hasMoreElements();){		
			param = (String)enu.nextElement();
			// getParameter keeps only the first value of a multi-valued parameter.
			String value = pageContext.getRequest().getParameter(param);
			// The first pair follows "?", the others "&".
			url += (url.length() == 0 ? "?" : "&") + codificarParametro(param, encoding) + "=" + codificarParametro(value, encoding); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// With no request parameters the result is "?", never an empty link.
		return (url !=null && url.trim().length()!=0)? url: "?"; //$NON-NLS-1$
	}

	/**
	 * Codifica un nombre o valor de parametro para su uso en una URL.
	 * @param valor texto a codificar
	 * @param encoding codificacion de caracteres
	 * @return el texto codificado
	 */
	private static String codificarParametro(String valor, String encoding){
		// A null name or value becomes an empty string.
		if (valor == null)
			return ""; //$NON-NLS-1$
		try {
			return URLEncoder.encode(valor, encoding);
		} catch (UnsupportedEncodingException e) {
			// An unknown encoding name falls back to UTF-8, which every Java runtime supports.
			try {
				return URLEncoder.encode(valor, "UTF-8"); //$NON-NLS-1$
			} catch (UnsupportedEncodingException e2) {
				throw new IllegalStateException(e2.getMessage());
			}
		}
	}

}
