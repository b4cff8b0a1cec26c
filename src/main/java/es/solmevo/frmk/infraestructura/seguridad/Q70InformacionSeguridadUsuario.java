package es.solmevo.frmk.infraestructura.seguridad;

import es.solmevo.acceso.ServicioAcceso;

import java.io.Serializable;

/**
 * Información de seguridad del usuario identificado. Se guarda en el contexto bajo
 * <code>informacionSeguridadUsuario</code> y por eso es serializable.
 * <p>
 * El identificador de sesión, la organización y la entidad sobreviven a la serialización. El
 * usuario del servicio de identificación, con las funciones autorizadas, no: tras deserializar,
 * {@link Q70GestorSeguridad#isInitialized(Q70InformacionSeguridadUsuario)} devuelve false y
 * {@link Q70GestorSeguridad#rebuildUserSecurityInfo(Q70InformacionSeguridadUsuario, javax.servlet.http.HttpServletRequest)}
 * lo recupera de la petición.
 * </p>
 */
public class Q70InformacionSeguridadUsuario implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Identificador de sesión de seguridad (el del usuario identificado). */
    String idSesion = null;

    /** Organización (departamento) del usuario. */
    String organizacion = null;

    /** Entidad del usuario. */
    String entidad = null;

    /** Usuario del servicio de identificación; no se serializa. */
    transient ServicioAcceso.UsuarioAcceso usuarioAcceso = null;

    /**
     * Sólo el gestor de seguridad la crea.
     */
    Q70InformacionSeguridadUsuario() {
    }

    /**
     * Toma los datos del usuario del servicio de identificación.
     */
    void cargar(ServicioAcceso.UsuarioAcceso usuario) {
        this.usuarioAcceso = usuario;
        this.idSesion = usuario.getId();
        this.organizacion = usuario.getOrganizacion();
        this.entidad = usuario.getEntidad();
    }

    public String toString() {
        return "[idSesion=" + idSesion + ", organizacion=" + organizacion + ", entidad=" + entidad
                + ", inicializada=" + (null != usuarioAcceso) + "]";
    }
}
