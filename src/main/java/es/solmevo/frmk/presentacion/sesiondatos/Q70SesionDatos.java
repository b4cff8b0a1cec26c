package es.solmevo.frmk.presentacion.sesiondatos;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurable;
import es.solmevo.frmk.infraestructura.utilidades.configurador.Q70Configurador;
import es.solmevo.frmk.presentacion.operacion.datos.Q70ContextoOperacionDePresentacion;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.DynaProperty;

/**
 * <p>Crea y localiza los contextos de datos de la sesi&oacute;n.</p>
 * <ul>
 * <li>Contexto de operaci&oacute;n ({@link Q70ContextoJerarquicoEJIE}): sus atributos son los del
 * form-bean <code>contextoOP</code> del m&oacute;dulo, con sus valores iniciales.</li>
 * <li>Contextos con fichero de estructura (aplicaci&oacute;n, grupo de aplicaci&oacute;n,
 * sesi&oacute;n de usuario): un recurso de la aplicaci&oacute;n web en el formato de
 * {@link Q70Configurador}, un atributo por cada <code>&lt;propiedad nombre="atributo"
 * valor="valor inicial" tipo="clase"/&gt;</code> de primer nivel (tipo por defecto
 * java.lang.String; valor vac&iacute;o, null). Los de sesi&oacute;n de usuario y grupo se comparten
 * por su identificador a trav&eacute;s de {@link Q70ContextosEnMemoriaManejador}.</li>
 * <li>Contextos globales (APLICACIONGLOBAL, DEPARTAMENTO, ENTIDAD, SISTEMATECNICO): uno por
 * tipo e identificador, compartidos por toda la aplicaci&oacute;n, declarados en
 * {@link #FICHERO_CONTEXTOS_GLOBALES}: <code>&lt;lista nombre="TIPO"&gt;&lt;estructura
 * nombre="id"&gt;</code> con sus propiedades como arriba.</li>
 * </ul>
 */
public class Q70SesionDatos {

    private static final String COMPONENTE = "SESION_DATOS";

    /**
     * Recurso de la aplicaci&oacute;n web que declara los contextos globales.
     */
    public static final String FICHERO_CONTEXTOS_GLOBALES = "/contextos/contextosGlobales.xml";

    public static final String SESIONUSUARIO = "SESIONUSUARIO";

    public static final String GRUPOAPLICACION = "GRUPOAPLICACION";

    private static Q70SesionDatos instance = null;

    private static Q70Traza tr = Q70Traza.getSingleton();

    /**
     * "TIPO/id" -> contexto global; null hasta la primera consulta.
     */
    private Map contextosGlobales = null;

    private Q70SesionDatos() {
    }

    public static synchronized Q70SesionDatos getSingleton() {
        if (null == instance) {
            instance = new Q70SesionDatos();
        }
        return instance;
    }

    /**
     * @param estructura Instancia vac&iacute;a del form-bean <code>contextoOP</code> del
     * m&oacute;dulo.
     * @param prefijo Prefijo del m&oacute;dulo, identificador del contexto.
     * @return un contexto de operaci&oacute;n sin contextos globales.
     */
    public Q70ContextoJerarquicoEJIE crearContextoOperacion(
            Q70ContextoOperacionDePresentacion estructura, String prefijo) {
        Q70ContextoJerarquicoEJIE contexto = new Q70ContextoJerarquicoEJIE(prefijo);
        DynaProperty[] propiedades = estructura.getDynaClass().getDynaProperties();
        for (int i = 0; i < propiedades.length; i++) {
            contexto.declarar(propiedades[i].getName(), propiedades[i].getType(),
                    estructura.get(propiedades[i].getName()));
        }
        return contexto;
    }

