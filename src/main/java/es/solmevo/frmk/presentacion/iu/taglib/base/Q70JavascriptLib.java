/*
 * Static helpers that build the HTML and JavaScript snippets written out by three custom tags: a
 * table tag, a remote-validator tag and a linked-lists tag. Each method builds the scripts base
 * URL from two global properties and then emits script include tags. An include is written only
 * when the file name is not yet registered in the tag's page context, and the name is registered
 * right after, so several tags on one page share a single copy of each script. The validator and
 * linked-list methods also write an inline function that builds a request string. That function
 * calls either a FrmkBridge object (iframe technology) or fncPeticionAjax (ajax technology). Two
 * private helpers supply the JavaScript expression that reads a form field and the bridge URL
 * prefix.
 */
package es.solmevo.frmk.presentacion.iu.taglib.base;

import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.listeners.listasenlazadas.Q70ListasEnlazadasTag;
import es.solmevo.frmk.listeners.validadorremoto.Q70ValidadorRemotoTag;
import es.solmevo.frmk.presentacion.iu.taglib.html.table.Q70TableTag;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds no state of its own; every method is static, and the only state carried between calls is
 * the set of script names kept in each tag's page context.
 */
public class Q70JavascriptLib
{
  
  //**************************************************************************************************************************
  // GENERACION Y PINTADO DE TABLAS                     
  //**************************************************************************************************************************
  public static String renderTableTagPOSTMethodCode(HttpServletRequest request, Q70TableTag tag)
  {

    // The capacity is only a sizing hint; the buffer grows if the four include tags need more
    // room.
    StringBuffer HtmlBuffer = new StringBuffer(500);

    // Prefix, alias and "/scripts" are joined with no separator, so for prefix "P" and alias "/A"
    // the base is "P/A/scripts"; if either lookup returns null, StringBuffer writes the text null
    // into the URL.
    String ScriptsURL = new StringBuffer()
                                        .append(Q70GestorArranqueConfiguracion.getGlobalProperty("PREFIJO_URL_ESTATICO"))
                                        .append(Q70GestorArranqueConfiguracion.getGlobalProperty("ALIAS_ESTATICO"))
                                        .append("/scripts")
                                        .toString();
    // The leading line break keeps the generated tags off the line of whatever markup the tag
    // writer emitted before.
    HtmlBuffer.append("\r\n");

    // Componentes generales.
    if (!tag.isInPageContext("FrmkBrowserSniffer.js"))
    {
      // Check and register go together: testing the page context before writing and recording the
      // name after means a second table on the same page skips this include.
      HtmlBuffer.append("<script language=\"JavaScript\" src=\"").append(ScriptsURL).append("/FrmkBrowserSniffer.js\" type=\"text/javascript\"></script> \r\n");
      tag.putInPageContext("FrmkBrowserSniffer.js");
    }
    if (!tag.isInPageContext("FrmkLayer.js"))
    {
      HtmlBuffer.append("<script language=\"JavaScript\" src=\"").append(ScriptsURL).append("/FrmkLayer.js\" type=\"text/javascript\"></script> \r\n");
      tag.putInPageContext("FrmkLayer.js");
    }
    if (!tag.isInPageContext("FrmkForm.js"))
    {
      HtmlBuffer.append("<script language=\"JavaScript\" src=\"").append(ScriptsURL).append("/FrmkForm.js\" type=\"text/javascript\"></script> \r\n");
      tag.putInPageContext("FrmkForm.js");
    }
    // The includes are appended in this order, so the browser loads the general components before
    // FrmkTableTag.js.
    if (!tag.isInPageContext("FrmkTableTag.js"))
    {
      HtmlBuffer.append("<script language=\"JavaScript\" src=\"").append(ScriptsURL).append("/FrmkTableTag.js\" type=\"text/javascript\"></script> \r\n");
      tag.putInPageContext("FrmkTableTag.js");
    }

    // The result holds only include tags, and it is an empty string when all four scripts were
    // already registered by earlier tags on the page.
    return (HtmlBuffer != null ? HtmlBuffer.toString() : "");
  } 

  
  //**************************************************************************************************************************
  // GENERACION DE EJECUCIONES DE VALIDADORES REMOTOS
  //**************************************************************************************************************************
  public static String renderValidadorRemotoHtmlCode(HttpServletRequest request, Q70ValidadorRemotoTag tag)
  {
    // Bridge path read from the application properties under the "JavascriptLib" key;
    // getBridgeBaseUrl later prefixes it with the request context path.
    String bridgePath = Q70GestorArranqueConfiguracion.getApplicationProperty("JavascriptLib", null, "ALIAS_VALIDADOR_REMOTO");
    String ScriptsURL = new StringBuffer()
                                        .append(Q70GestorArranqueConfiguracion.getGlobalProperty("PREFIJO_URL_ESTATICO"))
                                        .append(Q70GestorArranqueConfiguracion.getGlobalProperty("ALIAS_ESTATICO"))
                                        .append("/scripts")
                                        .toString();
    
    StringBuffer HtmlBuffer = new StringBuffer(1000);
    // The bridge name is written both as a JavaScript variable name and as the string passed to
    // the FrmkBridge constructor, so it must be usable as a script identifier.
    String BridgeName = tag.getBridgeName();
    
    // Si se va a pintar según el framework de Iframe.
    if ("iframe".equalsIgnoreCase(tag.getTechnology()))
    {
      // Funciones JavaScript necesarias
      if (!tag.isInPageContext("FrmkBrowserSniffer.js"))
      {
        HtmlBuffer.append("<script language=\"JavaScript\" src=\"").append(ScriptsURL).append("/FrmkBrowserSniffer.js\" type=\"text/javascript\"></script> \r\n");
        tag.putInPageContext("FrmkBrowserSniffer.js");
      }
      if (!tag.isInPageContext("FrmkIframe.js"))
      {
        HtmlBuffer.append("<script language=\"JavaScript\" src=\"").append(ScriptsURL).append("/FrmkIframe.js\" type=\"text/javascript\"></script> \r\n");
  	tag.putInPageContext("FrmkIframe.js");
      }
      if (!tag.isInPageContext("FrmkForm.js"))
      {
        HtmlBuffer.append("<script language=\"JavaScript\" src=\"").append(ScriptsURL).append("/FrmkForm.js\" type=\"text/javascript\"></script> \r\n");
        tag.putInPageContext("FrmkForm.js");
      }
      // FrmkBridge.js must be included for the inline code below, which creates a FrmkBridge
      // instance.
      if (!tag.isInPageContext("FrmkBridge.js"))
      {
        HtmlBuffer.append("<script language=\"JavaScript\" src=\"").append(ScriptsURL).append("/FrmkBridge.js\" type=\"text/javascript\"></script> \r\n");
        tag.putInPageContext("FrmkBridge.js");
      }
      
      // Pintamos código Javascript con la llamada al FrmkBridge.
      HtmlBuffer.append("<script language=\"JavaScript\" type=\"text/javascript\"> \r\n")
                .append("var ").append(BridgeName).append(" = new FrmkBridge(\"").append(BridgeName).append("\"); \r\n")
                .append("function ").append(tag.getJavascriptValidateFunc()).append("(){ \r\n")
                .append(" var u=\"").append(getBridgeBaseUrl(request,bridgePath)).append("?")
                // Datos del formulario
                .append("formName=").append(tag.getFormName().length() > 0 ? tag.getFormName() : "")
                .append("&sourceTag=").append(tag.getSourceTag().length() > 0 ? tag.getSourceTag() : "")
                .append("&sourceTagValue=");

      // When a source field is named, the generated JavaScript string literal is closed, joined
      // with the encoded field value and reopened; for form "f" and source "cod" this yields
      // sourceTagValue="+encodeURIComponent(document.f.cod.value)+", and with no source field the
      // parameter stays empty.
      if (null != tag.getSourceTag() && 0 < tag.getSourceTag().length())
          HtmlBuffer.append("\"+").append(getHtmlFieldValue("", tag.getFormName(), tag.getSourceTag())).append("+\"");

      // Target name and target value follow the same closing-and-reopening pattern as the source,
      // so the browser reads the target field's current value when the function runs, not when the
      // page is rendered.
      HtmlBuffer.append("&targetTag=").append(tag.getTargetTag().length() > 0 ? tag.getTargetTag() : "")
                .append("&targetTagValue=");

      if (null != tag.getTargetTag() && 0 < tag.getTargetTag().length())
        HtmlBuffer.append("\"+").append(getHtmlFieldValue("", tag.getFormName(), tag.getTargetTag())).append("+\"");
      
      // Función de retorno.
      HtmlBuffer.append("&retFunc=")
                .append(tag.getJavascriptReturnFunc()!=null ? tag.getJavascriptReturnFunc() : "")
                
                // Datos para el SQL
                .append("&table=").append(tag.getTable()!=null ? tag.getTable() : "")
                .append("&subjectColumn=").append(tag.getSubjectColumn().length() > 0 ? tag.getSubjectColumn() : "")
                .append("&predicateColumn=").append(tag.getPredicateColumn().length() > 0 ? tag.getPredicateColumn() : "")
                .append("&predicateColumnNumeric=").append(tag.getPredicateColumnNumeric())
                .append("&extraPredicate=").append(tag.getExtraPredicate().length() > 0 ? tag.getExtraPredicate() : "")
                
                // Otros datos
                .append("&technology=").append(tag.getTechnology().length() > 0 ? tag.getTechnology() : "")
                .append("\"; \r\n ")
                .append(BridgeName);

      // Para el submit se utilizará un u otro método del bridge dependiendo del método de envio configurado (POST/GET)
      if (tag.getSubmitMethod().toUpperCase().equals("POST"))
        HtmlBuffer.append(".doSubmit(u);  \r\n");
      else // GET 
        HtmlBuffer.append(".doRedirect(u);  \r\n");

      // Closes the generated function after the bridge call, which is doSubmit when the submit
      // method upper-cases to "POST" and doRedirect for any other value.
      HtmlBuffer.append("} \r\n").append("</script> \r\n");
    }
    // Si se va a pintar según el framework de Ajax.
    else if ("ajax".equalsIgnoreCase(tag.getTechnology()))
    {
      // Funciones JavaScript necesarias
      if (!tag.isInPageContext("FrmkAjax.js"))
      {
        // The ajax variant needs only FrmkAjax.js; no bridge object is created, so the
        // browser-sniffer, iframe, form and bridge scripts are not included here.
        HtmlBuffer.append("<script language=\"JavaScript\" src=\"").append(ScriptsURL).append("/FrmkAjax.js\" type=\"text/javascript\"></script> \r\n");
        tag.putInPageContext("FrmkAjax.js");
      }

      // Pintamos código Javascript con la llamada a la función AJAX correspondiente.
      HtmlBuffer.append("<script language=\"JavaScript\" type=\"text/javascript\"> \r\n")
                .append( "function ").append(tag.getJavascriptValidateFunc()).append("(){ \r\n")
                .append(" var u=\"").append(getBridgeBaseUrl(request,bridgePath)).append("\"; \r\n ")
                .append(" var method=\"").append(tag.getSubmitMethod()).append("\"; \r\n ")
                .append(" var parametros = ")
                // Datos del formulario
                .append("\"formName=").append(tag.getFormName().length() > 0 ? tag.getFormName() : "")
                .append("&sourceTag=").append(tag.getSourceTag().length() > 0 ? tag.getSourceTag() : "")
                .append("&sourceTagValue=");

      // In the ajax variant the parameters go into a separate parametros string instead of a query
      // on u; the function passes u, parametros and the raw submit method to fncPeticionAjax.
      if (null != tag.getSourceTag() && 0 < tag.getSourceTag().length())
          HtmlBuffer.append("\"+").append(getHtmlFieldValue("", tag.getFormName(), tag.getSourceTag())).append("+\"");

      // Target field value is appended the same way as in the iframe branch.
      HtmlBuffer.append("&targetTag=").append(tag.getTargetTag().length() > 0 ? tag.getTargetTag() : "")
                .append("&targetTagValue=");

      if (null != tag.getTargetTag() && 0 < tag.getTargetTag().length())
        HtmlBuffer.append("\"+").append(getHtmlFieldValue("", tag.getFormName(), tag.getTargetTag())).append("+\"");
      
      // Función de retorno.
      HtmlBuffer.append("&retFunc=")
                .append(tag.getJavascriptReturnFunc() != null ? tag.getJavascriptReturnFunc() : "")
                
                // Datos para el SQL
                .append("&table=").append(tag.getTable()!=null ? tag.getTable() : "")
                .append("&subjectColumn=").append(tag.getSubjectColumn().length() > 0 ? tag.getSubjectColumn() : "")
                .append("&predicateColumn=").append(tag.getPredicateColumn().length() > 0 ? tag.getPredicateColumn() : "")
                .append("&predicateColumnNumeric=").append(tag.getPredicateColumnNumeric())
                .append("&extraPredicate=").append(tag.getExtraPredicate().length() > 0 ? tag.getExtraPredicate() : "")
                
                // Otros datos
                .append("&technology=").append(tag.getTechnology().length() > 0 ? tag.getTechnology() : "")
                .append("\"; \r\n ")
                .append("fncPeticionAjax (u, parametros, method);  \r\n");

      // Closes the ajax validation function and its script block.
      HtmlBuffer.append("} \r\n").append("</script> \r\n");
    }
    // The buffer is never null here, so the result is whatever the chosen branch wrote, or an
    // empty string for an unrecognised technology.
    return (HtmlBuffer != null ? HtmlBuffer.toString() : "");
  }
  
  
  //**************************************************************************************************************************
  // GENERACION DE EJECUCIONES DE FORMULARIOS PARA LISTAS ENLAZADAS
  //**************************************************************************************************************************
  public static String renderListasEnlazadasHtmlCode(HttpServletRequest request, Q70ListasEnlazadasTag tag)
  {
    // Linked lists use their own bridge alias property, so the two tags can point to different
    // server endpoints under the same context path.
    String bridgePath = Q70GestorArranqueConfiguracion.getApplicationProperty("JavascriptLib", null, "ALIAS_LISTAS_ENLAZADAS");
    String ScriptsURL = new StringBuffer()
                                        .append(Q70GestorArranqueConfiguracion.getGlobalProperty("PREFIJO_URL_ESTATICO"))
                                        .append(Q70GestorArranqueConfiguracion.getGlobalProperty("ALIAS_ESTATICO"))
                                        .append("/scripts")
                                        .toString();
    
    StringBuffer HtmlBuffer = new StringBuffer(1000);
    // As in the validator, the bridge name doubles as the JavaScript variable and the constructor
    // argument.
    String BridgeName = tag.getBridgeName();
    
    // Si se va a pintar según el framework de Iframe.
    if ("iframe".equalsIgnoreCase(tag.getTechnology()))
    {
      // This iframe branch includes the same four scripts as the validator, plus FrmkScripts.js.
      if (!tag.isInPageContext("FrmkBrowserSniffer.js"))
      {
        HtmlBuffer.append("<script language=\"JavaScript\" src=\"").append(ScriptsURL).append("/FrmkBrowserSniffer.js\" type=\"text/javascript\"></script> \r\n");
      	tag.putInPageContext("FrmkBrowserSniffer.js");
      }
      if (!tag.isInPageContext("FrmkIframe.js"))
      {
        HtmlBuffer.append("<script language=\"JavaScript\" src=\"").append(ScriptsURL).append("/FrmkIframe.js\" type=\"text/javascript\"></script> \r\n");
        tag.putInPageContext("FrmkIframe.js");
      }
      if (!tag.isInPageContext("FrmkForm.js"))
      {
        HtmlBuffer.append("<script language=\"JavaScript\" src=\"").append(ScriptsURL).append("/FrmkForm.js\" type=\"text/javascript\"></script> \r\n");
        tag.putInPageContext("FrmkForm.js");
      }
      if (!tag.isInPageContext("FrmkBridge.js"))
      {
        HtmlBuffer.append("<script language=\"JavaScript\" src=\"").append(ScriptsURL).append("/FrmkBridge.js\" type=\"text/javascript\"></script> \r\n");
      	tag.putInPageContext("FrmkBridge.js");
      }
      // FrmkScripts.js is registered in the same page-context set, so a validator and a linked
      // list on one page still share one copy of the shared files.
      if (!tag.isInPageContext("FrmkScripts.js"))
      {
        HtmlBuffer.append("<script language=\"JavaScript\" src=\"").append(ScriptsURL).append("/FrmkScripts.js\" type=\"text/javascript\"></script> \r\n");
      	tag.putInPageContext("FrmkScripts.js");
      }
      
      // Pintamos código Javascript con la llamada al FrmkBridge.
      HtmlBuffer.append("<script language=\"JavaScript\"> \r\n")
      .append("var ").append(BridgeName).append(" = new FrmkBridge(\"").append(BridgeName).append("\"); \r\n")
      .append("function ").append(tag.getJavascriptCallerFunc()).append("(){ \r\n")
      .append(" var u=\"").append(getBridgeBaseUrl(request,bridgePath)).append("?")
      // Datos del formulario
      .append("formName=" ).append(tag.getFormName().length() > 0 ? tag.getFormName() : "")
      .append("&sourceTag=").append(tag.getSourceTag().length() > 0 ? tag.getSourceTag() : "")
      .append("&sourceTagValue=");
      
      // Passing "LIST" makes the helper read the value of the selected option of the source
      // select, not the element's value property.
      if (null != tag.getSourceTag() && 0 < tag.getSourceTag().length())
          HtmlBuffer.append("\"+").append(getHtmlFieldValue("LIST", tag.getFormName(), tag.getSourceTag())).append("+\"");
      
      // Only the target name is sent; unlike the validator there is no targetTagValue parameter
      // for linked lists.
      HtmlBuffer.append("&targetTag=").append(tag.getTargetTag().length() > 0 ? tag.getTargetTag() : "");
    
      // Función de retorno.
      HtmlBuffer.append("&retFunc=").append(tag.getJavascriptReturnFunc()!=null ? tag.getJavascriptReturnFunc() : "")
      
    
                .append("&table=").append(tag.getTable()!=null ? tag.getTable() : "")
                .append("&labelColumn=").append(tag.getLabelColumn().length() > 0 ? tag.getLabelColumn() : "")
                .append("&valueColumn=").append(tag.getValueColumn().length() > 0 ? tag.getValueColumn() : "")
                .append("&predicateColumn=").append(tag.getPredicateColumn().length() > 0 ? tag.getPredicateColumn() : "")
                .append("&predicateColumnNumeric=").append(tag.getPredicateColumnNumeric())
                .append("&extraPredicate=").append(tag.getExtraPredicate().length() > 0 ? tag.getExtraPredicate() : "")
               
                // Otros datos
                .append("&technology=").append(tag.getTechnology().length() > 0 ? tag.getTechnology() : "")
                .append("\"; \r\n ")
                .append(BridgeName);

	// Para el submit se utilizará un u otro método del bridge dependiendo del método de envio configurado (POST/GET)
	if (tag.getSubmitMethod().toUpperCase().equals("POST"))
	  HtmlBuffer.append(".doSubmit(u);  \r\n");
	else // GET 
	  HtmlBuffer.append(".doRedirect(u);  \r\n");
    
	// Closes the generated function after the POST/GET choice between doSubmit and doRedirect,
	// which matches the validator's rule.
	HtmlBuffer.append("} \r\n").append("</script> \r\n");
    }    
    // Si se va a pintar según el framework de Ajax.
    else if ("ajax".equalsIgnoreCase(tag.getTechnology()))
    {
      // Funciones JavaScript necesarias
      if (!tag.isInPageContext("FrmkAjax.js"))
      {
        // The ajax branch of linked lists adds FrmkScripts.js next to FrmkAjax.js; both are
        // skipped if an earlier tag on the page registered them.
        HtmlBuffer.append("<script language=\"JavaScript\" src=\"").append(ScriptsURL).append("/FrmkAjax.js\" type=\"text/javascript\"></script> \r\n");
        tag.putInPageContext("FrmkAjax.js");
      }
      if (!tag.isInPageContext("FrmkScripts.js"))
      {
        HtmlBuffer.append("<script language=\"JavaScript\" src=\"").append(ScriptsURL).append("/FrmkScripts.js\"></script> \r\n");
      	tag.putInPageContext("FrmkScripts.js");
      }
      
      // Pintamos código Javascript con la llamada a la función AJAX correspondiente.
      HtmlBuffer.append("<script language=\"JavaScript\" type=\"text/javascript\"> \r\n")
                .append( "function ").append(tag.getJavascriptCallerFunc()).append("(){ \r\n")
                .append(" var u=\"").append(getBridgeBaseUrl(request,bridgePath)).append("\"; \r\n ")
                .append(" var method=\"").append(tag.getSubmitMethod()).append("\"; \r\n ")
                .append(" var parametros = ")
                // Datos del formulario
                .append("\"formName=").append(tag.getFormName().length() > 0 ? tag.getFormName() : "")
                .append("&sourceTag=").append(tag.getSourceTag().length() > 0 ? tag.getSourceTag() : "")
                .append("&sourceTagValue=");

      // The source value again comes from the selected option, wrapped in encodeURIComponent and
      // spliced into the parametros string literal.
      if (null != tag.getSourceTag() && 0 < tag.getSourceTag().length())
          HtmlBuffer.append("\"+").append(getHtmlFieldValue("LIST", tag.getFormName(), tag.getSourceTag())).append("+\"");

      // Linked lists send the target name only, with no target value, in the ajax request as well.
      HtmlBuffer.append("&targetTag=").append(tag.getTargetTag().length() > 0 ? tag.getTargetTag() : "");
    
      // Función de retorno.
      HtmlBuffer.append("&retFunc=").append(tag.getJavascriptReturnFunc()!=null ? tag.getJavascriptReturnFunc() : "")
                
                // Datos para el SQL
                .append("&table=").append(tag.getTable()!=null ? tag.getTable() : "")
                .append("&labelColumn=").append(tag.getLabelColumn().length() > 0 ? tag.getLabelColumn() : "")
                .append("&valueColumn=").append(tag.getValueColumn().length() > 0 ? tag.getValueColumn() : "")
                .append("&predicateColumn=").append(tag.getPredicateColumn().length() > 0 ? tag.getPredicateColumn() : "")
                .append("&predicateColumnNumeric=").append(tag.getPredicateColumnNumeric())
                .append("&extraPredicate=").append(tag.getExtraPredicate().length() > 0 ? tag.getExtraPredicate() : "")
                
                // Otros datos
                .append("&technology=").append(tag.getTechnology().length() > 0 ? tag.getTechnology() : "")
                .append("\"; \r\n ")
                .append( "fncPeticionAjax (u, parametros, method);  \r\n");

      // Closes the ajax caller function, whose body ends with the fncPeticionAjax call built just
      // above.
      HtmlBuffer.append("} \r\n").append("</script> \r\n");
    }
    // Returns an empty string when the technology is neither "iframe" nor "ajax".
    return (HtmlBuffer != null ? HtmlBuffer.toString() : "");
  }
  
  
  //**************************************************************************************************************************
  // FUNCIONES DE APOYO
  //**************************************************************************************************************************
 
