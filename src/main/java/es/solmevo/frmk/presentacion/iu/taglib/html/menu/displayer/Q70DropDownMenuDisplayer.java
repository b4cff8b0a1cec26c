package es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.iu.taglib.base.Q70Constants;
import es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuComponent;

import java.io.IOException;
import java.net.MalformedURLException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.struts.util.RequestUtils;

/**
 * DropDownMenuDisplayer que implementa los menus desplegables
 */
public class Q70DropDownMenuDisplayer extends Q70MessageResourcesMenuDisplayer {
	
	/**
	 * Traza. Almacena la referencia a Q70Traza como singleton para registrar las trazas siempre con un mismo componente.
	 */
	private static Q70Traza tr = Q70Traza.getSingleton();
	   
  /* (non-Javadoc)
	 * @see es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer.Q70MenuDisplayer#init(javax.servlet.jsp.PageContext, es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer.Q70MenuDisplayerMapping)
	 */
	public void init(PageContext pageContext, Q70MenuDisplayerMapping mapping) throws JspException {
		
		// The parent is initialised before any config message is read or written.
		super.init(pageContext, mapping);
		
		// The script is built in fixed order (start, expand image, expanded image, toggle
		// function, end) and written with a single print.
		StringBuffer buffer = new StringBuffer();
		
		// iniciamos el código necesario para el elemento
		buffer.append(getConfigMessage("dd.js.start")); //$NON-NLS-1$
    
		// imagen de expandir
		buffer.append(getConfigMessage("dd.js.image.src.expand",getConfigMessage("dd.image.src.expand"))); //$NON-NLS-1$ //$NON-NLS-2$
		// imagen de expandido
		buffer.append(getConfigMessage("dd.js.image.src.expanded",getConfigMessage("dd.image.src.expanded"))); //$NON-NLS-1$ //$NON-NLS-2$
    
		// funcion que oculta o muestra segun lo que haya elegido el usuario
		buffer.append(getConfigMessage("dd.js.toggle.display")); //$NON-NLS-1$

		// cierre del codigo javascript
		buffer.append(getConfigMessage("dd.js.end")); //$NON-NLS-1$
		
		// A write failure is only traced; init still completes and the page renders without the
		// script.
		try{
			
			out.print(buffer.toString());
		}
		catch (Exception ex){
			if(tr.isTraceActive()){
				tr.trace(COMPONENTE,
						Q70TraceLevel.ERROR,
						new StringBuffer().append("Q70DropDownMenuDisplayer: Throwable recogida en metodo init():").append(ex.getMessage()).toString()); //$NON-NLS-1$
			}
		}
	}


	/**
	 * Metodo que genera el codigo HTML necesario para pintar el menu, o lo que es lo mismo delega la representacion de cada componente.
	 * @param component Controlador. Componente (puede contener otros)
	 * @param pageContext Contexto de pagina JSP
	 * @throws JspException En caso de error en el procesamiento de la etiqueta
	 * @throws IOException En caso de error al escribir la salida en el componente PageContext
	 * @see es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer.Q70MenuDisplayer#display(es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuComponent,
	 *      javax.servlet.jsp.PageContext)
	 */
	public void display(Q70MenuComponent component, PageContext pageContext)
	throws JspException, IOException {

		// The field is replaced on every call, so it always refers to the page being rendered.
		this.pageContext = pageContext;
		

		String title = super.getMessage(component.getListaI18nKey(), component.getTitle());
		String name = component.getName();

		StringBuffer html = new StringBuffer();
		Q70MenuComponent [] subComponents;
		
		// With no image the text is empty; otherwise the image is wrapped by dd.image.
		String image = ""; //$NON-NLS-1$
		if (component.getImage() != null)
			image = super.getConfigMessage("dd.image", component.getImage());//$NON-NLS-1$
		
		// A malformed action or forward does not stop rendering; the location falls back to "#".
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
		
		// A failure to read the children is stored in the request and rethrown as JspException.
		try {
			subComponents =  component.getMenuComponents();
		} catch (Q70FrameworkException e1) {
			if(tr.isTraceActive()){
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error en la obtención de los menus. Q70DropDownMenuDisplayer"); //$NON-NLS-1$
			}
			RequestUtils.saveException (pageContext, e1);
			throw new JspException("Error en la obtención de los menus. Q70DropDownMenuDisplayer",e1); //$NON-NLS-1$
		}
		
		// The secure id is set only after the children are read. In mode 2 the buffer stays empty,
		// but println still writes an empty line.
		super.setSecureId(component.getSecureId());
		
		if (Q70Constants.MODE_NOTDISPLAYED != super.getDisplayMode()){
		
			/*comenzamos ahora a generar el codigo HTML
			*string inline que fuerza la visibilidad
			*entramos en la caja
			*/
			html.append(getConfigMessage("dd.menu.top")); //$NON-NLS-1$

			//si tiene submenu expandible debemos presetar el enlace de expansion
			if (subComponents.length > 0){
				// The expander receives the name, the image id name + "_img", the expander image,
				// then "&nbsp;", the image and the title. dd.menu.restore receives the same two
				// ids, so both must be built the same way.
				html.append(getConfigMessage(
											"dd.menu.expander",//$NON-NLS-1$
											name,
											name + "_img", //$NON-NLS-1$
											getConfigMessage(
															"dd.image.expander", //$NON-NLS-1$
														    name + "_img", //$NON-NLS-1$
													   		getConfigMessage("dd.image.src.expand")//$NON-NLS-1$
													   		)
													   		+ "&nbsp;" + image + title)); //$NON-NLS-1$

				// Children are appended to the same buffer, so nothing is written until the whole
				// tree is built.
				displayComponents( component, html, pageContext);

				//restauramos
				html.append(getConfigMessage(
										"dd.menu.restore", //$NON-NLS-1$
										name,
										name + "_img" //$NON-NLS-1$
										));
				
				
			}
			//si no tiene submenus el icono no es expandible
			else
				html.append( title );
			
			//cerramos todo
			html.append(getConfigMessage("dd.menu.bottom")); //$NON-NLS-1$
		}
		out.println( html.toString() );
	}


