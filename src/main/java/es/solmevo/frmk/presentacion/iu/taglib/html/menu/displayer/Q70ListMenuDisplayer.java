package es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * <p>
 * Base de los displayers que pintan los menus como una lista HTML: init abre la lista con el
 * mensaje <code>lmd.begin</code>, tras los scripts del displayer. Las subclases pintan los
 * elementos de la lista en display y la cierran con <code>lmd.end</code> en end.
 * </p>
 */
public abstract class Q70ListMenuDisplayer extends Q70MessageResourcesMenuDisplayer
{
	private static Q70Traza tr = Q70Traza.getSingleton();

	/**
	 * @see es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer.Q70MenuDisplayer#init(javax.servlet.jsp.PageContext,
	 *      es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer.Q70MenuDisplayerMapping)
	 */
	public void init(PageContext pageContext, Q70MenuDisplayerMapping mapping) throws JspException
	{
		super.init(pageContext, mapping);
		// Como en el resto de displayers, un fallo de escritura solo se traza.
		try
		{
			out.print(getConfigMessage("lmd.begin"));
		}
		catch (Exception e)
		{
			if (tr.isTraceActive())
			{
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Q70ListMenuDisplayer: Throwable recogida en metodo init():" + e.getMessage());
			}
		}
	}
}
