<%@ page contentType="text/html; charset=UTF-8" errorPage="/menu/errorMenu.jsp" %>
<%@ taglib uri="http://www.solmevo.es/frmk/tags" prefix="q70" %>
<%-- Error: displaymenu fuera de usemenudisplay. --%>
<html>
<body>
<q70:q70displaymenu name="MenuEjemplo"/>
</body>
</html>
