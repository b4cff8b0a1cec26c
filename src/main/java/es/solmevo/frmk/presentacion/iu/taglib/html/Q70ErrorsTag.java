package es.solmevo.frmk.presentacion.iu.taglib.html;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.validacion.Q70ValidacionesGenericasPlugIn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.servlet.jsp.JspException;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

/**
 * La clase
 * <code>Q70ErrorsTag</code> se encarga de incorporar los
 * <code>ActionErrors</code> generados como mensajes de una forma customizable y <br>
 * con una configuración externa.
 * 
 */

public class Q70ErrorsTag extends Q70BaseHandlerTag {

    /**
     * propiedad de clase para la gestión del elemento de traza
     */
    private static Q70Traza tr = Q70Traza.getSingleton();

    /**
     * propiedad de clase para la gestión del locale por defecto.
     */
    protected static Locale defaultLocale = Locale.getDefault();

    /**
     * propiedad de clase con el carácter de separación de linéa en el sistema operativo. <br>
     * aquí se alamcena el valor para no ser calculado en cada iteración
     */
    protected static String lineEnd = System.getProperty("line.separator");

    /**
     * nombre de la propiedad por defecto del bean que contiene los errores.
     */
    protected String name = Globals.ERROR_KEY;

    /**
     * Returns the name of the collection bean containing the error messages.
     * 
     * @return el nombre de la propiedad por defecto del bean que contiene los errores.
     */
    public String getName() {
        return (this.name);
    }

    /**
     * Sets the name of the collection bean containing the error messages.
     * @param name el nombre de la propiedad por defecto del bean que contiene los errores.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * propiedad que contiene el nombre de la propiedad asociada al objeto de tipo <code>ActionError</code> contenido en <code>ActionErrors</code>
     */
    protected String property = null;

    /**
     * Returns the property name for error messages we should confine ourselves to.
     * 
     * @return El nombre de la la propiedad asociada al objeto de tipo <code>ActionErrors</code> .
     */
    public String getProperty() {
        return (this.property);
    }

    /**
     * Sets the property name for error messages we should confine ourselves to.
     * 
     * @param property Set the property for using for messages.
     */
    public void setProperty(String property) {
        this.property = property;
    }

    /**
     * Genera los mensajes de error registrados, con su cabecera, prefijo, sufijo y pie.
     * 
     * @return Indica si se evaluará el cuerpo del tag actual
     * @throws JspException Si se produce un error en el procesamiento del tag
     */
    public int doStartTag() throws JspException {

        if(tr.isTraceActive()){
        	tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, new StringBuffer ("Generando tag de tipo ").append(this.getClass().toString()).toString());
        }
        // Retrieve the corresponding error messages
        ActionErrors errors = null;

        try {

            // A lookup failure is saved in the page context before being rethrown, so the error
            // handling for the page can reach the exception.
            errors = RequestUtils.getActionErrors(pageContext, name);

        } catch (JspException e) {

            RequestUtils.saveException(pageContext, e);
            throw e;

        }

        // With no errors under this name, nothing is written and the body is still evaluated.
        if ((errors == null) || errors.isEmpty()) {

            return (EVAL_BODY_INCLUDE);

        }

        // Render the error messages appropriately
        StringBuffer results = new StringBuffer();
        boolean headerPresent = false;

        String message = null;

        /**
         * bloque de asignación de tipo <code>Iterator</code> para obtener el conjunto de errores.
         */
        Iterator<ActionError> reports = (this.property == null) ? errors.get() : errors.get(this.property);

