<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Termina la sesión: el gestor de apilamiento borra de BD los diálogos remotos apilados. --%>
<% session.invalidate(); %>
<html>
<head><title>Sesión terminada</title></head>
<body><p>Sesión terminada</p></body>
</html>
