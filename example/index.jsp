<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Aplicacion de ejemplo</title></head>
<body>
<h1>Aplicacion de ejemplo del framework</h1>
</body>
</html>
