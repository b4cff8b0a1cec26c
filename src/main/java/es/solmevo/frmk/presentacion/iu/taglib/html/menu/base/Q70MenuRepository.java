package es.solmevo.frmk.presentacion.iu.taglib.html.menu.base;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer.Q70MenuDisplayerMapping;
import es.solmevo.frmk.presentacion.iu.taglib.html.menu.util.Q70LoadableResource;
import es.solmevo.frmk.presentacion.iu.taglib.html.menu.util.Q70LoadableResourceException;

import java.io.InputStream;
import java.util.Set;

import javax.servlet.http.HttpServlet;

import org.apache.commons.digester.Digester;

/**
 * <p>
 * Repositorio que mantiene todos los displayers y los menus.
 * </p>
 * 
 * <p> 
 * La clave en el Servlet Context para el repositorio de menus es 
 * <code>es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.MENU_REPOSITORY</code>.
 * </p>
 * 
 * <p>
 * El framework permite la definicion del siguiente recurso para la carga de menus:
 * <code>q70menu-config.xml</code>. El siguiente formato se muestra como ejemplo:
 * </p>
 * 
 * <pre>
 *         [XML-DECL] [ENTITY-DECL]
 *         &lt;MenuConfig     EncodingParameter="utf8"
 *            xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
 *            xsi:noNamespaceSchemaLocation=
 *            "es/solmevo/frmk/presentacion/iu/taglib/html/menu/base/Q70MenuConfig.xsd"&gt;
 *            &lt;Menus&gt;
 *  	           &lt;Menu name="Menu de Cabecera" type="es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuComponentEstatico"&gt;
 * 
 *                 &lt;Item name="Parrilla" type="es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuItemEstatico" href="#" TEXT="EE.PP."&gt;
 *                     &lt;Item TEXT="Registros Salientes" type="es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuItemEstatico" href="tramite.do"/&gt;
 *                     &lt;Item TEXT="Registros Entrantes" href="enviarListaEntidad.do" type="es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuItemEstatico" /&gt;
 *                 &lt;/Item&gt;
 * 
 *                 &lt;Item TEXT="N.P." href="#" type="es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuItemEstatico"&gt;
 *                     &lt;Item TEXT="Registros Salientes" type="es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuItemEstatico" href="tramite.do"/&gt;
 *                     &lt;Item TEXT="Registros Entrantes" href="enviarListaEntidad.do" type="es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuItemEstatico" /&gt;
 *                 &lt;/Item&gt;
 *                &lt;/Menu&gt;
 * 
 *                &lt;Menu name="Menu de Cabecera"&gt;
 *                &lt;Item TEXT="Registros Salientes"  href="tramite.do" type="es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuItemEstatico"/&gt;
 *                &lt;Item TEXT="Registros Entrantes" href="enviarListaEntidad.do" type="es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuItemEstatico" /&gt;
 *                &lt;Item TEXT="Tramites" href="#" type="es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuItemEstatico"&gt;
 *                &lt;Item TEXT="Tramites Abiertos" href="buscarTramitesAbiertos.do" type="es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuItemEstatico" /&gt;
 *                &lt;/Item&gt;
 *                &lt;/Menu&gt;
 *            &lt;/Menus&gt;
 * 
 *            &lt;Displayers&gt;
 *                &lt;Displayer name="simpleMenu" type="es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer.Q70SimpleMenuDisplayer"&gt;
 *                    &lt;SetProperty property="title" value="Menu de Grupo"/&gt;
 *                    &lt;SetProperty property="jsp" value="/html/menus/menuDisplayer.jsp"/&gt;
 *                    &lt;SetProperty property="ultimoItem" value="/Treeview/last.gif"/&gt;
 *                &lt;/Displayer&gt;
 *            &lt;/Displayers&gt;
 *        &lt;/MenuConfig&gt;
 * 
 * </pre>
 */
public class Q70MenuRepository implements Q70LoadableResource
{

