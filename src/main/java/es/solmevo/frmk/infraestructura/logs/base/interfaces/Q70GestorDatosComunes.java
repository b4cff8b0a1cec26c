package es.solmevo.frmk.infraestructura.logs.base.interfaces;

import es.solmevo.frmk.infraestructura.logs.base.Q70DatosComunes;

/**
 * Gestor de los datos comunes de los logs: los datos de la petición que atiende el hilo en curso
 * (aplicación, operación, sesión, usuario, página...), que cada línea de log incluye.
 */
public interface Q70GestorDatosComunes {

	/**
	 * @return los datos comunes del hilo en curso; si el hilo no tiene, unos nuevos y vacíos.
	 */
	Q70DatosComunes getData();

	/**
	 * Asigna los datos comunes al hilo en curso.
	 * @param datos Datos comunes de la petición.
	 */
	void setData(Q70DatosComunes datos);

	/**
	 * Borra los datos comunes del hilo en curso (al terminar la petición).
	 */
	void clearData();
}
