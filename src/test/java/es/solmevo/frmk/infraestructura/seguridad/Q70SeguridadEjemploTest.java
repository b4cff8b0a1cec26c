/*
 * Runs the security manager end to end on the example application. Each test opens a session
 * through a JSP and then sends requests whose cookie string may add ACCESO_USUARIO, the
 * identification cookie. The cases are anonymous contexts, the logon redirect with N38API and the
 * return from it, users without a function, a blank function, and the secureId function.
 */
package es.solmevo.frmk.infraestructura.seguridad;

import static es.solmevo.frmk.Q70ServidorEjemplo.contiene;
import static es.solmevo.frmk.Q70ServidorEjemplo.pedir;

import es.solmevo.frmk.Q70ServidorEjemplo;
import es.solmevo.frmk.Q70ServidorEjemplo.Respuesta;

import java.net.URLEncoder;

import junit.framework.TestCase;

/**
 * Tareas del gestor de seguridad en la aplicación de ejemplo (módulos seguridad y seguridadvacia,
 * logon.jsp y el sustituto del servicio de identificación).
 */
public class Q70SeguridadEjemploTest extends TestCase {

    /** Sesión nueva: una JSP crea la sesión sin pasar por la operación. */
    private static String sesion() throws Exception {
        return pedir("/seguridad/contextos.jsp", null).cookie;
    }

    private static String conUsuario(String sesion, String usuario) {
        // Adds the identification cookie to the session cookie, with the "; " separator of a
        // Cookie header.
        return sesion + "; ACCESO_USUARIO=" + usuario;
    }

    /** Tarea 1; tras identificarse, la misma operación rehace los contextos anónimos. */
    public void testSinFuncionParaAnonimo() throws Exception {
        String s = sesion();
        // Without the user cookie the operation builds anonymous contexts, read back through the
        // JSP in the same session.
        assertEquals(200, pedir("/inicio.do", s).codigo);
        Respuesta r = pedir("/seguridad/contextos.jsp", s);
        contiene(r.cuerpo, "SESIONUSUARIO=anonimo_ID_");
        contiene(r.cuerpo, "DEPARTAMENTO=anonimo");

        // Same session, now with consultor's cookie: the same operation replaces the anonymous
        // contexts, and the JSP, called without the user cookie, shows consultor.
        assertEquals(200, pedir("/inicio.do", conUsuario(s, "consultor")).codigo);
        contiene(pedir("/seguridad/contextos.jsp", s).cuerpo, "SESIONUSUARIO=consultor");
    }

    /** Tarea 2: logon con N38API y vuelta con los contextos del usuario. */
    public void testFuncionPideLogon() throws Exception {
        String s = sesion();
        pedir("/inicio.do", s);
        // vuelta is the absolute URL of the protected action, which is expected back both in
        // N38API and as the target after logon.
        String vuelta = Q70ServidorEjemplo.url("/seguridad/consulta.do");
        Respuesta r = pedir("/seguridad/consulta.do", s);
        assertEquals(302, r.codigo);
        assertTrue(r.location, r.location.endsWith("/logon.jsp?N38API=" + vuelta));
        contiene(pedir(r.location, s).cuerpo, "name=\"usuario\"");

        // Posted without a session; logon.jsp sets ACCESO_USUARIO and redirects to the URL-encoded
        // N38API it received.
        r = pedir("/logon.jsp", null, "usuario=consultor&N38API=" + URLEncoder.encode(vuelta, "UTF-8"));
        assertEquals(302, r.codigo);
        assertEquals(vuelta, r.location);
        assertTrue(r.setCookies.toString().indexOf("ACCESO_USUARIO=consultor") >= 0);

        // Returns with both cookies, so the protected action now runs with the user's contexts.
        r = pedir(vuelta, conUsuario(s, "consultor"));
        assertEquals(200, r.codigo);
        contiene(r.cuerpo, "operacion=/seguridad");
        contiene(r.cuerpo, "SESIONUSUARIO=consultor");
        contiene(r.cuerpo, "DEPARTAMENTO=DEP_EJEMPLO");
        contiene(r.cuerpo, "entidadUsuario=ENT_EJEMPLO");
    }

    public void testUsuarioSinFuncion() throws Exception {
        Respuesta r = pedir("/seguridad/consulta.do", conUsuario(sesion(), "invitado"));
        contiene(r.cuerpo, "no tiene autorización para la función Q70EJ_CONSULTA");
    }

    public void testFuncionVacia() throws Exception {
        Respuesta r = pedir("/seguridadvacia/vacia.do", conUsuario(sesion(), "consultor"));
        contiene(r.cuerpo, "La Funcion de Autorización esta en blanco");
    }

    /** Tarea 3. */
    public void testSecureId() throws Exception {
        Respuesta r = pedir("/seguridad/seguro.do", conUsuario(sesion(), "sinsecureid"));
        contiene(r.cuerpo, "no tiene autorización para la función Q70EJ_SEGURO");
        // Without a user the secure function redirects to logon; a user without it gets the
        // authorization message, and consultor passes.
        assertEquals(302, pedir("/seguridad/seguro.do", sesion()).codigo);
        contiene(pedir("/seguridad/seguro.do", conUsuario(sesion(), "consultor")).cuerpo, "SESIONUSUARIO=consultor");
    }
}