  private static String getHtmlFieldValue (String listType, String formName, String fieldName)
  {
    // Stays null when the form or field name is missing, which makes the method return an empty
    // string instead of a broken expression.
    StringBuffer HtmlValue = null;
    
    // Suponemos que el nombre del formulario y del campo es correcto.
    // Si falta alguno de los dos se devuelve una cadena vacía.
    if (null != formName && 0 < formName.length() && null != fieldName && 0 < fieldName.length()){
        // The extra 20 characters only size the buffer; the "LIST" form is longer and makes the
        // buffer grow.
        HtmlValue = new StringBuffer(formName.length()+fieldName.length()+20);
        // listType is compared with equals on itself, so callers must pass a non-null value; here
        // they pass "" or "LIST". With "LIST", form "f" and field "s" the result is
        // document.f.s.options[document.f.s.selectedIndex].value, otherwise document.f.s.value.
        if (listType.equals("LIST")) 
            HtmlValue.append("document.").append(formName).append(".").append(fieldName).append(".options[")
                        .append("document.").append(formName).append(".").append(fieldName).append(".selectedIndex].value");
        else HtmlValue.append("document.").append(formName).append(".").append(fieldName).append(".value");
    }
    // El valor va codificado como parametro de la URL.
    return (null != HtmlValue ? "encodeURIComponent(" + HtmlValue + ")" : "");
  }
  
  /**
   * Builds the absolute path of the bridge endpoint as seen from the browser, relative to the web
   * application's context.
   */
  private static String getBridgeBaseUrl(HttpServletRequest req, String bridgePath)
  {
    StringBuffer bridgeBaseUrl = new StringBuffer(256);
    // Context path and bridge path are joined with no separator, so "/app" and "/puente" give
    // "/app/puente"; the configured alias must supply its own leading slash.
    bridgeBaseUrl.append(req.getContextPath()).append(bridgePath);

    // The caller writes this path straight into a JavaScript string literal, followed by "?" in
    // the iframe variant or used alone in the ajax variant.
    return bridgeBaseUrl.toString();
  }
}
