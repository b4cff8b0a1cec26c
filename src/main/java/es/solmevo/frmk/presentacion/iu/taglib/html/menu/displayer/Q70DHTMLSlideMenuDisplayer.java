/*
 * Writes a sliding menu as JavaScript. init adds the script includes and opens a commented script
 * block, display appends one slideMenu.makeMenu call per visible component in depth-first order,
 * and end adds slideMenu.init() and closes the block. Each call carries a level type taken from
 * the component's depth in the tree. A component whose display mode is not-displayed is left out
 * together with its whole subtree.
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

public class Q70DHTMLSlideMenuDisplayer extends Q70MessageResourcesMenuDisplayer {

	private static Q70Traza tr = Q70Traza.getSingleton();

	/**
	 * The doubled apostrophes give literal single quotes, and each call is complete and ends with
	 * a semicolon.
	 */
	private static MessageFormat menuMessage = new MessageFormat("slideMenu.makeMenu(''{0}'',''{1}'',''{2}'',''{3}'',''{4}'',''{5}'');");

	private static final String TAB = "    ";

	private static final String SCRIPT_START = "\n<script type=\"text/javascript\">\n<!--";

	private static final String SCRIPT_END = "//-->\n</script>\n";

	private static final String END_STATEMENT = "     slideMenu.init();\n";

	private static final String DEFAULT_JAVASCRIPTFILES = "dhtmlslidemenu.js,dhtmlslidemenu-config.js";

	protected String getJavaScriptsFilesDefault() {
		return DEFAULT_JAVASCRIPTFILES;
	}

	public void init(PageContext pageContext, Q70MenuDisplayerMapping mapping) throws JspException {

		super.init(pageContext, mapping);

		try {
			out.println(SCRIPT_START);
		} catch (Exception e) {
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, new StringBuffer().append("Q70DHTMLSlideMenuDisplayer: Throwable recogida en metodo init():").append(e.getMessage()).toString());
			}
		}
	}

	/**
	 * The leading newline and indent put the first call on its own line. Later calls are indented
	 * by the spaces appended after each one.
	 */
	public void display(Q70MenuComponent component, PageContext pageContext) throws JspException, IOException {
		this.pageContext = pageContext;
		super.setSecureId(component.getSecureId());
		boolean display = Q70Constants.MODE_NOTDISPLAYED != super.getDisplayMode();
		StringBuffer sb = new StringBuffer();
		buildMenuString(component, sb, display, pageContext, 0);
		out.print(new StringBuffer().append("\n    ").append(sb).toString());
	}

	public void end(PageContext pageContext) {
		try {
			out.print(END_STATEMENT);
			out.print(SCRIPT_END);
		} catch (Exception e) {
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, new StringBuffer().append("Q70DHTMLSlideMenuDisplayer: Throwable recogida en metodo end():").append(e.getMessage()).toString());
			}

		}
	}

	/**
	 * Depth counts levels from the root at zero and only feeds the type name in slot 0.
	 */
	protected void buildMenuString(Q70MenuComponent component, StringBuffer sb, boolean display, PageContext pageContext, int depth) throws JspException {

		// A hidden component writes nothing, and its children are not visited.
		if (display) {
			super.displayComponents(component, pageContext);

			try {
				this.setPageLocation(component);
			} catch (MalformedURLException e) {
				if (tr.isTraceActive()) {
					tr.trace(COMPONENTE, Q70TraceLevel.ERROR, new StringBuffer().append("Action o forward incorrecto: ").append(e.getMessage()).toString());
					tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Estableciendo location a #");
				}
				component.setLocation("#");
			}

			// Each call is followed by a newline and eight spaces, the indent for the next call.
			sb.append(new StringBuffer().append(menuMessage.format(this.getArgs(component, depth))).append("\n").append(TAB).append(TAB).toString());

			Q70MenuComponent mc[] = null;
			try {
				mc = component.getMenuComponents();
			} catch (Q70FrameworkException e) {
				if (tr.isTraceActive()) {
					tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error en la obtenci\u00f3n de los menus. Q70DHMTLSlideMenuDisplayer");
				}
				RequestUtils.saveException(pageContext, e);
				throw new JspException("Error en la obtenci\u00f3n de los menus. Q70DHTMLSlideMenuDisplayer", e);
			}

			if (mc.length > 0) {
				// Incremented once before the loop, so all siblings share the same depth.
				depth = depth + 1;
				for (int i = 0; i < mc.length; i++) {
					mc[i].setI18nKey(component.getI18nKey());
					super.setSecureId(mc[i].getSecureId());
					mc[i].setPageContext(pageContext);
					mc[i].setListaI18nKey(getListaI18nKey());
					boolean disp = Q70Constants.MODE_NOTDISPLAYED != super.getDisplayMode();
					buildMenuString(mc[i], sb, disp, pageContext, depth);
				}
			}
		}
	}

	protected String[] getArgs(Q70MenuComponent component, int depth) throws JspException {
		// Slot 1 is the label shortened for display, and slot 4 keeps the full label. Any image
		// markup goes before both and does not count toward the 18-character limit. For example, a
		// 25-character label becomes its first 15 characters plus "...".
		String[] result = new String[6];
		// The image markup comes from the cm.image configuration message and is followed by a
		// space. Both label slots get it.
		String imagen = (component.getImage() != null) ? new StringBuffer().append(this.getConfigMessage("cm.image", component.getImage())).append(" ").toString() : "";
		result[4] = imagen + this.getMessage(component.getListaI18nKey(), component.getTitle());
		result[1] = imagen + StringUtils.abbreviate(this.getMessage(component.getListaI18nKey(), component.getTitle()), 18);
		result[2] = (component.getUrl() == null) ? "" : component.getUrl();
		result[0] = this.obtenerTipo(depth);

		// Each argument goes inside single quotes in the script call.
		escapeArgs(result);

		// After escapeArgs, double quotes in the URL are also given a backslash, so a"b becomes
		// a\"b.
		result[2] = StringUtils.replace(result[2], "\"", "\\\"");
		// Slots 3 and 5 are set after escaping and are always empty.
		result[3] = "";
		result[5] = "";
		return result;
	}

	/**
	 * Depth 0 gives "top", 1 gives "sub", and deeper levels append the number, so depth 3 gives
	 * "sub3".
	 */
	private String obtenerTipo(int depth) {
		String tipo = null;

		switch (depth) {
		case 0:
			tipo = "top";
			break;
		case 1:
			tipo = "sub";
			break;
		default:
			tipo = new StringBuffer().append("sub").append(depth).toString();
			break;
		}

		return tipo;
	}

	/**
	 * A root component has no parent and gets an empty string.
	 */
	protected String getParentName(Q70MenuComponent component) {
		return (component.getParentMenu() == null) ? "" : component.getParentMenu().getName();
	}

	/**
	 * Gives the displayer's own target when it is set, and an empty string otherwise.
	 */
	protected String getTarget(Q70MenuComponent component) {
		String target = super.getTarget(component);
		if (null == this.target)
			target = "";

		return target;
	}
}
