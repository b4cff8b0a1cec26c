<%@ page contentType="text/html; charset=UTF-8" errorPage="/menu/errorMenu.jsp" %>
<%@ taglib uri="http://www.solmevo.es/frmk/tags" prefix="q70" %>
<%-- Error: displaymenu de un menú que la configuración no define. --%>
<html>
<body>
<q70:q70usemenudisplay name="SlideMenu" i18nKey="ejemplo.menu.MenuResources">
<q70:q70displaymenu name="MenuInexistente"/>
</q70:q70usemenudisplay>
</body>
</html>
