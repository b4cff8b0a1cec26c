/*
 * Runs one Struts request for a presentation operation by calling the request-processor steps
 * supplied by the adaptor rp in a fixed order: workflows, double-click handling, roles, context
 * and security, form, stacking, forward and include, and finally the action. The session attribute
 * contexto holds the current context chain. processContext builds, keeps or rebuilds that chain by
 * comparing the module prefix with the context id, and later steps read it and store the same
 * attribute back. The chain is an operation context plus global contexts, built either for an
 * anonymous id kept in a cookie or for a logged-on user whose security info is cached inside the
 * chain. Everything after double-click pre-processing runs while synchronized on the workflow
 * container taken from the session, so requests that obtain the same container pass that part one
 * at a time.
 */
package es.solmevo.frmk.presentacion.operacion;

import es.solmevo.frmk.control.apilamiento.Q70GestorDeApilamiento;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.infraestructura.logs.incidencias.Q70LogIncidencias;
import es.solmevo.frmk.infraestructura.seguridad.Q70AuthorizationException;
import es.solmevo.frmk.infraestructura.seguridad.Q70GestorSeguridad;
import es.solmevo.frmk.infraestructura.seguridad.Q70InformacionSeguridadUsuario;
import es.solmevo.frmk.infraestructura.seguridad.Q70LogonException;
import es.solmevo.frmk.infraestructura.seguridad.Q70SeguridadException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70GestorMapeador;
import es.solmevo.frmk.listeners.base.Q70LogDataUtils;
import es.solmevo.frmk.presentacion.anomala.Q70GestorDeNavegacionAnomala;
import es.solmevo.frmk.presentacion.base.Q70PasosOPMapping;
import es.solmevo.frmk.presentacion.base.Q70Workflow;
import es.solmevo.frmk.presentacion.base.Q70WorkflowContainer;
import es.solmevo.frmk.presentacion.operacion.datos.Q70ContextoOperacionDePresentacion;
import es.solmevo.frmk.presentacion.operacion.datos.Q70OPForm;
import es.solmevo.frmk.presentacion.operacion.datos.Q70OPValidatorForm;
import es.solmevo.frmk.presentacion.operacion.paso.Q70ActionPasoOP;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoJerarquicoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextosEnMemoriaManejador;
import es.solmevo.frmk.presentacion.sesiondatos.Q70HttpSesionEscuchador;
import es.solmevo.frmk.presentacion.sesiondatos.Q70SesionDatos;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionFormClass;
import org.apache.struts.util.RequestUtils;

public class Q70LogicaOperacionDePresentacion {

    /**
     * Adaptor that supplies the Struts request-processor steps and the servlet; process delegates
     * to it for every standard step, and it is only assigned in the constructor.
     */
    private Q70AdaptadorLogicaOperacionDePresentacion rp = null;

    /**
     * Package-private, so only code in this package can create the logic; the adaptor given here
     * serves every later call to process.
     */
    Q70LogicaOperacionDePresentacion(
            Q70AdaptadorLogicaOperacionDePresentacion rp) {
        this.rp = rp;
    }

    public static final String NEXT_STATE_VIOLATION_PATH = "es.solmevo.frmk.presentacion.operacion.LogicaOperacionPresentacion.nextStateViolationPath";

    /**
     * Replaces an empty module prefix, which is the default Struts module, so context ids and
     * config keys such as ...Q70DatosOPPlugIn.datos_DEFAULT always get a non-empty suffix.
     */
    public static final String DEFAULT_OP = "_DEFAULT";

    protected Hashtable authClasses = new Hashtable();

    public static String WORKFLOW_VIOLATION_FORWARD_PREFIX = "violacionFlujo_";


    /**
     * Shared trace singleton; each trace call in this class is guarded by isTraceActive, so the
     * concatenated messages are only built while tracing is on.
     */
    private static Q70Traza tr = Q70Traza.getSingleton();

    /**
     * Component tag passed with every trace, to the log-data preparation in process and to the
     * incident log.
     */
    private static final String COMPONENTE = "OPERACION_PRESENTACION";

