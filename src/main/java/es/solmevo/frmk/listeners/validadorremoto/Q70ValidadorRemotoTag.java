/*
 * JSP tag that gathers the attributes of a remote validator and, when the tag closes, checks them,
 * stores the extra predicate in the request and writes the HTML/JavaScript built by
 * Q70JavascriptLib into the page. doEndTag keeps a fixed order: validation first, then registering
 * the predicate, then rendering and writing, then the bridge counter. The tag object itself is
 * handed to the renderer, so the attribute fields are read from there through the getters.
 */
package es.solmevo.frmk.listeners.validadorremoto;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.listeners.base.Q70ListenerUtils;
import es.solmevo.frmk.presentacion.iu.taglib.base.Q70JavascriptLib;
import es.solmevo.frmk.presentacion.iu.taglib.html.Q70BaseHandlerTag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

/**
 * Tag que genera el codigo del validador remoto.
 * 
 */
public class Q70ValidadorRemotoTag extends Q70BaseHandlerTag {

	private static final String COMPONENTE = "VALIDADOR_REMOTO";


	/*
	Trazas de depuracion.
	 */
	private static Q70Traza tr = Q70Traza.getSingleton();

	//atributos
	private String javascriptValidateFunc = null;
	/**
	 * Empty string rather than null, so verifyAtributes treats an unset return function as blank.
	 */
	private String javascriptReturnFunc = "";
	private String formName = null;
	private String sourceTag = "";
	private String targetTag="";
	private String table = null;
	private String predicateColumn = null;
	/**
	 * Defaults to true, meaning the predicate column is treated as numeric unless the page sets it
	 * to false.
	 */
	private boolean predicateColumnNumeric = true;
	private String subjectColumn = null;	
	private String extraPredicate = "";
	/**
	 * Default values "POST" and "ajax" already pass the checks in verifyAtributes when the page
	 * leaves these attributes unset.
	 */
	private String submitMethod = "POST";
	private String technology = "ajax";

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getJavascriptValidateFunc() {
		return javascriptValidateFunc;
	}

	public void setJavascriptValidateFunc(String javascriptValidateFunc) {
		this.javascriptValidateFunc = javascriptValidateFunc;
	}

	public String getJavascriptReturnFunc() {
		return javascriptReturnFunc;
	}

	public void setJavascriptReturnFunc(String javascriptReturnFunc) {
		this.javascriptReturnFunc = javascriptReturnFunc;
	}

	public String getPredicateColumn() {
		return predicateColumn;
	}

	public void setPredicateColumn(String predicateColumnId) {
		this.predicateColumn = predicateColumnId;
	}

	public boolean getPredicateColumnNumeric() {
		return predicateColumnNumeric;
	}

	public void setPredicateColumnNumeric(boolean predicateColumnNumeric) {
		this.predicateColumnNumeric = predicateColumnNumeric;
	}
			
	public String getSourceTag() {
		return sourceTag;
	}

	public void setSourceTag(String sourceTag) {
		this.sourceTag = sourceTag;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getSubjectColumn() {
		return subjectColumn;
	}

	public void setSubjectColumn(String subjectColumn) {
		this.subjectColumn = subjectColumn;
	}

	public String getTargetTag() {
		return targetTag;
	}

	public void setTargetTag(String targetTag) {
		this.targetTag = targetTag;
	}

	public String getExtraPredicate() {
		return extraPredicate;
	}

	public void setExtraPredicate(String extraPredicate) {
		this.extraPredicate = extraPredicate;
	}
	
	public String getSubmitMethod() {
		return submitMethod;
	}
	
	public void setSubmitMethod(String submitMethod) {
		this.submitMethod = submitMethod;
	}
	
	public String getTechnology() {
		return technology;
	}
	
	public void setTechnology(String technology) {
		this.technology = technology;
	}

	public int doStartTag() throws JspException {

		if (tr.isTraceActive()) {
			tr.trace(COMPONENTE,
						  Q70TraceLevel.DEBUG,
						  new StringBuffer().append("Generando tag de tipo ").append(this.getClass().toString()).toString());
		}

		// EVAL_BODY_INCLUDE lets any body content of the tag be evaluated and written out
		// unchanged.
		return Tag.EVAL_BODY_INCLUDE;
	}
	

	public int doEndTag() throws JspException {

		// Runs first, so an invalid tag throws before the predicate is stored or any code reaches
		// the page.
		verifyAtributes();
		// El listener solo acepta el predicado extra que las etiquetas de la sesion han pintado.
		Q70ListenerUtils.putExtraPredicate((HttpServletRequest) this.pageContext.getRequest(), extraPredicate);
		String htmlCode = Q70JavascriptLib.renderValidadorRemotoHtmlCode(
			(HttpServletRequest) this.pageContext.getRequest(),
			this);

		ResponseUtils.write(pageContext, htmlCode);

		super.putBridgeCounter();
		
		// EVAL_PAGE lets the rest of the JSP continue after the tag.
		return Tag.EVAL_PAGE;
	}

	public void release() {

		super.release();
	}

	private void verifyAtributes() throws JspException {
		// At least one of javascriptReturnFunc or targetTag must hold non-blank text; for example,
		// a return function of "  " and a targetTag of "" fail, because whitespace counts as
		// empty.
		if ((null == javascriptReturnFunc || 0 == javascriptReturnFunc.trim().length()) && (null == targetTag || 0 == targetTag.trim().length())) {
			JspException e = new JspException(
					"Debe especificar un valor para el atrito targetTag.");
			// Saving the exception in the page context before throwing lets Struts error handling
			// find it later.
			RequestUtils.saveException(pageContext, e);
			throw e;
		}

		// Upper-casing makes the check case-insensitive, so "get" or "Post" are accepted.
		if (!submitMethod.toUpperCase().equals("POST") && !submitMethod.toUpperCase().equals("GET")){
			JspException e = new JspException(
					"El valor del atributo submitMethod es incorrecto. Los posibles valores son: GET ó POST.");
			RequestUtils.saveException(pageContext, e);
			throw e;				
		}

		// Compared ignoring case, so "IFRAME" or "Ajax" pass, and any other value throws.
		if (!this.getTechnology().equalsIgnoreCase("ajax") && !this.getTechnology().equalsIgnoreCase("iframe")){
			JspException e = new JspException(
					"El valor del atributo technology es incorrecto. Los posibles valores son: 'ajax' ó 'iframe'.");
			RequestUtils.saveException(pageContext, e);
			throw e;				
		}
	} 
}
