/*
 * Tests the exception manager singleton in four areas: reloading its configuration from another
 * file, the error pages that component and java errors in the example excepciones module reach,
 * the logon redirect, and what happens when forwarding to the error page fails. Most tests read
 * page bodies from the running example server. The last one calls recogerThrowable directly, with
 * the request and response built as dynamic proxies.
 */
package es.solmevo.frmk.control.excepciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.solmevo.frmk.Q70ServidorEjemplo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * Arranque y reconfiguración del gestor de excepciones, y las excepciones del módulo
 * "excepciones" de la aplicación de ejemplo hasta su página de error.
 */
public class Q70GestorDeExcepcionesTest {

    /**
     * Heading expected on the component's own error page; PAGINA_DEFECTO is the heading of the
     * default one.
     */
    private static final String PAGINA_COMPONENTE = "Error del componente EJEMPLO_EXCEPCIONES";

    private static final String PAGINA_DEFECTO = "Se ha producido un error";

    /**
     * Sends no cookie and no post body.
     */
    private static String pedir(String path) throws Exception {
        return Q70ServidorEjemplo.pedir(path, null, null).cuerpo;
    }

    /**
     * Overwrites the file with a minimal configuration that gives the EJEMPLO_EXCEPCIONES
     * component the given errorPage.
     */
    private static void escribir(File fichero, String errorPage) throws Exception {
        FileOutputStream out = new FileOutputStream(fichero);
        out.write(("<configuracion><lista nombre=\"componentes\"><estructura nombre=\"EJEMPLO_EXCEPCIONES\">"
                + "<propiedad nombre=\"errorPage\" valor=\"" + errorPage + "\"/></estructura></lista></configuracion>")
                .getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void arranqueYReConfigureReleeElFicheroCambiado() throws Exception {
        // La página propia leída al arrancar la prueba componenteConPaginaPropia.
        File fichero = new File("example/WEB-INF/q70config-prueba-excepciones.xml");
        Q70GestorDeExcepciones gestor = Q70GestorDeExcepciones.getSingleton();
        try {
            escribir(fichero, "/error.jsp");
            // Loads the test file, whose errorPage is /error.jsp, so the component's error now
            // lands on the default page.
            gestor.afterCreate(fichero.getName());
            assertTrue(pedir("/excepciones/componente.do").contains(PAGINA_DEFECTO));
            escribir(fichero, "/excepciones/errorComponente.jsp");
            // reConfigure is given no file name yet reads the changed file, so the manager keeps
            // the name passed to afterCreate.
            gestor.reConfigure();
            assertTrue(pedir("/excepciones/componente.do").contains(PAGINA_COMPONENTE));
        } finally {
            // Restores the normal configuration whatever the outcome, so tests such as
            // componenteConPaginaPropia see the component's own page in any run order.
            gestor.afterCreate("q70config.xml");
            fichero.delete();
        }
    }

    @Test
    public void componenteConPaginaPropia() throws Exception {
        String cuerpo = pedir("/excepciones/componente.do");
        assertTrue(cuerpo, cuerpo.contains(PAGINA_COMPONENTE));
        // The message gives the component, then the class and method in parentheses, then the
        // component's text.
        assertTrue(cuerpo, cuerpo.contains("Error en el componente EJEMPLO_EXCEPCIONES "
                + "(ejemplo.excepciones.ExcepcionAction.execute): Error de ejemplo del componente EJEMPLO_EXCEPCIONES"));
    }

    @Test
    public void componenteSinPaginaVaALaDeDefectoConMensajesPrimarioSecundarioYJava() throws Exception {
        String cuerpo = pedir("/excepciones/sinPagina.do");
        assertTrue(cuerpo, cuerpo.contains(PAGINA_DEFECTO));
        // (?s) lets .* cross line breaks; the primary message comes from EJEMPLO_SIN_PAGINA and
        // the secondary from OPERACION_PRESENTACION.
        assertTrue(cuerpo, cuerpo.matches("(?s).*<li class=\"primary\">Error en el componente EJEMPLO_SIN_PAGINA .*"));
        assertTrue(cuerpo, cuerpo.matches("(?s).*<li class=\"secondary\">Error en el componente OPERACION_PRESENTACION .*"));
        assertTrue(cuerpo, cuerpo.contains("Error java: java.lang.IllegalStateException:Causa java de ejemplo"));
    }

    @Test
    public void logonRedirigeConN38API() throws Exception {
        Q70ServidorEjemplo.Respuesta r = Q70ServidorEjemplo.pedir("/excepciones/logon.do", null, null);
        assertEquals(302, r.codigo);
        // The Location ends with logon.jsp and an N38API parameter holding the path of the refused
        // request.
        assertTrue(r.location, r.location.endsWith("/logon.jsp?N38API=/excepciones/logon.do"));
    }

    /** Una excepción java cuya página de error no se alcanza: se escribe su mensaje. */
    @Test
    public void javaSinReenvioEscribeSuMensaje() throws Exception {
        final StringWriter salida = new StringWriter();
        // One handler backs the request, the response and the dispatcher. forward throws,
        // getWriter writes into salida, and getRequestDispatcher returns a dispatcher proxy with
        // this same handler; every other method returns null.
        InvocationHandler servidor = new InvocationHandler() {
            public Object invoke(Object proxy, Method metodo, Object[] args) throws Exception {
                if ("forward".equals(metodo.getName())) {
                    throw new ServletException("Sin pagina de error");
                }
                if ("getWriter".equals(metodo.getName())) {
                    return new PrintWriter(salida);
                }
                return "getRequestDispatcher".equals(metodo.getName()) ? falso(RequestDispatcher.class, this) : null;
            }
        };
        Q70GestorDeExcepciones.getSingleton().recogerThrowable(new IllegalStateException("Causa <java>"),
                (HttpServletRequest) falso(HttpServletRequest.class, servidor),
                (HttpServletResponse) falso(HttpServletResponse.class, servidor));
        // The message is written as bold red HTML, with < and > escaped.
        assertEquals("<b><span style='color:red'>ERROR: Causa &lt;java&gt;</span></b>", salida.toString());
    }

    private static Object falso(Class interfaz, InvocationHandler h) {
        // Builds a proxy for just the one interface, loaded by that interface's class loader.
        return Proxy.newProxyInstance(interfaz.getClassLoader(), new Class[] {interfaz}, h);
    }
}
