/*
 * JSP tag that lets its body render as usual and, when the body is done, writes the
 * table-submission scripts that Q70JavascriptLib builds for the current request and this tag.
 */
package es.solmevo.frmk.presentacion.iu.taglib.html.table;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.iu.taglib.base.Q70JavascriptLib;
import es.solmevo.frmk.presentacion.iu.taglib.html.Q70BaseHandlerTag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

import org.apache.struts.util.ResponseUtils;

/**
 * Tag que genera los scripts de las tablas (envío POST), cada fichero una vez por página.
 * 
 */
public class Q70TableTag extends Q70BaseHandlerTag {

	/*
	Trazas de depuracion.
	 */
	private static Q70Traza tr = Q70Traza.getSingleton();

	public int doStartTag() throws JspException {

		// The message is built only when tracing is on, so disabled tracing costs just this check.
		if (tr.isTraceActive()) {
			tr.trace(COMPONENTE,
						  Q70TraceLevel.DEBUG,
						  new StringBuffer().append("Generando tag de tipo ").append(this.getClass().toString()).toString());
		}

		return Tag.EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {

		// This runs after the body, so the scripts come after the table markup in the page output.
		// Returning EVAL_PAGE lets the rest of the page render.
		String htmlCode = Q70JavascriptLib.renderTableTagPOSTMethodCode(
			(HttpServletRequest) this.pageContext.getRequest(),
			this);

		ResponseUtils.write(pageContext, htmlCode);

		return Tag.EVAL_PAGE;
	}
}
