package es.solmevo.frmk.infraestructura.utilidades.mapeador;

import es.solmevo.frmk.control.arranque.Q70Arrancable;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;

/**
 * <p>Gestor de mapeo: copia atributos de un origen a un destino (DynaBeans: formularios y
 * contextos).</p>
 * <ul>
 * <li><code>todas</code>: cada atributo del origen que el destino tiene.</li>
 * <li><code>todas_lista</code>: el origen es una colecci&oacute;n de listas
 * <code>[nombre, valor]</code>; pasa cada una que el destino tiene.</li>
 * <li>Cualquier otro nombre es un mapa declarado en su fichero de configuraci&oacute;n
 * (componente GESTOR_MAPEADOR del fichero de arranque, propiedad <code>fichero</code>):
 * <pre>
 * &lt;configuracion&gt;
 *   &lt;lista nombre="mapas"&gt;
 *     &lt;estructura nombre="nombreDelMapa"&gt;
 *       &lt;propiedad nombre="atributoOrigen" valor="atributoDestino"/&gt;
 *     &lt;/estructura&gt;
 *   &lt;/lista&gt;
 * &lt;/configuracion&gt;
 * </pre>
 * Cada propiedad pone en el atributo destino el valor del atributo origen, en su orden.</li>
 * </ul>
 */
public class Q70GestorMapeador implements Q70Arrancable {

    private static final String COMPONENTE = "GESTOR_MAPEADOR";

    public static final String TODAS = "todas";

    public static final String TODAS_LISTA = "todas_lista";

    private static Q70GestorMapeador instance = null;

    private static Q70Traza tr = Q70Traza.getSingleton();

    /**
     * Nombre del mapa -> lista de pares {origen, destino}.
     */
    private Map mapas = new HashMap();

    private String fichero = null;

    private Q70GestorMapeador() {
    }

    public static synchronized Q70GestorMapeador getSingleton() {
        if (null == instance) {
            instance = new Q70GestorMapeador();
        }
        return instance;
    }

    /**
     * Lee los mapas declarados.
     * @param configPath Recurso de la aplicaci&oacute;n web con los mapas.
     */
    public void afterCreate(String configPath) throws Q70FrameworkException {
        fichero = configPath;
        final Map leidos = new HashMap();
        try {
            new Q70Configurador(new Q70Configurable() {
                private List actual = null;

                public void beginConfiguration() {
                }

                public void endConfiguration() {
                }

                public void beginList(String nombre, String ruta, String tipo) {
                }

                public void endList(String nombre, String ruta, String tipo) {
                }

                public void beginStructure(String nombre, String ruta, String tipo) {
                    actual = new ArrayList();
                    leidos.put(nombre, actual);
                }

                public void endStructure(String nombre, String ruta, String tipo) {
                    actual = null;
                }

                public void beginProperty(String nombre, String valor, String ruta, String tipo) {
                    if (null != actual) {
                        actual.add(new String[] {nombre, valor});
                    }
                }

                public void endProperty(String nombre, String ruta, String tipo) {
                }
            }, Q70GestorArranqueConfiguracion.getResourceAsStream(configPath)).generateConfiguration();
        } catch (Exception e) {
            if (tr.isTraceActive()) {
                tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error leyendo los mapas de " + configPath);
            }
            throw new Q70FrameworkException(COMPONENTE, getClass().toString(), "afterCreate",
                    "Error leyendo los mapas de " + configPath, e);
        }
        mapas = leidos;
        if (tr.isTraceActive()) {
            tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Mapas declarados: " + mapas.keySet());
        }
    }

    public void beforeDestroy() {
        mapas = new HashMap();
    }

    public void reConfigure() throws Q70FrameworkException {
        afterCreate(fichero);
    }

    /**
     * Aplica el mapa <code>mapa</code> del origen al destino.
     * @param mapa <code>todas</code>, <code>todas_lista</code> o el nombre de un mapa declarado.
     * @param origen DynaBean, o colecci&oacute;n de <code>[nombre, valor]</code> con
     * <code>todas_lista</code>.
     * @param destino DynaBean.
     * @throws Q70FrameworkException Mapa no declarado, o atributo que no se puede copiar.
     */
    public void mapObjects(String mapa, Object origen, Object destino) throws Q70FrameworkException {
        String nombre = null;
        try {
            DynaBean dst = (DynaBean) destino;
            if (TODAS.equals(mapa)) {
                DynaProperty[] propiedades = ((DynaBean) origen).getDynaClass().getDynaProperties();
                for (int i = 0; i < propiedades.length; i++) {
                    nombre = propiedades[i].getName();
                    if (null != dst.getDynaClass().getDynaProperty(nombre)) {
                        dst.set(nombre, ((DynaBean) origen).get(nombre));
                    }
                }
            }
            else if (TODAS_LISTA.equals(mapa)) {
                for (Iterator it = ((Collection) origen).iterator(); it.hasNext();) {
                    List par = (List) it.next();
                    nombre = (String) par.get(0);
                    if (null != dst.getDynaClass().getDynaProperty(nombre)) {
                        dst.set(nombre, par.get(1));
                    }
                }
            }
            else {
                List pares = (List) mapas.get(mapa);
                if (null == pares) {
                    throw new IllegalArgumentException("No existe el mapa " + mapa);
                }
                for (Iterator it = pares.iterator(); it.hasNext();) {
                    String[] par = (String[]) it.next();
                    nombre = par[0];
                    dst.set(par[1], ((DynaBean) origen).get(par[0]));
                }
            }
        } catch (Exception e) {
            if (tr.isTraceActive()) {
                tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error aplicando el mapa " + mapa
                        + " (atributo " + nombre + ")");
            }
            throw new Q70FrameworkException(COMPONENTE, getClass().toString(), "mapObjects",
                    "Error aplicando el mapa " + mapa + " (atributo " + nombre + ")", e);
        }
    }
}
