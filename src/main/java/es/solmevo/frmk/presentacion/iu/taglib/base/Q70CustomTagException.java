package es.solmevo.frmk.presentacion.iu.taglib.base;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * Excepción base de tratamiento de errores del CustomTag.
 * 
 */

public class Q70CustomTagException extends Q70FrameworkException {

	/**
	 * COMPONENTE_CUSTOM_TAG is not final, so its value is copied once when this class initializes,
	 * and later changes are not seen here.
	 */
	private static final String COMPONENTE = Q70Constants.COMPONENTE_CUSTOM_TAG;

	/**
	 * Constructor de excepción con infromación específica del error.
	 * 
	 * @param _mensaje
	 * @param _tipoError
	 * @param _traza
	 * @param _excepcion
	 */
	public Q70CustomTagException(String _mensaje, String _tipoError, String _traza, Throwable _excepcion) {

		super(COMPONENTE, _mensaje, _tipoError, _traza, _excepcion);
	}

}
