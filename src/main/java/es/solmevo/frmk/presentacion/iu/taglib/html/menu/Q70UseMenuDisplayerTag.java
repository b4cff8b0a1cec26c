package es.solmevo.frmk.presentacion.iu.taglib.html.menu;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.iu.taglib.base.Q70Constants;
import es.solmevo.frmk.presentacion.iu.taglib.html.Q70BaseHandlerTag;
import es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuRepository;
import es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer.Q70MenuDisplayer;
import es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer.Q70MenuDisplayerMapping;
import es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer.Q70MessageResourcesMenuDisplayer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.struts.util.RequestUtils;

/**
 * <p>
 * Esta etiqueta permite elegir la forma de visualizacion de todos los menus que se vayan a mostrar a continuacion. El
 * tipo de visualizacion de un menu se realiza por jsp y el formato de la visualizacion debe estar definido a priori en el
 * fichero q70menu-config.xml. La etiqueta se usara de la siguiente forma:
 * </p>
 * 
 * <pre>
 * &lt;f:q70usemenudisplay name=&quot;nombreDisplayer&quot; /&gt;
 * </pre>
 * 
 * <br />
 * donde:
 * <ul>
 * <li><b>name</b> es el nombre del displayer que se va a usar</li>
 * <li><b>listaI18nKey</b> lista de clave utilizada para localizar los colores de la skin elegida. Ej:
 * misportales,portal,componentes</li>
 * <li><b>i18nKey</b> clave utilizada para localizar los colores de la skin elegida.</li>
 * </ul>
 * 
 */
public class Q70UseMenuDisplayerTag extends Q70BaseHandlerTag
{
    /**
     * Clave en la que se va a guardar el displayer en el pageContext
     */
    public final static String DISPLAYER_KEY = "es.solmevo.frmk.presentacion.iu.taglib.html.menu.DISPLAYER";

    /**
     * Clave del repositorio de tipos de menus en el pageContext
     */
    public final static String MENU_TYPES_REPOSITORY_KEY = "es.solmevo.frmk.presentacion.iu.taglib.html.menu.MENU_TYPES_REPOSITORY";

    /**
     * Nombre del displayer a usar
     */
    protected String name;

    /**
     * Displayer que se usara
     */
    protected Q70MenuDisplayer menuDisplayer = null;

    /**
     * Traza del framework
     */
    private static Q70Traza tr = Q70Traza.getSingleton();

    /**
     * Flag que indica si el body debe ser o no procesado
     */
    private int displayMode = Q70Constants.MODE_READWRITE;

    /**
     * @return String con el nombre del displayer a usar
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name nombre del displayer a usar
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return int valor de retorno para el estado del tag
     */
    public int doStartTag() throws JspException
    {
        // EVAL_BODY_INCLUDE lets the nested display tags run. Mode 2 changes the result to
        // SKIP_BODY.
        int result = EVAL_BODY_INCLUDE;

        // Kept in a field so that doEndTag takes the same branch, and only ends a displayer that
        // doStartTag created.
        displayMode = super.getDisplayMode();

        if (displayMode != Q70Constants.MODE_NOTDISPLAYED)
        {
            // Throws when the module has no repository, so the result is never null.
            Q70MenuRepository menuTypesRepository = getMenuRepository();

            // The tag name selects a Displayer entry of the configuration. null means that no
            // entry has that name.
            Q70MenuDisplayerMapping menuDisplayerMapping = menuTypesRepository.getMenuDisplayerMapping(name);
            if (menuDisplayerMapping != null)
            {
                try
                {
                    // A new displayer is created for each use of the tag. The mapped type needs a
                    // public no-argument constructor and must implement Q70MenuDisplayer,
                    // otherwise the failure is caught below. Class.forName resolves it with this
                    // class's loader, not the thread context loader that the Digester uses.
                    menuDisplayer = (Q70MenuDisplayer) Class.forName(menuDisplayerMapping.getType()).newInstance();
                }
                catch (Exception e)
                {
                    if(tr.isTraceActive()) tr.trace(COMPONENTE, Q70TraceLevel.ERROR, e.getMessage());
                    // The original exception is saved in the request, and the thrown JspException
                    // wraps it.
                    RequestUtils.saveException(pageContext, e);
                    throw new JspException("Q70UseMenuDisplayerTag: No ha sido posible crear una nueva instancia del displayer", e);
                }

                // Only message-resource displayers get the i18n keys, the secure id and the script
                // files. i18nKey and secureId are set only when non-null, so otherwise the
                // displayer keeps its own values.
                if (menuDisplayer instanceof Q70MessageResourcesMenuDisplayer)
                {
                    Q70MessageResourcesMenuDisplayer i18nMenuDisplayer = (Q70MessageResourcesMenuDisplayer) menuDisplayer;
                    i18nMenuDisplayer.setListaI18nKey(this.getListaI18nKey());
                    String i18nKey = super.getI18nKey();
                    if (i18nKey != null)
					{
                    	i18nMenuDisplayer.setI18nKey(i18nKey);
					}
                    String secureId = super.getSecureId();
                    if (secureId != null)
					{
                    	i18nMenuDisplayer.setSecureId(secureId);
					}
                    i18nMenuDisplayer.setJavaScriptFiles(super.getJavaScriptFiles());
                }

                // init runs before the displayer is published, because display tags use whatever
                // they find under DISPLAYER_KEY.
                menuDisplayer.init(pageContext, menuDisplayerMapping);
                // There is one key per request. A nested tag of this kind replaces the outer
                // displayer, and its doEndTag removes the attribute.
                pageContext.setAttribute(DISPLAYER_KEY, menuDisplayer, PageContext.REQUEST_SCOPE);
                // Cached for later tags in the same request. Unlike the displayer, doEndTag does
                // not remove it.
                pageContext.setAttribute(MENU_TYPES_REPOSITORY_KEY, menuTypesRepository, PageContext.REQUEST_SCOPE);
            }
            else
            {
                JspException e = new JspException("Q70UseMenuDisplayerTag: "
                		+ "No existe el mapping para el menu especificado en el MenuDisplayer.");
                RequestUtils.saveException(pageContext, e);
                throw e;
            }
        }
        else
        {
            result = SKIP_BODY;
        }
        return result;
    }

