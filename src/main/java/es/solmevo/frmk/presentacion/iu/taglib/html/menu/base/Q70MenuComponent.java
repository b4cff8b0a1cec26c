package es.solmevo.frmk.presentacion.iu.taglib.html.menu.base;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.util.List;

/**
 * <p>
 * Representa el contenido de un menu, ya sea este un padre o hijo de otro.
 * Normalmente se usa la implementacion version estatica Q70MenuComponentEstatico
 * </p>
 * 
 */
public abstract class Q70MenuComponent extends Q70MenuBase
{
	/**
	 * The array only sets the runtime type for toArray. It has zero length, so toArray never
	 * writes into it and it can be shared. An empty list returns this same array.
	 */
	private static Q70MenuComponentEstatico[] _menuComponent = new Q70MenuComponentEstatico[0];
	
	private Q70MenuComponent parentMenu = null;
    private String clase;

	/**
	 * Obtiene la lista de submenus de este menu
	 * 
	 * @return Lista con los submenus
	 * @throws Exception en caso de error al obtener los menus
	 */
	protected abstract List doGetMenuComponents() throws Exception;


	/**
	 * Anade un nuevo menu hijo
	 * 
	 * @param menuComponent Menu a añadir
	 */
	public void addMenuComponent(Q70MenuComponent menuComponent) {}

	/**
	 * Obtiene los submenus de este menu
	 * 
	 * @return Array con todos los submenus 
	 * @throws Q70FrameworkException en caso de error al obtener los menus
	 */
	public Q70MenuComponent[] getMenuComponents() throws Q70FrameworkException
	{
		Q70Traza tr = Q70Traza.getSingleton();
		try
		{
			// Every child must be a Q70MenuComponentEstatico. Any other type makes toArray throw
			// ArrayStoreException, which is reported as Q70FrameworkException.
			return (Q70MenuComponent[]) doGetMenuComponents().toArray(_menuComponent);
		}
		catch (Exception e)
		{
		    if(tr.isTraceActive()) tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error en la obtención de los menus. Q70TabbedMenuDisplayer");
			// Any failure from the subclass is rethrown with the original as cause.
			throw new Q70FrameworkException(COMPONENTE, this.getClass().toString(), "getMenuComponents", "Ha ocurrido un error en la obtencion de Menus", e);
		}
	}
	
	/**
	 * Obtiene la lista original de elementos secundarios del menu
	 * 
	 * @return Lista con todos los submenus
	 * @throws Exception en caso de error al obtener los menus
	 */
	public List getComponents() throws Exception
	{
		// Returns the subclass list itself. For Q70MenuComponentEstatico this is the live list of
		// children.
		return doGetMenuComponents();
	}
	
	/**
	 * Establece el menú padre de este menú
	 * 
	 * @param parentMenu	Menú padre
	 */
	public void setParent(Q70MenuComponent parentMenu) {
		this.parentMenu = parentMenu;
	}
	
	/**
	 * Obtiene el menú padre de este menú
	 * 
	 * @return Menú padre de este menú
	 */
	public Q70MenuComponent getParentMenu() {
		return this.parentMenu;
	}

	/**
	 * @return the clase
	 */
	public String getClase()
	{
		return clase;
	}

	/**
	 * @param clase the clase to set
	 */
	public void setClase(String clase)
	{
		this.clase = clase;
	}
}
