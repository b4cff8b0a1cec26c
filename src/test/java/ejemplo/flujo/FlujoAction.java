package ejemplo.flujo;

import es.solmevo.frmk.presentacion.base.Q70Workflow;
import es.solmevo.frmk.presentacion.base.Q70WorkflowContainer;
import es.solmevo.frmk.presentacion.base.Q70WorkflowCleanup;
import es.solmevo.frmk.presentacion.operacion.paso.Q70ActionPasoOP;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Paso del workflow "alta" de la aplicación de ejemplo: el primer paso deja el dato "datosAlta"
 * en sesión y registra en el workflow la limpieza que lo quita cuando el workflow termina.
 */
public class FlujoAction extends Q70ActionPasoOP {

    protected void processOP(Q70ContextoEJIE ctx, ActionErrors errors, ActionMapping mapping,
            ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        Q70Workflow wf = Q70WorkflowContainer.get(request.getSession()).get("alta");
        if (null != wf && null == wf.getCleanupObjectNames()) {
            request.getSession().setAttribute("datosAlta", "pendiente");
            wf.addCleanupObject("datosAlta", new Limpieza());
        }
    }

    /**
     * Quita "datosAlta" de la sesión y lo anota en la request ("limpiezaAlta").
     */
    public static class Limpieza implements Q70WorkflowCleanup, Serializable {
        public void cleanup(HttpServletRequest request) {
            request.getSession().removeAttribute("datosAlta");
            request.setAttribute("limpiezaAlta", "ejecutada");
        }
    }
}
