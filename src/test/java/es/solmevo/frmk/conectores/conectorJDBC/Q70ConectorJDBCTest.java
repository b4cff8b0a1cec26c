/*
 * JDBC connector tests: one binds an in-memory H2 data source in a private java:comp/env and
 * checks which connections are closed when the thread's resources are removed; the other checks
 * the error raised for an unknown JNDI name.
 */
package es.solmevo.frmk.conectores.conectorJDBC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

import java.sql.Connection;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

/**
 * Conexiones por JNDI (el java:comp/env de Jetty del hilo de la prueba) y limpieza de las que
 * el hilo dejó abiertas.
 */
public class Q70ConectorJDBCTest {

    @Test
    public void alFinalDeLaPeticionSeCierranLasQueQuedaronAbiertas() throws Exception {
        // El java:comp de Jetty es de cada cargador de clases: uno propio de la prueba.
        ClassLoader anterior = Thread.currentThread().getContextClassLoader();
        // A fresh child loader gives this test its own java:comp; the finally restores the
        // previous loader so that later tests see theirs.
        Thread.currentThread().setContextClassLoader(new ClassLoader(anterior) {
        });
        try {
            conexionesDelHilo();
        } finally {
            Thread.currentThread().setContextClassLoader(anterior);
        }
    }

    private void conexionesDelHilo() throws Exception {
        Context comp = (Context) new InitialContext().lookup("java:comp");
        Context env;
        try {
            // env may or may not exist yet, so it is created only when the lookup fails.
            env = (Context) comp.lookup("env");
        } catch (NameNotFoundException e) {
            env = comp.createSubcontext("env");
        }
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL("jdbc:h2:mem:pruebaConector");
        env.createSubcontext("jdbc").bind("pruebaConector", ds);

        Q70ConectorJDBC conector = Q70ConectorJDBC.getSingleton();
        // This connection is obtained before registering, so the test expects it to stay open
        // after cleanup.
        Connection sinRegistrar = conector.getConnection("jdbc/pruebaConector");
        conector.registrarCurrentThread();
        Connection cerrada = conector.getConnection("jdbc/pruebaConector");
        conector.registrarCurrentThread(); // anidada: conserva lo registrado
        Connection abierta = conector.getConnection("jdbc/pruebaConector");
        // One tracked connection is already closed when the cleanup runs; an exception there would
        // fail the test.
        cerrada.close();
        conector.removeCurrentThreadResources();
        assertTrue(abierta.isClosed());
        assertFalse(sinRegistrar.isClosed());
        sinRegistrar.close();
    }

    @Test
    public void unDataSourceQueNoExisteFalla() {
        try {
            Q70ConectorJDBC.getSingleton().getConnection("jdbc/noExiste");
            fail();
        } catch (Q70FrameworkException e) {
            // The failure must come as a Q70FrameworkException carrying the connector's component
            // name.
            assertEquals("CONECTOR_JDBC", e.getComponente());
        }
    }
}
