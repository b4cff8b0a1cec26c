package es.solmevo.frmk.negocio.operacioninterna;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.util.Hashtable;

/**
 * <p>Factor&iacute;a de Operaciones Internas -OI-.</p>
 * <p>Cada OI se declara en el fichero de arranque (q70config.xml) como una propiedad de la
 * estructura <code>OPERACIONES_INTERNAS</code>: el nombre de la propiedad es el de la OI y su
 * valor la clase, subclase de Q70OperacionInternaBase:</p>
 * <pre>
 * &lt;estructura nombre="OPERACIONES_INTERNAS"&gt;
 *     &lt;propiedad nombre="altaCliente" valor="paquete.AltaClienteOI"/&gt;
 * &lt;/estructura&gt;
 * </pre>
 * <p>Se crea una instancia por OI la primera vez que se pide.</p>
 */
public class Q70FactoriaOperacionesInternas {

    /**
     * Componente de las trazas y excepciones, y estructura del fichero de arranque que declara las
     * OI.
     */
    public static final String COMPONENTE = "OPERACIONES_INTERNAS";

    private static Q70FactoriaOperacionesInternas instance = new Q70FactoriaOperacionesInternas();

    private static Q70Traza tr = Q70Traza.getSingleton();

    /**
     * Instancias de OI ya creadas, por nombre.
     */
    private Hashtable operaciones = new Hashtable();

    private Q70FactoriaOperacionesInternas() {
    }

    public static Q70FactoriaOperacionesInternas getSingleton() {
        return instance;
    }

    /**
     * Devuelve la OI declarada con ese nombre.
     * 
     * @throws Q70FrameworkException
     *             Si no est&aacute; declarada o su clase no puede crearse.
     */
    public Q70OperacionInternaBase getOperacionInterna(String nombre) throws Q70FrameworkException {
        Q70OperacionInternaBase oi = (Q70OperacionInternaBase) operaciones.get(nombre);
        if (null != oi) {
            return oi;
        }
        String clase = Q70GestorArranqueConfiguracion.getApplicationProperty(COMPONENTE, null, nombre);
        if (null == clase) {
            throw new Q70FrameworkException(COMPONENTE, getClass().toString(), "getOperacionInterna",
                    "La operación interna " + nombre + " no está declarada en la estructura "
                            + COMPONENTE + " del fichero de arranque.", null);
        }
        try {
            oi = (Q70OperacionInternaBase) Class.forName(clase.trim()).newInstance();
        } catch (Exception e) {
            throw new Q70FrameworkException(COMPONENTE, getClass().toString(), "getOperacionInterna",
                    "ERROR al crear la operación interna " + nombre + " (" + clase + ").", e);
        }
        if (tr.isTraceActive()) {
            tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Creada la operación interna " + nombre
                    + " (" + clase + ").");
        }
        operaciones.put(nombre, oi);
        return oi;
    }
}
