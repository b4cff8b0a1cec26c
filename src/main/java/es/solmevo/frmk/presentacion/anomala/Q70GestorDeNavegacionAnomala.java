package es.solmevo.frmk.presentacion.anomala;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.base.Q70PasosOPMapping;
import es.solmevo.frmk.presentacion.base.Q70Workflow;
import es.solmevo.frmk.presentacion.base.Q70WorkflowContainer;
import es.solmevo.frmk.presentacion.operacion.Q70AdaptadorLogicaOperacionDePresentacion;
import es.solmevo.frmk.presentacion.operacion.Q70LogicaOperacionDePresentacion;
import es.solmevo.frmk.presentacion.operacion.Q70OperacionDePresentacionException;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForward;

/**
 * <p>Control de la navegaci&oacute;n an&oacute;mala de una operaci&oacute;n de presentaci&oacute;n:</p>
 * <ul>
 * <li>Ruptura de flujo: el paso pedido no es legal en el estado de sus workflows (prevState) o no
 * es uno de los siguientes estados (nextState) que dej&oacute; el paso anterior.</li>
 * <li>Doble click de servidor: una petici&oacute;n igual a otra que a&uacute;n se est&aacute;
 * ejecutando en la misma sesi&oacute;n no vuelve a ejecutarse; recibe la respuesta de la primera.</li>
 * </ul>
 */
public class Q70GestorDeNavegacionAnomala {

    private static final String COMPONENTE = "OPERACION_PRESENTACION";

    /**
     * Atributo de sesi&oacute;n con el Q70DobleClickBean de la petici&oacute;n en curso. Su clave
     * (la petici&oacute;n) se guarda en el atributo de sesi&oacute;n DOBLE_CLICK_PETICION_KEY.
     */
    public static final String DOBLE_CLICK_KEY = "es.solmevo.frmk.presentacion.anomala.Q70DobleClickBean";

    private static final String DOBLE_CLICK_PETICION_KEY = DOBLE_CLICK_KEY + ".peticion";

    /**
     * Atributo de la request con el bean que la petici&oacute;n cre&oacute; (es la primera).
     */
    private static final String DOBLE_CLICK_PROPIO_KEY = DOBLE_CLICK_KEY + ".propio";

    /**
     * Milisegundos entre comprobaciones mientras una petici&oacute;n repetida espera.
     */
    private static final long ESPERA = 50;

    private static Q70GestorDeNavegacionAnomala instance = new Q70GestorDeNavegacionAnomala();

    private static Q70Traza tr = Q70Traza.getSingleton();

    private Q70GestorDeNavegacionAnomala() {
    }

    public static Q70GestorDeNavegacionAnomala getInstance() {
        return instance;
    }

