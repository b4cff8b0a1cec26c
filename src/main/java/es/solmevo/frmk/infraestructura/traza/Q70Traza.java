/*
 * Writes framework trace lines to a commons-logging category, with the component in brackets
 * before each message. trace does not check the TRAZA_ACTIVA switch itself, so callers test
 * isTraceActive first, as the managers do.
 */
package es.solmevo.frmk.infraestructura.traza;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Traza del framework sobre commons-logging (categoría <code>es.solmevo.frmk.traza</code>).
 * La propiedad global <code>TRAZA_ACTIVA</code> del fichero de arranque la activa.
 */
public class Q70Traza implements Q70TrazaInterface {

    private static Q70Traza instance = null;

    private static final Log LOG = LogFactory.getLog("es.solmevo.frmk.traza");

    private Q70Traza() {
    }

    public static synchronized Q70Traza getSingleton() {
        if (instance == null) {
            instance = new Q70Traza();
        }
        return instance;
    }

    public boolean isTraceActive() {
        // Any value other than true, in any letter case, or a missing property, turns the trace
        // off.
        return "true".equalsIgnoreCase(Q70GestorArranqueConfiguracion.getGlobalProperty("TRAZA_ACTIVA"));
    }

    public void trace(String componente, Q70TraceLevel nivel, String mensaje) {
        String linea = "[" + componente + "] " + mensaje;
        if (nivel == Q70TraceLevel.ERROR) {
            LOG.error(linea);
        } else if (nivel == Q70TraceLevel.WARN) {
            LOG.warn(linea);
        } else if (nivel == Q70TraceLevel.INFO) {
            LOG.info(linea);
        } else {
            LOG.debug(linea);
        }
    }
}