    /**
     * Crea un contexto nuevo desde su fichero de estructura. El fichero lo da el par&aacute;metro
     * de contexto del web.xml "contexto" + tipo en min&uacute;sculas con la inicial en
     * may&uacute;scula (<code>contextoAplicacion</code> para APLICACION), o, si falta,
     * <code>xml</code>.
     */
    public Q70ContextoEJIE crearContexto(String tipo, String id, String xml)
            throws Q70FrameworkException {
        String ruta = Q70GestorArranqueConfiguracion.getServletContext().getInitParameter(
                "contexto" + tipo.substring(0, 1) + tipo.substring(1).toLowerCase());
        Q70ContextoEJIE contexto = new Q70ContextoEJIE(tipo, id);
        leer((null == ruta) ? xml : ruta, contexto);
        return contexto;
    }

    /**
     * @return el contexto de grupo de aplicaci&oacute;n compartido con ese identificador,
     * cre&aacute;ndolo desde <code>xml</code> si no existe.
     */
    public Q70ContextoEJIE crearContextoGrupoAplicacion(String id, String xml)
            throws Q70FrameworkException {
        return crearContextoCompartido(GRUPOAPLICACION, xml, id, xml);
    }

    /**
     * @return el contexto de sesi&oacute;n de usuario compartido con ese identificador,
     * cre&aacute;ndolo desde <code>xml</code> si no existe.
     */
    public Q70ContextoEJIE crearContextoSesionUsuario(String id, String xml)
            throws Q70FrameworkException {
        return crearContextoCompartido(SESIONUSUARIO, SESIONUSUARIO, id, xml);
    }

    private Q70ContextoEJIE crearContextoCompartido(String tipo, String clave, String id,
            String xml) throws Q70FrameworkException {
        Q70ContextoEJIE contexto = Q70ContextosEnMemoriaManejador.getContexto(clave, id);
        if (null == contexto) {
            contexto = new Q70ContextoEJIE(tipo, id);
            leer(xml, contexto);
            contexto.setClaveMemoria(clave);
            Q70ContextosEnMemoriaManejador.putContexto(contexto);
            if (tr.isTraceActive()) {
                tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Creado el contexto " + tipo + " " + id);
            }
        }
        return contexto;
    }

    /**
     * @return el identificador del contexto de grupo de aplicaci&oacute;n de un usuario.
     */
    public String getIdContextoGrupoAplicacion(String idUsuario, String grupo) {
        return idUsuario + "_" + grupo;
    }

    /**
     * @return el contexto global de ese tipo e identificador.
     * @throws Q70FrameworkException Si no est&aacute; declarado.
     */
    public synchronized Q70ContextoEJIE getContextoGlobal(String tipo, String id)
            throws Q70FrameworkException {
        if (null == contextosGlobales) {
            Lector lector = new Lector(null);
            leer(FICHERO_CONTEXTOS_GLOBALES, lector);
            contextosGlobales = lector.globales;
        }
        Q70ContextoEJIE contexto = (Q70ContextoEJIE) contextosGlobales.get(tipo + "/" + id);
        if (null == contexto) {
            throw new Q70FrameworkException(COMPONENTE, getClass().toString(), "getContextoGlobal",
                    "No existe el contexto global " + tipo + " " + id, null);
        }
        return contexto;
    }

    /**
     * @return el contexto de ese tipo: el mismo contexto o uno de su lista de contextos
     * globales; null si no lo hay.
     */
    public Q70ContextoEJIE getContexto(Q70ContextoEJIE contexto, String tipo) {
        if (tipo.equals(contexto.getTipo())) {
            return contexto;
        }
        if (contexto instanceof Q70ContextoJerarquicoEJIE) {
            for (Iterator it = getListaContextos(contexto).iterator(); it.hasNext();) {
                Q70ContextoEJIE ctx = (Q70ContextoEJIE) it.next();
                if (tipo.equals(ctx.getTipo())) {
                    return ctx;
                }
            }
        }
        return null;
    }

    /**
     * @return la lista de contextos globales de un contexto de operaci&oacute;n.
     */
    public List getListaContextos(Q70ContextoEJIE contexto) {
        return ((Q70ContextoJerarquicoEJIE) contexto).getContextoLista();
    }

    /**
     * Pone la lista de contextos globales (null: ninguno) de un contexto de operaci&oacute;n.
     * @return el mismo contexto.
     */
    public Q70ContextoEJIE addListaContextos(Q70ContextoEJIE contexto, List lista) {
        ((Q70ContextoJerarquicoEJIE) contexto).setContextoLista(lista);
        return contexto;
    }

