/*
 * Checks two things about logging: the navigation log lines the channel writes for a request, and
 * that common log data belongs to each thread. The first test attaches a java.util.logging Handler
 * to the navigation logger, makes one .do request, and polls the captured messages until both
 * lines for its own session appear. The second test stores common data in the current thread and
 * reads it back from another thread and after clearing.
 */
package es.solmevo.frmk.control.canal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import es.solmevo.frmk.Q70ServidorEjemplo;
import es.solmevo.frmk.infraestructura.logs.base.Q70DatosComunes;
import es.solmevo.frmk.infraestructura.logs.base.Q70GestorLogs;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70GestorDatosComunes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * Una petición .do a través del canal deja en el log de navegación una línea de ENTRADA y otra de
 * SALIDA con los datos comunes de la petición.
 */
public class Q70GestorDeCanalTest {

    @Test
    public void peticionEscribeEntradaYSalidaEnElLogDeNavegacion() throws Exception {
        // Synchronized because the handler is called from server request threads while the test is
        // reading the list.
        final List lineas = Collections.synchronizedList(new ArrayList());
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                lineas.add(record.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        };
        Logger logger = Logger.getLogger("es.solmevo.frmk.logs.navegacion");
        Q70ServidorEjemplo.url("/");
        logger.addHandler(handler);
        List propias = new ArrayList();
        try {
            Q70ServidorEjemplo.Respuesta r = Q70ServidorEjemplo.pedir("/excepciones/inicio.do", null);
            assertEquals(200, r.codigo);
            // Drops the first 11 characters of the cookie string and cuts at the first '.' or ';',
            // leaving the session id that the log lines carry as idSesion.
            String idSesion = r.cookie.substring(11).split("[.;]")[0];
            // La línea de SALIDA se escribe después de enviar la respuesta; las de peticiones de
            // otras pruebas aún en curso no son de esta sesión.
            for (int i = 0; i < 50 && propias.size() < 2; i++) {
                Thread.sleep(100);
                propias.clear();
                // Iterating a synchronizedList needs a manual lock on the list itself; publish may
                // add lines at the same time.
                synchronized (lineas) {
                    for (int j = 0; j < lineas.size(); j++) {
                        if (((String) lineas.get(j)).contains("|idSesion=" + idSesion + "|codigoPagina=inicio.do|")) {
                            propias.add(lineas.get(j));
                        }
                    }
                }
            }
        } finally {
            // Detached in finally so later requests from other tests no longer reach this handler.
            logger.removeHandler(handler);
        }
        // On failure the message prints every captured line, not only this session's.
        assertEquals(lineas.toString(), 2, propias.size());
        String[] tipos = {"ENTRADA|OK|", "SALIDA|OK|"};
        for (int i = 0; i < 2; i++) {
            String linea = (String) propias.get(i);
            // Capture order puts ENTRADA before SALIDA; each line begins with its type and OK,
            // followed by the application, operation code and operation number.
            assertTrue(linea, linea.startsWith(tipos[i] + "aplicacion=Q70EJ|codigoOperacion=excepciones|numeroOperacion=1|"));
            assertTrue(linea, linea.contains("|canal=BROWSER-PC|idSesion="));
        }
    }

    @Test
    public void losDatosComunesSonDeCadaHilo() throws Exception {
        final Q70GestorDatosComunes gestor = Q70GestorLogs.getSingleton().getComponenteAplicacion().getCommonDataManager();
        Q70DatosComunes propios = new Q70DatosComunes();
        gestor.setData(propios);
        final Object[] otro = new Object[1];
        Thread hilo = new Thread() {
            public void run() {
                // Runs in a separate thread, so it sees that thread's data and not the object set
                // by the test thread.
                otro[0] = gestor.getData();
            }
        };
        hilo.start();
        hilo.join();
        assertTrue(propios == gestor.getData());
        assertNotSame(propios, otro[0]);
        // After clearData the current thread no longer gets the same object; the second clearData
        // leaves the thread empty for the tests that run after it.
        gestor.clearData();
        assertNotSame(propios, gestor.getData());
        gestor.clearData();
    }
}
