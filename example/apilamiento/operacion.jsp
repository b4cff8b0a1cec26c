<%@ page contentType="text/html; charset=UTF-8"
    import="java.util.Stack,
            es.solmevo.frmk.control.apilamiento.Q70GestorDeApilamiento,
            es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE" %>
<%-- Operación invocante: su contexto y la pila de diálogos de la sesión. --%>
<%
    Q70ContextoEJIE contexto = (Q70ContextoEJIE) session.getAttribute("contexto");
    Stack pila = (Stack) session.getAttribute(Q70GestorDeApilamiento.PILA_DIALOGO_KEY);
%>
<html>
<head><title>Apilamiento</title></head>
<body>
<ul>
<li>operacion=<%= contexto.getIdContexto() %></li>
<li>dato=<%= contexto.get("dato") %></li>
<li>resultado=<%= contexto.get("resultado") %></li>
<li>pila=<%= null == pila ? 0 : pila.size() %></li>
</ul>
<form action="<%= request.getContextPath() %>/apilamiento/inicio.do">
Dato: <input type="text" name="dato"/> <input type="submit" value="Guardar"/>
</form>
<p>
<a href="<%= request.getContextPath() %>/apilamiento/llamarLocal.do">Suboperación local</a> |
<a href="<%= request.getContextPath() %>/apilamiento/llamarRemoto.do">Suboperación remota</a> |
<a href="<%= request.getContextPath() %>/apilamiento/reenviar.do">Reenvío con parámetros</a> |
<a href="<%= request.getContextPath() %>/apilamiento/reset.do">Vaciar la pila</a> |
<a href="<%= request.getContextPath() %>/apilamiento/salir.jsp">Terminar la sesión</a>
</p>
</body>
</html>
