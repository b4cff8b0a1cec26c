/*
 * Unit tests that build contexts directly and check their rules: lookup through the operation's
 * list of parent contexts, writes going to whichever context declares the attribute, saving and
 * reloading shared contexts through Q70ContextosEnMemoriaManejador, and the mapping manager
 * copying only attributes the target declares. Only contextoGlobalDesconocidoFalla starts the
 * sample server, so that global contexts are configured.
 */
package es.solmevo.frmk.presentacion.sesiondatos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import es.solmevo.frmk.Q70ServidorEjemplo;
import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70GestorMapeador;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.junit.Test;

/**
 * Reglas de los contextos y del gestor de mapeo.
 */
public class Q70SesionDatosTest {

    /**
     * The declared type is the value's runtime class, so valor must not be null.
     */
    private static Q70ContextoEJIE contexto(String tipo, String id, String atributo, Object valor) {
        Q70ContextoEJIE c = new Q70ContextoEJIE(tipo, id);
        c.declarar(atributo, valor.getClass(), valor);
        return c;
    }

    private static Q70ContextoJerarquicoEJIE operacion(List globales) {
        // The operation context declares its own nombre, and the list given (null in the mapping
        // test) becomes its parent contexts.
        Q70ContextoJerarquicoEJIE op = new Q70ContextoJerarquicoEJIE("/op");
        op.declarar("nombre", String.class, "op");
        op.setContextoLista(globales);
        return op;
    }

    @Test
    public void jerarquiaBuscaEnOrdenYPoneEnQuienLoTiene() throws Exception {
        Q70ContextoEJIE usuario = contexto("SESIONUSUARIO", "u1", "edad", new Integer(1));
        Q70ContextoEJIE depto = contexto("DEPARTAMENTO", "d1", "edad", new Integer(2));
        depto.declarar("nombre", String.class, "depto");
        Q70ContextoJerarquicoEJIE op = operacion(new ArrayList(Arrays.asList(new Object[] {usuario, depto})));

        assertEquals("op", op.get("nombre"));
        // edad is not in op, so the first context in the list that has it answers: usuario gives 1
        // before depto gives 2.
        assertEquals(new Integer(1), op.get("edad"));
        // BeanUtils converts "7" to Integer through the declared type. The write lands in usuario,
        // the first holder, and depto keeps 2.
        BeanUtils.setProperty(op, "edad", "7");
        assertEquals(new Integer(7), usuario.get("edad"));
        assertEquals(new Integer(2), depto.get("edad"));

        // An attribute that no context declares is created in the operation context itself, not in
        // a parent.
        op.set("nuevo", "x");
        assertEquals("x", op.get("nuevo"));
        assertNull(usuario.get("nuevo"));
        assertSame(depto, Q70SesionDatos.getSingleton().getContexto(op, "DEPARTAMENTO"));
    }

    @Test
    public void cargaYGuardaLosContextosCompartidos() {
        Q70ContextoEJIE enSesion = contexto("SESIONUSUARIO", "u2", "preferencia", "rojo");
        enSesion.setClaveMemoria("SESIONUSUARIO");
        Q70ContextoJerarquicoEJIE op = operacion(new ArrayList(Arrays.asList(new Object[] {enSesion})));
        Q70SesionDatos sd = Q70SesionDatos.getSingleton();

        // Saving puts the same instance into the store under its memory key and id.
        sd.doSaveContextosDeSesion(op);
        assertSame(enSesion, Q70ContextosEnMemoriaManejador.getContexto("SESIONUSUARIO", "u2"));

        Q70ContextoEJIE vigente = contexto("SESIONUSUARIO", "u2", "preferencia", "verde");
        vigente.setClaveMemoria("SESIONUSUARIO");
        Q70ContextosEnMemoriaManejador.putContexto(vigente);
        // Loading replaces the parent with the instance held in the store, so op now reads
        // "verde".
        sd.doLoadContextosDeSesion(op);
        assertEquals("verde", op.get("preferencia"));
        // The store is static and shared with other tests, so the entry is removed.
        Q70ContextosEnMemoriaManejador.removeContexto("SESIONUSUARIO", "u2");
    }

    @Test
    public void contextoGlobalDesconocidoFalla() throws Exception {
        Q70ServidorEjemplo.url("/");
        assertEquals("DEP_EJEMPLO", Q70SesionDatos.getSingleton().getContextoGlobal("DEPARTAMENTO", "DEP_EJEMPLO").getIdContexto());
        try {
            // DEP_OTRO is not a configured department, so the lookup fails, and the exception
            // names the method.
            Q70SesionDatos.getSingleton().getContextoGlobal("DEPARTAMENTO", "DEP_OTRO");
            fail();
        } catch (Q70FrameworkException e) {
            assertEquals("getContextoGlobal", e.getMetodo());
        }
    }

    @Test
    public void mapeoSoloDeLoQueElDestinoTiene() throws Exception {
        Q70ContextoJerarquicoEJIE origen = operacion(null);
        origen.set("ajeno", "a");
        Q70ContextoEJIE destino = contexto("APLICACION", "a1", "nombre", "antes");
        // "todas" overwrites nombre, which the target declares, and does not add ajeno.
        Q70GestorMapeador.getSingleton().mapObjects("todas", origen, destino);
        assertEquals("op", destino.get("nombre"));
        assertEquals(false, destino.contiene("ajeno"));

        List lista = new ArrayList();
        // A list source is read as [name, value] pairs. As above, "otro" is not added because the
        // target lacks it.
        lista.add(Arrays.asList(new Object[] {"nombre", "lista"}));
        lista.add(Arrays.asList(new Object[] {"otro", "z"}));
        Q70GestorMapeador.getSingleton().mapObjects("todas_lista", lista, destino);
        assertEquals("lista", destino.get("nombre"));
        assertEquals(false, destino.contiene("otro"));
        try {
            // An undeclared mapping name throws from mapObjects.
            Q70GestorMapeador.getSingleton().mapObjects("noDeclarado", origen, destino);
            fail();
        } catch (Q70FrameworkException e) {
            assertEquals("mapObjects", e.getMetodo());
        }
    }
}
