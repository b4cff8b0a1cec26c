/*
 * Serves the linked-list requests a page sends when a source list changes. service wraps each
 * request with navigation-log entry and exit lines and hands any Throwable to the exception
 * manager. process turns the request parameters into a filter and a code-table query, and the rows
 * go back either as an HTML script for an iframe or as XML. The static logNav is set on the first
 * request, so writeNavLogBegin and writeNavLogEnd only work after service has run at least once.
 */
package es.solmevo.frmk.listeners.listasenlazadas;

import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.infraestructura.logs.navegacion.Q70LogNavegacion;
import es.solmevo.frmk.infraestructura.tablas.Q70GestorTablasCodigos;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.listeners.base.Q70HTTPListener;
import es.solmevo.frmk.listeners.base.Q70ListenerUtils;
import es.solmevo.frmk.listeners.base.Q70LogDataUtils;
import es.solmevo.frmk.listeners.validadorremoto.Q70ValidadorRemotoListener;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;

import weblogic.xml.stream.ElementFactory;
import weblogic.xml.stream.XMLOutputStream;
import weblogic.xml.stream.XMLOutputStreamFactory;

/** Listener HTTP de las listas enlazadas, implementando la interfaz Q70HTTPListener: devuelve las
 * opciones (valueColumn, labelColumn) de la tabla cuya predicateColumn es el valor elegido en la
 * lista origen, para la lista destino, como xml (tecnologia ajax) o como script (iframe).
 */
public class Q70ListasEnlazadasListener extends HttpServlet implements Q70HTTPListener {

	/**
	 * Component name used for traces and for the per-thread log data, which is prepared and
	 * cleared under this same name.
	 */
	private static final String COMPONENTE = "LISTAS_ENLAZADAS";
	private static final String CANAL = "BROWSER-PC AUXILIAR";

	private static Q70Traza tr = Q70Traza.getSingleton();
	/**
	 * Filled lazily by service and null until the first request; both navigation-log methods
	 * dereference it.
	 */
	private static Q70LogNavegacion logNav = null;

	public void service(HttpServletRequest request, HttpServletResponse response) {

		try {
			if (null == logNav) {
				logNav = Q70LogNavegacion.getSingleton();
			}
			Q70LogDataUtils.processPrepareLogData(request, CANAL, COMPONENTE);
			// The exit line is written only when process returns normally; on any Throwable the
			// catch block runs instead and no SALIDA line is logged.
			writeNavLogBegin();
			process(request, response);
			writeNavLogEnd();
		} catch (Throwable e) {
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Throwable recogida por el Q70ListasEnlazadasListener.");
			}
			// Every failure ends here and gets the exception manager's error page instead of a
			// list response. That includes a NumberFormatException from a non-numeric source value
			// and the IllegalArgumentException for an unregistered extra predicate.
			catchGenericThrowables(e, request, response);
		}

