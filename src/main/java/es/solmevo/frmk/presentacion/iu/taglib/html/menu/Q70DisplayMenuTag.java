package es.solmevo.frmk.presentacion.iu.taglib.html.menu;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.iu.taglib.base.Q70Constants;
import es.solmevo.frmk.presentacion.iu.taglib.html.Q70BaseHandlerTag;
import es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuComponent;
import es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuRepository;
import es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer.Q70MenuDisplayer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.struts.util.RequestUtils;

/**
 * <p>
 * Esta etiqueta permite la visualizacion de menus. Este tag tiene que usarse con la etiqueta usemenudisplayer para indicar
 * el tipo de visualizacion del menu. La etiqueta se usara de la siguiente forma:
 * </p>
 * 
 * <pre>
 * &lt;f:q70displaymenu name=&quot;nombreMenu&quot; /&gt;
 * </pre>
 * 
 *  <br />
 * donde:
 * <ul>
 * <li><b>name</b> es el nombre del menu que se va a visualizar. Este nombre debera estar en el fichero de configuracion
 * q70menu-config.xml</li>
 * <li><b>i18nKey</b> clave util para realizar el proceso de i18n.</li>
 * </ul>
 * 
 */
public class Q70DisplayMenuTag extends Q70BaseHandlerTag
{
    /**
     * Clave para recuperar el repositorio de menus del contexto de la página
     */
    private final static String MENU_ITEMS_REPOSITORY_KEY = "es.solmevo.frmk.presentacion.iu.taglib.html.menu.MENU_ITEMS_REPOSITORY";

    /**
     * Traza del framework
     */
    private static Q70Traza tr = Q70Traza.getSingleton();

    /**
     * Atributo para recuperar el nombre del menu sobre el que se realizara el display en la jsp
     */
    private String name;

    /**
     * valor del target para el html del enlace del ltem. Puede ser blank, _self, _parent...
     */
    private String target;

    /**
     * @return String con el nombre del menu a mostrar
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name nombre del menu a mostrar
     */
    public void setName(String name)
    {
        if (tr.isTraceActive())
        {
            tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Estableciendo nombre del menu a: " + name);
        }
        this.name = name;
    }

    /**
     * @return String con el valor del target
     */
    public String getTarget()
    {
        return target;
    }

    /**
     * @param target valor del target para el html del enlace
     */
    public void setTarget(String target)
    {
        this.target = target;
    }

