package es.solmevo.frmk.infraestructura.seguridad;

import es.solmevo.acceso.ServicioAcceso;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import javax.servlet.http.HttpServletRequest;

/**
 * Gestor de seguridad: crea la información de seguridad del usuario de la petición y comprueba si
 * el usuario puede ejecutar una función. Quién es el usuario, su organización, su entidad y sus
 * funciones los da el servicio de identificación ({@link ServicioAcceso}).
 * <p>
 * Cuando no hay usuario identificado lanza {@link Q70LogonException}, cuyo mensaje es la URL de la
 * página de logon: la propiedad global {@link #PROPIEDAD_URL_LOGON} del fichero de arranque
 * <code>q70config.xml</code>.
 * </p>
 */
public class Q70GestorSeguridad {

    /**
     * Constante con el identificador de componente-framework para el gestor de seguridad.
     */
    private static final String COMPONENTE = "GESTOR_SEGURIDAD";

    /**
     * Propiedad global del fichero de arranque con la URL de la página de logon.
     */
    public static final String PROPIEDAD_URL_LOGON = "URL_LOGON";

    private static Q70Traza tr = Q70Traza.getSingleton();

    /**
     * Constructor por defecto.
     */
    private Q70GestorSeguridad() {
    }

    /**
     * Devuelve la única instancia, guardada como atributo del arranque bajo el nombre del
     * componente; si no existe, se crea.
     */
    public static Q70GestorSeguridad getSingleton() {
        Q70GestorSeguridad gestor = (Q70GestorSeguridad) Q70GestorArranqueConfiguracion
                .getAttribute(COMPONENTE);
        if (null == gestor) {
            gestor = new Q70GestorSeguridad();
            Q70GestorArranqueConfiguracion.setAttribute(COMPONENTE, gestor);
        }
        return gestor;
    }

    /**
     * Crea la información de seguridad del usuario identificado en la petición.
     * @throws Q70LogonException si la petición no trae usuario identificado.
     * @throws Q70SeguridadException si falla el servicio de identificación.
     */
    public Q70InformacionSeguridadUsuario createSecurityUserInfo(HttpServletRequest request)
            throws Q70SeguridadException {
        Q70InformacionSeguridadUsuario usuario = new Q70InformacionSeguridadUsuario();
        usuario.cargar(obtenerUsuarioAcceso(request, "createSecurityUserInfo"));
        if (tr.isTraceActive()) {
            tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Información de seguridad creada: " + usuario);
        }
        return usuario;
    }

    /**
     * Indica si la información tiene el usuario del servicio de identificación (se pierde al
     * serializarla).
     */
    public boolean isInitialized(Q70InformacionSeguridadUsuario usuario) {
        return null != usuario && null != usuario.usuarioAcceso;
    }

    /**
     * Vuelve a cargar la información con el usuario identificado en la petición.
     * @throws Q70LogonException si la petición ya no trae usuario identificado.
     */
    public void rebuildUserSecurityInfo(Q70InformacionSeguridadUsuario usuario,
            HttpServletRequest request) throws Q70SeguridadException {
        usuario.cargar(obtenerUsuarioAcceso(request, "rebuildUserSecurityInfo"));
        if (tr.isTraceActive()) {
            tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Información de seguridad reconstruida: "
                    + usuario);
        }
    }

    /**
     * Comprueba que el usuario puede ejecutar la función de la aplicación.
     * @throws Q70LogonException si no hay usuario identificado (o su información no está
     *             inicializada).
     * @throws Q70AuthorizationException si el usuario no tiene la función.
     */
    public void checkAuthorization(Q70InformacionSeguridadUsuario usuario, String aplicacion,
            String funcion) throws Q70SeguridadException {
        if (!isInitialized(usuario)) {
            if (tr.isTraceActive()) {
                tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Sin usuario identificado para la función "
                        + funcion);
            }
            throw new Q70LogonException(getClass().toString(), "checkAuthorization",
                    Q70GestorArranqueConfiguracion.getGlobalProperty(PROPIEDAD_URL_LOGON), null);
        }
        if (!usuario.usuarioAcceso.tieneFuncion(funcion)) {
            String mensaje = "El usuario " + usuario.idSesion
                    + " no tiene autorización para la función " + funcion + " de la aplicación "
                    + aplicacion;
            if (tr.isTraceActive()) {
                tr.trace(COMPONENTE, Q70TraceLevel.WARN, mensaje);
            }
            throw new Q70AuthorizationException(getClass().toString(), "checkAuthorization",
                    mensaje, null);
        }
    }

    /**
     * Devuelve el identificador de sesión de seguridad del usuario.
     * @throws Q70SeguridadException si no hay usuario.
     */
    public String getSessionId(Q70InformacionSeguridadUsuario usuario)
            throws Q70SeguridadException {
        return getUsuario(usuario, "getSessionId").idSesion;
    }

    /**
     * Devuelve la organización (departamento) del usuario.
     * @throws Q70SeguridadException si no hay usuario.
     */
    public String getSessionOrganization(Q70InformacionSeguridadUsuario usuario)
            throws Q70SeguridadException {
        return getUsuario(usuario, "getSessionOrganization").organizacion;
    }

    /**
     * Devuelve la entidad del usuario.
     * @throws Q70SeguridadException si no hay usuario.
     */
    public String getSessionEntity(Q70InformacionSeguridadUsuario usuario)
            throws Q70SeguridadException {
        return getUsuario(usuario, "getSessionEntity").entidad;
    }

    private Q70InformacionSeguridadUsuario getUsuario(Q70InformacionSeguridadUsuario usuario,
            String metodo) throws Q70SeguridadException {
        if (null == usuario) {
            throw new Q70SeguridadException(getClass().toString(), metodo,
                    "No hay información de seguridad de usuario", null);
        }
        return usuario;
    }

    /**
     * Pide al servicio de identificación el usuario de la petición.
     * @throws Q70LogonException si no lo hay.
     */
    private ServicioAcceso.UsuarioAcceso obtenerUsuarioAcceso(HttpServletRequest request,
            String metodo) throws Q70SeguridadException {
        ServicioAcceso.UsuarioAcceso usuarioAcceso = null;
        try {
            usuarioAcceso = ServicioAcceso.getUsuario(request);
        } catch (Exception e) {
            if (tr.isTraceActive()) {
                tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "ERROR al consultar el servicio de identificación");
            }
            throw new Q70SeguridadException(getClass().toString(), metodo,
                    "ERROR al consultar el servicio de identificación", e);
        }
        if (null == usuarioAcceso) {
            if (tr.isTraceActive()) {
                tr.trace(COMPONENTE, Q70TraceLevel.INFO, "La petición no trae usuario identificado");
            }
            throw new Q70LogonException(getClass().toString(), metodo,
                    Q70GestorArranqueConfiguracion.getGlobalProperty(PROPIEDAD_URL_LOGON), null);
        }
        return usuarioAcceso;
    }
}
