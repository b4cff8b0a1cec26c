<%@ page contentType="text/html; charset=UTF-8" import="java.util.HashMap,org.apache.struts.Globals,org.apache.struts.action.*,es.solmevo.frmk.presentacion.validacion.Q70ValidacionesGenericasPlugIn" %>
<%@ taglib uri="http://www.solmevo.es/frmk/tags" prefix="f" %>
<%-- Etiquetas q70html, q70hidden y q70errors. Parametros: xhtml (cualquier valor) y errores
     (cualquier valor: errores de las propiedades codigo, nombre y edad). --%>
<%
    HashMap persona = new HashMap();
    persona.put("codigo", "P<1>");
    request.setAttribute("persona", persona);
    if (request.getParameter("errores") != null) {
        Q70ValidacionesGenericasPlugIn validaciones = new Q70ValidacionesGenericasPlugIn();
        validaciones.setI18nKey("ejemplo.Etiquetas");
        ActionErrors errores = new ActionErrors();
        errores.add("codigo", new ActionError("error.codigo", "X1"));
        errores.add("nombre", new ActionError("error.nombre"));
        errores.add("codigo", new ActionError("error.desconocido"));
        errores.add("edad", new ActionError("error.rango", new Object[] {validaciones, "campo.edad", "150"}));
        request.setAttribute(Globals.ERROR_KEY, errores);
    }
%>
<f:q70html isLocale="true" xhtml="<%= request.getParameter(\"xhtml\") != null %>">
<body>
<form name="f" action="html.do">
<p>oculto:<f:q70hidden name="persona" property="codigo"/></p>
<p>escrito:<f:q70hidden name="persona" property="codigo" write="true"/></p>
<p>seguro:<f:q70hidden property="secreto" value="S1" secureId="Q70EJ_SEGURO"/></p>
<p>valor:<f:q70hidden property="fijo" value="a&b" write="true"/></p>
</form>
<div id="todos"><f:q70errors listaI18nKey="ejemplo.Etiquetas"/></div>
<div id="nombre"><f:q70errors property="nombre" listaI18nKey="ejemplo.Etiquetas"/></div>
<div id="ninguno"><f:q70errors property="apellido" listaI18nKey="ejemplo.Etiquetas"/></div>
</body>
</f:q70html>
