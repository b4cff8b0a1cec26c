<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%-- Página de error por defecto del gestor de excepciones (componente DEFAULT): los mensajes que
     deja en la request, separados por su propiedad (primary, secondary y java). --%>
<html>
<head><title>Error</title></head>
<body>
<h1>Se ha producido un error</h1>
<h2>Error principal</h2>
<ul>
<html:messages id="mensaje" property="primary"><li class="primary"><bean:write name="mensaje"/></li></html:messages>
</ul>
<h2>Errores secundarios</h2>
<ul>
<html:messages id="mensaje" property="secondary"><li class="secondary"><bean:write name="mensaje"/></li></html:messages>
</ul>
<h2>Error java</h2>
<p class="java"><html:errors property="java"/></p>
</body>
</html>
