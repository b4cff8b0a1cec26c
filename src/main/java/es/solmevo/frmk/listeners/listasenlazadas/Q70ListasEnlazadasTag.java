/*
 * JSP tag that writes a page's linked-list code. Its attributes describe the source and target
 * lists, the code table and its columns. doEndTag validates them, records the extra predicate in
 * the session so the listener will accept it later, and writes the HTML that Q70JavascriptLib
 * builds from this tag. doStartTag only traces and lets the body be evaluated.
 */
package es.solmevo.frmk.listeners.listasenlazadas;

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
 * Tag que genera el codigo de las listas enlazadas: la funcion javascriptCallerFunc pide al
 * listener de listas enlazadas las opciones (labelColumn, valueColumn) de la tabla que
 * corresponden al valor seleccionado en la lista sourceTag, para la lista targetTag.
 * 
 */
public class Q70ListasEnlazadasTag extends Q70BaseHandlerTag {

	private static final String COMPONENTE = "LISTAS_ENLAZADAS";

	/*
	Trazas de depuracion.
	 */
	private static Q70Traza tr = Q70Traza.getSingleton();

	//atributos
	private String javascriptCallerFunc = null;
	/**
	 * These defaults apply when the JSP omits an attribute: an empty return function and empty
	 * source and target names, a numeric predicate column, no extra predicate, POST submission and
	 * ajax technology.
	 */
	private String javascriptReturnFunc = "";
	private String formName = null;
	private String sourceTag = "";
	private String targetTag = "";
	private String table = null;
	private String labelColumn = null;
	private String valueColumn = null;
	private String predicateColumn = null;
	private boolean predicateColumnNumeric = true;
	/**
	 * An empty value is ignored by putExtraPredicate, so nothing is registered in the session for
	 * it.
	 */
	private String extraPredicate = "";
	private String submitMethod = "POST";
	/**
	 * verifyAtributes accepts only "ajax" or "iframe", in any letter case.
	 */
	private String technology = "ajax";

	public String getJavascriptCallerFunc() {
		return javascriptCallerFunc;
	}

	public void setJavascriptCallerFunc(String javascriptCallerFunc) {
		this.javascriptCallerFunc = javascriptCallerFunc;
	}

	public String getJavascriptReturnFunc() {
		return javascriptReturnFunc;
	}

	public void setJavascriptReturnFunc(String javascriptReturnFunc) {
		this.javascriptReturnFunc = javascriptReturnFunc;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getSourceTag() {
		return sourceTag;
	}

	public void setSourceTag(String sourceTag) {
		this.sourceTag = sourceTag;
	}

	public String getTargetTag() {
		return targetTag;
	}

	public void setTargetTag(String targetTag) {
		this.targetTag = targetTag;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getLabelColumn() {
		return labelColumn;
	}

	public void setLabelColumn(String labelColumn) {
		this.labelColumn = labelColumn;
	}

	public String getValueColumn() {
		return valueColumn;
	}

	public void setValueColumn(String valueColumn) {
		this.valueColumn = valueColumn;
	}

	public String getPredicateColumn() {
		return predicateColumn;
	}

	public void setPredicateColumn(String predicateColumn) {
		this.predicateColumn = predicateColumn;
	}

	public boolean getPredicateColumnNumeric() {
		return predicateColumnNumeric;
	}

	public void setPredicateColumnNumeric(boolean predicateColumnNumeric) {
		this.predicateColumnNumeric = predicateColumnNumeric;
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

		// EVAL_BODY_INCLUDE lets the body be evaluated into the page before doEndTag writes the
		// generated code.
		return Tag.EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {

		// Validation comes first, so an invalid tag neither registers its predicate nor writes any
		// code.
		verifyAtributes();
		// El listener solo acepta el predicado extra que las etiquetas de la sesion han pintado.
		Q70ListenerUtils.putExtraPredicate((HttpServletRequest) this.pageContext.getRequest(), extraPredicate);
		String htmlCode = Q70JavascriptLib.renderListasEnlazadasHtmlCode(
			(HttpServletRequest) this.pageContext.getRequest(),
			this);

		ResponseUtils.write(pageContext, htmlCode);

		super.putBridgeCounter();

		// EVAL_PAGE continues rendering the rest of the JSP.
		return Tag.EVAL_PAGE;
	}

	private void verifyAtributes() throws JspException {
		// The comparison ignores case: "get" and "Post" both pass.
		if (!submitMethod.toUpperCase().equals("POST") && !submitMethod.toUpperCase().equals("GET")){
			JspException e = new JspException(
					"El valor del atributo submitMethod es incorrecto. Los posibles valores son: GET ó POST.");
			// The exception is stored through Struts' RequestUtils in the page context before it
			// is thrown, so the request's error handling can find it.
			RequestUtils.saveException(pageContext, e);
			throw e;
		}

		if (!this.getTechnology().equalsIgnoreCase("ajax") && !this.getTechnology().equalsIgnoreCase("iframe")){
			JspException e = new JspException(
					"El valor del atributo technology es incorrecto. Los posibles valores son: 'ajax' ó 'iframe'.");
			RequestUtils.saveException(pageContext, e);
			throw e;
		}
	}
}
