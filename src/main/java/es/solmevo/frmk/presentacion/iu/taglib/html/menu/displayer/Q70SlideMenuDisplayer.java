/*
 * Writes a menu tree as one script block of calls to a client-side slide menu object. The calls
 * must run in order: init opens the script tag after the base setup, each display call adds one
 * makeMenu call per visible menu and, recursively, per visible descendant, and end adds the
 * construct call and closes the tag. getArgs fills each call's arguments: name, parent name, label
 * with an optional image, url, target, width and three event handlers, all escaped for single
 * quotes. Output errors in init and end are only traced. A failure to read child menus is saved on
 * the request and rethrown as a JspException.
 */
package es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.iu.taglib.base.Q70Constants;
import es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuComponent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.util.RequestUtils;

public class Q70SlideMenuDisplayer extends Q70MessageResourcesMenuDisplayer {

	private static Q70Traza tr = Q70Traza.getSingleton();

	// Plantilla de la llamada javascript que crea cada menu
	private static MessageFormat menuMessage = new MessageFormat("oCMenu.makeMenu(''{0}'',''{1}'',''{2}'',''{3}'',''{4}'',''{5}'','''','''','''','''','''','''','''',0,''{6}'',''{7}'',''{8}'');");
	private static final String TAB = "    ";
	private static final String SCRIPT_START = "\n<script type=\"text/javascript\">\n<!--";
	private static final String SCRIPT_END = "//-->\n</script>\n";
	private static final String END_STATEMENT ="    oCMenu.construct();\n";
	private static final String DEFAULT_JAVASCRIPTFILES = "slidemenus.js,slidemenu-config.js";

	/**
	 * Supplies the comma-separated default script list for this displayer.
	 */
	protected String getJavaScriptsFilesDefault() {
		return Q70SlideMenuDisplayer.DEFAULT_JAVASCRIPTFILES;
	}

