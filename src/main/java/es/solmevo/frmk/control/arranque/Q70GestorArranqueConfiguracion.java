/*
 * Extends the server startup configurator with a class lookup based on Class.forName and a
 * session-end hook. When a session is destroyed, that session goes to processSuperOpReset on the
 * Q70GestorDeApilamiento singleton. A Q70FrameworkException from it is traced when tracing is
 * active and handed to the exception manager instead of being rethrown.
 */
package es.solmevo.frmk.control.arranque;

import es.solmevo.frmk.control.apilamiento.Q70GestorDeApilamiento;
import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import javax.servlet.http.HttpSessionEvent;

public class Q70GestorArranqueConfiguracion extends Q70GestorArranqueConfiguracionServidor {


    protected Class cargarClase(String pClassName) throws Exception{
        // Resolves the name with the class loader of this class and throws ClassNotFoundException
        // for an unknown name.
        return Class.forName(pClassName);
    }

    
    public void sessionDestroyed(HttpSessionEvent pHttpSessionEvent) {
        try{
            Q70GestorDeApilamiento.getSingleton().processSuperOpReset(pHttpSessionEvent.getSession());
        } catch (Q70FrameworkException ex) {
            Q70Traza traza = Q70Traza.getSingleton();
            if (traza.isTraceActive()) {
                traza.trace("GESTOR_ARRANQUE_CONFIGURACION", Q70TraceLevel.ERROR, "Q70GestorArranqueConfiguracion.sessionDestroyed" + this.getClass().toString());
            }
            // The exception ends here, so sessionDestroyed itself never throws it.
            Q70GestorDeExcepciones.getSingleton().recogerThrowable(ex);
        }
    }

}