    /**
     * Al empezar una petici&oacute;n: toma del almac&eacute;n en memoria la versi&oacute;n
     * vigente de cada contexto compartido de la lista.
     */
    public void doLoadContextosDeSesion(Q70ContextoEJIE contexto) {
        if (contexto instanceof Q70ContextoJerarquicoEJIE) {
            List lista = getListaContextos(contexto);
            for (int i = 0; i < lista.size(); i++) {
                Q70ContextoEJIE ctx = (Q70ContextoEJIE) lista.get(i);
                if (null != ctx.getClaveMemoria()) {
                    Q70ContextoEJIE enMemoria = Q70ContextosEnMemoriaManejador.getContexto(
                            ctx.getClaveMemoria(), ctx.getIdContexto());
                    if (null != enMemoria && enMemoria != ctx) {
                        lista.set(i, enMemoria);
                    }
                }
            }
        }
    }

    /**
     * Al acabar una petici&oacute;n: guarda en el almac&eacute;n en memoria cada contexto
     * compartido de la lista.
     */
    public void doSaveContextosDeSesion(Q70ContextoEJIE contexto) {
        if (contexto instanceof Q70ContextoJerarquicoEJIE) {
            for (Iterator it = getListaContextos(contexto).iterator(); it.hasNext();) {
                Q70ContextoEJIE ctx = (Q70ContextoEJIE) it.next();
                if (null != ctx.getClaveMemoria()) {
                    Q70ContextosEnMemoriaManejador.putContexto(ctx);
                }
            }
        }
    }

    private void leer(String ruta, Q70ContextoEJIE contexto) throws Q70FrameworkException {
        leer(ruta, new Lector(contexto));
    }

    private void leer(String ruta, Lector lector) throws Q70FrameworkException {
        try {
            new Q70Configurador(lector, Q70GestorArranqueConfiguracion.getResourceAsStream(ruta))
                    .generateConfiguration();
        } catch (Exception e) {
            if (tr.isTraceActive()) {
                tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error leyendo la estructura de contexto " + ruta);
            }
            throw new Q70FrameworkException(COMPONENTE, getClass().toString(), "leer",
                    "Error leyendo la estructura de contexto " + ruta, e);
        }
    }

    /**
     * Lee un fichero de estructura: las propiedades de primer nivel son atributos del contexto
     * dado; cada estructura de una lista, un contexto global (tipo = lista, id = estructura).
     */
    private static class Lector implements Q70Configurable {

        private Q70ContextoEJIE raiz = null;

        private Map globales = new HashMap();

        private String lista = null;

        private Q70ContextoEJIE actual = null;

        Lector(Q70ContextoEJIE raiz) {
            this.raiz = raiz;
        }

        public void beginConfiguration() {
        }

        public void endConfiguration() {
        }

        public void beginList(String nombre, String ruta, String tipo) {
            lista = nombre;
        }

        public void endList(String nombre, String ruta, String tipo) {
            lista = null;
        }

        public void beginStructure(String nombre, String ruta, String tipo) {
            actual = new Q70ContextoEJIE(lista, nombre);
        }

        public void endStructure(String nombre, String ruta, String tipo) {
            globales.put(lista + "/" + nombre, actual);
            actual = null;
        }

        public void beginProperty(String nombre, String valor, String ruta, String tipo) {
            Q70ContextoEJIE destino = "/propiedad".equals(ruta) ? raiz : actual;
            if (null != destino) {
                Class clase;
                try {
                    clase = ("".equals(tipo)) ? String.class : Class.forName(tipo);
                } catch (ClassNotFoundException e) {
                    throw (IllegalArgumentException) new IllegalArgumentException(
                            "Tipo desconocido del atributo " + nombre + ": " + tipo).initCause(e);
                }
                destino.declarar(nombre, clase, ("".equals(valor)) ? null : ConvertUtils.convert(valor, clase));
            }
        }

        public void endProperty(String nombre, String ruta, String tipo) {
        }
    }
}
