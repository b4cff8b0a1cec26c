/*
 * Base for menu displayers that a menu tag drives in a fixed order: init binds the page context,
 * writer and mapping and writes the script include tags, subclasses write each menu in display,
 * and end lets them close whatever init opened. Script files come either from the tag's own list,
 * printed as given, or from the subclass default. The default files are placed under a static path
 * built from two global properties plus "/scripts".
 */
package es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.iu.taglib.html.Q70BaseHandlerTag;
import es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuComponent;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public abstract class Q70AbstractMenuDisplayer  extends Q70BaseHandlerTag implements Q70MenuDisplayer {

	private static Q70Traza tr = Q70Traza.getSingleton();

	protected String name;
	protected JspWriter out;
	protected String target;
	protected String config;
	protected Q70MenuDisplayerMapping mapping;

	/**
	 * Built once when the class loads, so later changes to those global properties are not seen
	 * here.
	 */
	private static String FRMKSCRIPTSPATH = new StringBuffer().append(Q70GestorArranqueConfiguracion
	                .getGlobalProperty("PREFIJO_URL_ESTATICO"))
	                .append(Q70GestorArranqueConfiguracion.getGlobalProperty("ALIAS_ESTATICO"))
	                .append("/scripts")
	                .toString();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}

	public String getTarget() {
		return target;
	}

	/**
	 * The tag-level target wins over the component's; with neither set, the result is null.
	 */
	protected String getTarget(Q70MenuComponent component) {
		String result = null;
		if (this.target == null) {
			if (component.getTarget() != null)
				result = component.getTarget();
		} else {
			result = this.target;
		}
		return result;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Must run before display, which writes through out. Any exception while writing the script
	 * tags is only traced, so the page goes on without them.
	 */
	public void init(PageContext pageContext, Q70MenuDisplayerMapping mapping) throws JspException {

		super.pageContext = pageContext;

		out = pageContext.getOut();

		this.mapping = mapping;

		try {
			if (null == getJavaScriptFiles()) {
				if (null != getJavaScriptsFilesDefault()) {
					out.print(imprimirScriptJS(getJavaScriptsFilesDefault(), FRMKSCRIPTSPATH));
				}
			} else {
				out.print(imprimirScriptJS(getJavaScriptFiles(), ""));
			}
		} catch (Exception e) {
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, new StringBuffer().append("Q70AbstractMenuDisplayer: Throwable recogida en metodo init():").append(e.getMessage()).toString());
			}
		}
	}

	/**
	 * Null means no default script files, so nothing is written unless the tag names files;
	 * subclasses override this to name theirs.
	 */
	protected String getJavaScriptsFilesDefault() {
		return null;
	}

	public abstract void display(Q70MenuComponent component, PageContext pageContext) throws JspException, IOException;

	public void end(PageContext pageContext) {
		
	}


	/**
	 * Splits the list on commas, skipping empty pieces, and writes one script tag per name; a
	 * slash joins base and name only when the base is not blank. For example "a.js,b.js" with base
	 * "/s/scripts" gives src="/s/scripts/a.js" and then src="/s/scripts/b.js". Names are not
	 * trimmed, and a null or empty list gives an empty string.
	 */
	private String imprimirScriptJS(String jsFiles, String dirBase) {
		String htmlCodeStream = "";
		StringBuffer htmlCodeJS = new StringBuffer();

		if (jsFiles != null && !jsFiles.equals("")) {
			StringTokenizer st = new StringTokenizer(jsFiles, ",");

			while (st.hasMoreTokens()) {
				htmlCodeJS.append("<script language=\"JavaScript\" src=\"");
				htmlCodeJS.append(dirBase);

				if ((null != dirBase) && (dirBase.trim().length() > 0)) {
					htmlCodeJS.append(new StringBuffer().append("/").append(st.nextToken()).append("\"").toString());
				} else {
					htmlCodeJS.append(new StringBuffer().append(st.nextToken()).append("\"").toString());
				}

				htmlCodeJS.append(" type=\"text/javascript\"></script> \r\n");
			}

			htmlCodeStream = htmlCodeJS.toString();
		}

		return htmlCodeStream;
	}
}
