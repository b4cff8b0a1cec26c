<%@ page contentType="text/html; charset=UTF-8"
    import="es.solmevo.acceso.ServicioAcceso, org.apache.commons.lang.StringEscapeUtils" %>
<%-- Página de logon del ejemplo: pone la cookie del sustituto del servicio de identificación con el
     usuario indicado y devuelve el navegador a la URL de N38API. --%>
<%
    String destino = request.getParameter("N38API");
    if (null == destino || 0 == destino.length()) {
        destino = request.getContextPath() + "/";
    }
    String usuario = request.getParameter("usuario");
    if ("POST".equals(request.getMethod()) && null != usuario) {
        Cookie cookie = new Cookie(ServicioAcceso.COOKIE, usuario);
        cookie.setPath("/");
        response.addCookie(cookie);
        response.sendRedirect(destino);
        return;
    }
%>
<html>
<head><title>Logon</title></head>
<body>
<form method="post" action="logon.jsp">
<input type="hidden" name="N38API" value="<%= StringEscapeUtils.escapeHtml(destino) %>"/>
Usuario: <input type="text" name="usuario"/>
<input type="submit" value="Entrar"/>
</form>
</body>
</html>
