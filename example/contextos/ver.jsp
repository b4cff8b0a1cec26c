<%@ page contentType="text/plain; charset=UTF-8"
    import="java.util.Iterator,
            es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE,
            es.solmevo.frmk.presentacion.sesiondatos.Q70SesionDatos" %><%--
 Muestra el contexto de la operación (id e identidad), sus contextos globales (tipo=id #identidad)
 y los atributos del ejemplo, una línea cada uno. --%><%
    Q70ContextoEJIE contexto = (Q70ContextoEJIE) session.getAttribute("contexto");
    out.println("operacion=" + contexto.getIdContexto() + " #" + System.identityHashCode(contexto));
    for (Iterator it = Q70SesionDatos.getSingleton().getListaContextos(contexto).iterator(); it.hasNext();) {
        Q70ContextoEJIE global = (Q70ContextoEJIE) it.next();
        out.println(global.getTipo() + "=" + global.getIdContexto() + " #" + System.identityHashCode(global));
    }
    String[] atributos = {"nombre", "apellido", "ciudad", "nombreCopia", "preferencia", "nombreDepartamento"};
    for (int i = 0; i < atributos.length; i++) {
        out.println(atributos[i] + ":" + contexto.get(atributos[i]));
    }
%>
