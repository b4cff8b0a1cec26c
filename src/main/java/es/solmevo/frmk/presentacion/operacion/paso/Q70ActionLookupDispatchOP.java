package es.solmevo.frmk.presentacion.operacion.paso;

import es.solmevo.frmk.infraestructura.internacionalizacion.Q70GestorMensajesi18n;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.listeners.base.Q70ListenerUtils;
import es.solmevo.frmk.presentacion.base.Q70PasosOPMapping;
import es.solmevo.frmk.presentacion.operacion.Q70OperacionDePresentacionException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>Esta clase hereda del Action de Struts.</p>
 * <p>Permite llamar a distintos forwards de una misma operación de página en función del valor de un parámetro de la request.</p>
 * <p>Los errores que se puedan producir se lanzan como excepción Q70OperacionDePresentacionException.</p>
 * 
 * <br><strong>Parámetros: </strong></br>
 *
 * <ul>
 * <li>parameter=<i>Nombre del parámetro de la request cuyo valor se compara con los literales de los forwards.</i></li>
 * <br />
 * 
 * <li>i18nKey=<i>Ambito de búsqueda de mensaje-clave para los distintos forwards.</i></li>
 * </ul>
 */
public class Q70ActionLookupDispatchOP extends Action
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
	 * 
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		ActionForward actionForward = null;
		String param=null;

		try
		{
			// Obtenemos el parámetro a analizar (ej.:<parameter>) desde el <action> corespondiente
			param=mapping.getParameter();
			// parameter is the name of the request parameter whose value, usually the label of the
			// pressed button, selects the forward.
			if(null == param)
			{
				if(tr.isTraceActive())
				{
					tr.trace(COMPONENTE,Q70TraceLevel.ERROR,"Q70ActionLookupDispatchOP: Falta el atributo parameter del Q70ActionLookupDispatchOP en el fichero de configuración de Struts correspondiente.");
				}
				throw new Q70OperacionDePresentacionException(this.getClass().toString(),"execute","Falta el atributo parameter del Q70ActionLookupDispatchOP en el fichero de configuración de Struts correspondiente.",null);
			}
			
			if(tr.isTraceActive())
			{
				tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Atributo 'parameter' para Q70ActionLookupDispatchOP= " +param);
			}
			// Obtenemos el ambito de búsqueda de internacionalización para los mensajes-clave (ej.:<i18nKey>) desde el <action> corespondiente
			String i18nKey=((Q70PasosOPMapping)mapping).getI18nKey();
			
			// i18nKey comes from the Q70PasosOPMapping cast above. A mapping of any other class
			// fails there with ClassCastException, which the outer catch wraps.
			if(null == i18nKey)
			{
				if(tr.isTraceActive())
				{
					tr.trace(COMPONENTE,Q70TraceLevel.ERROR,"Falta ambito de mensajes e internacionalización del Q70ActionLookupDispatchOP. (property i18nKey)");
				}
				throw new Q70OperacionDePresentacionException(this.getClass().toString(),"execute","Falta ambito de mensajes e internacionalización del Q70ActionLookupDispatchOP. (property i18nKey)",null);				                
			}
			
			if(tr.isTraceActive())
			{
				tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Atributo 'i18nKey' para Q70ActionLookupDispatchOP= " +i18nKey);
			}
			
			//Obtenemos la opción seleccionada por el usuario para comprobar si hay que hacer dispatch de forward
			String optionSelect=request.getParameter(param);
			
			// Only an absent parameter is rejected here. An empty value goes on to the comparison
			// and fails there only if no literal matches.
			if(null == optionSelect)
			{
				if(tr.isTraceActive())
				{
					tr.trace(COMPONENTE,Q70TraceLevel.ERROR,"El valor del parametro '"+param+"' de la request es Null.");                    
				}
				throw new Q70OperacionDePresentacionException(this.getClass().toString(),"execute","El valor del parametro '"+param+"' de la request es Null.",null);
			}
			else
			{
				if(tr.isTraceActive())
				{
					tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"El valor del parametro '"+param+"' de la request es: "+optionSelect);                    
				}
			}
			
			// The language picks which literal each forward name is compared with. A label sent in
			// one language matches only when the request resolves to that language.
			String idioma=Q70ListenerUtils.getLanguage(request);
			
			if(tr.isTraceActive())
			{
				tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Idioma = "+idioma);
			}
			
			/* Obtenemos todos los nombres lógicos de los forwards y buscamos el seleccionado:
			 * - Obtenemos el literal asociado a las etiquetas i18nKey, el lenguage y el nombre lógico del forward
			 * - Comparamos el literal con el valor optionSelect
			 * - Si el valor es igual, guardamos la etiqueta
			 */
			
			String[] keys = mapping.findForwards();
			boolean found = false;
			String key = null;
			// The search stops at the first match. For example, with request "accion=Guardar",
			// i18nKey "botones" and forwards "guardar" and "cancelar", the forward "guardar" is
			// chosen when the literal for ("botones", "guardar", idioma) is "Guardar" in any case.
			// If two literals are equal, the one listed first wins.
			for(int i = 0; i < keys.length && !found; i++) 
			{
				// A forward with no literal yields null from getMessage. equalsIgnoreCase(null) is
				// false, so such a forward never matches.
				if (optionSelect.equalsIgnoreCase(Q70GestorMensajesi18n.getSingleton().getMessage(i18nKey,keys[i],idioma))) 
				{
					key = keys[i];
					found = true;
				}
			}
			if (!found) 
			{
				if(tr.isTraceActive())
				{
					tr.trace(COMPONENTE,Q70TraceLevel.ERROR,"No se ha encontrado ningún forward para el parametro '"+optionSelect+"'. Revise las keys de los forward o de los literales.");                    
				}
				throw new Q70OperacionDePresentacionException(this.getClass().toString(),"execute","No se ha encontrado ningún forward para el parametro '"+optionSelect+"'",null);
			}            
			
			if(tr.isTraceActive())
			{
				tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Nombre del forward encontrado para el parametro '"+optionSelect+"' = "+key);
			}				
			
			// key comes from findForwards on this same mapping, so the lookup finds a forward.
			actionForward = mapping.findForward(key);
			
			if(tr.isTraceActive())
			{
				tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Salida de lookupDispatch = "+ actionForward.getPath());
			}
		}
		catch(Exception excpGeneral)
		{
			// The specific errors thrown above are rewrapped with this general message, keeping
			// the original as the cause.
			throw new Q70OperacionDePresentacionException(this.getClass().toString(),"execute","Excepción en Q70ActionLookupDispatchOP",excpGeneral);
		}
		
		return actionForward;
	}
}
