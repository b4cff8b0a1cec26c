package es.solmevo.frmk.presentacion.operacion.paso;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.base.Q70PasosOPMapping;
import es.solmevo.frmk.presentacion.operacion.Q70OperacionDePresentacionException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.RedirectingActionForward;

/**
 * <p>Action base de los pasos que redirigen a una operaci&oacute;n remota (suboperaci&oacute;n o
 * reenv&iacute;o).</p>
 * <p><strong>Par&aacute;metros: </strong></p>
 * <ul>
 * <li>parameter=<i>URL remota a la que se redirige.</i></li>
 * </ul>
 */
public abstract class Q70ActionRemoto extends Action {

    private static final String COMPONENTE = "OPERACION_PRESENTACION";

    private static Q70Traza tr = Q70Traza.getSingleton();

    /**
     * Redirige a la URL remota del mapping (su <code>parameter</code>) mediante procces.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        String urlRemota = mapping.getParameter();
        if (tr.isTraceActive()) {
            tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "URL remota de " + mapping.getPath()
                    + " = " + urlRemota);
        }
        return procces((Q70PasosOPMapping) mapping, urlRemota, request, form);
    }

    /**
     * Construye la redirecci&oacute;n a la URL remota.
     */
    protected abstract RedirectingActionForward procces(Q70PasosOPMapping mapping,
            String urlRemota, HttpServletRequest request, ActionForm form)
            throws Q70OperacionDePresentacionException;
}