	/**
	 * Genera el codigo para un DropDownMenu (necesario para subcomponentes)
	 * @param component Controlador. Componente
	 * @param html codigo HTML acumulado hasta el momento
	 * @param pageContext Contexto de pagina JSP
	 */
	private void displayComponents(Q70MenuComponent component, StringBuffer html, PageContext pageContext)
	throws JspException, IOException {
		
		Q70MenuComponent subComponent = null;
		//nombre del componente, identifica la caja de sus subcomponentes
		String name = component.getName();
		String title = ""; //$NON-NLS-1$
		String image = ""; //$NON-NLS-1$
		Q70MenuComponent [] subComponents;
		
		super.displayComponents(component, pageContext);
		
		try {
			subComponents = component.getMenuComponents();
		} catch (Q70FrameworkException e2) {
			if(tr.isTraceActive()){
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error en la obtención de los menus. Q70DropDownMenuDisplayer"); //$NON-NLS-1$
			}
			RequestUtils.saveException (pageContext, e2);
			throw new JspException("Error en la obtención de los menus. Q70DropDownMenuDisplayer",e2); //$NON-NLS-1$
		}
		
		

		//definimos una caja
		html.append(getConfigMessage(
				"dd.menu.item.top", name)); //$NON-NLS-1$

		for (int i = 0; i < subComponents.length; i++){
			// Each child is given the parent's i18n key, replacing its own.
			subComponents[i].setI18nKey(component.getI18nKey());
			subComponent = subComponents[i];
			// The secure id is switched per child, so a child in mode 2 gets no row at all,
			// neither row start nor row end.
			super.setSecureId(subComponent.getSecureId());
			if (Q70Constants.MODE_NOTDISPLAYED != super.getDisplayMode()){
			
				subComponent.setPageContext(pageContext);
				subComponent.setListaI18nKey(getListaI18nKey() );
				// A MalformedURLException here propagates as an IOException. Only the top
				// component gets the "#" fallback.
				setPageLocation(subComponent);
				
				title = super.getMessage(subComponent.getListaI18nKey(), subComponent.getTitle());
				// The image is reset for each child, so one child's image never carries over to
				// the next.
				if (subComponent.getImage() != null)
					image = getConfigMessage("dd.image",subComponent.getImage()); //$NON-NLS-1$
				else
					image = ""; //$NON-NLS-1$
					
				// The URL is read after setPageLocation, so it is the location with its expressions evaluated.
				String url = subComponent.getUrl();
	
				//definimos la linea
				html.append(getConfigMessage(
						"dd.menu.item.row.start")); //$NON-NLS-1$
	                
				//si tiene submenu expandible debemos presetar el enlace de expansion
				try {
					// A child with children becomes a nested box, using the child's name as the
					// box id.
					if (subComponent.getMenuComponents().length > 0){
						//creamos un dropdown de segundo nivel
						html.append(getConfigMessage(
								"dd.menu.expander",  //$NON-NLS-1$

								subComponent.getName(),
								subComponent.getName() + "_img", //$NON-NLS-1$
								getConfigMessage(
									"dd.image.expander", //$NON-NLS-1$
									subComponent.getName() + "_img", //$NON-NLS-1$
									getConfigMessage("dd.image.src.expand") //$NON-NLS-1$
									)
									+ "&nbsp;" + image + title)); //$NON-NLS-1$
	                	
						displayComponents(subComponent, html, pageContext);
	
						//restauramos
						html.append(getConfigMessage(
								"dd.menu.restore", //$NON-NLS-1$
								subComponent.getName(),
								subComponent.getName() + "_img" //$NON-NLS-1$
						));
					}
					else{
	
	                    // A leaf link receives the URL, target and tooltip, followed by two
	                    // "&nbsp;", the image and the title.
	                    html.append(getConfigMessage("dd.link.start", url, getMenuTarget(subComponent), getMenuToolTip(subComponent))); //$NON-NLS-1$
						html.append("&nbsp;");//$NON-NLS-1$
						html.append("&nbsp;");//$NON-NLS-1$
						html.append(image);
						html.append(title);
						html.append(getConfigMessage("dd.link.end")); //$NON-NLS-1$
					}

	            
	                	
				} catch (Q70FrameworkException e1) {
					if(tr.isTraceActive()){
						tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error en la obtención de los menus. Q70DropDownMenuDisplayer"); //$NON-NLS-1$
					}
					RequestUtils.saveException (pageContext, e1);
					throw new JspException("Error en la obtención de los menus. Q70DropDownMenuDisplayer",e1); //$NON-NLS-1$
				}
				// The row end is appended only for displayed children, matching the row start.
				html.append(getConfigMessage(
						"dd.menu.item.row.end")); //$NON-NLS-1$
			}
		}
	            
		// The box is closed after the loop, even when no child was displayed.
		html.append(getConfigMessage(
									"dd.menu.item.bottom"));//$NON-NLS-1$
	}

	
}
