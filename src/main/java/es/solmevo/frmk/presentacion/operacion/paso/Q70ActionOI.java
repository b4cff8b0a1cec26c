package es.solmevo.frmk.presentacion.operacion.paso;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.negocio.operacioninterna.Q70FactoriaOperacionesInternas;
import es.solmevo.frmk.negocio.operacioninterna.Q70OperacionInternaError;
import es.solmevo.frmk.negocio.operacioninterna.Q70OperacionInternaErrors;
import es.solmevo.frmk.presentacion.operacion.Q70OperacionDePresentacionException;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * <p>Una Operación de Página -OP- que invoca a una Operación Interna -OI-, deberá usar este Action o un Action que extienda del mismo.</p>
 * <p>Este Action actúa de la misma forma que el Q70ActionPasoOP, salvo que las subclases implementan el método processOI en vez de processOP.</p>
 * <p>Los errores devueltos por processOI se añaden a los errores de presentación con la clave OI_ERROR.</p>
 * <p>Los errores generados se notifican a través de una excepción Q70OperacionDePresentacionException.</p>
 */
public abstract class Q70ActionOI extends Q70ActionPasoOP
{
	/**
	 * All errors from internal operations are stored under this single property key. A page
	 * therefore reads them together through it rather than per field.
	 */
	protected static final String OI_ERROR_KEY = "OI_ERROR";

    /**
     * Nombre del componente que se usará en el sistema de trazas.
     */
    private static final String COMPONENTE = "OPERACION_PRESENTACION";
    
    /**
     * Traza para seguimiento y errores.
     */
    private static Q70Traza tr = Q70Traza.getSingleton();	
	
	/**
	 * <p>Método template.</p>
	 * <p>Este método recoge los errores de las Operaciones Internas invocadas a lo largo del ciclo de vida del Action.</p>
	 */
	protected void processOP(Q70ContextoEJIE ctx,ActionErrors errors,ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception
	{
		try
		{
			if(tr.isTraceActive())
			{
				tr.trace(COMPONENTE,Q70TraceLevel.INFO,"Llamando al método processOI de la clase de Q70ActionOI...");
			}
			// The errors are added to the errors object passed in by the caller, and nothing is
			// returned. A null result means no internal-operation errors.
			Q70OperacionInternaErrors oiErrors = processOI(ctx,mapping,form,request,response);
			
			if(oiErrors != null)
			{
				//mapeando errores de OI a errores de presentación
				if(tr.isTraceActive())
				{
					tr.trace(COMPONENTE,Q70TraceLevel.INFO,"Mapeando errores de negocio a errores de presentación.");
				}
				// Each error keeps its message key and replacement values, and iteration order is
				// kept.
				for(Iterator iterator = oiErrors.get();iterator.hasNext();)
				{
					Q70OperacionInternaError oiError = (Q70OperacionInternaError)iterator.next();
					errors.add(Q70ActionOI.OI_ERROR_KEY,new ActionError(oiError.getKey(),oiError.getValues()));
				}
			}
		}
		catch(Exception excpGeneral)
		{
			// Errors added before the exception remain in errors when this is thrown.
			throw new Q70OperacionDePresentacionException(this.getClass().toString(),"processOP","Excepción recogida por Action invocador de Operación Interna.",excpGeneral);
		}
	}
	
	
	/**
	 * <p>Método template.</p>
	 * <p>Este método encapsula lo que tendría que hacer un Action de Operación de Página que extendiese de un Action de la clase Q70ActionOI.</p>
	 */
	protected abstract Q70OperacionInternaErrors processOI(Q70ContextoEJIE ctx,ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception;
	
	
	/**
	 * <p>Este método sirve para ejecutar una operación interna.</p>
	 */
	protected Q70OperacionInternaErrors executeOI(String oiName,Q70ContextoEJIE ctx) throws Exception
	{
		try
		{
			// The operation is looked up by name on every call. Its errors are only returned here,
			// so they reach the page only if processOI returns them.
			return Q70FactoriaOperacionesInternas.getSingleton().getOperacionInterna(oiName).processOI(ctx);
		}
		catch(Exception excpGeneral)
		{
			throw new Q70OperacionDePresentacionException(this.getClass().toString(),"getOI","Excepción recogida por Action invocador de Operación Interna al obtener la Q70OperacionInternaBase: " + oiName + ".",excpGeneral);
		}
	}
}
