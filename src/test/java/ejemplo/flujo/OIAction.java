/*
 * Generic step that runs an internal operation chosen by configuration: processOI passes the
 * mapping's parameter to executeOI as the operation name, together with the step context, and
 * returns the errors that executeOI reports, so one class can drive different internal operations.
 */
package ejemplo.flujo;

import es.solmevo.frmk.negocio.operacioninterna.Q70OperacionInternaErrors;
import es.solmevo.frmk.presentacion.operacion.paso.Q70ActionOI;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Paso que ejecuta la operación interna nombrada en el parameter del mapping.
 */
public class OIAction extends Q70ActionOI {

    protected Q70OperacionInternaErrors processOI(Q70ContextoEJIE ctx, ActionMapping mapping,
            ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        return executeOI(mapping.getParameter(), ctx);
    }
}
