<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Flujo: resultado</title></head>
<body>
<p>Resultado: ${param.r}</p>
<p>Ejecuciones: ${sessionScope.ejecuciones}</p>
<p>Limpieza: ${requestScope.limpiezaAlta}</p>
<p><a href="index.jsp">Volver</a></p>
</body>
</html>
