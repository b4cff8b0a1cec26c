package es.solmevo.frmk.infraestructura.logs.base;

/**
 * Datos comunes de la petición en curso que acompañan a cada línea de los logs del framework.
 */
public class Q70DatosComunes {

	/**
	 * Código de la aplicación.
	 */
	private String aplicacion = null;

	/**
	 * Código de la operación (módulo de Struts).
	 */
	private String codigoOperacion = null;

	/**
	 * Número de la operación (del plug-in de datos de la operación).
	 */
	private String numeroOperacion = null;

	/**
	 * Código de la entidad del usuario.
	 */
	private String codigoEntidad = null;

	/**
	 * Identificador del usuario.
	 */
	private String idUsuario = null;

	/**
	 * Código del país.
	 */
	private String codigoPais = null;

	/**
	 * Canal de la petición.
	 */
	private String canal = null;

	/**
	 * Identificador de la sesión HTTP.
	 */
	private String idSesion = null;

	/**
	 * Código de la página pedida.
	 */
	private String codigoPagina = null;

	/**
	 * Número de la página pedida.
	 */
	private String numeroPagina = null;

	public void setAplicacion(String aplicacion) {
		this.aplicacion = aplicacion;
	}

	public void setCodigoOperacion(String codigoOperacion) {
		this.codigoOperacion = codigoOperacion;
	}

	public void setNumeroOperacion(String numeroOperacion) {
		this.numeroOperacion = numeroOperacion;
	}

	public void setCodigoEntidad(String codigoEntidad) {
		this.codigoEntidad = codigoEntidad;
	}

	public void setIdUsuario(String idUsuario) {
		this.idUsuario = idUsuario;
	}

	public void setCodigoPais(String codigoPais) {
		this.codigoPais = codigoPais;
	}

	public void setCanal(String canal) {
		this.canal = canal;
	}

	public void setIdSesion(String idSesion) {
		this.idSesion = idSesion;
	}

	public void setCodigoPagina(String codigoPagina) {
		this.codigoPagina = codigoPagina;
	}

	public void setNumeroPagina(String numeroPagina) {
		this.numeroPagina = numeroPagina;
	}

	/**
	 * @return los datos en una línea: <code>clave=valor</code> separados por <code>|</code>.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("aplicacion=").append(aplicacion);
		sb.append("|codigoOperacion=").append(codigoOperacion);
		sb.append("|numeroOperacion=").append(numeroOperacion);
		sb.append("|codigoEntidad=").append(codigoEntidad);
		sb.append("|idUsuario=").append(idUsuario);
		sb.append("|codigoPais=").append(codigoPais);
		sb.append("|canal=").append(canal);
		sb.append("|idSesion=").append(idSesion);
		sb.append("|codigoPagina=").append(codigoPagina);
		sb.append("|numeroPagina=").append(numeroPagina);
		return sb.toString();
	}
}
