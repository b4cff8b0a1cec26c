package es.solmevo.frmk.presentacion.iu.taglib.html;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.struts.Globals;
import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

/**
 * La clase
 * <code>Q70HtmlTag</code> implementa la etiqueta tipo html con soporte a las facilidades de internacionalización proporcionadas por el framework
 * 
 */

public class Q70HtmlTag extends Q70BaseHandlerTag {

    /**
     * propiedad de clase para la gestión del elemento de traza
     */
    private static Q70Traza tr = Q70Traza.getSingleton();

    /**
     * Registra la clave del mensaje que identifica al documento html.
     */
    public void setI18nKey(String i18nKey) {
        super.setI18nKey(i18nKey);
        // The key is also stored in request scope under this class name, so it stays visible to
        // the rest of the request.
        pageContext.setAttribute(Q70HtmlTag.class.getName(), i18nKey, PageContext.REQUEST_SCOPE);
    }

    /**
     * Flag that indicates whether the user's locale is rendered and stored in the session.
     */
    protected boolean isLocale = false;

    /**
     * Returns the "is locale" flag.
     */
    public boolean getIsLocale() {

        return (this.isLocale);

    }

    /**
     * Sets the "is locale" flag.
     * @param isLocale The new "is locale" flag
     */
    public void setIsLocale(boolean isLocale) {

        this.isLocale = isLocale;

    }

    /**
     * The "xhtml" attribute.
     */
    protected boolean xhtml = false;

    /**
     * Returns the value of the <code>xhtml</code> flag.
     */
    public boolean getXhtml() {

        return (this.xhtml);

    }

    /**
     * Sets the value of the <code>xhtml</code> flag.
     * @param xhtml The new <code>xhtml</code> setting
     */
    public void setXhtml(boolean xhtml) {

        this.xhtml = xhtml;

    }

    /**
     * Genera la etiqueta de apertura html con la localización actual.
     * 
     * @exception JspException Si se produce un error cuando se procesa el tag.
     */
    public int doStartTag() throws JspException {
        if(tr.isTraceActive()){
        	tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, new StringBuffer ("Generando tag de tipo ").append(this.getClass().toString()).toString());
        }
        // Create a new StringBuffer for this tag
        StringBuffer results = new StringBuffer("<html");

        // Emit the locale information appropriately
        Locale locale = this.getCurrentLocale();
        String language = locale.getLanguage();

        // With an empty language, both lang and xml:lang are left out.
        boolean writeIt = ((language != null) && (language.length() > 0));
        if (this.xhtml) {

            // Setting this page-scope flag lets the other Struts tags on the page render
            // XHTML-style markup.
            this.pageContext.setAttribute(Globals.XHTML_KEY, "true", PageContext.PAGE_SCOPE);
            results.append(" xmlns=\"http://www.w3.org/1999/xhtml\"");

        }

        if ((this.isLocale || this.xhtml) && writeIt) {
            results.append(" lang=\"");
            results.append(language);
            results.append("\"");

        }

        if (this.xhtml && writeIt) {
            results.append(" xml:lang=\"");
            results.append(language);
            results.append("\"");

        }

        results.append(">");

        // Render this element to our writer
        ResponseUtils.write(pageContext, results.toString());

        // Continue processing this page
        return (EVAL_BODY_INCLUDE);

    }

    /**
     * Generará las líneas de finalización del componente.
     * 
     * @return PageContext.EVAL_PAGE indicardo que se debe continuar para evaluar el resto de la página.
     * @throws JspException Si ocurre un error durante el procesamiento de la etiqueta
     */
    public int doEndTag() throws JspException {

        // The closing tag is written here, so the body placed between start and end ends up inside
        // the html element.
        ResponseUtils.write(pageContext, "</html>");
        return (EVAL_PAGE);

    }

    /**
     * Liberar todos los reecursos.
     *
     */
    public void release() {

        // Resets both flags to their defaults for reuse.
        isLocale = false;
        xhtml = false;

    }

    /**
     * Return the current user's preferred {@link Locale}.
     * 
     * @return recarga la preferencia del locale actual
     */
    protected Locale currentLocale() {

        // Are we supposed to look for a Locale?
        HttpSession session = pageContext.getSession();

        // A session is only created when isLocale is set.
        if (this.isLocale && (session == null)) {

            session = ((HttpServletRequest) this.pageContext.getRequest()).getSession();

        }

        // Look for a previously cached Locale
        Locale locale = (session == null) ? null : (Locale) session.getAttribute(super.getLocale());
        // A locale already cached in the session wins, even when isLocale is false.
        if (null != locale) {
            return (locale);
        }

        // Only continue lookups if the locale is set
        if (!isLocale) {
            // Without isLocale and with no cached locale, the caller gets null.
            return (null);
        }

        // Look for a request Locale
        locale = this.pageContext.getRequest().getLocale();
        // The request locale is cached in the session, so later lookups return it directly.
        session.setAttribute(super.getLocale(), locale);

        // Return the request Locale
        return (locale);
    }

    /**
     * Devuelve la localización actual.
     * 
     * @return locale
     */
    protected Locale getCurrentLocale() {

        Locale locale = RequestUtils.retrieveUserLocale(pageContext, super.getLocale());
        // With isLocale, the resolved locale is stored in the session, and getSession() creates
        // one if none exists yet.
        if (this.isLocale) {

            final HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
            final HttpSession session = request.getSession();
            session.setAttribute(super.getLocale(), locale);

        }
        return (locale);
    }
}
