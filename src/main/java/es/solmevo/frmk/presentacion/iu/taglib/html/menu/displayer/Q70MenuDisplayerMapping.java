package es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer;

/**
 * <p>
 * Entrada <code>Displayer</code> de la configuracion de menus: el nombre con el que la
 * etiqueta usemenudisplayer elige el displayer y la clase que lo implementa. Los elementos
 * <code>SetProperty</code> anidados dan valor a sus demas propiedades.
 * </p>
 */
public class Q70MenuDisplayerMapping
{
	private String name;
	private String type;
	private String config;

	/**
	 * @return Nombre del displayer
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param name Nombre del displayer
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return Nombre de la clase que implementa Q70MenuDisplayer
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * @param type Nombre de la clase que implementa Q70MenuDisplayer
	 */
	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * @return Configuracion propia del displayer
	 */
	public String getConfig()
	{
		return config;
	}

	/**
	 * @param config Configuracion propia del displayer
	 */
	public void setConfig(String config)
	{
		this.config = config;
	}
}
