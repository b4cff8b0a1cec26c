/*
 * Slow step for double-click checks: it increments the session counter kept by
 * ValidarAction.contar, then keeps the request busy so that two submissions overlap.
 */
package ejemplo.flujo;

import es.solmevo.frmk.presentacion.operacion.paso.Q70ActionPasoOP;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Paso lento (1,5 s) que cuenta sus ejecuciones en la sesión ("ejecuciones"), para el doble click.
 */
public class DobleClickAction extends Q70ActionPasoOP {

    protected void processOP(Q70ContextoEJIE ctx, ActionErrors errors, ActionMapping mapping,
            ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Counting before the pause makes the first request's run visible in "ejecuciones" while a
        // second click is still arriving.
        ValidarAction.contar(request);
        // The 1500 ms pause is the window in which a repeated submission overlaps this one.
        Thread.sleep(1500);
    }
}