        while (reports.hasNext()) {

            ActionError report = reports.next();

            // The header is added once, just before the first report. The flag is set even when
            // the header is missing or empty, because the footer check below depends on it.
            if (!headerPresent) {

                String header = this.getKeyMessage("errors.header");

                if ((null != header) && (0 < header.length())) {

                    results.append(header);
                    results.append(lineEnd);

                }

                headerPresent = true;

            }
            // Prefix and suffix wrap every report, including one whose message turns out empty.
            String prefix = this.getKeyMessage("errors.prefix");
            if ((null != prefix) && (0 < prefix.length())) {
                results.append(prefix);
            }

            // Recuperar las propiedades del elemento
            Object[] args = report.getValues();
            // When the first value is a Q70ValidacionesGenericasPlugIn, the remaining values are
            // message keys resolved under that object's i18n key. For example, values [plugin,
            // "a", null, 5] give two resolved arguments, and the plugin itself is dropped.
            if ((report.getValues() != null) && (args.length > 0) && (args[0] instanceof Q70ValidacionesGenericasPlugIn)) {

                ArrayList<String> argDatos = new ArrayList<String>(args.length);
                Q70ValidacionesGenericasPlugIn argCampo = (Q70ValidacionesGenericasPlugIn) args[0];
                List<String> listaClaves = new ArrayList<String>(1);
                listaClaves.add(argCampo.getI18nKey());

                Locale userLocale = RequestUtils.retrieveUserLocale(pageContext, super.getLocale());

                for (int i = 1; i < args.length; i++) {

                    try {

                        // Recuperamos argumentos por su id. de mensaje
                    	if(args[i] != null){
	                        // Only the language of the user locale is used, so a country variant
	                        // makes no difference to the lookup.
	                        message = getI18nMessage(listaClaves, args[i].toString(), userLocale.getLanguage(), null);
	                        argDatos.add(message);
                    	}

                    } catch (MissingResourceException e) {

                        // A value with no translation is passed through as its own text.
                        message = args[i].toString();
                        argDatos.add(message);

                    }

                }

                // The values are replaced only if at least one was resolved. Otherwise the
                // original array, including the plugin object, is passed on unchanged.
                if (!argDatos.isEmpty()) {

                    int iCont = 0;
                    args = new Object[argDatos.size()];
                    for (Object arg : argDatos) {

                        args[iCont++] = arg;

                    }

                }

            }

            try {

                // If the report key has no message, the raw key is shown instead.
                message = getMessage(report.getKey(), args);

            } catch (MissingResourceException e) {

                message = report.getKey();

            }

            if ((null != message) && (0 < message.length())) {

                results.append(message);
                results.append(lineEnd);

            }

            String suffix = this.getKeyMessage("errors.suffix");
            if ((null != suffix) && (0 < suffix.length())) {
                results.append(suffix);
            }

        }

        // Print the results to our output writer
        String footer = this.getKeyMessage("errors.footer");
        // The footer only appears when at least one report was rendered. With a property filter
        // that matches nothing, the header and footer are both left out.
        if (headerPresent && (null != footer) && (0 < footer.length())) {

            results.append(footer);
            results.append(lineEnd);

        }
        // This may write an empty string when the filtered property has no reports.
        ResponseUtils.write(pageContext, results.toString());

        // Continue processing this page
        return (EVAL_BODY_INCLUDE);

    }

    /**
     * Release all allocated resources for this tag.
     */
    public void release() {

        super.release();
        // Defaults are restored so a pooled instance does not keep the previous page's settings.
        this.name = Globals.ERROR_KEY;
        this.property = null;

    }

    /**
     * Devuelve la i18n para una clave de mensaje dada.
     * @param key Clave i18n del mensaje
     * @param args Argumentos del mensaje
     * @return el mensaje internacionalizado
     * @throws JspException Si ocurre un error durante el procesamiento de la etiqueta
     */
    private String getMessage(String key, Object[] args) throws JspException {

        final Locale locale = RequestUtils.retrieveUserLocale(pageContext, super.getLocale());

        // Report messages are looked up in the tag's own key list, using the language only.
        return getI18nMessage(super.getListaI18nKey(), key, locale.getLanguage(), args);

    }

    /**
     * Devuelve el mensaje global de cabecera/pie i18n para una clave dada. <br>
     * <b>OJO</b> en el caso de que no exista el mensaje se devolverá <code>null</code>
     * @param key Clave i18n del mensaje
     * @return el mensaje internacionalizado
     * @throws JspException Si ocurre un error durante el procesamiento de la etiqueta
     */
    private String getKeyMessage(final String key) throws JspException {

        String message = null;

        try {

            // A missing message becomes null, and every caller checks for both null and empty.
            message = getMessage(key, null);

        } catch (MissingResourceException e) {
            // No se informa error si no esta el mensaje global... simplemente no se muestra.
        }
        return message;

    }

}
