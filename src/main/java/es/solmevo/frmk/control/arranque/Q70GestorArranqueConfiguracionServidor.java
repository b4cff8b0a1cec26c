package es.solmevo.frmk.control.arranque;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Listener de contexto y de sesión que arranca el framework. Al iniciar la aplicación lee el
 * fichero de arranque <code>/WEB-INF/q70config.xml</code>:
 * <ul>
 * <li>sus <code>propiedad</code> de primer nivel son las propiedades globales;</li>
 * <li>cada <code>estructura</code> de su <code>lista</code> es un componente, y sus propiedades
 * las propiedades de aplicación de ese componente. Si tiene la propiedad <code>clase</code>, la
 * clase se carga con {@link #cargarClase(String)}, se toma su <code>getSingleton()</code> y se le
 * llama a {@link Q70Arrancable#afterCreate(String)} con su propiedad <code>fichero</code>.</li>
 * </ul>
 * Al parar la aplicación llama a {@link Q70Arrancable#beforeDestroy()} de cada componente.
 */
public abstract class Q70GestorArranqueConfiguracionServidor implements ServletContextListener, HttpSessionListener {

    private static final String COMPONENTE = "GESTOR_ARRANQUE_CONFIGURACION";

    /**
     * Fichero de arranque, en el directorio de configuración de la aplicación.
     */
    public static final String FICHERO_ARRANQUE = "q70config.xml";

    private static final String DIRECTORIO_CONFIGURACION = "/WEB-INF/";

    private static final String RECURSOS_FRAMEWORK = "/es/solmevo/frmk/";

    /**
     * Con true, el canal rechaza las peticiones mientras se ejecutan las pruebas.
     */
    public static boolean isTestCase = false;

    private static ServletContext servletContext = null;

    private static Map atributos = Collections.synchronizedMap(new HashMap());

    private static Properties propiedadesGlobales = new Properties();

    private static Map propiedadesAplicacion = new HashMap();

    private static List componentes = new ArrayList();

    /**
     * Carga la clase de un componente.
     */
    protected abstract Class cargarClase(String pClassName) throws Exception;

    public void contextInitialized(ServletContextEvent pEvent) {
        servletContext = pEvent.getServletContext();
        Q70Traza tr = Q70Traza.getSingleton();
        String componente = null;
        try {
            LectorArranque lector = new LectorArranque();
            new Q70Configurador(lector, getApplicationConfigAsStream(FICHERO_ARRANQUE)).generateConfiguration();
            for (int i = 0; i < lector.clases.size(); i++) {
                String[] datos = (String[]) lector.clases.get(i);
                componente = datos[0];
                Class clase = cargarClase(datos[1]);
                Q70Arrancable arrancable = (Q70Arrancable) clase.getMethod("getSingleton", null).invoke(null, null);
                arrancable.afterCreate(datos[2]);
                componentes.add(arrancable);
                if (tr.isTraceActive()) {
                    tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Componente " + componente + " arrancado.");
                }
            }
        } catch (Exception e) {
            if (tr.isTraceActive()) {
                tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error arrancando el componente " + componente);
            }
            throw new IllegalStateException("Error arrancando el framework (componente " + componente + ")",
                    new Q70FrameworkException(COMPONENTE, getClass().toString(), "contextInitialized", "Error en el arranque.", e));
        }
    }

    public void contextDestroyed(ServletContextEvent pEvent) {
        for (int i = componentes.size() - 1; i >= 0; i--) {
            ((Q70Arrancable) componentes.get(i)).beforeDestroy();
        }
        componentes.clear();
        atributos.clear();
        propiedadesAplicacion.clear();
        propiedadesGlobales.clear();
        servletContext = null;
    }

    public void sessionCreated(HttpSessionEvent pHttpSessionEvent) {
        // No se implementa.
    }

    public void sessionDestroyed(HttpSessionEvent pHttpSessionEvent) {
        // No se implementa.
    }

    public static Object getAttribute(String clave) {
        return atributos.get(clave);
    }

    public static void setAttribute(String clave, Object valor) {
        atributos.put(clave, valor);
    }

    public static ServletContext getServletContext() {
        return servletContext;
    }

    /**
     * @return la propiedad global <code>clave</code> del fichero de arranque, o null.
     */
    public static String getGlobalProperty(String clave) {
        return propiedadesGlobales.getProperty(clave);
    }

    /**
     * @param componente Estructura del componente en el fichero de arranque.
     * @param grupo Sin uso: los llamantes pasan null.
     * @param clave Nombre de la propiedad.
     * @return la propiedad, o null.
     */
    public static String getApplicationProperty(String componente, String grupo, String clave) {
        Properties propiedades = (Properties) propiedadesAplicacion.get(componente);
        if (propiedades == null) {
            return null;
        }
        return propiedades.getProperty(clave);
    }

    /**
     * @return un recurso de la aplicación web, o null si no existe.
     */
    public static InputStream getResourceAsStream(String path) {
        return servletContext == null ? null : servletContext.getResourceAsStream(path);
    }

    /**
     * @return un fichero del directorio de configuración de la aplicación (<code>/WEB-INF/</code>).
     */
    public static InputStream getApplicationConfigAsStream(String fichero) {
        return getResourceAsStream(DIRECTORIO_CONFIGURACION + fichero);
    }

    /**
     * @return un recurso propio del framework, de su classpath <code>es/solmevo/frmk/</code>.
     */
    public static InputStream getGlobalResourceAsStream(String path) {
        return Q70GestorArranqueConfiguracionServidor.class.getResourceAsStream(RECURSOS_FRAMEWORK
                + (path.startsWith("/") ? path.substring(1) : path));
    }

    /**
     * Lee el fichero de arranque: propiedades globales, propiedades de cada componente y las
     * clases que arrancar.
     */
    private static class LectorArranque implements Q70Configurable {

        private List clases = new ArrayList();

        private Properties actual = null;

        public void beginConfiguration() {
            propiedadesGlobales.clear();
            propiedadesAplicacion.clear();
        }

        public void endConfiguration() {
        }

        public void beginList(String nombre, String ruta, String tipo) {
        }

        public void endList(String nombre, String ruta, String tipo) {
        }

        public void beginStructure(String nombre, String ruta, String tipo) {
            actual = new Properties();
        }

        public void endStructure(String nombre, String ruta, String tipo) {
            propiedadesAplicacion.put(nombre, actual);
            if (actual.getProperty("clase") != null) {
                clases.add(new String[] {nombre, actual.getProperty("clase"), actual.getProperty("fichero")});
            }
        }

        public void beginProperty(String nombre, String valor, String ruta, String tipo) {
            if ("/propiedad".equals(ruta)) {
                propiedadesGlobales.setProperty(nombre, valor);
            } else if (actual != null) {
                actual.setProperty(nombre, valor);
            }
        }

        public void endProperty(String nombre, String ruta, String tipo) {
        }
    }
}
