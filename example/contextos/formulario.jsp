<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Formulario del ejemplo: sus campos pasan al contexto de la operación (guardar.do). --%>
<html>
<head><title>Contextos</title></head>
<body>
<form method="post" action="<%= request.getContextPath() %>/contextos/guardar.do">
    Nombre <input type="text" name="nombre"/>
    Apellido <input type="text" name="apellido"/>
    Ciudad <input type="text" name="ciudad"/>
    <input type="submit" value="Guardar"/>
</form>
</body>
</html>
