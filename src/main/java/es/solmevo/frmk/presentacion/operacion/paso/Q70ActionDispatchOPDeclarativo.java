package es.solmevo.frmk.presentacion.operacion.paso;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.operacion.Q70OperacionDePresentacionException;
import es.solmevo.frmk.presentacion.operacion.datos.Q70OPForm;
import es.solmevo.frmk.presentacion.operacion.datos.Q70OPValidatorForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
  * <p>Esta clase hereda del Action de Struts.</p>
  * <p>Permite llamar a distintos métodos de una misma operación de presentación, de forma declarativa.</p>
  * <p>El código especificado en el parámetro se procesa y es el KEY del <forward> del XML de configuración de la operación de presentación.</p>
  * <p>Los errores que se puedan producir se lanzan como excepción Q70OperacionDePresentacionException.</p>
  * 
  * <p><strong>Parámetros: </strong></p>
  * 
* <ul>
* <li>parameter=<i>Atributo del formulario que contiene el nombre del forward a llamar.</i></li>  
* </ul>
  * 
  */
public class Q70ActionDispatchOPDeclarativo extends Action 
{
    /**
     * Nombre fijo del componente para usar en el sistema de trazas.
     */
    private final static String COMPONENTE = "OPERACION_PRESENTACION";

    /**
     * Traza para seguimiento y errores.
     */
    private static Q70Traza tr = Q70Traza.getSingleton();
    
    /**
     * Obtiene el forward de una operación de página.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
        // This block only traces. The form contents are rendered only when tracing is active, so
        // toString is not called otherwise.
        if(null != form)
        {
            if(tr.isTraceActive())
            {
                // The validator form is tested first, so a form that is an instance of both types
                // is logged with the validator label.
                if(form instanceof Q70OPValidatorForm)
                {
                    tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Formulario recibido en Q70ActionDispatchOPDeclarativo(con validator):\n" + form.toString());
                }
                else if(form instanceof Q70OPForm)
                {
                    tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Formulario en Q70ActionDispatchOPDeclarativo:\n" + form.toString());
                }
            }
        }
        try
        {
            String param = mapping.getParameter();
            
            // parameter holds the name of the form property whose value is the forward name, not
            // the forward name itself.
            if(null == param)
            {
                if(tr.isTraceActive())
                {
                    tr.trace(COMPONENTE,Q70TraceLevel.ERROR,"Q70ActionDispatchOPDeclarativo: Falta el atributo parameter del Q70ActionDispatchOPDeclarativo en el fichero de configuración de Struts correspondiente.");
                }
                throw new Q70OperacionDePresentacionException(this.getClass().toString(),"execute","Falta el atributo parameter del Q70ActionDispatchOPDeclarativo en el fichero de configuración de Struts correspondiente.",null);
            }
            
            if(tr.isTraceActive())
            {
                tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Atributo para dispatch (parameter)= " + param);
            }
            
            // The chosen forward is returned as configured, with its redirect and other settings.
            String operationKey = null;
            String optionSelect = null;
            
            // A null form or a form of any other type is an error.
            if(form instanceof Q70OPValidatorForm)
            {
                // The property value must be a String. Any other type throws ClassCastException,
                // which the outer catch wraps.
                optionSelect = (String)((Q70OPValidatorForm)form).get(param); 
                if(tr.isTraceActive())
                {
                    tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Obteniendo valor para dispatch (Q70OPValidatorForm)=" + optionSelect);
                }	
                operationKey = dispatch(optionSelect,mapping);
            }
            else if(form instanceof Q70OPForm)
            {
                optionSelect = (String)((Q70OPForm)form).get(param);
                if(tr.isTraceActive())
                {
                    tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Obteniendo valor para dispatch (Q70OPForm)=" + optionSelect);
                }	
                operationKey = dispatch(optionSelect,mapping);	
            }
            else
            {
                throw new Q70OperacionDePresentacionException(this.getClass().toString(),"execute","El formulario del Q70ActionDispatchOPDeclarativo no es un Q70OPForm ni un Q70OPValidatorForm.",null);
            }

            //el <forward> seleccionado, cuya ruta es operationKey
            ActionForward actionForward = mapping.findForward(optionSelect);
            
            if(tr.isTraceActive())
            {
                tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Salida de dispatch = "+ actionForward.getPath());
            }
            return actionForward;
        }
        catch(Exception excpGeneral)
        {
            // Errors already wrapped by dispatch are wrapped a second time here.
            throw new Q70OperacionDePresentacionException(this.getClass().toString(),"execute","Excepción en Paso de Operacion de Presentacion",excpGeneral);
        }
    } 
    
    /**
     * Obtiene la ruta del forward adecuado para pasársela al método execute. 
     */
    public String dispatch(String param, ActionMapping mapping) throws Exception 
    {
        String operation = null;

        try
		{
			// findForward returns null for an unknown or null name. The resulting
			// NullPointerException is turned into an error that names the requested forward.
			operation = mapping.findForward(param).getPath();
			
			if(tr.isTraceActive())
			{
				tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Valor para dispatch (" + param + ")= "+operation);
			}
		}
		catch (Exception excpGeneral)
		{
			throw new Q70OperacionDePresentacionException(this.getClass().toString(),"dispatch","ERROR al buscar el <forward> adecuado para [" + param + "].",excpGeneral);
		}     
        return operation;
    } 
}
