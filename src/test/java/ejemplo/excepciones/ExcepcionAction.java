package ejemplo.excepciones;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.infraestructura.seguridad.Q70LogonException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Operación del módulo "excepciones" de la aplicación de ejemplo. Lanza una
 * Q70FrameworkException del componente que indica el atributo <code>parameter</code> del mapping,
 * causada por una excepción java; con <code>LOGON</code>, una Q70LogonException hacia
 * <code>/logon.jsp</code> que vuelve a la URI pedida.
 */
public class ExcepcionAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        String componente = mapping.getParameter();
        if ("LOGON".equals(componente)) {
            Q70LogonException logon = new Q70LogonException(getClass().getName(), "execute",
                    request.getContextPath() + "/logon.jsp", null);
            logon.setRetPath(request.getRequestURI());
            throw logon;
        }
        throw new Q70FrameworkException(componente, getClass().getName(), "execute",
                "Error de ejemplo del componente " + componente,
                new IllegalStateException("Causa java de ejemplo"));
    }
}
