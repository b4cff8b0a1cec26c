<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- Módulo excepciones: cada enlace lanza una excepción hacia el gestor de excepciones. --%>
<html>
<head><title>Excepciones</title></head>
<body>
<h1>Gestor de excepciones</h1>
<ul>
<li><html:link action="/componente">Componente con página de error propia</html:link></li>
<li><html:link action="/sinPagina">Componente sin página de error (DEFAULT)</html:link></li>
<li><html:link action="/logon">Q70LogonException (redirección al logon)</html:link></li>
</ul>
</body>
</html>
