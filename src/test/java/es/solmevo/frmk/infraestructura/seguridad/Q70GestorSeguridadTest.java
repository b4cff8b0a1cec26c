/*
 * Unit tests of the security manager singleton with requests faked by a proxy and users taken from
 * the example's user file. They check three cases. User security info survives Java serialization
 * without being initialized, and is rebuilt from a request carrying the identification cookie.
 * Asking for an entity without any info fails with the general security exception.
 */
package es.solmevo.frmk.infraestructura.seguridad;

import es.solmevo.acceso.ServicioAcceso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import junit.framework.TestCase;

/**
 * Reglas del gestor de seguridad con el fichero de usuarios del ejemplo.
 */
public class Q70GestorSeguridadTest extends TestCase {

    /**
     * JUnit 3 builds a new instance for each test, but this field always refers to the same
     * singleton.
     */
    private Q70GestorSeguridad gestor = Q70GestorSeguridad.getSingleton();

    /** Petición con la cookie del servicio de identificación (o sin ella, con null). */
    private static HttpServletRequest peticion(final String usuario) {
        // The single proxy plays request, session and servlet context. getSession and
        // getServletContext return the proxy itself, getResourceAsStream reads from the local
        // example directory, and getCookies returns the ServicioAcceso cookie, or null when
        // usuario is null. Any other call throws, so an unexpected use shows up as a failure.
        InvocationHandler h = new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
                if (m.getName().equals("getCookies")) {
                    return null == usuario ? null
                            : new Cookie[] { new Cookie(ServicioAcceso.COOKIE, usuario) };
                }
                if (m.getName().equals("getSession")) {
                    return proxy;
                }
                if (m.getName().equals("getServletContext")) {
                    return proxy;
                }
                if (m.getName().equals("getResourceAsStream")) {
                    // The resource path is appended to "example" as it is, so a path such as /x
                    // reads example/x.
                    return new FileInputStream("example" + args[0]);
                }
                throw new UnsupportedOperationException(m.getName());
            }
        };
        return (HttpServletRequest) Proxy.newProxyInstance(Q70GestorSeguridadTest.class.getClassLoader(),
                new Class[] { HttpServletRequest.class, HttpSession.class, ServletContext.class }, h);
    }

    public void testSerializadaSeReconstruyeDeLaPeticion() throws Exception {
        Q70InformacionSeguridadUsuario usuario = gestor.createSecurityUserInfo(peticion("consultor"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // A round trip through Java serialization; the object read back replaces the original in
        // usuario.
        out.writeObject(usuario);
        out.close();
        usuario = (Q70InformacionSeguridadUsuario) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();

        // After deserialization the info is not initialized, yet the id and organization are still
        // there.
        assertFalse(gestor.isInitialized(usuario));
        assertEquals("consultor", gestor.getSessionId(usuario));
        assertEquals("DEP_EJEMPLO", gestor.getSessionOrganization(usuario));
        try {
            gestor.checkAuthorization(usuario, "Q70EJ", "Q70EJ_CONSULTA");
            fail();
        } catch (Q70LogonException e) {
            // Sin las funciones no se puede decidir.
        }
        try {
            // A request without the cookie counts as logged out, so rebuilding fails with a logon
            // exception.
            gestor.rebuildUserSecurityInfo(usuario, peticion(null));
            fail();
        } catch (Q70LogonException e) {
            // Desconectado.
        }
        // Rebuilding with consultor's cookie restores the functions, so the authorization for
        // Q70EJ_SEGURO passes without throwing.
        gestor.rebuildUserSecurityInfo(usuario, peticion("consultor"));
        assertTrue(gestor.isInitialized(usuario));
        gestor.checkAuthorization(usuario, "Q70EJ", "Q70EJ_SEGURO");
    }

    public void testSinInformacionNoHayEntidad() {
        try {
            gestor.getSessionEntity(null);
            fail();
        } catch (Q70SeguridadException e) {
            // The exception must be a Q70SeguridadException that is not a Q70LogonException.
            assertFalse(e instanceof Q70LogonException);
        }
    }
}
