package es.solmevo.frmk.presentacion.operacion.paso;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.operacion.Q70OperacionDePresentacionException;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/*
*  CLASE: Q70ActionRequestToContext
*
*  DESCRIPCION: Clase que recupera un parámetro (o varios) de la solicitud y los deposita en la parte del contexto de la sesión.
*               El parámetro 'parameter' es obligatorio en el fichero de configuración de Struts correspondiente. Si necesitamos
*               varios parámetros se incluirán separados por '&'. Si un parámetro no se encuentra se ignora y se continua
*               con el siguiente parámetro si lo hubiera.
*
**/
public class Q70ActionRequestToContext extends Q70ActionPasoOP {
  
  private static final String DELIMITADOR = "&";
  private static final String COMPONENTE = "OPERACION_PRESENTACION";
  
  private static Q70Traza tr = Q70Traza.getSingleton();
  
  /**
   * Copies each request parameter named in the mapping's parameter into the context property of
   * the same name. A missing parameter attribute is an error. A name absent from the request leaves
   * its property as is, and one that cannot be set is logged and skipped.
   */
  protected void processOP(Q70ContextoEJIE contexto, ActionErrors errors, ActionMapping mapping, ActionForm form,
                               HttpServletRequest request, HttpServletResponse response)	throws Exception{   
                               
      StringTokenizer st = null;
      String parametro = null;
      
      parametro = mapping.getParameter();
      
      // Without the attribute there is no list of names to copy, so processing stops here.
      if (null == parametro) {
        if (tr.isTraceActive()) {
          tr.trace(COMPONENTE,Q70TraceLevel.ERROR,"Q70ActionRequestToContext: Falta el atributo parameter del Q70ActionRequestToContext en el fichero de" +
          " configuración de Struts correspondiente.");
        }
        throw new Q70OperacionDePresentacionException(this.getClass().toString(), "processOP", "Falta el atributo parameter del Q70ActionRequestToContext en el fichero de" +
          " configuración de Struts correspondiente.", null);
      }
      else {
        if (tr.isTraceActive()) {
          tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Atributo 'parameter' para Q70ActionRequestToContext= " + parametro);
        }        
      }
      
      // Without a '&' the whole attribute is one name. The tokenizer below is only used when there
      // are several names.
      if (parametro.indexOf(DELIMITADOR) == -1) {
        // Solo hay un parámetro.
        try {
          // An absent parameter is ignored. Any failure to set it is caught, so the step still
          // succeeds.
          if (null != request.getParameter(parametro)) {
            BeanUtils.setProperty(contexto, parametro, request.getParameter(parametro));
            if (tr.isTraceActive()) {
              tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"El parametro '"+parametro+"' ha sido mapeado al contexto.");
            }
          }
        }
        catch (Exception e) {        
          // No se ha podido establecer el valor del parámetro por lo que se ignorará.
          if (tr.isTraceActive()) {
            tr.trace(COMPONENTE,Q70TraceLevel.ERROR,"No se ha podido mapear el parametro '"+parametro+"' al contexto.");
          }
        }
      }
      else {
        // Hay varios parámetros separados por delimitador.
        st = new StringTokenizer(parametro, DELIMITADOR);
        
        String aux = null;
        
        while (st.hasMoreTokens()) {
          aux = st.nextToken();
          
          // Each name has its own try, so one failing name does not prevent the rest from being
          // copied.
          try {
            if (null != request.getParameter(aux)) {
              BeanUtils.setProperty(contexto, aux, request.getParameter(aux));
              if (tr.isTraceActive()) {
                tr.trace(COMPONENTE,Q70TraceLevel.DEBUG,"El parametro '"+aux+"' ha sido mapeado al contexto.");
              }
            }
          }
          catch (Exception e) {        
            // No se ha podido establecer el valor del parámetro por lo que se ignorará.
            if (tr.isTraceActive()) {
              tr.trace(COMPONENTE,Q70TraceLevel.ERROR,"No se ha podido mapear el parametro '"+aux+"' al contexto.");
            }
          }          
        }
      }
  }

  /**
   * Always forwards to "ok", even when some names could not be copied.
   */
  protected ActionForward processForward(Q70ContextoEJIE datos, ActionErrors errors, ActionMapping mapping, ActionForm form,
                               HttpServletRequest request, HttpServletResponse response)
	   throws Exception {

		return mapping.findForward("ok");
  }    
}