	/**
	 * Clave para el repositorio de menus en el contexto del servlet
	 */
	public static final String MENU_REPOSITORY_KEY = "es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.MENU_REPOSITORY";
        
	/**
	 * Resource path read by load and frmkLoad, set through setLoadParam.
	 */
	protected String config = null;
	protected String name = null;
	protected HttpServlet servlet = null;

	/**
	 * FastHashMap starts in slow, synchronized mode while the Digester fills it. A successful
	 * parse turns only menus to fast mode, which reads without locking and copies the map on
	 * write.
	 */
	protected org.apache.commons.collections.FastHashMap menus = new org.apache.commons.collections.FastHashMap();
	protected org.apache.commons.collections.FastHashMap displayers = new org.apache.commons.collections.FastHashMap();	
	protected org.apache.commons.collections.FastHashMap templates = new org.apache.commons.collections.FastHashMap();

	/**
	 * Devuelve los nombres de todos los menus cargados
	 * 
	 * @return Set con todos los nombres de los menus
	 */
	public Set getMenuNames()
	{
		return menus.keySet();
	}

	/**
	 * Obtiene el menu con el nombre indicado
	 * 
	 * @param name nombre del menu
	 * @return Menu asociado al nombre, o null si no existe
	 */
	public Q70MenuComponent getMenu(String name)
	{
		// Returns null for a name that was never added.
		return (Q70MenuComponent) menus.get(name);
	}
	
	/**
	 * Obtiene el tipo (menuDisplayerMapping) asociado al menuDisplayer pasado como argumento.
	 * @param name
	 * @return		MenuTypesMapping
	 */
	public Q70MenuDisplayerMapping getMenuDisplayerMapping(String name)
	{
		return (Q70MenuDisplayerMapping) displayers.get(name);
	}

	/**
	 * @return Digester configurado con las reglas de carga de menus y displayers
	 */
	protected Digester initDigester()
	{
		Digester digester = new Digester();
		// The thread context loader lets the "type" and "mapping" attributes name classes of the
		// web application.
		digester.setClassLoader(Thread.currentThread().getContextClassLoader());

		// inicializacion del repositorio
		digester.push(this);

		// creacion de menus estaticos
		digester.addObjectCreate("MenuConfig/Menus/Menu", Q70MenuComponentEstatico.class.getName(), "type");
		// A Menu creates the class named by its "type" attribute, with Q70MenuComponentEstatico as
		// the default, and its attributes are copied to bean properties such as name.
		digester.addSetProperties("MenuConfig/Menus/Menu");
		// The Digester adds the menu to this repository, which is the root pushed above, when the
		// element ends.
		digester.addSetNext("MenuConfig/Menus/Menu", "addMenu");

		// creacion de items de menu estáticos
		digester.addObjectCreate("*/Item", Q70MenuComponentEstatico.class.getName(), "type");
		digester.addSetProperties("*/Item");
		digester.addSetNext("*/Item", "addMenuComponent", Q70MenuComponentEstatico.class.getName());

		// creacion de displayers
		digester.addObjectCreate("MenuConfig/Displayers/Displayer", Q70MenuDisplayerMapping.class.getName(), "mapping");
		// The "mapping" attribute can name another mapping class, and name and type are copied
		// from the attributes.
		digester.addSetProperties("MenuConfig/Displayers/Displayer");
		digester.addSetNext("MenuConfig/Displayers/Displayer", "addMenuDisplayerMapping",
			Q70MenuDisplayerMapping.class.getName());
		// Each SetProperty child sets one property on the mapping, for example property="jsp"
		// value="/html/menus/menuDisplayer.jsp" sets jsp to that path.
		digester.addSetProperty("MenuConfig/Displayers/Displayer/SetProperty", "property", "value");

		return digester;
	}