    /**
     * Writes one DEBUG line per workflow in the container, and only while tracing is active: its
     * label and current state, plus its next states, attribute names and cleanup object names when
     * these are not null. With no labels it writes a single line saying that no workflows are
     * defined. It only reads the container, and process calls it inside the container lock, so the
     * dump shows the state this request starts from.
     */
    protected void logStates(Q70WorkflowContainer container) {
        if (tr.isTraceActive()) {
            Set labelSet = container.getWorkflowLabels();
            if (0 == labelSet.size()) {
                tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                        "No se han definido workflows.");
            }
            else {
                StringBuffer strb = new StringBuffer(500);
                tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                        "Workflows Definidos: ");
                for (Iterator it = labelSet.iterator(); it.hasNext();) {
                    // The buffer is reused across workflows; resetting its length keeps each trace
                    // line to a single workflow.
                    strb.setLength(0);
                    strb.append("  ");
                    String label = (String) it.next();
                    strb.append(label).append(" -");
                    Q70Workflow wf = container.get(label);
                    strb.append(" Estado Actual: ").append(
                            wf.getCurrentState());
                    // Each optional part is appended only when the workflow returns a non-null
                    // set.
                    Set nextSet = wf.getDefinedNextStates();
                    if (null != nextSet) {
                        strb.append(", Estados 'next' definidos: ").append(
                                nextSet);
                    }
                    Set attrSet = wf.getAttributeNames();
                    if (null != attrSet) {
                        strb.append(", Nombres de atributos: ").append(attrSet);
                    }
                    Set cleanupSet = wf.getCleanupObjectNames();
                    if (null != cleanupSet) {
                        strb.append(", Nombre del Cleanup action: ").append(
                                cleanupSet);
                    }

                    tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, strb.toString());
                }
            }
        }
    }

    /**
     * Applies the workflow changes declared on the step's mapping to the session container. A
     * workflow marked as ending is removed. Any other workflow is fetched or created, gets a
     * current state only when the mapping gives one, and always has its next-state set passed on.
     * When the mapping declares no workflows nothing changes, not even the primary label.
     */
    protected void updateWorkflows(HttpServletRequest req,
            Q70PasosOPMapping adapt, Q70WorkflowContainer container) {

        Collection labels = adapt.getWorkflows();
        if (0 < labels.size()) {
            // The primary label is reset only when the mapping lists at least one workflow.
            container.setPrimaryLabel(adapt.getPrimary());

            for (Iterator it = labels.iterator(); it.hasNext();) {
                String workflowLabel = (String) it.next();
                Q70PasosOPMapping.WorkflowData wfData = adapt
                        .getWorkflowData(workflowLabel);
                boolean end = wfData.getEndsWorkflow();
                String currentState = wfData.getNewState();
                Set nextStates = wfData.getNextStates();
                if (tr.isTraceActive()) {
                    // The trace mirrors the update below but only reports workflows that change:
                    // those that end, get a new state or get a non-empty next-state set.
                    if (end || (null != currentState)
                            || (!nextStates.isEmpty())) {
                        tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                                "Actualizando workflow: " + workflowLabel);
                        if (end) {
                            tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                                    "  Eliminando este workflow de la session");
                        }
                        else {
                            if (null != currentState) {
                                tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                                        "  Poniendo el estado actual a "
                                                + currentState);
                            }
                            if (!nextStates.isEmpty()) {
                                tr
                                        .trace(COMPONENTE,
                                                Q70TraceLevel.DEBUG,
                                                "  Poniendo los estados 'next' a "
                                                        + nextStates);
                            }
                        }
                    }
                }
                // Ending takes priority: when end is true, any new state or next states given for
                // the same label are ignored.
                if (end) {
                    container.remove(req, workflowLabel);
                }
                else {
                    Q70Workflow wf = container.getOrCreate(workflowLabel);
                    if (null != currentState) {
                        wf.setCurrentState(currentState);
                    }
                    // Called unconditionally, unlike setCurrentState, so the mapping's set is
                    // passed on even when it is empty.
                    wf.setDefinedNextStates(nextStates);
                }
            }
        }
    }

    /**
     * Takes one request through the whole pipeline. When a step returns null or false, process
     * returns at once and writes nothing itself. The order matters: path, settings and mapping
     * come first, then double-click detection. Under the container lock follow the workflow-break
     * check, roles, context and security, the workflow update, form population and validation,
     * form-to-context mapping, the context mapa and erase list, stacking, forward, include, and
     * last the action and its forward. Every failure is rethrown as
     * Q70OperacionDePresentacionException after the double-click data is cleared.
     */
    public void process(HttpServletRequest req, HttpServletResponse res)
            throws Q70FrameworkException {

        try {

            // The returned request replaces req for every later step, including the cleanup in the
            // catch blocks.
            req = rp.processMultipart(req);

            // A null path ends processing before locale, content or caching settings are applied.
            String path = rp.processPath(req, res);
            if (path == null)
                return;

            rp.processLocale(req, res);
            rp.processContent(req, res);
            rp.processNoCache(req, res);

            if (!rp.processPreprocess(req, res))
                return;

            ActionMapping mapping = rp.processMapping(req, res, path);
            if (mapping == null)
                return;

            // Runs only once a mapping was found; requests stopped earlier skip the log-data
            // preparation.
            Q70LogDataUtils.finalPrepareLogData(req, COMPONENTE);

            Q70PasosOPMapping adapt;
            // The mapping must be a Q70PasosOPMapping, because workflows, stacking, SecureId, mapa
            // and erase data are all read from it. Any other type raises UnavailableException,
            // which is a ServletException, so the first handler below wraps it.
            try {
                adapt = (Q70PasosOPMapping) mapping;
            } catch (ClassCastException cce) {
                throw new javax.servlet.UnavailableException(
                        "Este action mapping no es una subclase de Q70PasosOPMapping.\n"
                                + "Falta esta línea en el struts-config correspondiente:\n"
                                + "<action-mappings type='es.solmevo.frmk.presentacion.base.Q70PasosOPMapping'>");
            }

            // getSession without arguments creates a session when none exists, so the container
            // and the contexto attribute always have a session to live in.
            HttpSession session = req.getSession();
            Q70WorkflowContainer container = Q70WorkflowContainer
                    .get(session);

            boolean requestEnd = false;

            // Runs before the container lock is taken, so it is not serialized with requests
            // already inside the block below; if the response gets committed, the first check
            // inside the lock stops this request.
            Q70GestorDeNavegacionAnomala
                    .getInstance().processDobleClick(adapt, req, res);

            // Serializes the rest of the request with every other request that holds the same
            // container object, covering the workflow state, the session context chain and the
            // double-click data used below.
            synchronized (container) {

                // A committed response, possibly committed by the double-click step just run,
                // cannot take a forward, so the request ends here.
                if (res.isCommitted()) {
                    requestEnd = true;
                    return;
                }
                logStates(container);


                // A false result from the workflow-break check stops the request before roles,
                // context or forms are touched.
                if (!Q70GestorDeNavegacionAnomala.getInstance().
                            processRupturaFlujo(rp, adapt, container, req, res)) {
                    requestEnd = true;
                    return;
                }

                // Roles are checked before processContext, so a request refused here never builds
                // or changes the session context.
                requestEnd = !rp.processRoles(req, res, mapping);
                if (requestEnd)
                    return;

                // processContext either returns true or throws, so in practice this either
                // continues or jumps to the catch blocks.
                requestEnd = !processContext(req, res, mapping, adapt);
                if (requestEnd)
                    return;

                // Workflows change only after roles, context and security checks have passed, so a
                // rejected request leaves the recorded states as they were.
                updateWorkflows(req, adapt, container);

                // The form is created and filled from the request before validation; it may be
                // null, which the check further down allows for.
                ActionForm af = rp.processActionForm(req, res, mapping);
                rp.processPopulate(req, res, af, mapping);
                // A failed validation leaves Boolean true under $$$frmk_formValidationErrorKey$$$
                // in the request and clears the double-click data, and the form never reaches the
                // context.
                requestEnd = !rp.processValidate(req, res, af, mapping);
                if (requestEnd) {
                    if (tr.isTraceActive()) {
                        tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                                "El formulario " + af.getClass()
                                        + " no satisface las validaciones asignadas. "
                                        + "Dejando la siguiente marca en la request: ["
                                        + "$$$frmk_formValidationErrorKey$$$" + "=true] ...");
                    }
                    req.setAttribute("$$$frmk_formValidationErrorKey$$$",
                            new Boolean("true"));

                    Q70GestorDeNavegacionAnomala
                            .getInstance().cleanDobleClick(req);
                    return;
                }

                // Only a non-null form is copied into the context. The trace checks the validator
                // form type first and logs nothing for other form types.
                if (null != af) {
                    if (tr.isTraceActive()) {
                        if (af instanceof Q70OPValidatorForm) {
                            tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                                    "Formulario de operación de presentación (con validator):\n"
                                            + af.toString());
                        }
                        else if (af instanceof Q70OPForm) {
                            tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                                    "Formulario de operación de presentación:\n"
                                            + af.toString());
                        }
                    }
                    // Copies the validated form into the session context; the call returns true or
                    // throws.
                    requestEnd = !mappingFormToContext(session, af);
                    if (requestEnd)
                        return;
                }

                // The context mapa runs after the form was mapped, so it can use values just taken
                // from the form. Erasing runs after it, so the attributes listed in erase are null
                // when the action runs.
                processMapeoContexto((Q70PasosOPMapping) mapping, session);

                processInicializacionContexto((Q70PasosOPMapping) mapping, session);

                // Here stacking gets the response and the servlet but no context, the reverse of
                // the call inside processContext; a false result ends the request.
                requestEnd = !Q70GestorDeApilamiento.getSingleton()
                        .processApilamiento(req, res, adapt, null, rp.getServlet());
                if (requestEnd)
                    return;

                if (null != mapping.getForward() && tr.isTraceActive()) {
                    tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                            "Entra por atributo <forward> = "
                                    + mapping.getForward());
                }

                // When processForward returns false, the request ends without any action being
                // created, and the trace logs the forward attribute that was taken.
                requestEnd = !rp.processForward(req, res, mapping);
                if (requestEnd) {
                    if (tr.isTraceActive()) {
                        tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                                "Sale por atributo <forward> = "
                                        + mapping.getForward());
                    }

                    return;
                }

                if (null != mapping.getInclude() && tr.isTraceActive()) {
                    tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                            "Entra por atributo <include> = "
                                    + mapping.getInclude());
                }

                requestEnd = !rp.processInclude(req, res, mapping);
                if (requestEnd) {
                    if (tr.isTraceActive()) {
                        tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                                "Sale por atributo <include> = "
                                        + mapping.getInclude());
                    }
                    return;
                }

                // A null action stops processing without a forward.
                Action action = rp.processActionCreate(req, res, mapping);
                if (action == null)
                    return;

                if (tr.isTraceActive()) {
                    tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                            "Procesando Action (Paso de OP): "
                                    + action.getClass().toString());
                }

                // The double-click data is kept only for Q70ActionPasoOP actions; for any other
                // action it is cleared before the action runs.
                if (!(action instanceof Q70ActionPasoOP)) {
                    Q70GestorDeNavegacionAnomala
                            .getInstance().cleanDobleClick(req);
                }

                // The forward returned by the action is not applied to res directly; the
                // double-click check below chooses the response it goes to.
                ActionForward fa = rp.processActionPerform(req, res, action, af,
                        mapping);

                // When the double-click data holds a response, this run's forward is written to
                // that response, which may differ from res (that case is logged at INFO), and the
                // data is cleared before forwarding. With no stored response the forward goes to
                // res.
                HttpServletResponse dobleClickResponse = Q70GestorDeNavegacionAnomala
                        .getInstance().getDobleClickResponse(req);
                if (null != dobleClickResponse) {
                    if (!res.equals(dobleClickResponse)) {

                        if (tr.isTraceActive()) {
                            tr
                                    .trace(COMPONENTE, Q70TraceLevel.INFO,
                                            "Cambiando response de la primera petición por el de la última (tratamiento del doble click).");
                        }
                    }

                    Q70GestorDeNavegacionAnomala
                            .getInstance().cleanDobleClick(req);

                    rp.processForwardConfig(req, dobleClickResponse, fa);
                }
                else {

                    rp.processForwardConfig(req, res, fa);
                }
            }
        } catch (ServletException se) {
            // Follows the root-cause chain through nested ServletExceptions and stops at the first
            // cause that is not one. For example, ServletException, then ServletException, then
            // Q70FrameworkException gives the framework exception as cause. A chain that ends in
            // another kind of exception, or in no cause at all, keeps the outer ServletException
            // as cause.
            Q70GestorDeNavegacionAnomala
                    .getInstance().cleanDobleClick(req);

            Throwable cause = se.getRootCause();
            boolean found = false;
            while (null != cause && !found) {
                if (cause instanceof Q70FrameworkException) {
                    found = true;
                }
                else if (cause instanceof ServletException) {
                    cause = ((ServletException) cause).getRootCause();
                }
                else {
                    cause = null;
                }
            }
            if (found) {
                throw new Q70OperacionDePresentacionException(getClass()
                        .toString(), "process", "Excepcion recogida.", cause);
            }
            else {
                throw new Q70OperacionDePresentacionException(getClass()
                        .toString(), "process", "Excepcion recogida.", se);
            }
        } catch (Exception e) {
            // Any other exception is wrapped as it is, after the double-click data is cleared.
            Q70GestorDeNavegacionAnomala
                    .getInstance().cleanDobleClick(req);
            throw new Q70OperacionDePresentacionException(getClass().toString(),
                    "process", "Excepcion recogida.", e);
        }
    }

    /**
     * Decides whether the session context chain is kept, extended or rebuilt, then runs both
     * security checks against the result and stores it. If there is no context, a new chain is
     * built. With the same prefix, the chain is kept unless it was anonymous and a user can now be
     * built; in that case it is rebuilt for that user and the operation context is reused. With a
     * different prefix, all globals are rebuilt when the old chain was anonymous and the new
     * operation needs authorization; otherwise a fresh operation context is joined to the existing
     * globals. The error variable names the step in progress for the wrapped exception.
     */
    protected boolean processContext(HttpServletRequest req,
            HttpServletResponse res, ActionMapping mapping,
            Q70PasosOPMapping opMapping) throws Q70FrameworkException {
        String error = null;
        Q70SesionDatos sesionDatos = null;
        Q70HttpSesionEscuchador sesioneventos = null;
        Q70ContextoEJIE contextoActual = null;
        String aplicacion = null;
        String prefix = null;
        String idUsuarioAnonimo = null;
        // Se mantienen los contextos de la misma operación sin regenerarlos
        boolean seMantiene = false;
        try {
            error = "Recuperando contexto";
            sesionDatos = Q70SesionDatos.getSingleton();
            HttpSession session = req.getSession();
            contextoActual = (Q70ContextoEJIE) session
                    .getAttribute("contexto");

            // aplicacion is the servlet-context init parameter; it forms the application context
            // id and is the application passed to the authorization-function check.
            aplicacion = req.getSession().getServletContext()
                    .getInitParameter("aplicacion");

            if (tr.isTraceActive())
                tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                        "Aplicación = " + aplicacion);

            prefix = mapping.getModuleConfig().getPrefix();
            if (0 == prefix.length()) {
                prefix = Q70LogicaOperacionDePresentacion.DEFAULT_OP;
            }

            // First request without a context: a complete chain is built around a new operation
            // context.
            if (null == contextoActual) {
                if (tr.isTraceActive())
                    tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                            "Nueva Operación: |-> " + prefix
                                    + " (nuevo contexto)");
                error = "inicializar contextos";
                contextoActual = processInicializacionContextos(aplicacion,
                        prefix, null, mapping, req, res);
            }
            else {
                // The comparison below treats the current context id as the prefix of the
                // operation it belongs to.
                String prefixActual = contextoActual.getIdContexto();
                if (tr.isTraceActive()) {
                    tr
                            .trace(COMPONENTE, Q70TraceLevel.DEBUG,
                                    "Operación de Presentación: " + prefixActual
                                            + " -> " + prefix);
                }
                // Same operation: the chain is normally kept, and seMantiene then skips storing it
                // again and touching the listener.
                if (prefixActual.equals(prefix)) {
                    if (tr.isTraceActive())
                        tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                                "Estamos dentro de la misma operación (mismo contexto)");
                    idUsuarioAnonimo = Q70SesionDatos.getSingleton()
                            .getContexto(contextoActual,
                                    "SESIONUSUARIO")
                            .getIdContexto();
                    // indexOf == 0 means the user session id starts with anonimo_ID_, the form
                    // recuperarIdUsuarioAnonimo gives anonymous ids. For such a chain a security
                    // user is tried again. A logon failure keeps the anonymous chain; any other
                    // security failure ends in this method's catch.
                    if (0 == idUsuarioAnonimo
                            .indexOf("anonimo_ID_")) {
                        Q70InformacionSeguridadUsuario infoSeguridad = null;
                        try {
                            infoSeguridad = crearInformacionSeguridadUsuario(req);
                        } catch (Q70LogonException qle) {
                            infoSeguridad = null;
                        }

                        if (null != infoSeguridad) {
                            if (tr.isTraceActive())
                                tr
                                        .trace(
                                                COMPONENTE,
                                                Q70TraceLevel.INFO,
                                                "Reconstruimos los contextos sesion usuario, grupo aplicacion y departmento.");
                            error = "reconstruir contextos sesion usuario, grupo aplicacion y departmento";
                            sesioneventos = (Q70HttpSesionEscuchador) req
                                    .getSession()
                                    .getAttribute(
                                            "contextoEscuchador");
                            // Before the rebuild, the listener gets an unbound event for
                            // contextoEscuchador and contexto is removed from the session (setting
                            // null removes the attribute). The new chain is stored further down
                            // because seMantiene stays false.
                            if (sesioneventos != null
                                    && contextoActual != null) {
                                HttpSessionBindingEvent event = new HttpSessionBindingEvent(
                                        req.getSession(),
                                        "contextoEscuchador") {

                                    private static final long serialVersionUID = 1L;
                                };
                                sesioneventos.valueUnbound(event);
                                session.setAttribute(
                                        "contexto", null);
                            }
                            // contextoActual is passed so that processInicializacionContextos
                            // reuses the existing operation context and its list instead of
                            // creating new ones.
                            contextoActual = processInicializacionContextos(
                                    aplicacion, prefix, contextoActual,
                                    mapping, req, res);
                        }
                        else {
                            seMantiene = true;
                        }
                    }
                    else {
                        seMantiene = true;
                    }
                }
                else {
                    if (tr.isTraceActive())
                        tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                                "Cambio de operación (cambio de contexto)");

                    // Changing operation: the globals are rebuilt only when they belong to an
                    // anonymous id and the new operation has an authorization function; otherwise
                    // the new operation shares them.
                    if (!esValidoContextoAnonimo(req, contextoActual, prefix)) {
                        if (tr.isTraceActive())
                            tr.trace(COMPONENTE, Q70TraceLevel.INFO,
                                    "Reconstruimos los contextos globales.");
                        error = "reconstruir contextos";
                        sesioneventos = (Q70HttpSesionEscuchador) req
                                .getSession().getAttribute(
                                        "contextoEscuchador");
                        if (sesioneventos != null && contextoActual != null) {
                            HttpSessionBindingEvent event = new HttpSessionBindingEvent(
                                    req.getSession(),
                                    "contextoEscuchador") {

                                private static final long serialVersionUID = 1L;
                            };
                            sesioneventos.valueUnbound(event);
                            session.setAttribute(
                                    "contexto", null);
                        }
                        contextoActual = processInicializacionContextos(
                                aplicacion, prefix, null, mapping, req, res);
                    }
                    else {
                        error = "añadir contexto";
                        // Joins a new operation context, built from contextoOP with the new
                        // prefix, to the list of the current chain, so the global contexts carry
                        // over unchanged.
                        List listaContextosGlobal = sesionDatos
                                .getListaContextos(contextoActual);
                        contextoActual = sesionDatos
                                .addListaContextos(sesionDatos
                                        .crearContextoOperacion(
                                                getEstructuraDeContexto(mapping),
                                                prefix), listaContextosGlobal);
                    }
                }
            }

            error = "procesar autorización";
            // Both checks run on every request, whether the chain was kept or rebuilt. Each throws
            // when the check is refused or fails, and when they need a user they cache it in the
            // context through processSeguridadUsuario.
            processFuncionAutorizacion(req, aplicacion, prefix, contextoActual);

            processSecureId(req, opMapping, contextoActual, aplicacion, prefix);

            // Only a new or rebuilt chain is stored, since a kept chain is already the session's
            // object. The listener is created when it is missing, or sent a bound event when it
            // exists but is not initialized, and is then stored again under contextoEscuchador.
            if (!seMantiene) {

                session.setAttribute("contexto",
                        contextoActual);

                sesioneventos = (Q70HttpSesionEscuchador) req.getSession()
                        .getAttribute("contextoEscuchador");

                if (sesioneventos == null) {
                    sesioneventos = new Q70HttpSesionEscuchador();
                }
                else if (!sesioneventos.isInicialized() && contextoActual != null) {
                    HttpSessionBindingEvent event = new HttpSessionBindingEvent(
                            req.getSession(),
                            "contextoEscuchador") {

                        private static final long serialVersionUID = 1L;
                    };
                    sesioneventos.valueBound(event);
                }

                req.getSession().setAttribute(
                        "contextoEscuchador", sesioneventos);

            }

            error = "procesar apilamiento";
            // Stacking gets the context and no response here, and its result is ignored, unlike
            // the call in process.
            Q70GestorDeApilamiento.getSingleton().processApilamiento(req, null,
                    opMapping, contextoActual, null);

            return true;
        } catch (Exception e) {
            // Every failure, including the security exceptions from the checks above, is wrapped
            // again with the step named in error, for example ERROR al procesar autorización.
            if (tr.isTraceActive())
                tr.trace(
                        COMPONENTE,
                        Q70TraceLevel.ERROR,
                        "ERROR al " + error);
            throw new Q70OperacionDePresentacionException(
                    getClass().toString(), "processContext", "ERROR al "
                            + error, e);
        }
    }

    /**
     * Copies the form's properties into the session context through the mapping named todas, then
     * stores the same context object back under contexto. The form must be a DynaBean; any other
     * form, or a mapping error, ends in the wrapped exception. Returns true whenever it does not
     * throw.
     */
    protected boolean mappingFormToContext(HttpSession session,
            ActionForm form) throws Q70FrameworkException {
        try {
            if (tr.isTraceActive())
                tr.trace(COMPONENTE, Q70TraceLevel.INFO,
                        "Mapeando datos del Form de Entrada al Contexto....");
            Q70ContextoEJIE contexto = (Q70ContextoEJIE) session
                    .getAttribute("contexto");
            Q70GestorMapeador.getSingleton().mapObjects(
                    "todas", (DynaBean) form, contexto);
            session.setAttribute("contexto", contexto);
            return true;
        } catch (Exception e) {
            if (tr.isTraceActive())
                tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
                        "ERROR mapeando datos del Form de Entrada al Contexto.");
            throw new Q70OperacionDePresentacionException(
                    getClass().toString(), "processContext",
                    "ERROR mapeando datos del Form de Entrada al Contexto.", e);
        }
    }

    /**
     * Creates a new, empty operation context from the form bean named contextoOP in the mapping's
     * module config, using Struts' dynamic form class, so each call returns a new instance. A
     * declared type that cannot be cast, or any failure while building the class, is traced with a
     * hint about the expected declaration and wrapped.
     */
    protected Q70ContextoOperacionDePresentacion getEstructuraDeContexto(
            ActionMapping mapping) throws Q70FrameworkException {
        try {
            String nombreDFB = "contextoOP";
            return (Q70ContextoOperacionDePresentacion) DynaActionFormClass
                    .createDynaActionFormClass(mapping.getModuleConfig()
                            .findFormBeanConfig(nombreDFB))
                    .newInstance();
        } catch (Exception e) {
            if (tr.isTraceActive()) {
                tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
                        "Error al recuperar la estructura de contexto.\n"
                                + "Posiblemente no esté definido en el struts-config correspondiente.\n"
                                + "<form-bean name='contextoOP' type='es.solmevo.frmk.presentacion.operacion.Q70ContextoOperacionDePresentacion'>");
            }
            throw new Q70OperacionDePresentacionException(
                    getClass().toString(), "execute",
                    "Error al recuperar la estructura de contexto.", e);
        }
    }

    /**
     * Checks the operation's authorization function, read from the Q70DatosOPConfig stored in the
     * servlet context under the fixed key with the prefix appended, against the user for
     * application aplicacion. For prefix /ventas the key ends in Q70DatosOPPlugIn.datos/ventas. A
     * missing config object or a null function means no logon is required and nothing is checked;
     * an empty function is treated as a configuration error.
     */
    protected void processFuncionAutorizacion(HttpServletRequest req,
            String aplicacion, String prefix, Q70ContextoEJIE contextoEJIE)
            throws Q70FrameworkException {
        Q70DatosOPConfig datosOP = null;
        String autorizacion = null;
        Q70InformacionSeguridadUsuario usuario = null;

        if (tr.isTraceActive())
            tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                    "Comprobando autorización para ejecutar la Operación de Presentación " + prefix);

        try {
            String keyCfg = "es.solmevo.frmk.presentacion.operacion.Q70DatosOPPlugIn.datos" + prefix;
            datosOP = (Q70DatosOPConfig) req.getSession().getServletContext()
                    .getAttribute(keyCfg);
            if (null != datosOP) {
                autorizacion = datosOP.getFuncionAutorizacion();
            }
            if (null == autorizacion) {
                if (tr.isTraceActive())
                    tr
                            .trace(COMPONENTE, Q70TraceLevel.INFO,
                                    "La operación de presentación "
                                            + prefix
                                            + " no tiene función de autorización (no requiere logon).");
            }
            else {
                if (tr.isTraceActive())
                    tr
                            .trace(COMPONENTE, Q70TraceLevel.DEBUG,
                                    "Función de autorización para la Operación de Presentación "
                                            + prefix + ": " + autorizacion);
                // The user is loaded or cached only when a function exists, so operations without
                // one never require a logged-on user here.
                usuario = processSeguridadUsuario(req, prefix, contextoEJIE);

                try {
                    // The empty string is rejected only after the user was loaded; the exception
                    // reaches the outer handler and ends wrapped with the generic message.
                    if ("".equals(autorizacion)) {
                        if (tr.isTraceActive())
                            tr
                                    .trace(COMPONENTE, Q70TraceLevel.ERROR,
                                            "La Funcion de Autorización esta en blanco para la Operacion de Presentacion"
                                                    + prefix);

                        throw new Q70FrameworkException(
                                COMPONENTE, getClass()
                                        .toString(),
                                "processFuncionAutorizacion",
                                "La Funcion de Autorización esta en blanco para la Operacion de Presentacion "
                                        + prefix, null);
                    }
                    Q70GestorSeguridad.getSingleton().checkAuthorization(
                            usuario, aplicacion, autorizacion);
                } catch (Q70LogonException qle) {
                    // A logon failure is copied with the current request URL as its return path,
                    // which the trace calls the return URL after the logon page. The outer handler
                    // then wraps the copy with the no-logon message and keeps it as the cause.
                    String url = RequestUtils.requestURL(req).toString();
                    if (tr.isTraceActive()) {
                        tr
                                .trace(COMPONENTE, Q70TraceLevel.ERROR,
                                        "El usuario ha sido desconectado durante la Operación de Presentación "
                                                + prefix);
                        tr
                                .trace(COMPONENTE, Q70TraceLevel.ERROR,
                                        "URL de regreso tras reenvío a Página de Logon = "
                                                + url);
                    }
                    qle = new Q70LogonException(qle.getClase(), qle.getMetodo(),
                            qle.getMessage(), qle.getThrowable());
                    qle.setRetPath(url);
                    if (tr.isTraceActive()) {
                        tr.trace(
                                COMPONENTE,
                                Q70TraceLevel.ERROR,
                                "[Q70LogonException]= "
                                + "Componente : "
                                + qle.getComponente()
                                + " Clase : "
                                + qle.getClase()
                                + " Metodo : "
                                + qle.getMetodo()
                                + " Q70Mensaje : "
                                + qle.getMessage()
                                + " URL vuelta : "
                                + qle.getRetPath());
                        tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
                                "URL de regreso tras reenvío a Página de Logon = ".concat(url));
                    }
                    throw qle;
                } catch (Q70AuthorizationException e) {
                    // An authorization refusal is rethrown unchanged and wrapped once by the outer
                    // handler; other security errors are wrapped here and then wrapped again
                    // outside.
                    String mensaje = "El usuario no tiene autorización para la Operación de Presentación "
                            + prefix;
                    if (tr.isTraceActive()) {
                        tr.trace(COMPONENTE, Q70TraceLevel.ERROR, mensaje);
                    }
                    throw e;
                } catch (Q70SeguridadException e) {
                    String mensaje = "Error al comprobar si usuario no tiene autorización para la Operación de Presentación "
                            + prefix;
                    if (tr.isTraceActive()) {
                        tr.trace(COMPONENTE, Q70TraceLevel.ERROR, mensaje);
                    }
                    throw new Q70OperacionDePresentacionException(getClass()
                            .toString(), "processFuncionAutorizacion", mensaje,
                            e);
                }
                if (tr.isTraceActive())
                    tr.trace(COMPONENTE, Q70TraceLevel.INFO,
                            "El usuario tiene autorización para la Operación de Presentación "
                                    + prefix);
            }
        } catch (Exception e) {
            // The logon case is separated from all others, so callers get the no-logon message
            // with the return path kept in its cause.
            if (e instanceof Q70LogonException) {
                throw new Q70OperacionDePresentacionException(getClass()
                        .toString(), "processFuncionAutorizacion",
                        "El usuario no ha realizado LogOn para la Operación de Presentación "
                                + prefix, e);
            }
            String mensaje = "Error al procesar la autorizacion para la Operación de Presentación "
                    + prefix;
            if (tr.isTraceActive()) {
                tr.trace(COMPONENTE, Q70TraceLevel.ERROR, mensaje);
            }
            throw new Q70OperacionDePresentacionException(getClass().toString(),
                    "processFuncionAutorizacion", mensaje, e);
        }
    }

    /**
     * Works like processFuncionAutorizacion but takes the SecureId from the step's mapping instead
     * of the config object: null means no check, an empty value is an error, and otherwise the
     * cached user is checked. Here checkAuthorization gets the prefix as its second argument while
     * processSeguridadUsuario gets aplicacion, the reverse of the function check, and the messages
     * name the application.
     */
    protected void processSecureId(HttpServletRequest req,
            Q70PasosOPMapping adapt, Q70ContextoEJIE contextoEJIE,
            String aplicacion, String prefix) throws Q70FrameworkException {
        String secureId = null;
        Q70InformacionSeguridadUsuario usuario = null;

        if (tr.isTraceActive())
            tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                    "Comprobando autorización SecureID para ejecutar la Operación de Presentación "
                    + aplicacion);

        try {
            // The SecureId comes from this step's mapping, so it can differ between steps of the
            // same operation.
            secureId = adapt.getSecureId();
            if (null == secureId) {
                if (tr.isTraceActive())
                    tr.trace(COMPONENTE, Q70TraceLevel.INFO,
                            "La operación de presentación " + aplicacion
                                    + " no tiene SecureID de autorización (no requiere logon).");
            }
            else {

                if ("".equals(secureId)) {
                    if (tr.isTraceActive())
                        tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
                                "El SecureId esta en blanco para la Operacion de Presentacion"
                                        + aplicacion);

                    throw new Q70FrameworkException(
                            COMPONENTE, getClass()
                                    .toString(), "processSecureId",
                            "El SecureId esta en blanco para la Operacion de Presentacion "
                                    + aplicacion, null);
                }
                if (tr.isTraceActive())
                    tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                            "SecureID de autorización para la Operación de Presentación "
                                    + aplicacion + ": " + secureId);
                usuario = processSeguridadUsuario(req, aplicacion,
                        contextoEJIE);

                try {
                    Q70GestorSeguridad.getSingleton().checkAuthorization(
                            usuario, prefix, secureId);
                } catch (Q70LogonException qle) {
                    // Same return-path handling as the function check: the request URL is set on a
                    // copy of the exception before it reaches the outer handler.
                    String url = RequestUtils.requestURL(req).toString();
                    if (tr.isTraceActive()) {
                        tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
                                "El usuario ha sido desconectado durante la Operación de Presentación "
                                        + aplicacion);
                        tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
                                "URL de regreso tras reenvío a Página de Logon = "
                                        + url);
                    }
                    qle = new Q70LogonException(qle.getClase(), qle.getMetodo(),
                            qle.getMessage(), qle.getThrowable());
                    qle.setRetPath(url);
                    if (tr.isTraceActive()) {
                        tr.trace(
                                COMPONENTE,
                                Q70TraceLevel.ERROR,
                                "[Q70LogonException]= "
                                + "Componente : "
                                + qle.getComponente()
                                + " Clase : "
                                + qle.getClase()
                                + " Metodo : "
                                + qle.getMetodo()
                                + " Q70Mensaje : "
                                + qle.getMessage()
                                + " URL vuelta : "
                                + qle.getRetPath());
                        tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
                                "URL de regreso tras reenvío a Página de Logon = "
                                + url);
                    }
                    throw qle;
                } catch (Q70AuthorizationException e) {
                    String mensaje = "El usuario no tiene SecureID para la Operación de Presentación "
                            + aplicacion;
                    if (tr.isTraceActive()) {
                        tr.trace(COMPONENTE, Q70TraceLevel.ERROR, mensaje);
                    }
                    throw e;
                } catch (Q70SeguridadException e) {
                    String mensaje = "Error al comprobar si usuario no tiene SecureId para la Operación de Presentación "
                            + aplicacion;
                    if (tr.isTraceActive()) {
                        tr.trace(COMPONENTE, Q70TraceLevel.ERROR, mensaje);
                    }
                    throw new Q70OperacionDePresentacionException(getClass()
                            .toString(), "processSecureId", mensaje, e);
                }
                if (tr.isTraceActive())
                    tr.trace(COMPONENTE, Q70TraceLevel.INFO,
                            "El usuario tiene SecureId para la Operación de Presentación "
                            + aplicacion);
            }
        } catch (Exception e) {
            if (e instanceof Q70LogonException) {
                throw new Q70OperacionDePresentacionException(getClass()
                        .toString(), "processSecureId",
                        "El usuario no ha realizado LogOn para la Operación de Presentación "
                                + aplicacion, e);
            }
            String mensaje = "Error al procesar el SecureId para la Operación de Presentación "
                    + aplicacion;
            if (tr.isTraceActive()) {
                tr.trace(COMPONENTE, Q70TraceLevel.ERROR, mensaje);
            }
            throw new Q70OperacionDePresentacionException(getClass().toString(),
                    "processSecureId", mensaje, e);
        }
    }

    /**
     * Returns the user security info cached in the context under informacionSeguridadUsuario. On
     * first use it creates the info through crearInformacionSeguridadUsuario(req, prefix), which
     * throws when there is no logon, and caches it. Whether new or cached, info that the security
     * manager reports as not initialized is rebuilt from the request before returning, so callers
     * get the very object held in the context.
     */
    private Q70InformacionSeguridadUsuario processSeguridadUsuario(
            HttpServletRequest req, String prefix,
            Q70ContextoEJIE contextoEJIE) throws Exception {
        Q70InformacionSeguridadUsuario usuario = null;

        if (null == contextoEJIE
                .get("informacionSeguridadUsuario")) {
            if (tr.isTraceActive())
                tr.trace(COMPONENTE, Q70TraceLevel.INFO,
                        "No existe Informacion de seguridad de usuario.");
            usuario = crearInformacionSeguridadUsuario(req, prefix);
            contextoEJIE.set("informacionSeguridadUsuario",
                    usuario);
            if (tr.isTraceActive())
                tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                        "Información de seguridad de usuario cargada en Contexto de Usuario");
        }
        else {
            if (tr.isTraceActive())
                tr.trace(COMPONENTE, Q70TraceLevel.INFO,
                        "Existe Informacion de seguridad de usuario en el Contexto de Usuario.");

            usuario = (Q70InformacionSeguridadUsuario) contextoEJIE
                    .get("informacionSeguridadUsuario");

            if (tr.isTraceActive())
                tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                        "Información de seguridad de usuario recuperada del Contexto de Usuario");
        }

        if (!Q70GestorSeguridad.getSingleton().isInitialized(usuario)) {
            if (tr.isTraceActive())
                tr.trace(COMPONENTE, Q70TraceLevel.INFO,
                        "Reconstruyendo la Informacion de seguridad de usuario por no estar inicializado.");
            Q70GestorSeguridad.getSingleton().rebuildUserSecurityInfo(usuario,
                    req);
        }
        if (tr.isTraceActive())
            tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                    "Informacion de seguridad de usuario:"
                    + usuario.toString());
        return usuario;
    }

    /**
     * Wrapper that turns creation failures into Q70OperacionDePresentacionException. A logon
     * failure is copied with the request URL as return path and becomes the cause; any other
     * failure is wrapped directly. prefix is used only in messages, and the wrapped exceptions
     * name processFuncionAutorizacion as the method.
     */
    protected Q70InformacionSeguridadUsuario crearInformacionSeguridadUsuario(
            HttpServletRequest req, String prefix) throws Exception {
        try {
            return crearInformacionSeguridadUsuario(req);
        } catch (Exception e) {
            if (tr.isTraceActive()) {
                tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
                        "El usuario no ha realizado LogOn correctamente para la Operación de Presentación "
                                + prefix);
            }
            if (e instanceof Q70LogonException) {
                String url = RequestUtils.requestURL(req).toString();
                if (tr.isTraceActive()) {
                    tr
                            .trace(COMPONENTE, Q70TraceLevel.ERROR,
                                    "El usuario no ha realizado LogOn correctamente para la Operación de Presentación "
                                            + prefix);
                    tr
                            .trace(COMPONENTE, Q70TraceLevel.ERROR,
                                    "URL de regreso tras reenvío a Página de Logon = "
                                            + url);
                }
                Q70LogonException qle = new Q70LogonException(
                        ((Q70LogonException) e).getClase(),
                        ((Q70LogonException) e).getMetodo(), ((Q70LogonException) e)
                                .getMessage(), ((Q70LogonException) e)
                                .getThrowable());
                qle.setRetPath(url);
                if (tr.isTraceActive()) {
                    tr.trace(
                            COMPONENTE,
                            Q70TraceLevel.DEBUG,
                            "[Q70LogonException]= "
                            + "Componente : "
                            + qle.getComponente()
                            + " Clase : "
                            + qle.getClase()
                            + " Metodo : "
                            + qle.getMetodo()
                            + " Q70Mensaje : "
                            + qle.getMessage()
                            + " URL vuelta : "
                            + qle.getRetPath());
                    tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                            "URL de regreso tras reenvío a Página de Logon = "
                            + url);
                }
                throw new Q70OperacionDePresentacionException(getClass()
                        .toString(), "processFuncionAutorizacion",
                        "El usuario no ha realizado LogOn para la Operación de Presentación "
                                + prefix, qle);
            }

            throw new Q70OperacionDePresentacionException(getClass()
                    .toString(),
                    "processFuncionAutorizacion",
                    "Problemas con la creación de información de Seguridad de Usuario para la Operación de Presentación "
                            + prefix, e);
        }

    }

    /**
     * Asks the security manager to build the user info from the request and returns it whether or
     * not it is initialized; the check only picks the trace message. Logon and security exceptions
     * pass through unchanged, and callers use a logon failure to treat the request as anonymous.
     */
    private Q70InformacionSeguridadUsuario crearInformacionSeguridadUsuario(
            HttpServletRequest req) throws Q70SeguridadException,
                    Q70LogonException {

        Q70InformacionSeguridadUsuario usuario = Q70GestorSeguridad
                .getSingleton().createSecurityUserInfo(req);
        if (tr.isTraceActive())
            tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                    "Información de seguridad de usuario creada ="
                            + usuario.getClass().getName());
        if (!Q70GestorSeguridad.getSingleton().isInitialized(usuario)) {
            if (tr.isTraceActive())
                tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                        "Información de seguridad no inicializada.");
        }
        else {
            if (tr.isTraceActive())
                tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                        "Información de seguridad inicializada.");
        }
        return usuario;
    }

    /**
     * Builds the global contexts of a chain and joins them to the operation context through
     * addListaContextos. With no contextoActual a new operation context is created; otherwise that
     * context and its list are reused. Without an authorization function and without a buildable
     * user, an anonymous set is made with the cookie id; otherwise the set is made for the user.
     * Both sets add application, optional group, user session, global application, department,
     * entity and technical system in that order, six or seven entries.
     */
    private Q70ContextoEJIE processInicializacionContextos(String aplicacion,
            String prefijo, Q70ContextoEJIE contextoActual, ActionMapping adapt,
            HttpServletRequest req, HttpServletResponse res)
            throws Q70FrameworkException {
        Q70SesionDatos sesionDatos = null;
        Q70ContextoEJIE contextoFinal = null;
        List listaContextos = null;

        String error = "crear contexto operacion";
        sesionDatos = Q70SesionDatos.getSingleton();
        String idContextoAplicacionGlobal = null;
        String idContextoSesionUsuario = null;
        String idContextoEntidad = null;
        String idContextoDepartamento = null;
        Q70ContextoEJIE contexto = null;
        if (contextoActual == null) {

            contextoFinal = sesionDatos.crearContextoOperacion(
                    getEstructuraDeContexto(adapt), prefijo);

        }
        else {
            contextoFinal = contextoActual;
            // Reusing a chain relies on it being a Q70ContextoJerarquicoEJIE; its list supplies
            // the application context in the anonymous branch.
            listaContextos = ((Q70ContextoJerarquicoEJIE) contextoFinal)
                    .getContextoLista();
        }
        // Holds the global contexts in the order they are added; the initial capacity of 6 grows
        // when the group context makes seven.
        List estructura = new ArrayList(6);
        String idUsuarioAnonimo = null;
        String idGRupoAplicacion = null;
        String initParameter = null;
        String grupoAplicacion = null;
        try {

            error = "crear contexto aplicacion global";
            // Read once and used as the APLICACIONGLOBAL context id in both branches.
            initParameter = req.getSession().getServletContext()
                    .getInitParameter(
                            "idContextoAplicacionGlobal");

            String autorizacion = null;
            // Same config lookup as processFuncionAutorizacion, with the prefix appended to the
            // fixed key.
            String keyCfg = "es.solmevo.frmk.presentacion.operacion.Q70DatosOPPlugIn.datos" + prefijo;
            Q70DatosOPConfig opCfg = (Q70DatosOPConfig) req.getSession()
                    .getServletContext().getAttribute(keyCfg);
            if (null != opCfg) {
                error = "obtener funcion autorizacion";
                autorizacion = opCfg.getFuncionAutorizacion();
            }
            Q70InformacionSeguridadUsuario usuario = null;
            // Even without an authorization function a user is tried, so a request that already
            // carries a logon gets a user chain; a logon failure here only means anonymous.
            if (null == autorizacion) {
                try {
                    usuario = crearInformacionSeguridadUsuario(req);
                } catch (Q70LogonException qle) {
                    usuario = null;
                }

                if (null == usuario) {
                    if (tr.isTraceActive())
                        tr
                                .trace(COMPONENTE, Q70TraceLevel.INFO,
                                        "La operación de presentación "
                                                + prefijo
                                                + " no tiene función de autorización (no requiere logon).");

                    if (tr.isTraceActive())
                        tr.trace(COMPONENTE, Q70TraceLevel.INFO,
                                "Creación de contextos globales para el usuario por defecto.");

                    error = "añadir contexto basico aplicacion " + aplicacion;
                    try {
                        String pathContextoAplicacion = "contexto-aplicacion.xml";

                        // A new chain gets a fresh application context with id
                        // aplicacion_aplicacion, for example gestion_aplicacion for application
                        // gestion; a reused chain puts the first context of its existing list in
                        // that place.
                        if (listaContextos == null) {
                            idContextoAplicacionGlobal = aplicacion
                                    + "_aplicacion";
                            contexto = sesionDatos.crearContexto(
                                    "APLICACION",
                                    idContextoAplicacionGlobal,
                                    pathContextoAplicacion);
                            estructura.add(contexto);
                        }
                        else {
                            estructura.add(listaContextos.get(0));
                        }
                    } catch (java.lang.NullPointerException npe) {
                        // A NullPointerException here is traced with a web.xml hint and rethrown,
                        // ending in the outer handler.
                        if (tr.isTraceActive()) {
                            tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
                                    "Asegurese de que la ruta para el parametro "
                                    + "'contextoAplicacion' es correcta:\n"
                                    + "en el fichero web.xml\n"
                                    + "<param-name>contextoAplicacion</param-name>\n<param-value>WEB-INF/aplic/...</param-value>\n");
                        }
                        throw npe;
                    }

                    // grupoAplicacion is a servlet init parameter, whereas aplicacion is a
                    // servlet-context init parameter.
                    grupoAplicacion = rp.getServlet().getServletConfig().getInitParameter(
                            "grupoAplicacion");

                    // The anonymous id is derived from the session id and is written as a cookie
                    // when the browser did not send it back; it names the group and user session
                    // contexts.
                    idUsuarioAnonimo = recuperarIdUsuarioAnonimo(req, res);

                    error = "añadir contexto grupo aplicacion " + grupoAplicacion;
                    // The group context is optional: without the grupoAplicacion parameter it is
                    // left out. Its id is derived from the user id and the group, and its
                    // definition file is /contextos/<group>_GrupoAplicacion.xml.
                    if (grupoAplicacion != null) {
                        idGRupoAplicacion = sesionDatos
                                .getIdContextoGrupoAplicacion(idUsuarioAnonimo,
                                        grupoAplicacion);
                        contexto = sesionDatos
                                .crearContextoGrupoAplicacion(
                                        idGRupoAplicacion,
                                        "/contextos/"
                                                + grupoAplicacion
                                                + "_GrupoAplicacion.xml");
                        estructura.add(contexto);
                    }

                    // The user session context is keyed by the anonymous id and defined by
                    // /contextos/sesionUsuario.xml.
                    error = "crear contexto usuario ".concat(idUsuarioAnonimo);
                    idContextoSesionUsuario = idUsuarioAnonimo;
                    contexto = sesionDatos.crearContextoSesionUsuario(
                            idContextoSesionUsuario,
                            "/contextos/sesionUsuario.xml");
                    estructura.add(contexto);

                    error = "crear contexto aplicacion global " + initParameter;
                    idContextoAplicacionGlobal = initParameter;
                    // Shared global kinds are fetched with getContextoGlobal, while application,
                    // group and user session contexts are created from their own definition files.
                    contexto = sesionDatos.getContextoGlobal(
                            "APLICACIONGLOBAL",
                            idContextoAplicacionGlobal);
                    estructura.add(contexto);


                    error = "crear contexto departamento anonimo";
                    // Anonymous chains always use the department context with id anonimo.
                    idContextoDepartamento = "anonimo";
                    contexto = sesionDatos.getContextoGlobal(
                            "DEPARTAMENTO",
                            idContextoDepartamento);
                    estructura.add(contexto);


                    // The entity comes from the servlet init parameter entidad and the technical
                    // system from the global property SISTEMA_TECNICO; idContextoEntidad is reused
                    // for both.
                    error = "crear contexto entidad " + rp.getServlet().getServletConfig()
                            .getInitParameter("entidad");
                    idContextoEntidad = rp.getServlet().getServletConfig().getInitParameter(
                            "entidad");
                    contexto = sesionDatos.getContextoGlobal(
                            "ENTIDAD",
                            idContextoEntidad);
                    estructura.add(contexto);


                    error = "crear contexto sistema tecnico";
                    idContextoEntidad = Q70GestorArranqueConfiguracion
                            .getGlobalProperty("SISTEMA_TECNICO");
                    contexto = sesionDatos.getContextoGlobal(
                            "SISTEMATECNICO",
                            idContextoEntidad);
                    estructura.add(contexto);

                }
            }
            // User branch: a user is built here when the first branch did not build one, and a
            // logon failure then ends the whole build. The application context is always created
            // anew, even when a reused chain already has one.
            if ((null != autorizacion) || (usuario != null)) {
                error = "crear informacion de seguridad";
                if (null == usuario) {
                    usuario = crearInformacionSeguridadUsuario(req, prefijo);
                }

                if (tr.isTraceActive())
                    tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                            "Creación de contextos globales para el usuario " + Q70GestorSeguridad
                                    .getSingleton().getSessionId(usuario));


                try {
                    String pathContextoAplicacion = "contexto-aplicacion.xml";
                    error = "añadir contexto basico de aplicacion";
                    idContextoAplicacionGlobal = aplicacion
                            + "_aplicacion";
                    contexto = sesionDatos.crearContexto(
                            "APLICACION",
                            idContextoAplicacionGlobal,
                            pathContextoAplicacion);
                    estructura.add(contexto);
                } catch (java.lang.NullPointerException npe) {
                    if (tr.isTraceActive()) {
                        tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
                                "Asegurese de que la ruta para el parametro "
                                + "'contextoAplicacion' es correcta:\n"
                                + "En el web.xml\n"
                                + "<param-name>contextoAplicacion</param-name>\n<param-value>WEB-INF/configuradores/aplicacion/contexto-aplicacion.xml</param-value>\n");
                    }
                    throw npe;
                }


                error = "obtener identificador usuario";
                grupoAplicacion = rp.getServlet().getServletConfig().getInitParameter(
                        "grupoAplicacion");
                // For a logged-on user, idUsuarioAnonimo holds the security manager's session id
                // rather than an anonimo_ID_ value; the cleanup in the catch block uses this
                // variable in both cases.
                idUsuarioAnonimo = Q70GestorSeguridad.getSingleton()
                        .getSessionId(usuario);
                if (grupoAplicacion != null) {
                    error = "crear y añadir contexto grupo aplicacion ".concat(grupoAplicacion);
                    idGRupoAplicacion = sesionDatos
                            .getIdContextoGrupoAplicacion(idUsuarioAnonimo,
                                    grupoAplicacion);
                    contexto = sesionDatos
                            .crearContextoGrupoAplicacion(
                                    idGRupoAplicacion,
                                    "/contextos/".concat(grupoAplicacion).concat(
                                            "_GrupoAplicacion.xml"));
                    estructura.add(contexto);
                }
                error = "crear y añadir contexto sesion usuario " + idUsuarioAnonimo;
                idContextoSesionUsuario = idUsuarioAnonimo;
                contexto = sesionDatos.crearContextoSesionUsuario(
                        idContextoSesionUsuario, "/contextos/sesionUsuario.xml");
                estructura.add(contexto);

                error = "crear y añadir contexto aplicacion global " + initParameter;
                idContextoAplicacionGlobal = initParameter;
                contexto = sesionDatos.getContextoGlobal(
                        "APLICACIONGLOBAL",
                        idContextoAplicacionGlobal);
                estructura.add(contexto);

                error = "obtener departamento ";
                idContextoDepartamento = Q70GestorSeguridad.getSingleton()
                        .getSessionOrganization(usuario);
                error = "crear y añadir contexto departamento " + idContextoDepartamento;
                // A department that cannot be loaded does not fail the request: the error is
                // traced, sent to the incident log when that log is enabled, and the anonimo
                // department takes its place.
                try {
                    contexto = sesionDatos.getContextoGlobal(
                            "DEPARTAMENTO",
                            idContextoDepartamento);
                    estructura.add(contexto);
                } catch (Exception e) {
                    error = error.concat(" - suponemos contexto anonimo");
                    if (tr.isTraceActive())
                        tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
                                "ERROR al " + error +
                                " Procedemos a utilizar el departamento anonimo ");
                    Q70LogIncidencias logIncidencias = Q70LogIncidencias
                            .getSingleton();
                    if (logIncidencias.isEnabled()) {
                        logIncidencias.log(e, COMPONENTE);
                    }

                    idContextoDepartamento = "anonimo";
                    contexto = sesionDatos.getContextoGlobal(
                            "DEPARTAMENTO",
                            idContextoDepartamento);
                    estructura.add(contexto);
                }

                error = "crear y añadir contexto entidad " + rp.getServlet().getServletConfig()
                        .getInitParameter("entidad");
                idContextoEntidad = rp.getServlet().getServletConfig().getInitParameter(
                        "entidad");
                contexto = sesionDatos.getContextoGlobal(
                        "ENTIDAD",
                        idContextoEntidad);
                estructura.add(contexto);

                error = "crear y añadir contexto sistema tecnico";
                idContextoEntidad = Q70GestorArranqueConfiguracion
                        .getGlobalProperty("SISTEMA_TECNICO");
                contexto = sesionDatos.getContextoGlobal(
                        "SISTEMATECNICO",
                        idContextoEntidad);
                estructura.add(contexto);

            }
        } catch (Exception e) {
            // On any failure, the user session context and the group context for idUsuarioAnonimo
            // are removed from the in-memory store, and then the error is wrapped with the step
            // named in error. If the failure came before the id was known, the removal calls
            // receive null.
            if (tr.isTraceActive()) {
                tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "ERROR al " + error);
            }
            Q70ContextosEnMemoriaManejador.removeContexto(
                    "SESIONUSUARIO", idUsuarioAnonimo);
            Q70ContextosEnMemoriaManejador.removeContexto(
                    "/contextos/" + grupoAplicacion + "_GrupoAplicacion.xml",
                    sesionDatos.getIdContextoGrupoAplicacion(idUsuarioAnonimo,
                            grupoAplicacion));
            throw new Q70OperacionDePresentacionException(getClass().toString(),
                    "processInicializacionContextos", "ERROR al " + error, e);
        }
        // Joins the operation context to the list built above; processContext stores the result as
        // the new current chain.
        return sesionDatos.addListaContextos(contextoFinal,
                estructura);
    }

    /**
     * Derives the anonymous id as anonimo_ID_ followed by the session id, cut to 75 characters.
     * Session id 1A2B3C gives anonimo_ID_1A2B3C (17 characters, not cut); a 70-character session
     * id gives 81 characters and keeps the first 75. A cookie named anonimo_ID_ is accepted only
     * when it carries exactly this id, so the returned value always equals it. Otherwise a cookie
     * with that value is added for path /, and its negative max age keeps it only until the
     * browser closes.
     */
    private String recuperarIdUsuarioAnonimo(HttpServletRequest req,
            HttpServletResponse res) {

        String valor = null;
        String sessionId = req.getSession().getId();
        String idSesion = StringUtils.substring(
                "anonimo_ID_".concat(sessionId), 0, 75);
        Cookie cookies[] = req.getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                if (cookies[i].getName().equals(
                        "anonimo_ID_")
                        && idSesion.equals(cookies[i].getValue())) {
                    valor = cookies[i].getValue();
                    break;
                }
            }
        }
        if (null == valor) {
            valor = idSesion;
            Cookie cookie = new Cookie("anonimo_ID_", valor);
            cookie.setPath("/");
            cookie.setMaxAge(-1);
            res.addCookie(cookie);
        }
        return valor;
    }

    /**
     * Returns false only when the user session id of the current chain contains anonimo_ID_
     * anywhere and the new operation has an authorization function in its config; every other
     * case, including a missing config object, returns true. This containment test is looser than
     * the starts-with test in processContext. Any failure while reading the chain ends in the
     * wrapped exception.
     */
    private boolean esValidoContextoAnonimo(HttpServletRequest req,
            Q70ContextoEJIE contextoActual, String prefijo)
            throws Q70FrameworkException {
        boolean valido = true;
        try {
            if (tr.isTraceActive())
                tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Comprobando si el idUsuario de los contextos globales era anonimo y "
                    + "la operación de presentación actual requiere autorización");

            String idContextoSessionOriginal = Q70SesionDatos
                    .getSingleton()
                    .getContexto(contextoActual,
                            "SESIONUSUARIO")
                    .getIdContexto();
            if (-1 != idContextoSessionOriginal
                    .indexOf("anonimo_ID_")) {
                String autorizacion = null;
                String keyCfg = "es.solmevo.frmk.presentacion.operacion.Q70DatosOPPlugIn.datos" + prefijo;
                Q70DatosOPConfig opCfg = (Q70DatosOPConfig) req.getSession()
                        .getServletContext().getAttribute(keyCfg);
                if (null != opCfg) {
                    autorizacion = opCfg.getFuncionAutorizacion();
                }
                if (null != autorizacion) {
                    if (tr.isTraceActive())
                        tr.trace(COMPONENTE, Q70TraceLevel.INFO,
                                "El idUsuario de los contextos globales era anonimo y "
                                        + "la operación de presentación actual requiere autorización.");
                    valido = false;
                }
            }
            return valido;
        } catch (Exception e) {
            if (tr.isTraceActive())
                tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "ERROR comprobando si el idUsuario de los contextos globales era "
                    + "anónimo y la operación de presentación actual requiere autorización.");
            throw new Q70OperacionDePresentacionException(
                    getClass().toString(),
                    "esValidoContextoAnonimo",
                    "ERROR comprobando si el idUsuario de los contextos "
                            + "globales era anonimo y la operación de presentación actual "
                            + "requiere autorización.", e);
        }
    }

    /**
     * Applies the mapping's mapa to the session context, reading from and writing to the same
     * context, then stores it back. It is skipped when mapa is null or blank, and also whenever
     * the mapping has a non-blank subOpRetPath. Mapping errors are wrapped with the mapa name.
     */
    private void processMapeoContexto(Q70PasosOPMapping va,
            HttpSession session) throws Q70FrameworkException {
        if (null != va.getMapa() && !va.getMapa().trim().equals("")) {
            if (null == va.getSubOpRetPath()
                    || va.getSubOpRetPath().trim().equals("")) {
                if (tr.isTraceActive())
                    tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                            "Procesando mapeo para el contexto. Mapeo: "
                                    + va.getMapa());
                try {
                    Q70ContextoEJIE contextoEJIE = (Q70ContextoEJIE) session
                            .getAttribute("contexto");
                    Q70GestorMapeador.getSingleton().mapObjects(va.getMapa(),
                            contextoEJIE, contextoEJIE);
                    session.setAttribute("contexto",
                            contextoEJIE);
                } catch (Exception e) {
                    if (tr.isTraceActive())
                        tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
                                "ERROR Procesando mapeo para el contexto. Mapeo: "
                                        + va.getMapa());
                    throw new Q70OperacionDePresentacionException(getClass().toString(),
                            "processMapeoContexto",
                            "ERROR Procesando mapeo para el contexto. Mapeo: " + va.getMapa(), e);
                }
            }
        }
    }

    /**
     * Sets each context attribute listed in the mapping's comma-separated erase value to null,
     * then stores the context back. Tokens are trimmed, so a, b ,c clears a, b and c. A failure on
     * one attribute is traced as a warning and the remaining attributes are still processed.
     */
    private void processInicializacionContexto(Q70PasosOPMapping va,
            HttpSession session) throws Q70FrameworkException {
        if (null != va.getErase() && !va.getErase().trim().equals("")) {
            if (tr.isTraceActive())
                tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
                        "Procesando inicialización a null para atributos del contexto. Atributos: "
                                + va.getErase());
            Q70ContextoEJIE contextoEJIE = (Q70ContextoEJIE) session
                    .getAttribute("contexto");
            // StringTokenizer skips empty tokens between commas, so a,,b clears only a and b.
            StringTokenizer st = new StringTokenizer(va.getErase(), ",");
            String atributo = null;
            while (st.hasMoreTokens()) {
                try {
                    // The token is trimmed before use, so the warning names the trimmed attribute.
                    atributo = st.nextToken().trim();
                    contextoEJIE.set(atributo, null);
                    if (tr.isTraceActive())
                        tr.trace(
                                COMPONENTE, Q70TraceLevel.INFO,
                                atributo + " = null");
                } catch (Exception e) {
                    if (tr.isTraceActive()) {
                        tr.trace(COMPONENTE, Q70TraceLevel.WARN,
                                "No se ha podido inicializar a null el atributo de contexto "
                                        + atributo);
                    }
                }
            }
            session
                    .setAttribute("contexto", contextoEJIE);
        }
    }


}
