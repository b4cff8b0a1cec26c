/*
 * Reads a configuration resource through a callback-driven parser and passes two of its properties
 * to the Q70GestorDeApilamiento singleton. lanzarConfigurador opens the resource named at
 * construction and hands it, with this object as the callback target, to Q70Configurador.
 * generateConfiguration then calls the begin and end methods back, and only beginProperty does
 * anything. An exception from parsing is traced at ERROR when tracing is active, then rethrown
 * inside a Q70FrameworkException.
 */
package es.solmevo.frmk.control.apilamiento;

import es.solmevo.frmk.Q70Factoria;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70TrazaInterface;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador;

import java.io.InputStream;

public class Q70ConfiguradorApilamiento implements Q70Configurable {
    private String fichero = null;
    private static final String DATA_SOURCE = "dataSource";
    private static final String NOMBRE_TABLA = "tabla";
    
    private static final String COMPONENTE = "GESTOR_APILAMIENTO";
    
    public Q70ConfiguradorApilamiento(String pFichero) {
        this.fichero = pFichero;
    }

    public void lanzarConfigurador() throws Q70FrameworkException {
        // Both the resource lookup and the construction on the next line sit outside the try, so
        // an exception from either one escapes without a trace and without being wrapped.
        InputStream is = Q70GestorArranqueConfiguracion.getResourceAsStream(this.fichero);
        Q70Configurador config = new Q70Configurador(this, is);
        try {
            config.generateConfiguration();
        } catch (Exception e) {
            Q70TrazaInterface traza = Q70Factoria.getTraza();
            if (traza.isTraceActive()) {
                traza.trace(COMPONENTE, Q70TraceLevel.ERROR, "Se ha producido un error en el m\u00e9todo lanzarConfigurador de la clase Q70ConfiguradorApilamiento");
	        }
            throw new Q70FrameworkException(COMPONENTE, this.getClass().toString(), "lanzarConfigurador", "Se ha producido un error en el m\u00e9todo lanzarConfigurador.", e);
        }
    }

    /**
     * These parser callbacks do nothing, because the values are read only from property events.
     */
    public void beginConfiguration() {
    }
    public void endConfiguration() {
    }
    public void beginList(String ptxtName, String ptxtPath, String ptxtType) {
    }
    public void endList(String ptxtName, String ptxtPath, String ptxtType) {
    }
    public void beginStructure(String ptxtName, String ptxtPath, String ptxtType) {
    }
    public void endStructure(String ptxtName, String ptxtPath, String ptxtType) {
    }
    public void beginProperty(String ptxtName, String ptxtValue, String ptxtPath, String ptxtType) {
        // A property counts only when its path is exactly "/propiedad", and names other than these
        // two are ignored. A repeated name calls the setter again with the later value. A null
        // path throws a NullPointerException here.
        if(ptxtPath.equals("/propiedad")) {
            if (ptxtName.equals(Q70ConfiguradorApilamiento.DATA_SOURCE)) {
                Q70GestorDeApilamiento.getSingleton().setDataSource(ptxtValue);
            }
            else if (ptxtName.equals(Q70ConfiguradorApilamiento.NOMBRE_TABLA)) {
                Q70GestorDeApilamiento.getSingleton().setTable(ptxtValue);
            }
        }
    }
    public void endProperty(String ptxtName, String ptxtPath, String ptxtType) {
    }
}
