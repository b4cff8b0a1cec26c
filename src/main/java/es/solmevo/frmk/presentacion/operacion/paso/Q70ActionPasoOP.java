package es.solmevo.frmk.presentacion.operacion.paso;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.operacion.Q70OperacionDePresentacionException;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>Action base de un paso de Operaci&oacute;n de Presentaci&oacute;n -OP-.</p>
 * <p>Las subclases implementan processOP, que trabaja sobre el contexto de la sesi&oacute;n
 * (atributo <code>contexto</code>) y anota sus errores; los errores se guardan en la request para
 * la p&aacute;gina. processForward elige el forward: la entrada (<code>input</code>) si hay errores,
 * <code>ok</code> si no.</p>
 * <p>Los errores que se puedan producir se lanzan como excepci&oacute;n
 * Q70OperacionDePresentacionException.</p>
 */
public abstract class Q70ActionPasoOP extends Action {

    private static final String COMPONENTE = "OPERACION_PRESENTACION";

    private static Q70Traza tr = Q70Traza.getSingleton();

    /**
     * Ejecuta el paso: processOP y despu&eacute;s processForward.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            Q70ContextoEJIE ctx = (Q70ContextoEJIE) request.getSession().getAttribute("contexto");
            ActionErrors errors = new ActionErrors();
            processOP(ctx, errors, mapping, form, request, response);
            if (!errors.isEmpty()) {
                if (tr.isTraceActive()) {
                    tr.trace(COMPONENTE, Q70TraceLevel.INFO, "El paso " + mapping.getPath()
                            + " devuelve " + errors.size() + " errores.");
                }
                saveErrors(request, errors);
            }
            return processForward(ctx, errors, mapping, form, request, response);
        } catch (Exception e) {
            throw new Q70OperacionDePresentacionException(getClass().toString(), "execute",
                    "Excepción en Paso de Operacion de Presentacion " + mapping.getPath(), e);
        }
    }

    /**
     * Trabajo del paso sobre el contexto; los errores se a&ntilde;aden a <code>errors</code>.
     */
    protected abstract void processOP(Q70ContextoEJIE ctx, ActionErrors errors,
            ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception;

    /**
     * Forward del paso: la entrada del mapping si hay errores, el forward <code>ok</code> si no.
     */
    protected ActionForward processForward(Q70ContextoEJIE ctx, ActionErrors errors,
            ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        if (!errors.isEmpty()) {
            return mapping.getInputForward();
        }
        return mapping.findForward("ok");
    }
}
