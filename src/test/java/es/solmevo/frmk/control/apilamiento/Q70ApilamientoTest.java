/*
 * Drives the example application over HTTP to check how sub-operations are stacked. A local call
 * keeps the invoking operation on a stack in the session and returns to it with a result. A remote
 * call or forward stores the dialog in the Q70_APILAMIENTO table under a HASH that travels in the
 * redirect URLs. The helpers read the redirect path and HASH, count stored rows in the in-memory
 * H2 database the tests expect the server to share, and open a session holding a known dato. The
 * last test builds the context objects directly, without the server.
 */
package es.solmevo.frmk.control.apilamiento;

import static es.solmevo.frmk.Q70ServidorEjemplo.pedir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.solmevo.frmk.Q70ServidorEjemplo.Respuesta;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoJerarquicoEJIE;

import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Tareas del apilamiento en la aplicación de ejemplo (módulos apilamiento y remoto). Cada
 * cookie es una sesión; el lado remoto usa otra, como otra aplicación.
 */
public class Q70ApilamientoTest {

    /** Ruta (con query) de una URL absoluta de redirección. */
    private static String ruta(Respuesta r) throws Exception {
        // Fails with the page body as the message unless the answer is a redirect, so an
        // unexpected page is reported instead of a null URL error.
        assertEquals(r.cuerpo, 302, r.codigo);
        URL u = new URL(r.location);
        // Keeps only the path and query and drops scheme, host and port, so results compare with
        // relative paths such as /remoto/inicio.do?HASH=…; without a query the path comes back
        // alone.
        return u.getPath() + (u.getQuery() == null ? "" : "?" + u.getQuery());
    }

    private static String hash(String ruta) {
        // Takes everything after the first HASH= to the end of the string, so HASH must be the
        // last parameter of the path.
        return ruta.substring(ruta.indexOf("HASH=") + 5);
    }

    private static int filas(String hash) throws Exception {
        // Counts by exact HASH, so 0 means the stored dialog for that hash has been removed.
        Connection c = DriverManager.getConnection("jdbc:h2:mem:q70ejemplo", "sa", "");
        try {
            PreparedStatement ps = c.prepareStatement("select count(*) from Q70_APILAMIENTO where HASH = ?");
            ps.setString(1, hash);
            ResultSet rs = ps.executeQuery();
            // count(*) always yields one row, so the result of next() is not checked.
            rs.next();
            return rs.getInt(1);
        } finally {
            c.close();
        }
    }

    /** Sesión nueva con dato en el contexto de la operación invocante. */
    private static String invocante(String dato) throws Exception {
        // A null cookie starts a new session; the body must echo dato, which proves it sits in the
        // invoking operation's context before any sub-operation is called.
        Respuesta r = pedir("/apilamiento/inicio.do?dato=" + dato, null);
        assertTrue(r.cuerpo, r.cuerpo.indexOf("dato=" + dato) >= 0);
        return r.cookie;
    }

    @Test
    public void subOperacionLocalVuelveConResultadoYResetVaciaLaPila() throws Exception {
        String s1 = invocante("local1");
        // Inside the local sub-operation the page shows /remoto, still sees the invoker's dato,
        // and has one entry on the stack.
        Respuesta r = pedir("/apilamiento/llamarLocal.do", s1);
        assertTrue(r.cuerpo, r.cuerpo.indexOf("operacion=/remoto") >= 0);
        assertTrue(r.cuerpo, r.cuerpo.indexOf("dato=local1") >= 0);
        assertTrue(r.cuerpo, r.cuerpo.indexOf("pila=1") >= 0);
        // Finishing with a resultado pops the stack: control is back in /apilamiento with the
        // result, and the stack is empty.
        r = pedir("/remoto/fin.do?resultado=res1", s1);
        assertTrue(r.cuerpo, r.cuerpo.indexOf("operacion=/apilamiento") >= 0);
        assertTrue(r.cuerpo, r.cuerpo.indexOf("resultado=res1") >= 0);
        assertTrue(r.cuerpo, r.cuerpo.indexOf("pila=0") >= 0);

        // Pushes the invoker again so that reset has something to empty; the fin that follows then
        // has no operation to return to.
        pedir("/apilamiento/llamarLocal.do", s1);
        r = pedir("/apilamiento/reset.do", s1);
        assertTrue(r.cuerpo, r.cuerpo.indexOf("pila=0") >= 0);
        r = pedir("/remoto/fin.do?resultado=res2", s1);
        // Sin operación invocante, el fin se queda en la suboperación.
        assertTrue(r.cuerpo, r.cuerpo.indexOf("operacion=/remoto") >= 0);
    }

