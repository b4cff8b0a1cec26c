package es.solmevo.frmk.presentacion.iu.taglib.html.menu.base;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.presentacion.iu.taglib.base.Q70Constants;
import es.solmevo.frmk.presentacion.iu.taglib.html.menu.util.Q70LoadableResourceException;

import java.util.Iterator;

import javax.servlet.ServletException;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;

/**
 * <p>
 * PlugIn de utilidad de la API de menus. Se puede activar en la definicion de plugins
 * de Struts del siguiente modo:
 * </p>
 * 
 * <pre>
 * 
 *      &lt;plug-in className=&quot;es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuPlugIn&quot;&gt;
 *          &lt;set-property 
 * property=&quot;menuConfig&quot; 
 * value=&quot;/WEB-INF/config/Q70MenuConfig.xml&quot;/&gt;
 *      &lt;/plug-in&gt;
 * 
 * </pre>
 * 
 * <p>
 * Al arrancar, carga la confiruguracion de menus y la publica en el mismo contexto de
 * servlet, de donde puede ser extraida al realizar un display con Q70DisplayMenuTag.
 * </p>
 */
public class Q70MenuPlugIn implements PlugIn
{

	/**
	 * Instancia del repositorio de menus. Se almacena una referencia para poder usarla
	 * al destruir.
	 */
	private Q70MenuRepository repository;

	/**
	 * Path a la configuracion de menus
	 */
	private String menuConfig;

	/**
	 * Referencia al servlet de Struts
	 */
	private ActionServlet servlet;
	
	/**
	 * Prefijo de la configuracion para multiple Struts
	 */
	private String modulePrefix;

	/**
	 * @return Path a la configuracion de menus
	 */
	public String getMenuConfig()
	{
		return menuConfig;
	}

	/**
	 * @param string Path a la configuracion de menus
	 */
	public void setMenuConfig(String string)
	{
		menuConfig = string;
	}

	/**
	 * @see org.apache.struts.action.PlugIn#init(org.apache.struts.action.ActionServlet,
	 *      org.apache.struts.config.ModuleConfig)
	 */
	public void init(ActionServlet servlet, ModuleConfig config) throws ServletException
	{
		// The framework repository is shared by all modules under one context key. The first
		// module to initialize loads it, and the others reuse it.
		Q70MenuRepository frameworkRepository = (Q70MenuRepository) servlet.getServletContext().getAttribute(Q70Constants.FRAMEWORK_MENU_REPOSITORY);
		
		if ((null == frameworkRepository))
		{
			//Carga de configuracion propia del framework
			frameworkRepository = new Q70MenuRepository();
			// Load failures are only passed to the exception manager and do not stop startup.
			// Because the repository is then not published, the next module tries to load it
			// again.
			frameworkRepository.setLoadParam(Q70Constants.FRAMEWORK_MENU_CONFIG_PATH);				
			frameworkRepository.setServlet(servlet);
			try 
			{        	
				frameworkRepository.frmkLoad();        	
				servlet.getServletContext().setAttribute(Q70Constants.FRAMEWORK_MENU_REPOSITORY, frameworkRepository);       	 
			} 
			catch (Q70LoadableResourceException e) 
			{					
				Q70GestorDeExcepciones.getSingleton().recogerThrowable(new Q70FrameworkException(Q70Constants.COMPONENTE_CUSTOM_TAG, this.getClass().toString(),"init",
				"No se ha podido cargar la configuracion de menus de framework", e));
			}
			catch (Exception e) 
			{				
				Q70GestorDeExcepciones.getSingleton().recogerThrowable(new Q70FrameworkException(Q70Constants.COMPONENTE_CUSTOM_TAG, this.getClass().toString(),"init",
				"No se ha podido inicializar la configuracion de menus de framework", e));            	
			}
		}
		
		// The prefix, for example "/admin", becomes part of the context key, matching
		// RequestUtils.getModuleName in the tags.
		modulePrefix = config.getPrefix();

        this.servlet = servlet;
        this.repository = new Q70MenuRepository();
        repository.setLoadParam(this.menuConfig);
        repository.setServlet(servlet);
		try
		{
			// A failure in the module's own configuration aborts plug-in init. Only the message of
			// the cause is kept.
			this.repository.load();
		}
		catch (Q70LoadableResourceException e)
		{
			throw new ServletException("No se ha podido cargar la configuracion de menus de la operacion de presentacion '" + modulePrefix + "': " + e.getMessage());
		}
		catch (Exception e)
		{
			throw new ServletException("No se ha podido inicializar la configuracion de menus de la operacion de presentacion '" + modulePrefix + "': " + e.getMessage());
		}		        


        // The module's entries take precedence. Framework displayers and menus are added only
        // under names the module did not define. Menus are added as the same objects, so every
        // module shares them.
        Iterator keys = frameworkRepository.displayers.keySet().iterator();
        String key;
        while (keys.hasNext()) {
            key = (String) keys.next();
            if (!this.repository.displayers.containsKey(key)) {
                this.repository.addMenuDisplayerMapping(frameworkRepository.getMenuDisplayerMapping(key));
            }
        }
        
        keys = frameworkRepository.menus.keySet().iterator();
        Q70MenuComponent value;
        while (keys.hasNext()) {
            key = (String) keys.next();
            if (!this.repository.menus.containsKey(key)) {
                value = frameworkRepository.getMenu(key);
                this.repository.addMenu(value);
            }
        }		

		// Published only after the merge, so the tags always see the framework entries as well.
		servlet.getServletContext().setAttribute(Q70MenuRepository.MENU_REPOSITORY_KEY + modulePrefix, this.repository);
	}

	/**
	 * @see org.apache.struts.action.PlugIn#destroy()
	 */
	public void destroy()
	{
		this.repository = null;
		// Only this module's key is removed. The framework repository stays in the servlet
		// context.
		servlet.getServletContext().removeAttribute(Q70MenuRepository.MENU_REPOSITORY_KEY + modulePrefix);
		this.menuConfig = null;
		this.servlet = null;
	}

}
