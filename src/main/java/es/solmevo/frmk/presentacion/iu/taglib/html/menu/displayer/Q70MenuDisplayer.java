package es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer;

import es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuComponent;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * <p>
 * Forma de visualizacion de un menu. La etiqueta usemenudisplayer crea una instancia por uso
 * y llama a {@link #init} al abrirse; cada displaymenu anidado llama a {@link #display}, y
 * usemenudisplayer llama a {@link #end} al cerrarse.
 * </p>
 */
public interface Q70MenuDisplayer
{
	/**
	 * Prepara el displayer y escribe lo que precede a los menus.
	 * 
	 * @param pageContext Contexto de la pagina
	 * @param mapping Entrada Displayer de la configuracion de menus
	 * @throws JspException en caso de error
	 */
	void init(PageContext pageContext, Q70MenuDisplayerMapping mapping) throws JspException;

	/**
	 * Pinta un menu con todos sus submenus.
	 * 
	 * @param menu Menu a pintar
	 * @param pageContext Contexto de la pagina
	 * @throws JspException en caso de error
	 * @throws IOException en caso de error al escribir
	 */
	void display(Q70MenuComponent menu, PageContext pageContext) throws JspException, IOException;

	/**
	 * Escribe lo que cierra los menus pintados.
	 * 
	 * @param pageContext Contexto de la pagina
	 */
	void end(PageContext pageContext);

	/**
	 * @param target Ventana destino de los enlaces; null para usar la de cada menu
	 */
	void setTarget(String target);
}