	public void init(PageContext pageContext, Q70MenuDisplayerMapping menuMapping) throws JspException {
		super.init(pageContext, menuMapping);

		try {
			// If printing the opening tag fails, the error is only traced, so later display calls
			// still write their output.
			out.print(SCRIPT_START);
		} catch (Exception e) {
			if(tr.isTraceActive()) { tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Q70SlideMenuDisplayer: Throwable recogida en metodo init():" + e.getMessage());}
		}

	}

	public void display(Q70MenuComponent menu, PageContext pageContext) throws JspException, IOException {
		
		StringBuffer buffer = null;
		
		this.pageContext= pageContext;
		
		//Guardar el id de seguridad del boton
		super.setSecureId(menu.getSecureId());

		// El modo 2 indica que el elemento no se muestra
		boolean displayElement =  Q70Constants.MODE_NOTDISPLAYED != super.getDisplayMode();

		buffer = new StringBuffer();

		buildMenuString(menu, buffer, displayElement, pageContext);
		// Each top-level menu's output starts on a new line, indented by one tab.
		out.print(new StringBuffer().append("\n").append(TAB).append(buffer).toString());
	}

	public void end(PageContext pageContext) {

		try{
			// The construct call must follow every makeMenu call and come before the closing tag.
			out.print(END_STATEMENT);
			out.print(SCRIPT_END);
		}catch(Exception e){
			if(tr.isTraceActive()) { tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Q70SlideMenuDisplayer: Throwable recogida en metodo end():" + e.getMessage());}
		}

	}

	protected void buildMenuString(Q70MenuComponent menu, StringBuffer buffer, boolean displayElement, PageContext pageContext) throws JspException {

		// A hidden menu is skipped together with its whole subtree, because the recursion only
		// happens inside this branch.
		if (displayElement) {
			super.displayComponents(menu, pageContext);

			Q70MenuComponent menuAux[];
			try {
				setPageLocation(menu);
			} catch (MalformedURLException e) {
				if(tr.isTraceActive()) { tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Action o forward incorrecto: " + e.getMessage());}
				if(tr.isTraceActive()) { tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Estableciendo location a #");}
				// Only the location becomes "#"; setPageLocation is not called again, so the url
				// keeps whatever value it had before.
				menu.setLocation("#");
			}

			// In the template, doubled single quotes become literal quotes, so each of the nine
			// arguments lands inside single quotes; this is why getArgs escapes them.
			buffer.append(new StringBuffer().append(menuMessage.format(getArgs(menu))).append("\n").append(TAB).append(TAB).toString());

			try {
			  menuAux = menu.getMenuComponents();
			} catch (Q70FrameworkException e1) {
				if(tr.isTraceActive()) { tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error en la obtención de los menus. Q70SlideMenuDisplayer");}
	            RequestUtils.saveException(pageContext, e1);
				throw new JspException("Error en la obtención de los menus. Q70SlideMenuDisplayer", e1);
			}
			if (menuAux.length > 0) {
				for(int i=0; i < menuAux.length; i++) {
					// Before recursing, each child takes the parent's i18n key, the displayer's
					// key list and the current page context.
					menuAux[i].setI18nKey(menu.getI18nKey());
					//Guardar el id de seguridad
					super.setSecureId(menuAux[i].getSecureId());

					menuAux[i].setPageContext(pageContext);
					menuAux[i].setListaI18nKey(getListaI18nKey());

					displayElement =  Q70Constants.MODE_NOTDISPLAYED != super.getDisplayMode();

					// The traversal is depth-first, so a parent's makeMenu call is written before
					// the calls of its children.
					buildMenuString(menuAux[i], buffer, displayElement, pageContext);
				}
			}
		}
	}

	protected String[] getArgs(Q70MenuComponent menu) throws JspException {
        // The nine slots match the placeholders {0} to {8} of the template.
        String[] args = new String[9];			// Arumentos del mensaje a recuperar del recurso I18N

        args[0] = menu.getName();	// Nombre del menu actual

        args[1] = getParentName(menu); // Si el menu tiene padre, nombre del padre. Vacio en otro caso

        if(menu.getImage() != null){
        	// The label is the "cm.image" config message formatted with the image, then a space,
        	// then the resolved title.
        	args[2] = new StringBuffer().append(this.getConfigMessage("cm.image", menu.getImage())).append(" ").append(this.getMessage(menu.getListaI18nKey(), menu.getTitle())).toString();
        }else{
        	args[2] = this.getMessage(menu.getListaI18nKey(), menu.getTitle());
        }

        args[3] = (menu.getUrl() == null) ? "" : menu.getUrl();	// Url del menu actual (si tiene)

        args[4] = this.getTarget(menu);	// Ventana de destino del enlace

        args[5] = (menu.getWidth() == null) ? "" : menu.getWidth();	// Tamaño del menu

        args[6] = (menu.getOnclick() == null) ? "" : menu.getOnclick(); // Evento onClick()

        args[7] = (menu.getOnmouseover() == null) ? "" : menu.getOnmouseover(); // Evento onMouseOver()

        args[8] = (menu.getOnmouseout() == null) ? "" : menu.getOnmouseout(); // Evento onMouseOut()

        // Each argument goes inside single quotes in the script call.
        escapeArgs(args);
        // Only the label has its double quotes backslash-escaped, and this is done after the
        // general escaping.
        args[2] = StringUtils.replace(args[2], "\"", "\\\""); // Escapa las comillas dobles del titulo

		return args;
    }

	protected String getParentName(Q70MenuComponent menu) {
		// A top-level menu gets an empty parent name.
		String retorno = "";
		if (menu.getParentMenu() != null) {
			retorno = menu.getParentMenu().getName();
		}
		return retorno;
	}

	protected String getTarget(Q70MenuComponent menu) {
		String displayTarget = super.getTarget(menu);
		// When the displayer has no target of its own, the inherited result is replaced with an
		// empty string, so a menu's own target alone never reaches the script.
		if (this.target == null) {
			displayTarget = "";
		}
		return displayTarget;

	}
}
