<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://www.solmevo.es/frmk/tags" prefix="f" %>
<%-- Etiquetas q70table y q70listasenlazadas (ajax e iframe): scripts que escriben. Elegir provincia
     llena los municipios por ajax; el boton iframe, por iframe. --%>
<html><body>
<f:q70table/>
<f:q70table/>
<f:q70listasenlazadas javascriptCallerFunc="cargarMunicipios" formName="f" sourceTag="provincia" targetTag="municipio"
    table="EJ_MUNICIPIOS" labelColumn="NOMBRE" valueColumn="CODIGO" predicateColumn="PROVINCIA" predicateColumnNumeric="false"/>
<f:q70listasenlazadas javascriptCallerFunc="cargarMunicipiosIframe" formName="f" sourceTag="provincia" targetTag="municipio"
    table="EJ_MUNICIPIOS" labelColumn="NOMBRE" valueColumn="CODIGO" predicateColumn="PROVINCIA" predicateColumnNumeric="false"
    technology="iframe" submitMethod="GET"/>
<form name="f" action="scripts.do">
<select name="provincia" onchange="cargarMunicipios()"><option value="01">Alava</option><option value="48">Vizcaya</option></select>
<select name="municipio"></select>
<input type="button" value="iframe" onclick="cargarMunicipiosIframe()">
</form>
</body></html>
