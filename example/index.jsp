<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Aplicacion de ejemplo</title></head>
<body>
<h1>Aplicacion de ejemplo del framework</h1>
<ul>
<li><a href="excepciones/index.jsp">Excepciones y canal</a></li>
<li><a href="contextos/ver.do">Contextos</a></li>
<li><a href="seguridad/consulta.do">Seguridad</a></li>
<li><a href="flujo/index.jsp">Workflows, doble click y acciones de paso</a></li>
<li><a href="apilamiento/inicio.do?dato=A">Apilamiento</a></li>
<li><a href="tags/html.do">Tags</a></li>
<li><a href="menu/cascada.do">Menus</a></li>
</ul>
</body>
</html>
