/*
 * Wraps the Struts handling of every request on the BROWSER-PC channel in framework work. It
 * refuses requests while a test run is flagged. Otherwise it prepares log data, registers the
 * thread with the JDBC connector, writes the entry navigation log and loads session contexts at
 * the outermost level. After Struts returns, it saves the contexts at the outermost level and
 * writes the exit log. A failure of any kind is wrapped in Q70CanalException and passed to the
 * exception manager, not thrown.
 */
package es.solmevo.frmk.control.canal;

import es.solmevo.frmk.conectores.conectorJDBC.Q70ConectorJDBC;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.control.monitor.Q70MonitorTiemposAcceso;
import es.solmevo.frmk.infraestructura.logs.navegacion.Q70LogNavegacion;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.listeners.base.Q70HTTPListener;
import es.solmevo.frmk.listeners.base.Q70LogDataUtils;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.Q70SesionDatos;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionServlet;

/**
 * Struts servlet for the BROWSER-PC channel. A per-request nesting counter (a forward or include
 * through this servlet shares the request) ensures that context load/save, JDBC thread cleanup and
 * timing happen only at the outermost level.
 */
public class Q70GestorDeCanalHTTPBrowserPC extends ActionServlet implements Q70HTTPListener {

    private static final String COMPONENTE = "GESTOR_CANAL";

    public static final String CANAL = "BROWSER-PC";
    
    public static final String CONTADOR_DE_NIVELES = "contadorDeNiveles";

    /**
     * Static, so one logger and one trace are shared by every instance and request thread. They
     * are assigned lazily by process, and writeNavLogBegin and writeNavLogEnd assume logNav is
     * already set.
     */
    private static Q70LogNavegacion logNav = null;
    private static Q70Traza tr = null;
    

    protected void process(HttpServletRequest pHttpServletRequest,HttpServletResponse pHttpServletResponse) throws IOException, ServletException {
		// While this flag is set, each request gets only a Q70CanalException routed to the
		// exception manager. The level counter, thread registration, logs and timing are all
		// skipped.
		if (Q70GestorArranqueConfiguracion.isTestCase) {
        	Throwable th = new Q70CanalException(this.getClass().toString(), "service",
                    "Su peticion no ha sido procesada, porque el servidor est\u00e1 ejecuntando Test Junit (esta tarea puede llevar varios minutos). Intentelo mas tarde.", null);
	        catchGenericThrowables(th, pHttpServletRequest, pHttpServletResponse);
			return;
		}
        long tiempoAccesoInicio = 0L;
        long tiempoAccesoAux = 0L;
        // Level of the counter when this call began: 0 for the outermost call.
        Integer nivelDeEntrada = (Integer) pHttpServletRequest.getAttribute(Q70GestorDeCanalHTTPBrowserPC.CONTADOR_DE_NIVELES);
        if (null == nivelDeEntrada) {
            nivelDeEntrada = new Integer(0);
        }
        try {
            tiempoAccesoInicio = System.currentTimeMillis();
            if (null == this.logNav) {
                this.logNav = Q70LogNavegacion.getSingleton();
            }
            if (null == this.tr) {
                this.tr = Q70Traza.getSingleton();
            }
            // The outermost call of a request starts the counter at 0.
            if (pHttpServletRequest.getAttribute(Q70GestorDeCanalHTTPBrowserPC.CONTADOR_DE_NIVELES) == null) {
                pHttpServletRequest.setAttribute(Q70GestorDeCanalHTTPBrowserPC.CONTADOR_DE_NIVELES, new Integer(0));
            }

            Q70LogDataUtils.initialPrepareLogData(pHttpServletRequest, Q70GestorDeCanalHTTPBrowserPC.CANAL, Q70GestorDeCanalHTTPBrowserPC.COMPONENTE);
            // Registration happens at every level, including nested calls, but the finally block
            // releases thread resources only when the counter is back at 0.
            Q70ConectorJDBC.getSingleton().registrarCurrentThread();
            this.writeNavLogBegin();
            if (this.tr.isTraceActive()) {
                this.tr.trace("HTTP_LISTENER", Q70TraceLevel.INFO, "Procesando petici\u00f3n.");
            }

            if (this.tr.isTraceActive()) {
                this.tr.trace(Q70GestorDeCanalHTTPBrowserPC.COMPONENTE, Q70TraceLevel.DEBUG, "Procesando petici\u00f3n para la URI: " + pHttpServletRequest.getRequestURI());
            }
            Integer contadorDeNiveles = (Integer)pHttpServletRequest.getAttribute(Q70GestorDeCanalHTTPBrowserPC.CONTADOR_DE_NIVELES);
            // Example: the outermost call reads 0, stores 1 and loads the contexts. A forward back
            // through this servlet reads 1, stores 2 and skips the load.
            pHttpServletRequest.setAttribute(Q70GestorDeCanalHTTPBrowserPC.CONTADOR_DE_NIVELES, new Integer(contadorDeNiveles.intValue() + 1));

            if (contadorDeNiveles.intValue() == 0) {
                this.doUserContextRefresh(pHttpServletRequest);
            }
            
            super.process(pHttpServletRequest, pHttpServletResponse);
        
            
            contadorDeNiveles = (Integer)pHttpServletRequest.getAttribute(Q70GestorDeCanalHTTPBrowserPC.CONTADOR_DE_NIVELES);
            // If the attribute was removed during processing, it is treated as 1, so the decrement
            // gives 0 and the outermost save and cleanup still run.
            if (null == contadorDeNiveles) {
                contadorDeNiveles = new Integer(1);
            }
            pHttpServletRequest.setAttribute(Q70GestorDeCanalHTTPBrowserPC.CONTADOR_DE_NIVELES, new Integer(contadorDeNiveles.intValue() - 1));
            // Example: a nested call goes from 2 to 1 and saves nothing. The outer call then goes
            // from 1 to 0 and saves the contexts once.
            if (((Integer)pHttpServletRequest.getAttribute(Q70GestorDeCanalHTTPBrowserPC.CONTADOR_DE_NIVELES)).intValue() == 0) {
                this.doUserContextPersistence(pHttpServletRequest);
            }
            // Called again just before the exit log, with the same channel and component as before
            // the entry log.
            Q70LogDataUtils.initialPrepareLogData(pHttpServletRequest, Q70GestorDeCanalHTTPBrowserPC.CANAL, Q70GestorDeCanalHTTPBrowserPC.COMPONENTE);
            // The exit log is written only on the normal path. Every catch block below skips it.
            this.writeNavLogEnd();
        } catch (ServletException se) {
            // On any failure the counter goes back to its level at entry: 0 for the outermost call,
            // whose finally block then releases thread resources, while a nested call leaves them to
            // the outer one. The context save and the exit log are skipped.
            pHttpServletRequest.setAttribute(Q70GestorDeCanalHTTPBrowserPC.CONTADOR_DE_NIVELES, nivelDeEntrada);
            if (this.tr.isTraceActive()) {
                this.tr.trace(Q70GestorDeCanalHTTPBrowserPC.COMPONENTE, Q70TraceLevel.ERROR, "ServletException.");
            }
            Throwable th = new Q70CanalException(this.getClass().toString(), "service", "ServletException recogida", se);
            this.catchGenericThrowables(th, pHttpServletRequest, pHttpServletResponse);
        } catch (IOException ie) {
            pHttpServletRequest.setAttribute(Q70GestorDeCanalHTTPBrowserPC.CONTADOR_DE_NIVELES, nivelDeEntrada);
            if (this.tr.isTraceActive()) {
                this.tr.trace(Q70GestorDeCanalHTTPBrowserPC.COMPONENTE, Q70TraceLevel.ERROR, "IOException.");
            }
            Throwable th = new Q70CanalException(this.getClass().toString(), "service", "IOException recogida", ie);
            this.catchGenericThrowables(th, pHttpServletRequest, pHttpServletResponse);
        } catch (Throwable e) {
            pHttpServletRequest.setAttribute(Q70GestorDeCanalHTTPBrowserPC.CONTADOR_DE_NIVELES, nivelDeEntrada);
            Throwable th = new Q70CanalException(this.getClass().toString(), "service", "Throwable recogida", e);
            this.catchGenericThrowables(th, pHttpServletRequest, pHttpServletResponse);
        } finally {
            try {
                // The elapsed time counts from the start of the try block, so the outermost call
                // records one figure that includes every nested call. If the attribute is missing
                // here, the cast result is null and unboxing throws, which the inner catch
                // handles.
                if(((Integer)pHttpServletRequest.getAttribute(Q70GestorDeCanalHTTPBrowserPC.CONTADOR_DE_NIVELES)).intValue() == 0){
                	Q70ConectorJDBC.getSingleton().removeCurrentThreadResources();
                    Q70LogDataUtils.clearLogData(Q70GestorDeCanalHTTPBrowserPC.COMPONENTE);
                    
                    long tiempoAccesoFin = System.currentTimeMillis();
                    tiempoAccesoAux = tiempoAccesoFin-tiempoAccesoInicio;
                    
                    Q70MonitorTiemposAcceso.getSingleton().setAccessTime(tiempoAccesoAux);
                }
            } catch (Throwable e) {
                // Forced to 0 when the cleanup itself fails, so later readers of the request see
                // the outermost level.
                pHttpServletRequest.setAttribute(Q70GestorDeCanalHTTPBrowserPC.CONTADOR_DE_NIVELES, new Integer(0));
                Throwable th = new Q70CanalException(this.getClass().toString(), "service", "Throwable recogida", e);
                this.catchGenericThrowables(th, pHttpServletRequest, pHttpServletResponse);
            }
        }
    }

