package es.solmevo.frmk.listeners.base;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;

/**
 * Utilidades comunes de los listeners y pasos de operaci&oacute;n: idioma de la petici&oacute;n,
 * URL absoluta de retorno de una suboperaci&oacute;n remota y predicados extra de las etiquetas.
 */
public class Q70ListenerUtils {

    /**
     * Propiedad global del fichero de arranque con la URL base de este servidor (esquema, host y
     * puerto, sin barra final), p.ej. <code>http://servidor:8080</code>.
     */
    public static final String URL_SERVIDOR = "URL_SERVIDOR";

    /**
     * Atributo de sesi&oacute;n con los predicados extra (SQL) que han pintado las etiquetas de la
     * sesi&oacute;n: los &uacute;nicos que los listeners a&ntilde;aden a su consulta.
     */
    public static final String PREDICADOS_EXTRA = "es.solmevo.frmk.listeners.base.PREDICADOS_EXTRA";

    /**
     * Idioma (c&oacute;digo ISO, p.ej. "es") del usuario: el del Locale de Struts en la
     * sesi&oacute;n, o si no lo hay el de la petici&oacute;n.
     */
    public static String getLanguage(HttpServletRequest request) {
        Locale locale = null;
        HttpSession session = request.getSession(false);
        if (null != session) {
            locale = (Locale) session.getAttribute(Globals.LOCALE_KEY);
        }
        if (null == locale) {
            locale = request.getLocale();
        }
        return locale.getLanguage();
    }

    /**
     * URL absoluta a la que vuelve una suboperaci&oacute;n remota: la URL base del servidor
     * (propiedad global URL_SERVIDOR), el contexto de la aplicaci&oacute;n y la ruta de retorno.
     * Ejemplo: "http://servidor:8080", contexto "/app" y "/apilamiento/vuelta.do" dan
     * "http://servidor:8080/app/apilamiento/vuelta.do".
     */
    public static String getRemoteURI(String retPath, HttpSession session) {
        String base = Q70GestorArranqueConfiguracion.getGlobalProperty(URL_SERVIDOR);
        return base + session.getServletContext().getContextPath() + retPath;
    }

    /**
     * Guarda en la sesi&oacute;n el predicado extra que una etiqueta env&iacute;a a su listener.
     */
    public static void putExtraPredicate(HttpServletRequest request, String extraPredicate) {
        if (null != extraPredicate && 0 < extraPredicate.trim().length()) {
            HttpSession session = request.getSession();
            Set predicados = (Set) session.getAttribute(PREDICADOS_EXTRA);
            if (null == predicados) {
                predicados = Collections.synchronizedSet(new HashSet());
                session.setAttribute(PREDICADOS_EXTRA, predicados);
            }
            predicados.add(extraPredicate);
        }
    }

    /**
     * Par&aacute;metro <code>extraPredicate</code> de la petici&oacute;n, que solo vale si lo ha
     * pintado una etiqueta de esta sesi&oacute;n.
     * @throws IllegalArgumentException si no lo ha pintado ninguna
     */
    public static String getExtraPredicate(HttpServletRequest request) {
        String extraPredicate = request.getParameter("extraPredicate");
        if (null == extraPredicate || 0 == extraPredicate.trim().length()) {
            return extraPredicate;
        }
        HttpSession session = request.getSession(false);
        Set predicados = (null == session) ? null : (Set) session.getAttribute(PREDICADOS_EXTRA);
        if (null == predicados || !predicados.contains(extraPredicate)) {
            throw new IllegalArgumentException("El predicado extra no lo ha pintado ninguna etiqueta de la sesion.");
        }
        return extraPredicate;
    }
}
