package es.solmevo.frmk.presentacion.sesiondatos;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Almac&eacute;n en memoria de los contextos compartidos entre peticiones y operaciones: los
 * de sesi&oacute;n de usuario (clave <code>SESIONUSUARIO</code>) y los de grupo de
 * aplicaci&oacute;n (clave: la ruta de su fichero de estructura), cada uno por su
 * identificador.</p>
 */
public class Q70ContextosEnMemoriaManejador {

    private static final String COMPONENTE = "SESION_DATOS";

    private static Q70Traza tr = Q70Traza.getSingleton();

    /**
     * Clave -> (identificador -> contexto).
     */
    private static Map contextos = new HashMap();

    private Q70ContextosEnMemoriaManejador() {
    }

    /**
     * @return el contexto guardado con esa clave e identificador, o null.
     */
    public static synchronized Q70ContextoEJIE getContexto(String clave, String id) {
        Map porId = (Map) contextos.get(clave);
        return (null == porId) ? null : (Q70ContextoEJIE) porId.get(id);
    }

    /**
     * Guarda el contexto con su clave de memoria y su identificador.
     */
    public static synchronized void putContexto(Q70ContextoEJIE contexto) {
        Map porId = (Map) contextos.get(contexto.getClaveMemoria());
        if (null == porId) {
            porId = new HashMap();
            contextos.put(contexto.getClaveMemoria(), porId);
        }
        porId.put(contexto.getIdContexto(), contexto);
    }

    /**
     * Libera el contexto guardado con esa clave e identificador, si lo hay.
     */
    public static synchronized void removeContexto(String clave, String id) {
        Map porId = (Map) contextos.get(clave);
        if (null != porId && null != porId.remove(id) && tr.isTraceActive()) {
            tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Liberado el contexto " + clave + " " + id);
        }
    }
}
