package es.solmevo.frmk.control.canal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import es.solmevo.frmk.Q70ServidorEjemplo;
import es.solmevo.frmk.infraestructura.logs.base.Q70DatosComunes;
import es.solmevo.frmk.infraestructura.logs.base.Q70GestorLogs;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70GestorDatosComunes;

import java.net.HttpURLConnection;
import java.net.URL;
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
        HttpURLConnection c = (HttpURLConnection) new URL(Q70ServidorEjemplo.url("/excepciones/inicio.do")).openConnection();
        try {
            assertEquals(200, c.getResponseCode());
            // La línea de SALIDA se escribe después de enviar la respuesta.
            for (int i = 0; i < 50 && lineas.size() < 2; i++) {
                Thread.sleep(100);
            }
        } finally {
            logger.removeHandler(handler);
        }
        String cookies = c.getHeaderFields().get("Set-Cookie").toString();
        String idSesion = cookies.substring(cookies.indexOf("JSESSIONID=") + 11).split("[.;]")[0];
        assertEquals(lineas.toString(), 2, lineas.size());
        String[] tipos = {"ENTRADA|OK|", "SALIDA|OK|"};
        for (int i = 0; i < 2; i++) {
            String linea = (String) lineas.get(i);
            assertTrue(linea, linea.startsWith(tipos[i] + "aplicacion=Q70EJ|codigoOperacion=excepciones|numeroOperacion=1|"));
            assertTrue(linea, linea.contains("|canal=BROWSER-PC|idSesion=" + idSesion + "|codigoPagina=inicio.do|"));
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
                otro[0] = gestor.getData();
            }
        };
        hilo.start();
        hilo.join();
        assertTrue(propios == gestor.getData());
        assertNotSame(propios, otro[0]);
        gestor.clearData();
        assertNotSame(propios, gestor.getData());
        gestor.clearData();
    }
}