		//Liberar los datos relativos a esta peticion concreta del thread de log:
		Q70LogDataUtils.clearLogData(COMPONENTE);
	}

	public void catchGenericThrowables(Throwable e, HttpServletRequest request, HttpServletResponse response) {
		Q70GestorDeExcepciones.getSingleton().recogerThrowable(e, request, response);
	}

	public void writeNavLogBegin() {
		logNav.log("OK", "ENTRADA");
	}

	public void writeNavLogEnd() {
		logNav.log("OK", "SALIDA");
	}

	/**
	 * Lee las opciones y las devuelve como script html (tecnologia iframe) o como xml.
	 */
	private void process(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String valueColumn = request.getParameter("valueColumn");
		String labelColumn = request.getParameter("labelColumn");
		String sourceTagValue = request.getParameter("sourceTagValue");
		// Throws IllegalArgumentException when a non-blank extraPredicate was not registered in
		// this session by a tag; a blank or absent value passes through unchanged.
		String extraPredicate = Q70ListenerUtils.getExtraPredicate(request);

		// El valor de la lista origen va como parametro de la consulta.
		StringBuffer where = new StringBuffer(64);
		Object[] parametros = null;
		// Example: predicateColumnNumeric=true, sourceTagValue " 12" and extraPredicate
		// "ACTIVO='S'" give the filter "<column>=? AND (ACTIVO='S')" with the single parameter
		// BigDecimal 12, where <column> is whatever Q70GestorTablasCodigos.identificador returns.
		// With a blank source value and no extra predicate, the filter is empty and parametros
		// stays null.
		if (null != sourceTagValue && 0 < sourceTagValue.trim().length()) {
			where.append(Q70GestorTablasCodigos.identificador(request.getParameter("predicateColumn"))).append("=?");
			// Only the numeric branch trims the value; a text value is bound exactly as received,
			// surrounding spaces included.
			parametros = new Object[] {"true".equals(request.getParameter("predicateColumnNumeric"))
					? (Object) new BigDecimal(sourceTagValue.trim()) : sourceTagValue};
		}
		// The parentheses keep an OR inside the extra predicate from widening the source-value
		// condition it is ANDed with.
		if (null != extraPredicate && 0 < extraPredicate.trim().length()) {
			where.append((where.length() > 0) ? " AND " : "").append("(").append(extraPredicate).append(")");
		}

		Vector cols = new Vector(2);
		cols.add(valueColumn);
		cols.add(labelColumn);
		// The query runs with the language of the session's Struts locale, falling back to the
		// request locale.
		List filas = Q70GestorTablasCodigos.getSingleton().selectRecordsFromTable(request.getParameter("table"),
				where.toString(), Q70ListenerUtils.getLanguage(request), cols, parametros);
		// valores and etiquetas are parallel arrays: index i of each comes from the same row, and
		// null column values become empty strings so the response writers never receive null.
		String[] valores = new String[filas.size()];
		String[] etiquetas = new String[filas.size()];
		int i = 0;
		for (Iterator it = filas.iterator(); it.hasNext(); i++) {
			DynaBean fila = (DynaBean) it.next();
			valores[i] = null == fila.get(valueColumn) ? "" : fila.get(valueColumn).toString();
			etiquetas[i] = null == fila.get(labelColumn) ? "" : fila.get(labelColumn).toString();
		}
		if (tr.isTraceActive()) {
			tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Q70ListasEnlazadasListener: " + filas.size()
					+ " opciones de " + request.getParameter("table") + " para " + where + " " + sourceTagValue);
		}

		String retFunc = request.getParameter("retFunc");
		// Drops the last two characters when the name contains "()" after its first character,
		// e.g. "recargar()" becomes "recargar", so the HTML writer can append its own argument
		// list.
		if (null != retFunc && retFunc.indexOf("()") > 0) {
			retFunc = retFunc.substring(0, retFunc.length() - 2);
		}
		String formName = request.getParameter("formName");
		String targetTag = request.getParameter("targetTag");
		// Only "iframe", in any letter case, selects the HTML script; every other value, including
		// a missing parameter, gets the XML response.
		if ("iframe".equalsIgnoreCase(request.getParameter("technology"))) {
			sendHtmlResponse(formName, targetTag, retFunc, valores, etiquetas, response);
		} else {
			sendXmlResponse(formName, targetTag, retFunc, valores, etiquetas, response);
		}
	}

	/**
	 * Escribe el script que rellena la lista destino de la pagina (o llama a retFunc con las
	 * opciones).
	 */
	private void sendHtmlResponse(String formName, String targetTag, String retFunc, String[] valores,
			String[] etiquetas, HttpServletResponse response) throws IOException {

		// The script calls through parent because it runs inside the iframe that loaded it. The
		// output looks like parent.fncRellenarLista(parent.<field>, ['1', '2'], ['Uno', 'Dos']);
		// with no rows both arrays are [].
		StringBuffer htmlCode = new StringBuffer(256);
		htmlCode.append("<script language='JavaScript' type='text/javascript'>parent.");
		// With a return function, the page's own function receives the two arrays instead of
		// fncRellenarLista filling the target list.
		if (null != retFunc && 0 < retFunc.length()) {
			htmlCode.append("window['").append(Q70ValidadorRemotoListener.escapeJavascript(retFunc)).append("'](");
		} else {
			htmlCode.append("fncRellenarLista(parent.").append(Q70ValidadorRemotoListener.getFormField(formName, targetTag)).append(", ");
		}
		appendArray(htmlCode, valores).append(", ");
		appendArray(htmlCode, etiquetas).append(");</script>");

		response.setContentType("text/html; charset=UTF-8");
		response.getWriter().println(htmlCode.toString());
	}

	/**
	 * Writes the strings as a JavaScript array literal, each passed through
	 * Q70ValidadorRemotoListener.escapeJavascript, single-quoted and separated by ", ". It returns
	 * the same buffer so the caller can chain the next separator.
	 */
	private static StringBuffer appendArray(StringBuffer buffer, String[] valores) {
		buffer.append("[");
		for (int i = 0; i < valores.length; i++) {
			buffer.append(0 < i ? ", '" : "'").append(Q70ValidadorRemotoListener.escapeJavascript(valores[i])).append("'");
		}
		return buffer.append("]");
	}

	/**
	 * Escribe el xml de respuesta: formulario, lista destino, funcion de retorno y un elemento por
	 * opcion.
	 */
	private void sendXmlResponse(String formName, String targetTag, String retFunc, String[] valores,
			String[] etiquetas, HttpServletResponse response) throws Exception {

		response.setContentType("text/xml");
		// no-cache makes browsers revalidate rather than reuse an earlier answer for the same
		// source value.
		response.setHeader("Cache-Control", "no-cache");
		XMLOutputStream xos = XMLOutputStreamFactory.newInstance().newOutputStream(response.getOutputStream());
		xos.add(ElementFactory.createStartElement("listenerResponse"));
		addElement(xos, "listener", "listasEnlazadas");
		xos.add(ElementFactory.createStartElement("elementos"));
		xos.add(ElementFactory.createCharacterData("\n"));
		// funcionRetorno appears only when a return function was sent; formulario, tag and one
		// elemento per row follow inside elementos.
		if (null != retFunc && 0 < retFunc.length()) {
			addElement(xos, "funcionRetorno", retFunc);
		}
		addElement(xos, "formulario", formName);
		addElement(xos, "tag", targetTag);
		for (int i = 0; i < valores.length; i++) {
			xos.add(ElementFactory.createStartElement("elemento"));
			xos.add(ElementFactory.createStartElement("valor"));
			xos.add(ElementFactory.createCharacterData(valores[i]));
			xos.add(ElementFactory.createEndElement("valor"));
			xos.add(ElementFactory.createStartElement("etiqueta"));
			xos.add(ElementFactory.createCharacterData(etiquetas[i]));
			xos.add(ElementFactory.createEndElement("etiqueta"));
			xos.add(ElementFactory.createEndElement("elemento"));
			xos.add(ElementFactory.createCharacterData("\n"));
		}
		xos.add(ElementFactory.createEndElement("elementos"));
		xos.add(ElementFactory.createEndElement("listenerResponse"));
		// Flushing before close pushes the buffered XML events into the servlet output stream.
		xos.flush();
		xos.close();
	}

	/**
	 * Writes <nombre>texto</nombre> followed by a newline text node, which keeps one element per
	 * line in the output.
	 */
	private static void addElement(XMLOutputStream xos, String nombre, String texto) throws Exception {
		xos.add(ElementFactory.createStartElement(nombre));
		xos.add(ElementFactory.createCharacterData(texto));
		xos.add(ElementFactory.createEndElement(nombre));
		xos.add(ElementFactory.createCharacterData("\n"));
	}
}
