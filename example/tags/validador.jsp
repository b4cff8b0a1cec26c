<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://www.solmevo.es/frmk/tags" prefix="f" %>
<%-- Etiqueta q70validadorremoto: al salir del codigo de provincia se pide su descripcion al
     validador remoto (dos validadores ajax, uno iframe y otro ajax con predicado extra).
     Parametros: metodo (submitMethod) y tecnologia (technology) del primer validador. --%>
<%
    String metodo = request.getParameter("metodo") != null ? request.getParameter("metodo") : "POST";
    String tecnologia = request.getParameter("tecnologia") != null ? request.getParameter("tecnologia") : "ajax";
%>
<html><body>
<f:q70validadorremoto javascriptValidateFunc="validarProvincia" formName="f" sourceTag="codigo" targetTag="descripcion"
    table="EJ_PROVINCIAS" predicateColumn="CODIGO" predicateColumnNumeric="false" subjectColumn="DESCRIPCION"
    submitMethod="<%= metodo %>" technology="<%= tecnologia %>"/>
<f:q70validadorremoto javascriptValidateFunc="validarMunicipio" javascriptReturnFunc="mostrarMunicipio" formName="f"
    sourceTag="municipio" table="EJ_MUNICIPIOS" predicateColumn="CODIGO" subjectColumn="NOMBRE" submitMethod="GET"/>
<f:q70validadorremoto javascriptValidateFunc="validarProvinciaIframe" formName="f" sourceTag="codigo" targetTag="descripcion"
    table="EJ_PROVINCIAS" predicateColumn="CODIGO" predicateColumnNumeric="false" subjectColumn="DESCRIPCION" technology="iframe"/>
<f:q70validadorremoto javascriptValidateFunc="validarMunicipioVizcaya" javascriptReturnFunc="mostrarMunicipio" formName="f"
    sourceTag="municipioVizcaya" table="EJ_MUNICIPIOS" predicateColumn="CODIGO" subjectColumn="NOMBRE" extraPredicate="PROVINCIA='48'"/>
<script type="text/javascript">function mostrarMunicipio(codigo, nombre) { document.getElementById("nombreMunicipio").innerHTML = nombre; }</script>
<form name="f" action="validador.do">
Provincia: <input name="codigo" onblur="validarProvincia()"/> <input name="descripcion" readonly="readonly"/><br/>
Municipio: <input name="municipio" onblur="validarMunicipio()"/> <span id="nombreMunicipio"></span><br/>
Municipio de Vizcaya: <input name="municipioVizcaya" onblur="validarMunicipioVizcaya()"/>
</form>
</body></html>
