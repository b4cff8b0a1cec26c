/*
 * Struts request processor that hands each request to a newly built
 * Q70LogicaOperacionDePresentacion, passing itself so the logic can call the Struts steps back
 * through the adapter interface. The step overrides add no behaviour of their own. Framework
 * exceptions that escape the logic are traced and routed to the exception manager. The
 * double-click mark is cleared however process exits.
 */
package es.solmevo.frmk.presentacion.operacion;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.anomala.Q70GestorDeNavegacionAnomala;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.InvalidCancelException;
import org.apache.struts.action.RequestProcessor;
import org.apache.struts.config.ForwardConfig;

/**
 * <p>RequestProcessor de Struts del framework (<code>processorClass</code> de cada m&oacute;dulo).</p>
 * <p>Cada petici&oacute;n la procesa Q70LogicaOperacionDePresentacion, que usa esta clase como
 * adaptador de los pasos de Struts (workflows, contextos, seguridad, apilamiento y doble click).</p>
 * <p>Una Q70FrameworkException de la l&oacute;gica se entrega al gestor de excepciones tal cual,
 * sin envolverla en una ServletException, para que la p&aacute;gina de error muestre el componente
 * que fall&oacute;.</p>
 */
public class Q70RequestProcessor extends RequestProcessor implements
        Q70AdaptadorLogicaOperacionDePresentacion {

    /**
     * Component name used in traces. The operation exception and the step actions use the same
     * value.
     */
    private static final String COMPONENTE = "OPERACION_PRESENTACION";

    /**
     * Shared tracing singleton. Calls are guarded by isTraceActive, so messages are built only
     * when tracing is on.
     */
    private static Q70Traza tr = Q70Traza.getSingleton();

    /**
     * Procesa la petici&oacute;n con la l&oacute;gica de la operaci&oacute;n de presentaci&oacute;n.
     */
    public void process(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        try {
            // Struts uses one processor instance for the whole module. Building a new logic object
            // per request keeps its state away from concurrent requests.
            new Q70LogicaOperacionDePresentacion(this).process(request, response);
        } catch (Q70FrameworkException e) {
            // Only Q70FrameworkException is handled here. IOException, ServletException and
            // unchecked exceptions leave process and reach the container, still passing through
            // finally.
            if (tr.isTraceActive()) {
                tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
                        "Excepcion procesando la peticion " + request.getRequestURI()
                                + ": " + e.getMessage());
            }
            // Nothing is rethrown, so process returns normally after the manager has dealt with
            // the request and response.
            Q70GestorDeExcepciones.getSingleton().recogerThrowable(e, request, response);
        } finally {
            // Ningún camino de la lógica deja la marca de doble click de esta petición en la
            // sesión (varios retornos anticipados no la limpian).
            Q70GestorDeNavegacionAnomala.getInstance().cleanDobleClick(request);
        }
    }

    /**
     * RequestProcessor declares these steps protected, and the logic class is neither in the
     * Struts package nor a subclass. These public overrides, each only calling super, let it reach
     * the steps through the adapter interface.
     */
    public HttpServletRequest processMultipart(HttpServletRequest request) {
        return super.processMultipart(request);
    }

    public String processPath(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        return super.processPath(request, response);
    }

    public void processLocale(HttpServletRequest request, HttpServletResponse response) {
        super.processLocale(request, response);
    }

    public void processContent(HttpServletRequest request, HttpServletResponse response) {
        super.processContent(request, response);
    }

    /**
     * Struts sets the no-cache headers only when the module's controller config asks for them.
     */
    public void processNoCache(HttpServletRequest request, HttpServletResponse response) {
        super.processNoCache(request, response);
    }

    public boolean processPreprocess(HttpServletRequest request, HttpServletResponse response) {
        return super.processPreprocess(request, response);
    }

    public ActionMapping processMapping(HttpServletRequest request,
            HttpServletResponse response, String path) throws IOException {
        return super.processMapping(request, response, path);
    }

    public boolean processRoles(HttpServletRequest request, HttpServletResponse response,
            ActionMapping mapping) throws IOException, ServletException {
        return super.processRoles(request, response, mapping);
    }

    public ActionForm processActionForm(HttpServletRequest request,
            HttpServletResponse response, ActionMapping mapping) {
        // Struts creates or reuses the form in the mapping's scope and returns null when the
        // mapping names no form.
        return super.processActionForm(request, response, mapping);
    }

    public void processPopulate(HttpServletRequest request, HttpServletResponse response,
            ActionForm form, ActionMapping mapping) throws ServletException {
        // Struts resets the form and then fills it from the request parameters.
        super.processPopulate(request, response, form, mapping);
    }

    public boolean processValidate(HttpServletRequest request, HttpServletResponse response,
            ActionForm form, ActionMapping mapping) throws IOException, ServletException,
            InvalidCancelException {
        return super.processValidate(request, response, form, mapping);
    }

    public boolean processForward(HttpServletRequest request, HttpServletResponse response,
            ActionMapping mapping) throws IOException, ServletException {
        return super.processForward(request, response, mapping);
    }

    public boolean processInclude(HttpServletRequest request, HttpServletResponse response,
            ActionMapping mapping) throws IOException, ServletException {
        return super.processInclude(request, response, mapping);
    }

    public Action processActionCreate(HttpServletRequest request,
            HttpServletResponse response, ActionMapping mapping) throws IOException {
        return super.processActionCreate(request, response, mapping);
    }

    public ActionForward processActionPerform(HttpServletRequest request,
            HttpServletResponse response, Action action, ActionForm form,
            ActionMapping mapping) throws IOException, ServletException {
        // Calls the action's execute. Struts routes any exception thrown there through the
        // mapping's declared exception handlers.
        return super.processActionPerform(request, response, action, form, mapping);
    }

    public void processForwardConfig(HttpServletRequest request,
            HttpServletResponse response, ForwardConfig forward) throws IOException,
            ServletException {
        // Struts ignores a null forward; otherwise it redirects or forwards to the forward's path.
        super.processForwardConfig(request, response, forward);
    }

    public ActionServlet getServlet() {
        // Struts sets this inherited field when it initialises the processor, so it is null before
        // init.
        return servlet;
    }
}