    /**
     * @return int valor devuelto al terminar la ejecucion del metodo
     * @throws JspException en caso de error en el proceso
     */
    public int doStartTag() throws JspException
    {
        // With display mode 2 the tag looks nothing up, renders nothing and only returns
        // SKIP_BODY.
        if (Q70Constants.MODE_NOTDISPLAYED != super.getDisplayMode())
        {
            // The displayer is read from request scope. Q70UseMenuDisplayerTag puts it there in
            // doStartTag and removes it in doEndTag, so this tag only works inside the body of
            // that tag.
            Q70MenuDisplayer displayer = (Q70MenuDisplayer) pageContext.getAttribute(Q70UseMenuDisplayerTag.DISPLAYER_KEY,
                PageContext.REQUEST_SCOPE);
            Q70MenuComponent menu = null;
            Q70MenuRepository menuRepository = null;

            if (displayer != null)
            {
                // getMenuRepository throws instead of returning null, so menuRepository is never
                // null on the next line.
                menuRepository = getMenuRepository();
                // An unknown name gives null, which leads to the "menu not defined" exception
                // below.
                menu = menuRepository.getMenu(name);
            }
            else
            {
            	// Menu display tag can't launch without the use of useMenuDisplayer
            	if(tr.isTraceActive()) tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "No se pudo obtener el tipo de menu.");
                JspException e = new JspException("No se pudo obtener el tipo de menu.");
                // Every error path stores the exception in the request through
                // RequestUtils.saveException before throwing, so Struts error handling can find
                // it.
                RequestUtils.saveException(pageContext, e);
                throw e;
            }
            if (menu != null)
            {
                try // notifica a la capa de control si se produce una
                    // excepcion
                {
                    // The menu object comes from a repository shared by every request, so its
                    // displays are serialized on it. Each display sets the keys again, and the
                    // secureId of this tag, when it has one, only for this display.
                    synchronized (menu)
                    {
                        String secureIdMenu = menu.getSecureId();
                        menu.setListaI18nKey(this.getListaI18nKey());
                        menu.setI18nKey(super.getI18nKey());
                        if (null != super.getSecureId())
                        {
                            menu.setSecureId(super.getSecureId());
                        }
                        if (target != null)
                        {
                            // The target is applied only for this display.
                            displayer.setTarget(target);
                        }
                        try
                        {
                            displayer.display(menu, this.pageContext);
                        }
                        finally
                        {
                            menu.setSecureId(secureIdMenu);
                        }
                        // Reset so that later menus drawn through the same displayer in this page do
                        // not inherit the target.
                        displayer.setTarget(null);
                    }
                    // Lo guardamos en el pageContext por si necesitamos mas
                    // veces visualizar menus en esta misma pagina.
                    pageContext.setAttribute(MENU_ITEMS_REPOSITORY_KEY, menuRepository, PageContext.REQUEST_SCOPE);
                }
                catch (Exception e)
                {
                	// Any failure while displaying is wrapped in a JspException that names the
                	// displayer class and the exception class, and keeps the original as its
                	// cause.
                	if(tr.isTraceActive()) tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Q70DisplayMenuTag: " + "Throwable recogida en el menu de tipo '" + displayer.getClass() + "':" +
                    		e.getMessage());
                    JspException e1 = new JspException("Q70DisplayMenuTag: " + "Throwable recogida en el menu de tipo '" + displayer.getClass()
                        + "':" + "'" + e.getClass() + "':" + "'" + e.getMessage()+ "'", e);
                    RequestUtils.saveException(pageContext, e1);
                    throw e1;
                }
            }
            else
            {
            	// Menu not found
            	if(tr.isTraceActive()) tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "No se ha definido menu de nombre:" + name);
                JspException e = new JspException("No se ha definido menu de nombre:" + name);
                RequestUtils.saveException(pageContext, e);
                throw e;
            }
        }
        // The body of this tag is never evaluated.
        return SKIP_BODY;
    }

    /**
     * Resetea las variables
     */
    public void release()
    {
        super.release();
        this.name = null;
        this.target = null;
    }

    /**
     * @return Q70MenuRepository que contiene los menus
     * @throws JspException en caso de error se obtener el repositorio de menus
     */
    private Q70MenuRepository getMenuRepository() throws JspException
    {
        // The request attribute is set after a successful display, so later menus in the same
        // request skip the servlet context lookup.
        Q70MenuRepository menuRepository = (Q70MenuRepository) pageContext.getAttribute(MENU_ITEMS_REPOSITORY_KEY,
            PageContext.REQUEST_SCOPE);

        if (menuRepository == null)
        {

            // The module name is the Struts prefix. For module "/admin" the key is
            // MENU_REPOSITORY_KEY + "/admin", the same key under which Q70MenuPlugIn publishes
            // that module's repository.
            String moduleName = RequestUtils.getModuleName((HttpServletRequest) pageContext.getRequest(), this.pageContext
                .getSession().getServletContext());

            menuRepository = (Q70MenuRepository) pageContext.getServletContext().getAttribute(
                Q70MenuRepository.MENU_REPOSITORY_KEY + moduleName);

            if (null == menuRepository)
            {
                JspException e = new JspException("Q70DisplayMenuTag: " + "No se pudo obtener el repositorio de menus.");
                RequestUtils.saveException(pageContext, e);
                throw e;
            }
            if (tr.isTraceActive())
            {
                tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Obtenido Repositorio de menus del contexto de servlet.");
            }
        }
        else
        {
            if (tr.isTraceActive())
            {
                tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Encontrado Repositorio de menus a nivel de pagina.");
            }
        }

        return menuRepository;
    }

}