    /**
     * Comprueba el flujo del paso. Con <code>noWorkflowChecks</code> no se comprueba nada.
     * <ul>
     * <li>Cada workflow del paso con prevStates exige que su estado actual sea uno de ellos; si no,
     * se responde con el forward <code>violacionFlujo_&lt;etiqueta&gt;</code> del mapping.</li>
     * <li>Si el workflow primario en curso tiene estados siguientes definidos, el nuevo estado del
     * paso en ese workflow debe ser uno de ellos; si no, se responde con el forward
     * NEXT_STATE_VIOLATION_PATH (del mapping o global).</li>
     * </ul>
     * 
     * @return false si el flujo se ha roto (la respuesta ya est&aacute; dada).
     */
    public boolean processRupturaFlujo(Q70AdaptadorLogicaOperacionDePresentacion rp,
            Q70PasosOPMapping mapping, Q70WorkflowContainer container,
            HttpServletRequest request, HttpServletResponse response)
            throws Q70OperacionDePresentacionException {
        if (mapping.hasNoWorkflowChecksSet()) {
            return true;
        }
        try {
            for (Iterator it = mapping.getWorkflows().iterator(); it.hasNext();) {
                String label = (String) it.next();
                Set prevStates = mapping.getWorkflowData(label).getPrevStates();
                Q70Workflow wf = container.get(label);
                String estado = (null == wf) ? null : wf.getCurrentState();
                if (!prevStates.isEmpty() && !prevStates.contains(estado)) {
                    if (tr.isTraceActive()) {
                        tr.trace(COMPONENTE, Q70TraceLevel.WARN, "Ruptura de flujo en " + label
                                + ": estado actual " + estado + ", estados previos validos "
                                + prevStates);
                    }
                    responder(rp, mapping, Q70LogicaOperacionDePresentacion.WORKFLOW_VIOLATION_FORWARD_PREFIX
                            + label, request, response);
                    return false;
                }
            }
            String primario = container.getPrimaryLabel();
            Q70Workflow wf = (null == primario) ? null : container.get(primario);
            Set siguientes = (null == wf) ? null : wf.getDefinedNextStates();
            if (null != siguientes && !siguientes.isEmpty()) {
                Q70PasosOPMapping.WorkflowData datos = mapping.getWorkflowData(primario);
                String nuevo = (null == datos) ? null : datos.getNewState();
                if (!siguientes.contains(nuevo)) {
                    if (tr.isTraceActive()) {
                        tr.trace(COMPONENTE, Q70TraceLevel.WARN, "Ruptura de flujo en " + primario
                                + ": el paso " + mapping.getPath() + " (estado " + nuevo
                                + ") no es uno de los siguientes " + siguientes);
                    }
                    responder(rp, mapping, Q70LogicaOperacionDePresentacion.NEXT_STATE_VIOLATION_PATH,
                            request, response);
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            throw new Q70OperacionDePresentacionException(getClass().toString(),
                    "processRupturaFlujo", "ERROR al comprobar el flujo del paso "
                            + mapping.getPath(), e);
        }
    }

    /**
     * Responde a una ruptura de flujo con el forward del nombre dado; sin &eacute;l, con un error
     * HTTP 409.
     */
    private void responder(Q70AdaptadorLogicaOperacionDePresentacion rp,
            Q70PasosOPMapping mapping, String forward, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        ActionForward af = mapping.findForward(forward);
        if (null == af) {
            response.sendError(HttpServletResponse.SC_CONFLICT, "Ruptura de flujo: " + forward);
        }
        else {
            rp.processForwardConfig(request, response, af);
        }
    }

    /**
     * <p>Control de doble click. Si en la sesi&oacute;n no hay otra petici&oacute;n igual en curso,
     * esta queda marcada como la primera (un Q70DobleClickBean en sesi&oacute;n).</p>
     * <p>Si la hay, esta es un click repetido: deja su respuesta en el bean y espera a que la
     * primera la escriba (la respuesta queda <i>committed</i> y la petici&oacute;n termina). Si la
     * primera acaba sin escribirla, deja de esperar; si llega otro click que la sustituye, termina
     * sin ejecutarse (su respuesta queda <i>committed</i> vac&iacute;a).</p>
     */
    public void processDobleClick(Q70PasosOPMapping mapping, HttpServletRequest request,
            HttpServletResponse response) throws Q70OperacionDePresentacionException {
        HttpSession session = request.getSession();
        String peticion = getPeticion(mapping, request);
        Q70DobleClickBean bean = null;
        synchronized (Q70GestorDeNavegacionAnomala.class) {
            bean = (Q70DobleClickBean) session.getAttribute(DOBLE_CLICK_KEY);
            if (null == bean) {
                bean = new Q70DobleClickBean();
                bean.setTimestamp();
                session.setAttribute(DOBLE_CLICK_KEY, bean);
                session.setAttribute(DOBLE_CLICK_PETICION_KEY, peticion);
                request.setAttribute(DOBLE_CLICK_PROPIO_KEY, bean);
                return;
            }
            // Otra petición distinta en curso: esta no es un doble click.
            if (!peticion.equals(session.getAttribute(DOBLE_CLICK_PETICION_KEY))) {
                return;
            }
            bean.setResponse(response);
        }
        if (tr.isTraceActive()) {
            tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Doble click detectado en " + peticion
                    + " (" + bean.calcularRetardo() + " ms tras la primera peticion).");
        }
        try {
            while (!response.isCommitted() && bean == session.getAttribute(DOBLE_CLICK_KEY)
                    && response == bean.getResponse()) {
                Thread.sleep(ESPERA);
            }
            if (!response.isCommitted() && response != bean.getResponse()) {
                response.flushBuffer();
            }
        } catch (Exception e) {
            throw new Q70OperacionDePresentacionException(getClass().toString(),
                    "processDobleClick", "Espera del doble click interrumpida.", e);
        }
    }

    /**
     * Respuesta del &uacute;ltimo click repetido de esta petici&oacute;n, o null si no lo hubo (o
     * esta petici&oacute;n no es la primera).
     */
    public HttpServletResponse getDobleClickResponse(HttpServletRequest request) {
        Q70DobleClickBean bean = (Q70DobleClickBean) request.getAttribute(DOBLE_CLICK_PROPIO_KEY);
        return (null == bean) ? null : bean.getResponse();
    }

    /**
     * Quita la marca de doble click de la sesi&oacute;n si esta petici&oacute;n es la que la
     * puso.
     */
    public void cleanDobleClick(HttpServletRequest request) {
        Q70DobleClickBean bean = (Q70DobleClickBean) request.getAttribute(DOBLE_CLICK_PROPIO_KEY);
        if (null != bean) {
            HttpSession session = request.getSession();
            synchronized (Q70GestorDeNavegacionAnomala.class) {
                if (bean == session.getAttribute(DOBLE_CLICK_KEY)) {
                    session.removeAttribute(DOBLE_CLICK_KEY);
                    session.removeAttribute(DOBLE_CLICK_PETICION_KEY);
                }
            }
        }
    }

    /**
     * Identifica la petici&oacute;n: m&oacute;dulo, path y par&aacute;metros ordenados.
     */
    private String getPeticion(Q70PasosOPMapping mapping, HttpServletRequest request) {
        StringBuffer sb = new StringBuffer(mapping.getModuleConfig().getPrefix());
        sb.append(mapping.getPath());
        Map parametros = new TreeMap(request.getParameterMap());
        for (Iterator it = parametros.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            String[] valores = (String[]) e.getValue();
            for (int i = 0; i < valores.length; i++) {
                sb.append('&').append(e.getKey()).append('=').append(valores[i]);
            }
        }
        return sb.toString();
    }
}
