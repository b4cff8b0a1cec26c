/*
 * Writes a cascading menu as JavaScript. init adds the script includes and opens a script block,
 * display appends one oCMenu.makeMenu call per menu component while walking the tree depth first,
 * and end adds oCMenu.construct() and closes the block. Each parent's call is written before its
 * children's calls. Hidden components still get a call, but with an empty URL.
 */
package es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.listeners.validadorremoto.Q70ValidadorRemotoListener;
import es.solmevo.frmk.presentacion.iu.taglib.base.Q70Constants;
import es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuComponent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.struts.util.RequestUtils;

public class Q70DHTMLCascadeMenuDisplayer extends Q70MessageResourcesMenuDisplayer {

	private static Q70Traza tr = Q70Traza.getSingleton();

	/**
	 * The doubled apostrophes produce literal single quotes around each value. The call is left
	 * open so buildMenuString can append the onclick argument and the closing parenthesis.
	 */
	private static MessageFormat menuMessage = new MessageFormat("oCMenu.makeMenu(''{0}'',''{1}'',''{2}'',''{3}'',''{4}'',''{5}''");

	private static final String SCRIPT_START = "<script language=\"javascript\" type=\"text/javascript\"> \r\n";

	private static final String SCRIPT_END = "</script>\n";

	private static final String END_STATEMENT = "\noCMenu.construct()\n";

	private static final String DEFAULT_JAVASCRIPTFILES = "dhtmlcascademenus.js,dhtmlcascademenu-config.js";

	protected String getJavaScriptsFilesDefault() {
		return DEFAULT_JAVASCRIPTFILES;
	}

	public void init(PageContext pageContext, Q70MenuDisplayerMapping mapping) throws JspException {
		super.init(pageContext, mapping);

		try {
			out.println(SCRIPT_START);
		} catch (Exception e) {
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, new StringBuffer().append("Q70DHTMLCascadeMenuDisplayer: Throwable recogida en metodo init():").append(e.getMessage()).toString());
			}
		}
	}

	/**
	 * setSecureId comes before getDisplayMode, so the mode is read with this component's id in
	 * place.
	 */
	public void display(Q70MenuComponent component, PageContext pageContext) throws JspException, IOException {
		this.pageContext = pageContext;
		super.setSecureId(component.getSecureId());
		boolean display = (Q70Constants.MODE_NOTDISPLAYED != super.getDisplayMode());
		StringBuffer sb = new StringBuffer();
		buildMenuString(component, sb, display, pageContext);
		out.print(sb);
	}

	public void end(PageContext pageContext) {
		try {
			out.print(END_STATEMENT);
			out.print(SCRIPT_END);
		} catch (Exception e) {
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, new StringBuffer().append("Q70DHTMLCascadeMenuDisplayer: Throwable recogida en metodo end():").append(e.getMessage()).toString());
			}
		}
	}

	/**
	 * Every component and all its descendants are emitted whatever their display flag; only the
	 * URL depends on it. One line looks like
	 * oCMenu.makeMenu('name','parent','title','url','target','','onclick').
	 */
	protected void buildMenuString(Q70MenuComponent component, StringBuffer sb, boolean display, PageContext pageContext) throws JspException {

		super.displayComponents(component, pageContext);

		try {
			setPageLocation(component);
		} catch (MalformedURLException e) {
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, new StringBuffer().append("Action o forward incorrecto: ").append(e.getMessage()).toString());
				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Estableciendo location a #");
			}

			// A bad action or forward does not stop rendering; the location falls back to "#".
			component.setLocation("#");
		}

		sb.append(menuMessage.format(getArgs(component, display)));
		sb.append(",'");

		if (component.getOnclick() == null) {
			sb.append("");
		} else {
			sb.append(Q70ValidadorRemotoListener.escapeJavascript(component.getOnclick()));
		}

		sb.append("')\n");

		Q70MenuComponent mc[] = null;
		try {
			mc = component.getMenuComponents();
		} catch (Q70FrameworkException e) {
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error en la obtenci\u00f3n de los menus. Q70CascadeMenuDisplayer");
			}
			// The cause is saved in the request before it is wrapped in a JspException that aborts
			// the tag.
			RequestUtils.saveException(pageContext, e);
			throw new JspException("Error en la obtenci\u00f3n de los menus. Q70CascadeMenuDisplayer", e);
		}

		if (mc.length > 0) {
			// Each child takes the parent's i18n key and the displayer's key list. Its own secure
			// id is set before its display mode is read for the recursive call.
			for (int i = 0; i < mc.length; i++) {
				mc[i].setI18nKey(component.getI18nKey());
				super.setSecureId(mc[i].getSecureId());
				mc[i].setPageContext(pageContext);
				mc[i].setListaI18nKey(getListaI18nKey());
				boolean disp = (Q70Constants.MODE_NOTDISPLAYED != super.getDisplayMode());
				buildMenuString(mc[i], sb, disp, pageContext);
			}
		}
	}

	protected String[] getArgs(Q70MenuComponent c, boolean display) throws JspException {

		// The format only reads slots 0 to 5, and the slots after 6 stay null.
		String[] result = new String[10];

		// A name starting with "null" is replaced by a generated one built from the parent's name.
		result[0] = ((c.getName().indexOf("null") == 0)) ? this.obtenerNombreFuncional(c) : c.getName();

		result[1] = this.getParentName(c);
		result[2] = this.getTitle(c);
		result[3] = (c.getUrl() == null) ? "" : ((display) ? c.getUrl() : "");
		result[4] = this.getTarget(c);
		result[5] = "";
		result[6] = "";

		// Each argument goes inside single quotes in the script call.
		escapeArgs(result);
		return result;
	}

	/**
	 * Replaces every "null" in the name with "item" and puts the parent's name in front: name
	 * "null2" under parent "main" becomes "mainitem2".
	 */
	private String obtenerNombreFuncional(Q70MenuComponent mci) {
		Pattern p = Pattern.compile("null{1}");
		Matcher m = p.matcher(mci.getName());
		return this.getParentName(mci)+m.replaceAll("item");
	}

	protected String getTitle(Q70MenuComponent c) throws JspException {
		return this.getMessage(c.getListaI18nKey(), c.getTitle());
	}

	/**
	 * Top-level components have no parent and get an empty string.
	 */
	protected String getParentName(Q70MenuComponent c) {
		return (c.getParentMenu() == null) ? "" : c.getParentMenu().getName();
	}

	/**
	 * Yields the displayer's target when it is set and an empty string otherwise, so the
	 * component's own target is not used here and null never reaches the script.
	 */
	protected String getTarget(Q70MenuComponent component) {
		String target = super.getTarget(component);
		if (null == this.target)
			target = "";

		return target;
	}
}
