package es.solmevo.frmk.presentacion.operacion;

import javax.servlet.ServletException;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;

/**
 * <p>Esta clase es un PlugIn de Struts para incluir atributos con información de la operación de presentación.</p>
 * <p>Los atributos se meten en ServletContext con el siguiente nombre: DATOSOP_KEY+prefijo_del_modulo_struts (o DATOSOP_KEY+'_DEFAULT' para el módulo por defecto).</p>
 * <p>El identificador DATOSOP_KEY es "es.solmevo.frmk.presentacion.operacion.Q70DatosOPPlugIn.datos"</p>
 */
public class Q70DatosOPPlugIn implements PlugIn
{
	/**
	 * The attribute name is this key followed by the Struts module prefix. For example, prefix
	 * "/admin" stores under DATOSOP_KEY + "/admin".
	 */
	public static final String DATOSOP_KEY = "es.solmevo.frmk.presentacion.operacion.Q70DatosOPPlugIn.datos";

	/**
	 * @see org.apache.struts.action.PlugIn#destroy()
	 */
	public void destroy() {}

	/**
	 * @see org.apache.struts.action.PlugIn#init(ActionServlet,ModuleConfig)
	 */
	public void init(ActionServlet servlet,ModuleConfig config) throws ServletException
	{
		try
		{
			Q70DatosOPConfig datosOp = new Q70DatosOPConfig();
			String modulePath = config.getPrefix();
			
			// The default module has an empty prefix. Without this substitution its data would sit
			// under the bare DATOSOP_KEY; with it the name becomes DATOSOP_KEY + "_DEFAULT".
			if(0 == modulePath.length())
			{
				modulePath = "_DEFAULT";	
			}
			
			// These are the values the plug-in holds when init runs. Setters called after init do
			// not reach the object already stored in the context.
			datosOp.setFuncionAutorizacion(funcionAutorizacion);
			datosOp.setNombreLargo(nombreLargo);
			datosOp.setNumero(numero);
			servlet.getServletContext().setAttribute(DATOSOP_KEY+modulePath, datosOp);
		}
		catch(Exception excp)
		{
			// Any failure, including a null prefix, is wrapped so that module start-up fails with
			// a ServletException.
			throw new ServletException("Error en el método init() de la clase Q70DatosOPPlugIn.",excp);
		}
	}

	/**
	 * Each property stays null unless configured, and a null is copied as is into the stored
	 * Q70DatosOPConfig.
	 */
	private String funcionAutorizacion = null;
	private String nombreLargo = null;
	private String numero = null;
	
	/**
	 * <p>Obtiene el nombre de la función de autorización de la operación de presentación.</p>
	 */
	public String getFuncionAutorizacion()
	{
		return funcionAutorizacion;
	}
	
	/**
	 * <p>Cambia el nombre de la función de autorización de la operación de presentación.</p>
	 */
    public void setFuncionAutorizacion(String argFuncionAutorizacion)
    {
        this.funcionAutorizacion = argFuncionAutorizacion;
    }
    
	/**
	 * <p>Obtiene el nombre largo de la operación de presentación indicada.</p>
	 */
    public String getNombreLargo()
    {
    	return nombreLargo;
    }
    
    
	/**
	 * <p>Obtiene el número de la operación de presentación.</p>
	 */
    public String getNumero()
    {
    	return numero;
    }
    
    /**
     * <p>Establece el valor del nombre largo de la operación de presentación.</p>
     */
    public void setNombreLargo(String argNombreLargo)
    {
        this.nombreLargo=argNombreLargo;
    }

    /**
     * <p>Establece el valor del número de la operación de presentación.</p>
     */
    public void setNumero(String argNumero)
    {
        this.numero=argNumero;
    }
}
