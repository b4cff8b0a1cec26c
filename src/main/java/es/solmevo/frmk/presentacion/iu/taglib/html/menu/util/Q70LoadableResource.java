package es.solmevo.frmk.presentacion.iu.taglib.html.menu.util;

import javax.servlet.http.HttpServlet;

/**
 * <p>
 * Recurso que se carga desde un fichero de la aplicacion al arrancar (como el repositorio de
 * menus) y que puede volver a cargarse.
 * </p>
 */
public interface Q70LoadableResource
{
	/**
	 * Carga el recurso.
	 * 
	 * @throws Q70LoadableResourceException si no se puede leer o interpretar
	 */
	void load() throws Q70LoadableResourceException;

	/**
	 * Descarta lo cargado y vuelve a cargar el recurso.
	 * 
	 * @throws Q70LoadableResourceException si no se puede leer o interpretar
	 */
	void reload() throws Q70LoadableResourceException;

	/**
	 * @param param Path del fichero del que se carga el recurso
	 */
	void setLoadParam(String param);

	/**
	 * @param name Nombre del recurso
	 */
	void setName(String name);

	/**
	 * @param servlet Servlet de la aplicacion que carga el recurso
	 */
	void setServlet(HttpServlet servlet);
}
