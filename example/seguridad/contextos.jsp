<%@ page contentType="text/html; charset=UTF-8"
    import="es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE,
            es.solmevo.frmk.presentacion.sesiondatos.Q70SesionDatos,
            es.solmevo.frmk.infraestructura.seguridad.Q70GestorSeguridad,
            es.solmevo.frmk.infraestructura.seguridad.Q70InformacionSeguridadUsuario" %>
<%-- Muestra los contextos globales de la sesión y la información de seguridad del usuario. --%>
<%
    Q70ContextoEJIE contexto = (Q70ContextoEJIE) session.getAttribute("contexto");
    Q70SesionDatos sesionDatos = Q70SesionDatos.getSingleton();
    Q70InformacionSeguridadUsuario usuario = null == contexto ? null
            : (Q70InformacionSeguridadUsuario) contexto.get("informacionSeguridadUsuario");
%>
<html>
<head><title>Contextos de seguridad</title></head>
<body>
<% if (null == contexto) { %>
<p>Sin contexto</p>
<% } else { %>
<ul>
<li>operacion=<%= contexto.getIdContexto() %></li>
<li>SESIONUSUARIO=<%= sesionDatos.getContexto(contexto, "SESIONUSUARIO").getIdContexto() %></li>
<li>DEPARTAMENTO=<%= sesionDatos.getContexto(contexto, "DEPARTAMENTO").getIdContexto() %></li>
<li>ENTIDAD=<%= sesionDatos.getContexto(contexto, "ENTIDAD").getIdContexto() %></li>
<li>usuario=<%= usuario %></li>
<li>entidadUsuario=<%= null == usuario ? "N/A" : Q70GestorSeguridad.getSingleton().getSessionEntity(usuario) %></li>
</ul>
<% } %>
</body>
</html>