    /**
     * Finaliza el displayer y lo elimina del pageContext, salvo en el modo en que no se ha inicializado.
     * 
     * @return int valor de retorno para el estado del tag
     * @throws JspException en caso de error en el proceso
     */
    public int doEndTag() throws JspException
    {
        if (displayMode != Q70Constants.MODE_NOTDISPLAYED)
        {
            // end lets the displayer finish its output. After the attribute is removed, a display
            // tag outside this block fails with "No se pudo obtener el tipo de menu."
            menuDisplayer.end(pageContext);
            pageContext.removeAttribute(DISPLAYER_KEY, PageContext.REQUEST_SCOPE);
        }
        return EVAL_PAGE;
    }

    /**
     * Resetea las variables
     */
    public void release()
    {
    	// displayMode is not reset here, because every doStartTag assigns it again.
    	if(tr.isTraceActive()) tr.trace(COMPONENTE, Q70TraceLevel.INFO, "UseMenuDisplayTag: comenzando a ejecutar el metodo release() ");
        super.release();
        this.menuDisplayer = null;
        name = null;
        this.menuDisplayer = null;

    }

    /**
     * @return Q70MenuRepository
     * @throws JspException en caso de error en el proceso
     */
    private Q70MenuRepository getMenuRepository() throws JspException
    {
        // This is the same lookup that Q70DisplayMenuTag uses, so displayers and menus come from
        // the same module repository.
        Q70MenuRepository menuTypesRepository = (Q70MenuRepository) pageContext.getAttribute(MENU_TYPES_REPOSITORY_KEY,
            PageContext.REQUEST_SCOPE);

        if (menuTypesRepository == null)
        {
            String moduleName = RequestUtils.getModuleName((HttpServletRequest) pageContext.getRequest(), this.pageContext
                .getSession().getServletContext());

            menuTypesRepository = (Q70MenuRepository) pageContext.getServletContext().getAttribute(
                Q70MenuRepository.MENU_REPOSITORY_KEY + moduleName);

            if (null == menuTypesRepository)
            {
                JspException e = new JspException("Q70UseMenuDisplayerTag: " + "No ha sido posible encontrar el repositorio de menus");
                RequestUtils.saveException(pageContext, e);
                throw e;
            }
            if (tr.isTraceActive())
            {
                tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Obtenido Repositorio de tipos de menu del contexto de servlet.");
            }
        }
        else
        {
            if (tr.isTraceActive())
            {
                tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Encontrado Repositorio de tipos de menu a nivel de pagina.");
            }
        }

        return menuTypesRepository;
    }
}
