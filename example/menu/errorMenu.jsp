<%@ page contentType="text/html; charset=UTF-8" isErrorPage="true"
    import="org.apache.commons.lang.StringEscapeUtils" %>
<%-- Página de error de las JSP de error del módulo: muestra el mensaje de la etiqueta que falló. --%>
<html>
<head><title>Error de menu</title></head>
<body>
<p class="error"><%= StringEscapeUtils.escapeHtml(String.valueOf(exception.getMessage())) %></p>
</body>
</html>