    @Test
    public void subOperacionRemotaGuardaEnBDYVuelveConHash() throws Exception {
        String s1 = invocante("remoto1");
        // The remote call answers with a redirect to the remote start page, and the dialog is
        // already in the table at that point.
        String remota = ruta(pedir("/apilamiento/llamarRemoto.do", s1));
        assertTrue(remota, remota.startsWith("/remoto/inicio.do?HASH="));
        String h = hash(remota);
        assertTrue(filas(h) > 0);

        // Opened without a cookie, like another application: the remote side gets its own session
        // s2 and still sees dato, which can only come from the stored dialog.
        Respuesta r = pedir(remota, null);
        assertTrue(r.cuerpo, r.cuerpo.indexOf("dato=remoto1") >= 0);
        String s2 = r.cookie;
        // The remote fin redirects back to the invoker's return action carrying the same hash.
        String vuelta = ruta(pedir("/remoto/fin.do?resultado=res3", s2));
        assertEquals("/apilamiento/retornoRemoto.do?HASH=" + h, vuelta);

        // The return must be made in the original session s1; it merges the result with the
        // original dato and deletes the row.
        r = pedir(vuelta, s1);
        assertTrue(r.cuerpo, r.cuerpo.indexOf("resultado=res3") >= 0);
        assertTrue(r.cuerpo, r.cuerpo.indexOf("dato=remoto1") >= 0);
        assertEquals(0, filas(h));
    }

    @Test
    public void llamadaRemotaMalConfiguradaSeRechaza() throws Exception {
        // Neither misconfigured action may redirect; each must answer with a message naming the
        // offending property, whose quotes arrive HTML-escaped as &#39;.
        Respuesta r = pedir("/apilamiento/remotoSinInit.do", invocante("mal1"));
        assertTrue(r.cuerpo, r.codigo != 302 && r.cuerpo.indexOf("property=&#39;callOpRemota&#39; value=&#39;init&#39;") >= 0);
        r = pedir("/apilamiento/remotoSinRetorno.do", invocante("mal2"));
        assertTrue(r.cuerpo, r.codigo != 302 && r.cuerpo.indexOf("property=&#39;subOpRetOPath&#39;") >= 0);
    }

    @Test
    public void reenvioPasaLosParametros() throws Exception {
        String s1 = invocante("reenvio1");
        // A forward goes to the remote receive action and has no return; opening it once in a new
        // session delivers dato and deletes the row.
        String destino = ruta(pedir("/apilamiento/reenviar.do", s1));
        assertTrue(destino, destino.startsWith("/remoto/recibir.do?HASH="));
        Respuesta r = pedir(destino, null);
        assertTrue(r.cuerpo, r.cuerpo.indexOf("dato=reenvio1") >= 0);
        assertEquals(0, filas(hash(destino)));
    }

    @Test
    public void finDeSesionBorraLosDialogosRemotos() throws Exception {
        String s1 = invocante("sesion1");
        String h = hash(ruta(pedir("/apilamiento/llamarRemoto.do", s1)));
        assertTrue(filas(h) > 0);
        // Ending the session deletes its stored dialogs, even though no remote side ever opened
        // them.
        pedir("/apilamiento/salir.jsp", s1);
        assertEquals(0, filas(h));
    }

    @Test
    public void laListaDeAtributosLlevaSoloLosDeLaOperacion() {
        // A global context holding titulo, linked below to an operation context holding dato
        // through its context list.
        Q70ContextoEJIE global = new Q70ContextoEJIE("APLICACION", "Q70EJ");
        global.set("titulo", "t");
        Q70ContextoJerarquicoEJIE ctx = new Q70ContextoJerarquicoEJIE("/apilamiento");
        ctx.set("dato", "d");
        List globales = new ArrayList();
        globales.add(global);
        ctx.setContextoLista(globales);

        Q70EstructuraDialogo ed = new Q70EstructuraDialogo();
        ed.setContexto(ctx);
        // The attribute list holds only the operation's own dato, as a [name, value] pair,
        // although titulo is still reachable through ctx.get.
        assertEquals(1, ed.getListaAtributos().size());
        assertEquals(Arrays.asList(new Object[] {"dato", "d"}), ed.getListaAtributos().iterator().next());
        assertEquals("t", ctx.get("titulo"));
    }
}
