<%@ page contentType="text/plain; charset=UTF-8" %><%-- Termina la sesión. --%><% session.invalidate(); %>sesion terminada
