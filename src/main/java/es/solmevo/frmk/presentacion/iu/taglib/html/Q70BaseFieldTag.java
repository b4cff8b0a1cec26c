package es.solmevo.frmk.presentacion.iu.taglib.html;

import es.solmevo.frmk.presentacion.iu.taglib.base.Q70Constants;

import javax.servlet.jsp.JspException;

import org.apache.struts.taglib.html.Constants;
import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

/**
 * Clase base de los campos de formulario del framework: escribe un elemento <code>input</code> del
 * tipo <code>type</code> con el nombre <code>property</code> y como valor <code>value</code> o, si
 * no se indica, la propiedad <code>property</code> del bean <code>name</code> (por defecto el
 * formulario de la página). En modo no mostrado no escribe nada.
 */
public abstract class Q70BaseFieldTag extends Q70BaseHandlerTag {

	/**
	 * Tipo del campo (lo fija cada subclase, p.e. "hidden").
	 */
	protected String type = null;

	/**
	 * Nombre del bean con el valor del campo.
	 */
	protected String name = Constants.BEAN_KEY;

	/**
	 * Propiedad del bean y nombre del campo.
	 */
	protected String property = null;

	/**
	 * Valor explícito del campo.
	 */
	protected String value = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Escribe el campo.
	 * 
	 * @exception JspException Si no existe el bean o su propiedad.
	 */
	public int doStartTag() throws JspException {
		if (Q70Constants.MODE_NOTDISPLAYED == getDisplayMode()) {
			return EVAL_BODY_BUFFERED;
		}
		String valor = this.value;
		if (null == valor) {
			Object obj = RequestUtils.lookup(pageContext, name, property, null);
			valor = (null == obj) ? "" : obj.toString();
		}
		StringBuffer results = new StringBuffer("<input type=\"");
		results.append(type).append("\" name=\"").append(property).append("\" value=\"")
				.append(ResponseUtils.filter(valor)).append("\"");
		results.append(prepareStyles());
		results.append(prepareEventHandlers());
		results.append(getElementClose());
		ResponseUtils.write(pageContext, results.toString());
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * Libera los recursos de la etiqueta (el tipo lo fija la subclase y se conserva).
	 */
	public void release() {
		super.release();
		name = Constants.BEAN_KEY;
		property = null;
		value = null;
	}
}
