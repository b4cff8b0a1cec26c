/*
 * Exercises the sample app's contextos module as a browser would, keeping cookies from Set-Cookie
 * in a per-instance map so that all requests of one test method share a session. ver.jsp output is
 * parsed into an ordered map, with context lines keyed by type and attribute lines keyed by name.
 * The tests check context ids and identities, reuse of the global contexts across modules,
 * carrying form and request parameters into contexts, and release of the user and group contexts
 * when the session ends, as seen through Q70ContextosEnMemoriaManejador.
 */
package es.solmevo.frmk.presentacion.sesiondatos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import es.solmevo.frmk.Q70ServidorEjemplo;
import es.solmevo.frmk.Q70ServidorEjemplo.Respuesta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Tareas del módulo "contextos" de la aplicación de ejemplo (página ver.jsp: una línea
 * "TIPO=id #identidad" por contexto y "atributo:valor" por atributo).
 */
public class Q70ContextosEjemploTest {

    /**
     * The order is the order in which ver.jsp prints the context lines. Index 0 is the
     * per-operation context, and the rest are compared by globales.
     */
    private static final String[] TIPOS = {"operacion", "APLICACION", "GRUPOAPLICACION", "SESIONUSUARIO",
        "APLICACIONGLOBAL", "DEPARTAMENTO", "ENTIDAD", "SISTEMATECNICO"};

    /** Cookies de la sesión en curso (JSESSIONID y anonimo_ID_): nombre -> valor. */
    private Map cookies = new LinkedHashMap();

    private String cuerpo(String path, String post) throws Exception {
        // Turns the map's toString into a Cookie header, e.g. {JSESSIONID=a, anonimo_ID_=b}
        // becomes "JSESSIONID=a; anonimo_ID_=b".
        String cabecera = cookies.toString().replaceAll("[{}]", "").replaceAll(", ", "; ");
        Respuesta r = Q70ServidorEjemplo.pedir(path, cabecera, post);
        for (int i = 0; r.setCookies != null && i < r.setCookies.size(); i++) {
            // Only name=value before the first ';' is kept, and the limit of 2 leaves any '='
            // inside the value. A cookie with the same name replaces the stored one.
            String[] cookie = ((String) r.setCookies.get(i)).split(";")[0].split("=", 2);
            cookies.put(cookie[0], cookie[1]);
        }
        // Every request of these tests must answer 200. The path is the failure message.
        assertEquals(path, 200, r.codigo);
        return r.cuerpo;
    }

    /** Las líneas de ver.jsp: clave -> valor. */
    private Map ver(String path, String post) throws Exception {
        Map m = new LinkedHashMap();
        String[] lineas = cuerpo(path, post).trim().split("\r?\n");
        for (int i = 0; i < lineas.length; i++) {
            // A line with '=' after its first character splits at '=', otherwise at ':'. For
            // example "APLICACION=Q70EJ_aplicacion #3" gives key APLICACION, and "ciudad:Bilbao"
            // gives key ciudad.
            int j = lineas[i].indexOf(lineas[i].indexOf('=') > 0 ? '=' : ':');
            m.put(lineas[i].substring(0, j), lineas[i].substring(j + 1));
        }
        return m;
    }

    private static String id(Map m, String tipo) {
        // Drops the " #identidad" suffix: "Q70EJ #7" gives "Q70EJ".
        return ((String) m.get(tipo)).split(" #")[0];
    }

    private static List globales(Map m) {
        List l = new ArrayList();
        // Starts at 1 to leave out the operation context, which is expected to change between
        // modules.
        for (int i = 1; i < TIPOS.length; i++) {
            l.add(m.get(TIPOS[i]));
        }
        return l;
    }

