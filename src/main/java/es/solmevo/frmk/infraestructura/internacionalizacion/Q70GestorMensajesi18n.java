package es.solmevo.frmk.infraestructura.internacionalizacion;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * <p>Literales internacionalizados por &aacute;mbito (i18nKey), clave e idioma.</p>
 * <p>Cada &aacute;mbito es un ResourceBundle del classpath con ese nombre base (p.ej. el
 * &aacute;mbito <code>ejemplo.botones</code> son los ficheros
 * <code>ejemplo/botones_es.properties</code>, <code>ejemplo/botones_eu.properties</code>...).</p>
 */
public class Q70GestorMensajesi18n {

    private static final String COMPONENTE = "INTERNACIONALIZACION";

    private static Q70GestorMensajesi18n instance = new Q70GestorMensajesi18n();

    private static Q70Traza tr = Q70Traza.getSingleton();

    private Q70GestorMensajesi18n() {
    }

    public static Q70GestorMensajesi18n getSingleton() {
        return instance;
    }

    /**
     * Devuelve el literal de la clave en el &aacute;mbito y el idioma dados, o null si no lo hay
     * (ni el &aacute;mbito ni la clave).
     */
    public String getMessage(String i18nKey, String clave, String idioma) {
        try {
            // El cargador de la aplicación web ve sus propios recursos (WEB-INF/classes).
            ResourceBundle bundle = ResourceBundle.getBundle(i18nKey, new Locale(idioma),
                    Thread.currentThread().getContextClassLoader());
            return bundle.getString(clave);
        } catch (MissingResourceException e) {
            if (tr.isTraceActive()) {
                tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "No hay literal para " + i18nKey + "/"
                        + clave + " en el idioma " + idioma);
            }
            return null;
        }
    }
}
