<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.beanutils.DynaBean" %>
<%@ taglib uri="http://www.solmevo.es/frmk/tags" prefix="f" %>
<%-- Etiqueta q70tablascodigos: llena la propiedad provincias del bean datos con la tabla de
     codigos EJ_PROVINCIAS. Parametros: idioma (locale de la sesion), scope (alcance del bean). --%>
<%!
    /** Bean de la pagina con la lista de provincias. */
    public static class Datos {
        private ArrayList provincias;
        public ArrayList getProvincias() { return provincias; }
        public void setProvincias(ArrayList provincias) { this.provincias = provincias; }
    }
%>
<%
    if (request.getParameter("idioma") != null) {
        session.setAttribute(org.apache.struts.Globals.LOCALE_KEY, new Locale(request.getParameter("idioma")));
    }
    Datos datos = new Datos();
    pageContext.setAttribute("datos", datos);
    String scope = request.getParameter("scope");
%>
<f:q70tablascodigos name="datos" scope="<%= scope %>" options="provincias" table="EJ_PROVINCIAS"
    labelColumn="DESCRIPCION" valueColumn="CODIGO" whereClause="CODIGO <> '01'"/>
<html><body><ul>
<% for (Iterator it = datos.getProvincias().iterator(); it.hasNext();) {
       DynaBean fila = (DynaBean) it.next(); %>
<li><%= fila.get("CODIGO") %>=<%= fila.get("DESCRIPCION") %></li>
<% } %>
</ul></body></html>