    @Test
    public void primeraPeticionMismaOperacionYOtroModulo() throws Exception {
        Map m = ver("/contextos/ver.do", null);
        // Eight context lines plus six attribute lines.
        assertEquals(TIPOS.length + 6, m.size());
        assertEquals(java.util.Arrays.asList(TIPOS), new ArrayList(m.keySet()).subList(0, TIPOS.length));
        String usuario = id(m, "SESIONUSUARIO");
        assertTrue(usuario.startsWith("anonimo_ID_"));
        assertEquals(usuario, cookies.get("anonimo_ID_"));
        assertEquals("/contextos", id(m, "operacion"));
        assertEquals("Q70EJ_aplicacion", id(m, "APLICACION"));
        assertEquals(usuario + "_grupoEjemplo", id(m, "GRUPOAPLICACION"));
        assertEquals("Q70EJ", id(m, "APLICACIONGLOBAL"));
        assertEquals("anonimo", id(m, "DEPARTAMENTO"));
        assertEquals("entidadEjemplo", id(m, "ENTIDAD"));
        assertEquals("sistemaEjemplo", id(m, "SISTEMATECNICO"));
        assertEquals("Bilbao", m.get("ciudad"));
        assertEquals("Anonimo", m.get("nombreDepartamento"));

        // A repeat in the same session prints identical ids and identities, so every context is
        // reused rather than rebuilt.
        assertEquals(m, ver("/contextos/ver.do", null));

        cuerpo("/inicio.do", null);
        Map otra = ver("/contextos/ver.do", null);
        assertFalse(m.get("operacion").equals(otra.get("operacion")));
        // After visiting another module, the operation context differs, but every global context
        // keeps its id and identity.
        assertEquals(globales(m), globales(otra));
    }

    @Test
    public void formularioMapaBorradoYParametros() throws Exception {
        Map m = ver("/contextos/guardar.do", "nombre=Ana&apellido=Ruiz&ciudad=Getxo");
        assertEquals("Ana", m.get("nombre"));
        assertEquals("Ruiz", m.get("apellido"));
        assertEquals("Ana", m.get("nombreCopia"));
        // The page prints "null" because guardar removed ciudad even though the form sent it.
        assertEquals("null", m.get("ciudad"));

        m = ver("/contextos/parametro.do?nombre=Luis&apellido=Gil", null);
        assertEquals("Luis", m.get("nombre"));
        // parametro.do takes only nombre. apellido still holds the value saved by the earlier
        // request in this session.
        assertEquals("Ruiz", m.get("apellido"));

        m = ver("/contextos/parametros.do?nombre=Eva&ciudad=Tolosa", null);
        assertEquals("Eva", m.get("nombre"));
        assertEquals("Tolosa", m.get("ciudad"));
        // Un parámetro que no viene deja el dato del contexto como estaba.
        assertEquals("Ruiz", m.get("apellido"));
        // Without the parameter, nombre keeps the value set by the previous request.
        assertEquals("Eva", ver("/contextos/parametro.do", null).get("nombre"));
    }

    @Test
    public void sesionUsuarioEntrePeticionesYLiberadaAlAcabar() throws Exception {
        Map m = ver("/contextos/preferencia.do?preferencia=azul", null);
        String usuario = id(m, "SESIONUSUARIO");
        String grupo = id(m, "GRUPOAPLICACION");
        cuerpo("/inicio.do", null);
        assertEquals("azul", ver("/contextos/ver.do", null).get("preferencia"));
        // The user context lives in the in-memory store under its type and the anonymous user id,
        // so it survives into the next request.
        assertEquals("azul", Q70ContextosEnMemoriaManejador.getContexto("SESIONUSUARIO", usuario).get("preferencia"));
        String claveGrupo = "/contextos/grupoEjemplo_GrupoAplicacion.xml";
        assertNotNull(Q70ContextosEnMemoriaManejador.getContexto(claveGrupo, grupo));

        // Ending the session releases both the user context and the group context from the store.
        cuerpo("/contextos/salir.jsp", null);
        assertNull(Q70ContextosEnMemoriaManejador.getContexto("SESIONUSUARIO", usuario));
        assertNull(Q70ContextosEnMemoriaManejador.getContexto(claveGrupo, grupo));
    }
}
