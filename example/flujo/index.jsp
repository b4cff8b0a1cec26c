<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html>
<head><title>Flujo</title></head>
<body>
<h1>Modulo flujo</h1>
<div id="errores"><html:errors/></div>
<div id="erroresOI"><html:errors property="OI_ERROR"/></div>
<h2>Workflow alta</h2>
<a href="paso1.do">Paso 1</a> <a href="paso2.do">Paso 2</a> <a href="paso3.do">Paso 3</a>
<h2>Doble click</h2>
<form action="dobleClick.do" method="post"><input type="submit" value="Enviar (pulse dos veces)"/></form>
<h2>Dispatch declarativo</h2>
<form action="dispatch.do" method="post">
<select name="opcion"><option>alta</option><option>baja</option><option>otra</option></select>
<input type="submit" value="Enviar"/></form>
<h2>Lookup dispatch</h2>
<form action="lookup.do" method="post">es: <input type="submit" name="boton" value="Guardar"/>
<input type="submit" name="boton" value="Cancelar"/></form>
<form action="lookup.do" method="post">eu: <input type="submit" name="boton" value="Gorde"/>
<input type="submit" name="boton" value="Utzi"/></form>
<h2>Operaciones internas</h2>
<a href="oiConErrores.do">Con errores</a> <a href="oiSinErrores.do">Sin errores</a> <a href="oiNoDeclarada.do">No declarada</a>
<h2>Formulario validado</h2>
<form action="validar.do" method="post">Nombre: <input type="text" name="nombre"/>
<input type="submit" value="Enviar"/></form>
</body>
</html>
