/*
 * Step run after a validated form; it and DobleClickAction share contar, which keeps a per-session
 * run count under "ejecuciones".
 */
package ejemplo.flujo;

import es.solmevo.frmk.presentacion.operacion.paso.Q70ActionPasoOP;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Paso tras un formulario validado: cuenta sus ejecuciones en la sesión ("ejecuciones").
 */
public class ValidarAction extends Q70ActionPasoOP {

    protected void processOP(Q70ContextoEJIE ctx, ActionErrors errors, ActionMapping mapping,
            ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        contar(request);
    }

    static void contar(HttpServletRequest request) {
        HttpSession session = request.getSession();
        // The read and the write must not interleave between concurrent requests, or two clicks
        // could both store n+1; locking the class serialises every session.
        synchronized (ValidarAction.class) {
            Integer n = (Integer) session.getAttribute("ejecuciones");
            // A missing attribute means no run yet: the first call stores 1, and later calls store
            // 2, 3 and so on.
            session.setAttribute("ejecuciones", new Integer(null == n ? 1 : n.intValue() + 1));
        }
    }
}
