package es.solmevo.frmk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;

import junit.framework.TestCase;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Jetty embebido que sirve la aplicación de ejemplo (carpeta <code>example</code>) en un puerto
 * libre de 127.0.0.1, una vez por JVM, para las pruebas de las tareas.
 */
public final class Q70ServidorEjemplo {

    private static Server servidor = null;

    private static int puerto;

    private Q70ServidorEjemplo() {
    }

    /**
     * @return la URL absoluta de <code>path</code> en la aplicación de ejemplo, arrancándola la
     * primera vez.
     */
    public static synchronized String url(String path) throws Exception {
        if (servidor == null) {
            servidor = new Server(new InetSocketAddress("127.0.0.1", 0));
            WebAppContext app = new WebAppContext("example", "/");
            app.setParentLoaderPriority(true);
            app.setConfigurationClasses(new String[] {
                "org.eclipse.jetty.webapp.WebInfConfiguration",
                "org.eclipse.jetty.webapp.WebXmlConfiguration",
                "org.eclipse.jetty.webapp.MetaInfConfiguration",
                "org.eclipse.jetty.webapp.FragmentConfiguration",
                "org.eclipse.jetty.plus.webapp.EnvConfiguration",
                "org.eclipse.jetty.plus.webapp.PlusConfiguration",
                "org.eclipse.jetty.annotations.AnnotationConfiguration",
                "org.eclipse.jetty.webapp.JettyWebXmlConfiguration"});
            // Los TLD de Struts y del framework están en el classpath de las pruebas.
            app.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
                    ".*/classes/?|.*/struts-[^/]*\\.jar$|.*/apache-jsp-[^/]*\\.jar$");
            app.setThrowUnavailableOnStartupException(true);
            servidor.setHandler(app);
            servidor.start();
            puerto = ((ServerConnector) servidor.getConnectors()[0]).getLocalPort();
        }
        return "http://127.0.0.1:" + puerto + path;
    }

    /**
     * Respuesta de {@link #pedir(String, String, String, String[])}.
     */
    public static class Respuesta {
        public int codigo;
        public String cuerpo;
        /** Cookie de sesión que envió el servidor, o la de la petición. */
        public String cookie;
        public String location;
        /** Cabeceras Set-Cookie de la respuesta, o null. */
        public List setCookies;
    }

    /**
     * GET sin seguir las redirecciones.
     * @see #pedir(String, String, String, String[])
     */
    public static Respuesta pedir(String path, String cookie) throws Exception {
        return pedir(path, cookie, null, null);
    }

    /**
     * @see #pedir(String, String, String, String[])
     */
    public static Respuesta pedir(String path, String cookie, String post) throws Exception {
        return pedir(path, cookie, post, null);
    }

    /**
     * Hace una petición sin seguir las redirecciones.
     * @param path Ruta en la aplicación, con su query.
     * @param cookie Cabecera Cookie que enviar, o null.
     * @param post Cuerpo application/x-www-form-urlencoded de un POST, o null para un GET.
     * @param cabeceras Otras cabeceras que enviar, como pares nombre, valor, o null.
     */
    public static Respuesta pedir(String path, String cookie, String post, String[] cabeceras) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : url(path)).openConnection();
        c.setInstanceFollowRedirects(false);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        for (int i = 0; cabeceras != null && i < cabeceras.length; i += 2) {
            c.setRequestProperty(cabeceras[i], cabeceras[i + 1]);
        }
        if (post != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(post.getBytes("UTF-8"));
            out.close();
        }
        Respuesta r = new Respuesta();
        r.codigo = c.getResponseCode();
        r.location = c.getHeaderField("Location");
        r.cookie = cookie;
        r.setCookies = c.getHeaderFields().get("Set-Cookie");
        for (int i = 0; r.setCookies != null && i < r.setCookies.size(); i++) {
            String setCookie = (String) r.setCookies.get(i);
            if (setCookie.startsWith("JSESSIONID=")) {
                r.cookie = setCookie.substring(0, setCookie.indexOf(';') < 0 ? setCookie.length() : setCookie.indexOf(';'));
            }
        }
        InputStream in = r.codigo >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0;) {
                buf.write(b, 0, n);
            }
            in.close();
        }
        r.cuerpo = buf.toString("UTF-8");
        return r;
    }

    /** Falla si <code>cuerpo</code> no contiene <code>texto</code>. */
    public static void contiene(String cuerpo, String texto) {
        TestCase.assertTrue(texto + " en:\n" + cuerpo, cuerpo.indexOf(texto) >= 0);
    }

    /** @return las veces que <code>texto</code> aparece en <code>cuerpo</code>. */
    public static int veces(String cuerpo, String texto) {
        int n = 0;
        for (int i = cuerpo.indexOf(texto); i >= 0; i = cuerpo.indexOf(texto, i + 1)) {
            n++;
        }
        return n;
    }
}
