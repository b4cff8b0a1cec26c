<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%-- Página de error propia del componente EJEMPLO_EXCEPCIONES (errorPage en q70config.xml). --%>
<html>
<head><title>Error del componente de ejemplo</title></head>
<body>
<h1>Error del componente EJEMPLO_EXCEPCIONES</h1>
<html:messages id="mensaje" property="primary"><p class="primary"><bean:write name="mensaje"/></p></html:messages>
<p class="java"><html:errors property="java"/></p>
<p><html:link action="/inicio">Volver</html:link></p>
</body>
</html>
