<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://www.solmevo.es/frmk/tags" prefix="q70" %>
<%-- Menús del módulo pintados con el displayer SlideMenu: los scripts del displayer se incluyen una vez.
     Parametro: secureId del menú de ayuda. --%>
<html>
<head><title>Menu slide</title></head>
<body>
<q70:q70usemenudisplay name="SlideMenu" i18nKey="ejemplo.menu.MenuResources">
<q70:q70displaymenu name="MenuEjemplo" i18nKey="ejemplo.menu.MenuResources"/>
<q70:q70displaymenu name="MenuAyuda" i18nKey="ejemplo.menu.MenuResources" secureId='<%= request.getParameter("secureId") %>'/>
</q70:q70usemenudisplay>
</body>
</html>
