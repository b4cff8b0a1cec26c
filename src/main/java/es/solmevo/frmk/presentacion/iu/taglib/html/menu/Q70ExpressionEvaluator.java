package es.solmevo.frmk.presentacion.iu.taglib.html.menu;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.iu.taglib.base.Q70Constants;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.tagext.Tag;

/**
 * <p>
 * Evalua las expresiones JSP (<code>${...}</code>) de los atributos de una etiqueta, como la
 * localizacion de un menu, con el evaluador de expresiones de la pagina.
 * </p>
 */
public class Q70ExpressionEvaluator
{
	/**
	 * Nombre del componente del framework
	 */
	public static final String COMPONENTE = Q70Constants.COMPONENTE_CUSTOM_TAG;

	private static Q70Traza tr = Q70Traza.getSingleton();

	private Tag tag;
	private PageContext pageContext;

	/**
	 * @param tag Etiqueta cuyos atributos se evaluan
	 * @param pageContext Contexto de la pagina en la que se evaluan
	 */
	public Q70ExpressionEvaluator(Tag tag, PageContext pageContext)
	{
		this.tag = tag;
		this.pageContext = pageContext;
	}

	/**
	 * Evalua una expresion como texto. Un texto sin expresiones se devuelve tal cual.
	 * 
	 * @param attribute Nombre del atributo que contiene la expresion
	 * @param expression Expresion a evaluar
	 * @return El texto resultante, o null si la expresion es null
	 * @throws JspException si la expresion no es valida
	 */
	public String evalString(String attribute, String expression) throws JspException
	{
		if (expression == null)
		{
			return null;
		}
		try
		{
			return (String) pageContext.getExpressionEvaluator().evaluate(expression, String.class,
				pageContext.getVariableResolver(), null);
		}
		catch (ELException e)
		{
			String mensaje = "Expresion no valida en el atributo '" + attribute + "' de " + tag.getClass().getName() + ": "
				+ expression;
			if (tr.isTraceActive())
			{
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, mensaje + ": " + e.getMessage());
			}
			throw new JspException(mensaje, e);
		}
	}
}
