package es.solmevo.frmk.presentacion.anomala;

import java.io.Serializable;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * Bean session-scoped que almacena la informacion necesaria un control de doble clic de servidor para una peticion en concreto.
 * <p>
 * El organismo puede desarrollar sus clases que <b> extiendan </b> de este bean, ya que el bean que se instancia en este control es el que se especifique en Q70DobleClick.
 * 
 * 
 */
public class Q70DobleClickBean implements Serializable {

	/** Instante de tiempo en que se produce la peticion. */
	private long timestamp = 0;

	/** Respuesta HTTP asociada a la peticion en curso que se espera repetida de forma redundante . */
	private transient HttpServletResponse response = null;

	public Q70DobleClickBean() {
	}

	/**
	 * Devolver la respuesta almacenada.
	 * 
	 * @return HttpServletResponse
	 */
	public HttpServletResponse getResponse() {
		// The field is transient, so this returns null after the session bean has been serialized
		// and restored.
		return response;
	}

	/**
	 * Devolver el timestamp actual.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Almacenar la response actual.
	 * 
	 * @param HttpServletResponse
	 *            response
	 */
	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	/**
	 * Almacenar el instante actual.
	 */
	public void setTimestamp() {
		// Milliseconds since the epoch, read from the wall clock. calcularRetardo measures from
		// this value, so it must be called before any delay is computed.
		timestamp = new Date().getTime();
	}

	/**
	 * Calcula el tiempo que ha pasado desde la ultima vez que se almaceno el timestamp.
	 */
	public long calcularRetardo() {
		// Before setTimestamp is called, timestamp is 0, so the result is the whole epoch time in
		// milliseconds. Wall clock adjustments can make it negative.
		return new Date().getTime() - timestamp;
	}

}