    /**
     * Every failure in process goes through here, with the request and response passed on to
     * Q70GestorDeExcepciones.
     */
    public void catchGenericThrowables(Throwable pThrowable,HttpServletRequest pHttpServletRequest,HttpServletResponse pHttpServletResponse) {
        Q70GestorDeExcepciones.getSingleton().recogerThrowable(pThrowable, pHttpServletRequest, pHttpServletResponse);
    }

    public void writeNavLogBegin() {
        if (this.logNav.isEnabled()) {
            this.logNav.log("OK", "ENTRADA");
        }
    }

    public void writeNavLogEnd() {
        if (this.logNav.isEnabled()) {
            this.logNav.log("OK", "SALIDA");
        }
    }
    
    /**
     * getSession() creates a session when none exists. When there is no "contexto" attribute,
     * nothing is saved. Exceptions from the save fall into the catch blocks of process.
     */
    private void doUserContextPersistence(HttpServletRequest pHttpServletRequest) throws Exception {
        Q70ContextoEJIE contexto = (Q70ContextoEJIE) pHttpServletRequest.getSession().getAttribute("contexto");
        if (contexto != null) {
            Q70SesionDatos.getSingleton().doSaveContextosDeSesion(contexto);
        }
    }

    /**
     * Mirrors doUserContextPersistence but loads instead of saving. It runs only at the outermost
     * level, before Struts handles the request.
     */
    private void doUserContextRefresh(HttpServletRequest pHttpServletRequest) throws Exception {
        Q70ContextoEJIE contexto = (Q70ContextoEJIE) pHttpServletRequest.getSession().getAttribute("contexto");
        if (contexto != null) {
            Q70SesionDatos.getSingleton().doLoadContextosDeSesion(contexto);
        }
    }

}
