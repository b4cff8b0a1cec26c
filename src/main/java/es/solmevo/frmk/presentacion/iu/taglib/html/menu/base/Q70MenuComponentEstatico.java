package es.solmevo.frmk.presentacion.iu.taglib.html.menu.base;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Componente de menu estatico que contiene una lista con todos sus menus hijo.
 * </p>
 * 
 */
public class Q70MenuComponentEstatico extends Q70MenuComponent
{
	protected ArrayList menuComponents = new ArrayList();
	/**
	 * Delegate created from the class named in clase. It is built on first use and then reused.
	 */
	Q70MenuComponent menuClase = null;
    
	/**
	 * Anade un nuevo menu hijo
	 * 
	 * @param menuComponent Menu a añadir
	 */
    public void addMenuComponent(Q70MenuComponent menuComponent)
    {
        // Adding before naming makes size() the child's 1-based position among all children, so an
        // unnamed third child of menu "Inicio" becomes "Inicio3".
        menuComponents.add(menuComponent);
        //Establecemos el menu padre
        menuComponent.setParent(this);
        if (menuComponent.getName() == null || menuComponent.getName().equals(""))
        {
        	//Si no tiene nombre, le ponemos el del padre mas su posicion en la lista
            menuComponent.setName(name + menuComponents.size());
        }
    }

	/**
	 * @see es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuComponent#getMenuComponents()
	 */
	public Q70MenuComponent[] getMenuComponents() throws Q70FrameworkException
	{
		Q70MenuComponent[] lista = null;
		Q70Traza tr = Q70Traza.getSingleton();

		try
		{
			// Once the delegate exists it answers every later call, even if clase changes
			// afterwards.
			if (null != menuClase) 
			{				
				lista = menuClase.getMenuComponents();
			}
			else if (null == this.getClase() || "".equals(this.getClase()))
			{				
				// Without clase, the children added by addMenuComponent are returned.
				lista = super.getMenuComponents();
			}
			else
			{
				if (null == menuClase)
				{
					// The class named by clase must be a Q70MenuComponent with a public
					// no-argument constructor. Its children are returned instead of this
					// component's own list.
					menuClase = (Q70MenuComponent) Class.forName(this.getClase()).newInstance();
				}
				lista = menuClase.getMenuComponents();
			}
		}
		catch (Exception e)
		{
			if (tr.isTraceActive())
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error en la obtención de los menus. Q70TabbedMenuDisplayer");
			throw new Q70FrameworkException(COMPONENTE, this.getClass().toString(), "getMenuComponents", "Ha ocurrido un error en la obtencion de Menus", e);
		}
		return lista;
	}
	
	/**
	 * @see es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuComponent#doGetMenuComponents
	 */
	protected List doGetMenuComponents() throws Exception
	{
		return this.menuComponents;
	}
	
}
