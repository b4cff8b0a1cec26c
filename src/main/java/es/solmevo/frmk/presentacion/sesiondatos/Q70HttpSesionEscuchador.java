package es.solmevo.frmk.presentacion.sesiondatos;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * <p>Escuchador guardado en la sesi&oacute;n bajo <code>contextoEscuchador</code>. Al vincularse
 * anota los contextos compartidos (sesi&oacute;n de usuario, grupo de aplicaci&oacute;n) del
 * <code>contexto</code> de la sesi&oacute;n; al desvincularse (fin de la sesi&oacute;n, o
 * reconstrucci&oacute;n de los contextos globales) los libera de
 * {@link Q70ContextosEnMemoriaManejador}.</p>
 */
public class Q70HttpSesionEscuchador implements HttpSessionBindingListener, Serializable {

    private static final long serialVersionUID = 1L;

    private static final String COMPONENTE = "SESION_DATOS";

    private static Q70Traza tr = Q70Traza.getSingleton();

    /**
     * Pares {clave de memoria, identificador} de los contextos compartidos anotados.
     */
    private List compartidos = new ArrayList();

    private boolean inicializado = false;

    /**
     * @return true si tiene anotados los contextos compartidos de la sesi&oacute;n.
     */
    public boolean isInicialized() {
        return inicializado;
    }

    public void valueBound(HttpSessionBindingEvent event) {
        Q70ContextoEJIE contexto = (Q70ContextoEJIE) event.getSession().getAttribute("contexto");
        if (contexto instanceof Q70ContextoJerarquicoEJIE) {
            compartidos.clear();
            for (Iterator it = ((Q70ContextoJerarquicoEJIE) contexto).getContextoLista().iterator(); it.hasNext();) {
                Q70ContextoEJIE ctx = (Q70ContextoEJIE) it.next();
                if (null != ctx.getClaveMemoria()) {
                    compartidos.add(new String[] {ctx.getClaveMemoria(), ctx.getIdContexto()});
                }
            }
            inicializado = true;
        }
    }

    public void valueUnbound(HttpSessionBindingEvent event) {
        for (Iterator it = compartidos.iterator(); it.hasNext();) {
            String[] clave = (String[]) it.next();
            Q70ContextosEnMemoriaManejador.removeContexto(clave[0], clave[1]);
        }
        if (tr.isTraceActive()) {
            tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Liberados " + compartidos.size()
                    + " contextos compartidos de la sesion.");
        }
        compartidos.clear();
        inicializado = false;
    }
}
