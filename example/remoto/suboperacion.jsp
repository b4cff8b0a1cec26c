<%@ page contentType="text/html; charset=UTF-8"
    import="java.util.Stack,
            es.solmevo.frmk.control.apilamiento.Q70GestorDeApilamiento,
            es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE" %>
<%-- Suboperación (o destino del reenvío): el contexto que ha recibido de la invocante. --%>
<%
    Q70ContextoEJIE contexto = (Q70ContextoEJIE) session.getAttribute("contexto");
    Stack pila = (Stack) session.getAttribute(Q70GestorDeApilamiento.PILA_DIALOGO_KEY);
%>
<html>
<head><title>Suboperación</title></head>
<body>
<ul>
<li>operacion=<%= contexto.getIdContexto() %></li>
<li>dato=<%= contexto.get("dato") %></li>
<li>resultado=<%= contexto.get("resultado") %></li>
<li>pila=<%= null == pila ? 0 : pila.size() %></li>
</ul>
<form action="<%= request.getContextPath() %>/remoto/fin.do">
Resultado: <input type="text" name="resultado"/> <input type="submit" value="Terminar"/>
</form>
</body>
</html>
