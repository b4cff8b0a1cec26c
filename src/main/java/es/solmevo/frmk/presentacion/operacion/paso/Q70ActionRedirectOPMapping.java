/*
 * Builds the redirect for a presentation-operation step. It first checks that the mapping sets
 * opReenvio to "init" and callOpRemota to "reenvio", then gets the hash stored for this request
 * from the stacking-manager singleton and appends it to the target URI as a HASH query parameter.
 * Each failure is traced when tracing is active and thrown as a presentation-operation exception.
 */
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
* Clase que representa a un Action en una Operación de Presentación.
* Puede responder a varios caminos (paths) recibidos en una petición.
* Este Action implementa una variante de Redirect al componente solicitado que permite 
* conservar la información del contexto de sesión.
*/

public class Q70ActionRedirectOPMapping extends Q70ActionRemoto {
  private static final String COMPONENTE = "OPERACION_PRESENTACION";
  private static Q70Traza tr = Q70Traza.getSingleton();
  
  /**
   * Returns a redirect to uri with HASH added. It never returns null: every path either builds the
   * forward or throws.
   */
  protected RedirectingActionForward procces(Q70PasosOPMapping mapping, String uri, HttpServletRequest request, ActionForm form) throws Q70OperacionDePresentacionException{
    
    RedirectingActionForward redirect = null;
    
    try {
      
      // A null value counts as missing, and the comparison ignores case, so "INIT" also passes.
      if (null == mapping.getOpReenvio() || !mapping.getOpReenvio().equalsIgnoreCase("init")){  
      	if (tr.isTraceActive()) {
      	  tr.trace(COMPONENTE,Q70TraceLevel.ERROR,"Falta la propiedad <set-property property='opReenvio' value='init'/> en el fichero XML de configuración de la operación de presentación.");	  
      	}
      	throw new Q70OperacionDePresentacionException(this.getClass().toString(), "procces", "Falta la propiedad <set-property property='opReenvio' value='init'/> en el fichero XML de configuración de la operación de presentación.", null);
      }    
      
      // Same check as above for callOpRemota, which must be "reenvio" in any letter case.
      if (null == mapping.getCallOpRemota() || !mapping.getCallOpRemota().equalsIgnoreCase("reenvio")){  
      	if (tr.isTraceActive()) {
      	  tr.trace(COMPONENTE,Q70TraceLevel.ERROR,"Falta la propiedad <set-property property='callOpRemota' value='reenvio'/> en el fichero XML de configuración de la operación de presentación.");	  
      	}
      	throw new Q70OperacionDePresentacionException(this.getClass().toString(), "procces", "Falta la propiedad <set-property property='callOpRemota' value='reenvio'/> en el fichero XML de configuración de la operación de presentación.", null);
      }
          
      String parametros = null;
      
      // Recuperar el número HASH
      String hash = Q70GestorDeApilamiento.getSingleton().getStoredHash(request);
               
      // A null hash stops the step with an error, so no redirect is ever built without a HASH
      // parameter.
      if (null == hash){
        if (tr.isTraceActive()) {
          tr.trace(COMPONENTE,Q70TraceLevel.ERROR,"Error al recuperar el hash del GestorDeApilamiento.");      
        }
        throw new Q70OperacionDePresentacionException(this.getClass().toString(), "procces", "Error al recuperar el hash del GestorDeApilamiento.", null);
      }

      parametros = uri;
      
      // Picks the separator from whether uri already has a query string: with hash h, "/op.do"
      // becomes "/op.do?HASH=h" and "/op.do?a=1" becomes "/op.do?a=1&HASH=h".
      if (uri.indexOf("?") == -1)
        parametros += "?";
      else
        parametros += "&";
                                                                          
      parametros+="HASH="+hash;
        
      if (tr.isTraceActive()) {
        tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Forward del Q70ActionRedirectOPMapping = " + parametros);
      }
      
      redirect = new RedirectingActionForward(parametros);
    }      
    catch (Exception e) {
      if (tr.isTraceActive()) {
        tr.trace(COMPONENTE,Q70TraceLevel.ERROR,"Excepción recogida por Action de Operacion de Presentacion que invoca a un reenvío remoto.");           
      }
      
      throw new Q70OperacionDePresentacionException(this.getClass().toString(), "procces", "Excepción recogida por Action de Operacion de Presentacion que invoca a un reenvío remoto." ,e);    
    }
            
    return redirect;
  }
}
