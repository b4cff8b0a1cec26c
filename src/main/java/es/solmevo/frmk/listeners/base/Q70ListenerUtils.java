package es.solmevo.frmk.listeners.base;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;

/**
 * Utilidades comunes de los listeners y pasos de operaci&oacute;n: idioma de la petici&oacute;n y
 * URL absoluta de retorno de una suboperaci&oacute;n remota.
 */
public class Q70ListenerUtils {

    /**
     * Propiedad global del fichero de arranque con la URL base de este servidor (esquema, host y
     * puerto, sin barra final), p.ej. <code>http://servidor:8080</code>.
     */
    public static final String URL_SERVIDOR = "URL_SERVIDOR";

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
}
