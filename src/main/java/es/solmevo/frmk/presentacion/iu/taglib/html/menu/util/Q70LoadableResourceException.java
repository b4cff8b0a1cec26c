package es.solmevo.frmk.presentacion.iu.taglib.html.menu.util;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.presentacion.iu.taglib.base.Q70Constants;

/**
 * <p>
 * Error al cargar un {@link Q70LoadableResource}. El mensaje describe el fallo.
 * </p>
 */
public class Q70LoadableResourceException extends Q70FrameworkException
{
	/**
	 * @param mensaje Descripcion del error
	 */
	public Q70LoadableResourceException(String mensaje)
	{
		super(Q70Constants.COMPONENTE_CUSTOM_TAG, Q70LoadableResource.class.getName(), "load", mensaje, null);
	}
}