	/**
	 * @param menu
	 */
	public void addMenu(Q70MenuComponent menu)
	{
		// The key is the menu name, and a second menu with the same name replaces the first. In
		// the example above, the second "Menu de Cabecera" is the one kept.
		menus.put(menu.getName(), menu);
	}
	/**
	 * Guarda el MenuTypeMapping pasado como argumento.
	 * @param menuTypeDisplayer
	 */
	public void addMenuDisplayerMapping(Q70MenuDisplayerMapping menuTypeDisplayer)
	{
		// Keyed by name, and the last mapping with a given name wins. Q70MenuPlugIn relies on
		// these names when merging.
		displayers.put(menuTypeDisplayer.getName(), menuTypeDisplayer);
	}

	/**
	 * Carga la configuracion de menus propia del framework a partir del recurso global.
	 */
	public void frmkLoad() throws Q70LoadableResourceException
	{

		// proteger para evitar que se produzcan cargas de xml si no se ha hecho
		// setServlet()
		if (servlet == null)
		{
			throw new Q70LoadableResourceException("no reference to servlet found");
		}

		InputStream input = null;

		// creacion del digester
		Digester digester = initDigester();

		// se puede parsear el fichero
		try
		{
			// frmkLoad differs from load only here: it reads through getGlobalResourceAsStream.
			input = Q70GestorArranqueConfiguracion.getGlobalResourceAsStream(this.config);
			digester.parse(input);
			// Switched to fast mode only after a successful parse. After a failure, menus stays in
			// slow mode.
			menus.setFast(true);
		}
		catch (Exception e)
		{
			// Only the message of the cause is kept.
			throw new Q70LoadableResourceException("Error parsing resource file: " + config
				+ " nested exception is: " + e.getMessage());
		}
		finally
		{
			try
			{
				// If the stream was never opened, input is null and the resulting exception is
				// swallowed here as well.
				input.close();
			}
			catch (Exception e)
			{
				// no nos importa si no se cierra
			}
		}
	}

	/**
	 * @see es.solmevo.frmk.presentacion.iu.taglib.html.menu.util.Q70LoadableResource#load()
	 */
	public void load() throws Q70LoadableResourceException
	{

		// proteger para evitar que se produzcan cargas de xml si no se ha hecho
		// setServlet()
		if (servlet == null)
		{
			throw new Q70LoadableResourceException("no reference to servlet found");
		}

		InputStream input = null;

		// creacion del digester
		Digester digester = initDigester();

		// se puede parsear el fichero
		try
		{
			input = Q70GestorArranqueConfiguracion.getResourceAsStream(this.config);
			digester.parse(input);
			menus.setFast(true);
		}
		catch (Exception e)
		{
			throw new Q70LoadableResourceException("Error parsing resource file: " + config
				+ " nested exception is: " + e.getMessage());
		}
		finally
		{
			try
			{
				input.close();
			}
			catch (Exception e)
			{
				// no nos importa si no se cierra
			}
		}
	}

	/**
	 * @see es.solmevo.frmk.presentacion.iu.taglib.html.menu.util.Q70LoadableResource#reload()
	 */
	public void reload() throws Q70LoadableResourceException
	{
		// Both maps go back to slow mode before clearing. load then turns only menus fast again.
		menus.setFast(false);
		menus.clear();
		displayers.setFast(false);
		displayers.clear();
		// Reload always uses load, which reads through getResourceAsStream, never frmkLoad.
		load();
	}

	/**
	 * @param param nombre del archivo de configuración de menús
	 */
	public void setLoadParam(String param)
	{
		config = param;
	}

	/**
	 * @return Nombre del archivo de configuración de menús.
	 */
	public String getLoadParam()
	{
		return config;
	}

	/**
	 * @see es.solmevo.frmk.presentacion.iu.taglib.html.menu.util.Q70LoadableResource#setName(java.lang.String)
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return Nombre de la aplicación.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return Servlet de la aplicación.
	 */
	public HttpServlet getServlet()
	{
		return servlet;
	}

	/**
	 * @see es.solmevo.frmk.presentacion.iu.taglib.html.menu.util.Q70LoadableResource#setServlet(javax.servlet.http.HttpServlet)
	 */
	public void setServlet(HttpServlet servlet)
	{
		this.servlet = servlet;
	}


}
