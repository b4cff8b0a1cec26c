package es.solmevo.acceso;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * SUSTITUTO (stand-in) del servicio de identificación de usuarios (sign-in) externo con el que
 * trabaja es.solmevo.frmk.infraestructura.seguridad.Q70GestorSeguridad. No es el servicio real,
 * que no se reconstruye: sólo responde quién es el usuario de la petición, su organización
 * (departamento), su entidad y las funciones que puede ejecutar.
 * <p>
 * Lee sus usuarios del fichero {@link #FICHERO} de la aplicación web, una línea por usuario:
 * <code>id=organizacion;entidad;funcion1,funcion2</code>. Reconoce al usuario de la petición por
 * la cookie {@link #COOKIE}, que la página de logon del ejemplo (logon.jsp) pone antes de devolver
 * el navegador a la URL de N38API.
 * </p>
 */
public class ServicioAcceso {

    /** Cookie con el identificador del usuario identificado. */
    public static final String COOKIE = "ACCESO_USUARIO";

    /** Fichero de usuarios, dentro de la aplicación web. */
    public static final String FICHERO = "/WEB-INF/usuarios-acceso.properties";

    /**
     * Devuelve el usuario identificado en la petición, o null si la petición no trae la cookie o
     * su valor no es un usuario del fichero.
     */
    public static UsuarioAcceso getUsuario(HttpServletRequest request) throws IOException {
        String id = null;
        Cookie[] cookies = request.getCookies();
        for (int i = 0; null != cookies && i < cookies.length; i++) {
            if (COOKIE.equals(cookies[i].getName())) {
                id = cookies[i].getValue();
            }
        }
        if (null == id || 0 == id.length()) {
            return null;
        }
        InputStream is = request.getSession().getServletContext().getResourceAsStream(FICHERO);
        if (null == is) {
            throw new IOException("No se encuentra el fichero de usuarios " + FICHERO);
        }
        Properties usuarios = new Properties();
        try {
            usuarios.load(is);
        } finally {
            is.close();
        }
        String datos = usuarios.getProperty(id);
        if (null == datos) {
            return null;
        }
        // Los campos vacíos se conservan: "org;;F1" no tiene entidad.
        String[] campos = (datos + ";;").split(";", -1);
        Set funciones = new HashSet();
        StringTokenizer st = new StringTokenizer(campos[2], ",");
        while (st.hasMoreTokens()) {
            funciones.add(st.nextToken().trim());
        }
        return new UsuarioAcceso(id, campos[0].trim(), campos[1].trim(), funciones);
    }

    /**
     * Usuario identificado, tal como lo da el servicio. No es serializable.
     */
    public static class UsuarioAcceso {
        private String id;
        private String organizacion;
        private String entidad;
        private Set funciones;

        UsuarioAcceso(String id, String organizacion, String entidad, Set funciones) {
            this.id = id;
            this.organizacion = organizacion;
            this.entidad = entidad;
            this.funciones = funciones;
        }

        public String getId() {
            return id;
        }

        public String getOrganizacion() {
            return organizacion;
        }

        public String getEntidad() {
            return entidad;
        }

        /** Indica si el usuario puede ejecutar la función. */
        public boolean tieneFuncion(String funcion) {
            return funciones.contains(funcion);
        }
    }
}
