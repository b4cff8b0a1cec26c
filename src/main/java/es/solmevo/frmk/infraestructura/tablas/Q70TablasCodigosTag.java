/*
 * A JSP tag that asks the table-and-code manager singleton for rows of a table, filtered by a
 * where clause and the user's language. It hands the resulting collection to a bean through that
 * bean's setter for the property named by options. The bean is then stored as a page-context
 * attribute under name in the chosen scope. doStartTag drives getData, which calls
 * createAndFillDataBean, and then storeData saves the bean. A bean already stored under the same
 * name and scope is reused instead of instantiating type, and the tag skips its body.
 */
package es.solmevo.frmk.infraestructura.tablas;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.iu.taglib.base.Q70Constants;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.struts.util.RequestUtils;

public class Q70TablasCodigosTag extends TagSupport {

	protected static final String COMPONENTE = Q70Constants.COMPONENTE_CUSTOM_TAG;
	private static Q70Traza tr = Q70Traza.getSingleton();

	/**
	 * Key passed to RequestUtils.retrieveUserLocale to look up the user's locale.
	 */
	protected String localeKey = "org.apache.struts.action.LOCALE";
	/**
	 * Maps lowercase scope names to PageContext scope constants; filled once in the static block
	 * and only read afterwards.
	 */
	private static Map scopes = new HashMap();

	private String name = "es.solmevo.frmk.presentacion.iu.taglib.html.TABLAS_BEAN";
	private String type = null;
	private String scope = null;
	/**
	 * Name of the bean property whose setter receives the collection returned by the manager.
	 */
	private String options = null;
	private String extraOptions = null;

	private String table = null;
	private String labelColumn = null;
	private String valueColumn = null;
	private String whereClause = null;

	static {
		scopes.put("page", new Integer(PageContext.PAGE_SCOPE));
		scopes.put("request", new Integer(PageContext.REQUEST_SCOPE));
		scopes.put("session", new Integer(PageContext.SESSION_SCOPE));
		scopes.put("application",
				new Integer(PageContext.APPLICATION_SCOPE));
	}

	public String getLocale() {
		return this.localeKey;
	}

	public void setLocale(String localeKey) {
		this.localeKey = localeKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public String getExtraOptions() {
		return extraOptions;
	}

	public void setExtraOptions(String extraOptions) {
		this.extraOptions = extraOptions;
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

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int doStartTag() throws JspException {
		if (tr.isTraceActive())
			tr.trace(COMPONENTE, Q70TraceLevel.INFO,
					"Entrando en doStartTag de Q70TablasCodigosTag...");

		Object datosBean = this.getData();

		// Null only when the manager returned null, in which case no attribute is stored.
		if (null != datosBean)
			this.storeData(datosBean);

		return SKIP_BODY;
	}

	public void release() {
		super.release();
	}

	private Object getData() throws JspException {
		if (tr.isTraceActive())
			tr.trace(
					COMPONENTE,
					Q70TraceLevel.INFO,
					"Comenzando a obtener los datos llamando al Gestor de tablas...");

		Locale locale = RequestUtils.retrieveUserLocale(pageContext,
				this.getLocale());
		// Label column always goes first and the value column only when set, giving for example
		// [DESC, COD] or [DESC].
		Vector cols = new Vector(2);
		cols.add(this.labelColumn);
		if (null != this.valueColumn)
			cols.add(this.valueColumn);

		if (tr.isTraceActive())
			tr.trace(
					COMPONENTE,
					Q70TraceLevel.INFO,
					"Llamando al Gestor de tablas con los parametros:-locale:"
							+ locale.getLanguage() + "-table:" + this.table
							+ "-whereClause:" + this.whereClause + "-cols:"
							+ cols);

		ArrayList resultado = null;
		try {
			// Only the language part of the locale is passed, so es_ES becomes "es".
			resultado = Q70GestorTablasCodigos.getSingleton()
					.selectRecordsFromTable(this.table, this.whereClause,
							locale.getLanguage(), cols);
		} catch (Exception exc) {
			if (tr.isTraceActive())
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
						"No ha sido posible obtener el resultado del Gestor de Tablas y Codigos.");
			// The exception is recorded through Struts before being rethrown wrapped, so the
			// request's error handling can reach the cause.
			RequestUtils.saveException(pageContext, exc);
			throw new JspException(
					"No ha sido posible obtener el resultado del Gestor de Tablas y Codigos.",
					exc);
		}

		Object formBean = null;
		if (null != resultado) {
			formBean = this.createAndFillDataBean(resultado);
		}

		return formBean;
	}

	private void storeData(Object data) throws JspException {
		// The scope is resolved again here, so an unknown scope name fails with a JspException
		// before anything is stored.
		pageContext.setAttribute(this.name, data, this.getScope(this.scope));
	}

	/**
	 * Null or empty means page scope; otherwise the lookup ignores case, so "Session" gives
	 * SESSION_SCOPE, while an unknown name such as "global" is saved as an exception and thrown.
	 */
	private int getScope(String scope) throws JspException {
		int resultado = PageContext.PAGE_SCOPE;
		if (null != scope && scope.length() > 0) {
			Integer temp = (Integer) scopes.get(scope.toLowerCase());
			if (null == temp) {
				JspException jspExc = new JspException(
						"No existe un definicion de alcance(scope) de tipo '"
								+ scope + "' para las paginas jsp.");
				RequestUtils.saveException(pageContext, jspExc);
				throw jspExc;
			} else {
				resultado = temp.intValue();
			}
		}
		return resultado;
	}

	private Object createAndFillDataBean(Collection resultado)
			throws JspException {
		if (tr.isTraceActive())
			tr.trace(COMPONENTE, Q70TraceLevel.INFO,
					"Comenzando a crear y llenar un Bean...");

		Object bean = null;
		try {
			// Reusing an attribute already present lets a bean placed earlier in the same scope be
			// filled in place instead of replaced by a new instance.
			if (null == pageContext.getAttribute(this.name,
					this.getScope(this.scope))) {
				// Instantiates the class whose fully qualified name is in type.
				bean = RequestUtils.applicationInstance(this.type);
			} else {
				bean = pageContext.getAttribute(this.name,
						this.getScope(this.scope));
			}

			if (tr.isTraceActive())
				tr
						.trace(
								COMPONENTE,
								Q70TraceLevel.DEBUG,
								"El tipo del parametro '"
										+ this.options
										+ "' es= "
										+ PropertyUtils
												.getPropertyType(bean,
														this.options)
												.toString());
			// The setter is looked up by the exact declared type of the property, so a setter
			// taking a different parameter type is not found.
			Class arguments[] = { PropertyUtils.getPropertyType(bean,
					this.options) };

			StringBuffer nombreMetodo = new StringBuffer("set");
			// Builds the setter name by capitalising the first letter, e.g. options "listaPaises"
			// gives "setListaPaises"; an empty options string fails in substring and ends up as a
			// JspException.
			nombreMetodo.append(this.options.substring(0, 1).toUpperCase());
			nombreMetodo.append(this.options.substring(1));
			Method method = bean.getClass().getMethod(nombreMetodo.toString(),
					arguments);

			method.invoke(bean, new Object[] { resultado });
		} catch (Exception exc) {
			if (tr.isTraceActive())
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
						"No ha sido posible crear y llenar el bean");
			RequestUtils.saveException(pageContext, exc);
			throw new JspException("No ha sido posible crear y llenar el bean.",
					exc);
		}

		return bean;
	}
}
