package es.solmevo.frmk.listeners.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interfaz de los listeners HTTP del framework (el servlet del canal y los listeners auxiliares,
 * como el validador remoto): entregan sus errores al gestor de excepciones y escriben el log de
 * navegación al empezar y al terminar cada petición.
 */
public interface Q70HTTPListener {

	/**
	 * Entrega una throwable recogida al gestor de excepciones, que muestra su página de error.
	 * @param pThrowable Throwable recogida.
	 * @param pHttpServletRequest Petición en curso.
	 * @param pHttpServletResponse Respuesta de la petición.
	 */
	void catchGenericThrowables(Throwable pThrowable, HttpServletRequest pHttpServletRequest, HttpServletResponse pHttpServletResponse);

	/**
	 * Escribe la línea de ENTRADA del log de navegación.
	 */
	void writeNavLogBegin();

	/**
	 * Escribe la línea de SALIDA del log de navegación.
	 */
	void writeNavLogEnd();
}
