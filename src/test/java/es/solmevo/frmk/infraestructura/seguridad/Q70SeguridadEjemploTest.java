package es.solmevo.frmk.infraestructura.seguridad;

import es.solmevo.frmk.Q70ServidorEjemplo;
import es.solmevo.frmk.Q70ServidorEjemplo.Respuesta;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import junit.framework.TestCase;

/**
 * Tareas del gestor de seguridad en la aplicación de ejemplo (módulos seguridad y seguridadvacia,
 * logon.jsp y el sustituto del servicio de identificación).
 */
public class Q70SeguridadEjemploTest extends TestCase {

    private static Respuesta pedir(String path, String cookie) throws Exception {
        return Q70ServidorEjemplo.pedir(path, cookie, null);
    }

    /** Sesión nueva: una JSP crea la sesión sin pasar por la operación. */
    private static String sesion() throws Exception {
        return pedir("/seguridad/contextos.jsp", null).cookie;
    }

    private static String conUsuario(String sesion, String usuario) {
        return sesion + "; ACCESO_USUARIO=" + usuario;
    }

    private static void contiene(Respuesta r, String texto) {
        assertTrue(texto + " en:\n" + r.cuerpo, r.cuerpo.indexOf(texto) >= 0);
    }

    /** Tarea 1; tras identificarse, la misma operación rehace los contextos anónimos. */
    public void testSinFuncionParaAnonimo() throws Exception {
        String s = sesion();
        assertEquals(200, pedir("/inicio.do", s).codigo);
        Respuesta r = pedir("/seguridad/contextos.jsp", s);
        contiene(r, "SESIONUSUARIO=anonimo_ID_");
        contiene(r, "DEPARTAMENTO=anonimo");

        assertEquals(200, pedir("/inicio.do", conUsuario(s, "consultor")).codigo);
        contiene(pedir("/seguridad/contextos.jsp", s), "SESIONUSUARIO=consultor");
    }

    /** Tarea 2: logon con N38API y vuelta con los contextos del usuario. */
    public void testFuncionPideLogon() throws Exception {
        String s = sesion();
        pedir("/inicio.do", s);
        String vuelta = Q70ServidorEjemplo.url("/seguridad/consulta.do");
        Respuesta r = pedir("/seguridad/consulta.do", s);
        assertEquals(302, r.codigo);
        assertTrue(r.location, r.location.endsWith("/logon.jsp?N38API=" + vuelta));
        contiene(pedir(r.location, s), "name=\"usuario\"");

        HttpURLConnection c = (HttpURLConnection) new URL(Q70ServidorEjemplo.url("/logon.jsp")).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("usuario=consultor&N38API=" + URLEncoder.encode(vuelta, "UTF-8")).getBytes("UTF-8"));
        out.close();
        assertEquals(302, c.getResponseCode());
        assertEquals(vuelta, c.getHeaderField("Location"));
        assertTrue(c.getHeaderFields().get("Set-Cookie").toString().indexOf("ACCESO_USUARIO=consultor") >= 0);

        r = pedir(vuelta, conUsuario(s, "consultor"));
        assertEquals(200, r.codigo);
        contiene(r, "operacion=/seguridad");
        contiene(r, "SESIONUSUARIO=consultor");
        contiene(r, "DEPARTAMENTO=DEP_EJEMPLO");
        contiene(r, "entidadUsuario=ENT_EJEMPLO");
    }

    public void testUsuarioSinFuncion() throws Exception {
        Respuesta r = pedir("/seguridad/consulta.do", conUsuario(sesion(), "invitado"));
        contiene(r, "no tiene autorización para la función Q70EJ_CONSULTA");
    }

    public void testFuncionVacia() throws Exception {
        Respuesta r = pedir("/seguridadvacia/vacia.do", conUsuario(sesion(), "consultor"));
        contiene(r, "La Funcion de Autorización esta en blanco");
    }

    /** Tarea 3. */
    public void testSecureId() throws Exception {
        Respuesta r = pedir("/seguridad/seguro.do", conUsuario(sesion(), "sinsecureid"));
        contiene(r, "no tiene autorización para la función Q70EJ_SEGURO");
        assertEquals(302, pedir("/seguridad/seguro.do", sesion()).codigo);
        contiene(pedir("/seguridad/seguro.do", conUsuario(sesion(), "consultor")), "SESIONUSUARIO=consultor");
    }
}
