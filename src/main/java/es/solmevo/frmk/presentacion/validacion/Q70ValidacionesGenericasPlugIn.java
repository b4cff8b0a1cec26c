package es.solmevo.frmk.presentacion.validacion;

import org.apache.struts.validator.ValidatorPlugIn;

/**
 * Plug-in de validaciones del framework: es el plug-in del Validator de Struts que cargan los
 * módulos (propiedad <code>pathnames</code> con los ficheros de reglas y de validaciones, como
 * <code>ValidatorPlugIn</code>) y tiene la clave i18n (<code>i18nKey</code>, nombre del fichero de
 * recursos) con la que <code>Q70ErrorsTag</code> traduce los argumentos de un error que lo lleva
 * como primer valor.
 * 
 * <pre>
 * &lt;plug-in className="es.solmevo.frmk.presentacion.validacion.Q70ValidacionesGenericasPlugIn"&gt;
 *   &lt;set-property property="pathnames" value="/WEB-INF/validator-rules.xml,/WEB-INF/validation.xml"/&gt;
 *   &lt;set-property property="i18nKey" value="ejemplo.ApplicationResources"/&gt;
 * &lt;/plug-in&gt;
 * </pre>
 */
public class Q70ValidacionesGenericasPlugIn extends ValidatorPlugIn {

	/**
	 * Clave i18n de los argumentos de los errores de validación.
	 */
	private String i18nKey = null;

	public String getI18nKey() {
		return i18nKey;
	}

	public void setI18nKey(String i18nKey) {
		this.i18nKey = i18nKey;
	}
}
