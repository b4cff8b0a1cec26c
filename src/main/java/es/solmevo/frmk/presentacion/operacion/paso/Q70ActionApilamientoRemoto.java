package es.solmevo.frmk.presentacion.operacion.paso;

import es.solmevo.frmk.control.apilamiento.Q70GestorDeApilamiento;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.base.Q70PasosOPMapping;
import es.solmevo.frmk.presentacion.operacion.Q70OperacionDePresentacionException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.RedirectingActionForward;

/**
 * <p>Action superclase de los Action que invocan suboperaciones remotas en sistema de apilamiento.</p>
 * <strong>Param: </strong>
 * <ul>
 *   <li>callOpRemota=init</li>
 *   <li>subOpRetPath=<em>uri de retorno desde la suboperación remota</em></li>
 * </ul>
 *
 * <p>Invoca a la URL remota añadiendo el identificador de apilamiento
 * recuperado del gestor de apilamiento.</p>
 *
 * @see es.solmevo.frmk.control.apilamiento.Q70GestorDeApilamiento
 */
public class Q70ActionApilamientoRemoto extends Q70ActionRemoto
{
    /**
      * Nombre del componente para ser usado en el sistema de trazas.
      */
    private static final String COMPONENTE = "OPERACION_PRESENTACION";

    /**
     * Traza para seguimiento y errores.
     */
    private static Q70Traza tr = Q70Traza.getSingleton();

    /**
     * <p>Método que obtiene el ID de apilamiento y redirige a la URL remota.</p>
     *
     * @return ActionForward => Redirección directa con el ID de apilamiento en la QueryString de la request.
     * @throws Q70OperacionDePresentacionException Si se produce un error al invocar a la operación remota.
     */
    protected RedirectingActionForward procces(Q70PasosOPMapping pasoOPMapping,String urlRemota,HttpServletRequest request,ActionForm form) throws Q70OperacionDePresentacionException
    {
        // This stays null only when an exception is thrown, so a normal return is never null.
        RedirectingActionForward accionAApilamiento = null;
        
        try
        {
            // Only callOpRemota equal to "init", in any letter case, allows the redirect. A null
            // or any other value is rejected.
            if(null == pasoOPMapping.getCallOpRemota() || !pasoOPMapping.getCallOpRemota().equalsIgnoreCase("init"))
            {
                if(tr.isTraceActive())
                {
                    tr.trace(COMPONENTE,Q70TraceLevel.ERROR,"Falta la propiedad <set-property property='callOpRemota' value='init'/> en el fichero XML de configuración de la operación de presentación.");
                }
                throw new Q70OperacionDePresentacionException(this.getClass().toString(),"procces","Falta la propiedad <set-property property='callOpRemota' value='init'/> en el fichero XML de configuración de la operación de presentación.",null);
            }
                        
            // A subOpRetPath made only of spaces counts as missing, the same as null.
            if(null == pasoOPMapping.getSubOpRetPath() || 0 == pasoOPMapping.getSubOpRetPath().trim().length())
            {
                if(tr.isTraceActive())
                {
                    tr.trace(COMPONENTE,Q70TraceLevel.ERROR,"Falta la propiedad <set-property property='subOpRetOPath' value='URL'/> en el fichero XML de configuración de la operación de presentación.");
                }
                throw new Q70OperacionDePresentacionException(this.getClass().toString(),"procces","Falta la propiedad <set-property property='subOpRetOPath' value='URL'/> en el fichero XML de configuración de la operación de presentación.",null);
            }
            
            //Recuperar el HASH de apilamiento.
            String hashrespuesta = Q70GestorDeApilamiento.getSingleton().getStoredHash(request);
            
            // Without a stored stacking hash there is no remote call at all, rather than a
            // redirect with an empty HASH.
            if(null == hashrespuesta)
            {
                if(tr.isTraceActive())
                {
                    tr.trace(COMPONENTE,Q70TraceLevel.ERROR,"Error al recuperar el hash del GestorDeApilamiento.");
                }
                throw new Q70OperacionDePresentacionException(this.getClass().toString(),"procces","Error al recuperar el hash del GestorDeApilamiento.",null);
            }

            //Invocar a la operación remota con el token de apilamiento
            String urlFinal = (-1 == urlRemota.indexOf("?"))?urlRemota+"?":urlRemota+"&";
            urlFinal += "HASH="+hashrespuesta;
            
            if(tr.isTraceActive())
            {
                tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Forward del Q70ActionApilamientoRemoto = " + urlFinal);            	
            }
            
            accionAApilamiento = new RedirectingActionForward(urlFinal);
        }
        catch(Exception excpGeneral)
        {
            // The configuration errors thrown above also land here. Callers therefore always see
            // this general message, with the specific exception kept as the cause; a null
            // urlRemota ends here too.
            if(tr.isTraceActive())
            {
                tr.trace(COMPONENTE,Q70TraceLevel.ERROR,"Excepción recogida por Action de Operacion de Presentacion que invoca a una suboperación remota.");
            }
            throw new Q70OperacionDePresentacionException(this.getClass().toString(),"procces","Excepción recogida por Action de Operacion de Presentacion que invoca a una suboperación remota.",excpGeneral);
        }
        
        return accionAApilamiento;
    }
}
