package es.solmevo.frmk.presentacion.iu.taglib.html.menu.base;

import es.solmevo.frmk.presentacion.iu.taglib.base.Q70Constants;

import java.util.List;

import javax.servlet.jsp.PageContext;

/**
 * <p>
 * Propiedades comunes a todo elemento de menu (Menu o Item). El Digester de
 * Q70MenuRepository las rellena con los atributos XML del mismo nombre, y los displayers
 * las leen para pintar cada elemento. Los atributos <code>TEXT</code> y <code>href</code>
 * se guardan como titulo y como localizacion.
 * </p>
 */
public abstract class Q70MenuBase
{
	/**
	 * Nombre del componente del framework al que pertenecen los menus
	 */
	public static final String COMPONENTE = Q70Constants.COMPONENTE_CUSTOM_TAG;

	protected String name;
	protected String title;
	protected String toolTip;
	protected String location;
	protected String page;
	protected String forward;
	protected String action;
	protected String url;
	protected String image;
	protected String target;
	protected String onclick;
	protected String onmouseover;
	protected String onmouseout;
	protected String width;
	protected String secureId;
	protected String i18nKey;
	protected List listaI18nKey;
	protected PageContext pageContext;

	/**
	 * @return Nombre del menu
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param name Nombre del menu
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return Clave i18n del titulo
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * @param title Clave i18n del titulo
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Atributo XML <code>TEXT</code>: es el titulo del elemento.
	 * 
	 * @param text Clave i18n del titulo
	 */
	public void setTEXT(String text)
	{
		this.title = text;
	}

	/**
	 * @return Clave i18n del texto de ayuda
	 */
	public String getToolTip()
	{
		return toolTip;
	}

	/**
	 * @param toolTip Clave i18n del texto de ayuda
	 */
	public void setToolTip(String toolTip)
	{
		this.toolTip = toolTip;
	}

	/**
	 * @return Localizacion (enlace) del elemento, sin evaluar
	 */
	public String getLocation()
	{
		return location;
	}

	/**
	 * @param location Localizacion (enlace) del elemento
	 */
	public void setLocation(String location)
	{
		this.location = location;
	}

	/**
	 * Atributo XML <code>href</code>: es la localizacion del elemento.
	 * 
	 * @param href Localizacion (enlace) del elemento
	 */
	public void setHref(String href)
	{
		this.location = href;
	}

	/**
	 * @return Pagina relativa al contexto de la aplicacion
	 */
	public String getPage()
	{
		return page;
	}

	/**
	 * @param page Pagina relativa al contexto de la aplicacion
	 */
	public void setPage(String page)
	{
		this.page = page;
	}

	/**
	 * @return Nombre del forward global de Struts
	 */
	public String getForward()
	{
		return forward;
	}

	/**
	 * @param forward Nombre del forward global de Struts
	 */
	public void setForward(String forward)
	{
		this.forward = forward;
	}

	/**
	 * @return Path de la accion de Struts
	 */
	public String getAction()
	{
		return action;
	}

	/**
	 * @param action Path de la accion de Struts
	 */
	public void setAction(String action)
	{
		this.action = action;
	}

	/**
	 * @return Url final del enlace, con las expresiones evaluadas
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * @param url Url final del enlace
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * @return Imagen del elemento
	 */
	public String getImage()
	{
		return image;
	}

	/**
	 * @param image Imagen del elemento
	 */
	public void setImage(String image)
	{
		this.image = image;
	}

	/**
	 * @return Ventana destino del enlace
	 */
	public String getTarget()
	{
		return target;
	}

	/**
	 * @param target Ventana destino del enlace
	 */
	public void setTarget(String target)
	{
		this.target = target;
	}

	/**
	 * @return Evento onclick
	 */
	public String getOnclick()
	{
		return onclick;
	}

	/**
	 * @param onclick Evento onclick
	 */
	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	/**
	 * @return Evento onmouseover
	 */
	public String getOnmouseover()
	{
		return onmouseover;
	}

	/**
	 * @param onmouseover Evento onmouseover
	 */
	public void setOnmouseover(String onmouseover)
	{
		this.onmouseover = onmouseover;
	}

	/**
	 * @return Evento onmouseout
	 */
	public String getOnmouseout()
	{
		return onmouseout;
	}

	/**
	 * @param onmouseout Evento onmouseout
	 */
	public void setOnmouseout(String onmouseout)
	{
		this.onmouseout = onmouseout;
	}

	/**
	 * @return Anchura del menu
	 */
	public String getWidth()
	{
		return width;
	}

	/**
	 * @param width Anchura del menu
	 */
	public void setWidth(String width)
	{
		this.width = width;
	}

	/**
	 * @return Identificador de seguridad del elemento
	 */
	public String getSecureId()
	{
		return secureId;
	}

	/**
	 * @param secureId Identificador de seguridad del elemento
	 */
	public void setSecureId(String secureId)
	{
		this.secureId = secureId;
	}

	/**
	 * @return Clave i18n del elemento
	 */
	public String getI18nKey()
	{
		return i18nKey;
	}

	/**
	 * @param i18nKey Clave i18n del elemento
	 */
	public void setI18nKey(String i18nKey)
	{
		this.i18nKey = i18nKey;
	}

	/**
	 * @return Lista de claves i18n con las que se localizan los textos
	 */
	public List getListaI18nKey()
	{
		return listaI18nKey;
	}

	/**
	 * @param listaI18nKey Lista de claves i18n con las que se localizan los textos
	 */
	public void setListaI18nKey(List listaI18nKey)
	{
		this.listaI18nKey = listaI18nKey;
	}

	/**
	 * @param pageContext Contexto de la pagina que pinta el elemento
	 */
	public void setPageContext(PageContext pageContext)
	{
		this.pageContext = pageContext;
	}
}
