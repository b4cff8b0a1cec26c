package es.solmevo.frmk.listeners.validadorremoto;

import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.infraestructura.logs.navegacion.Q70LogNavegacion;
import es.solmevo.frmk.infraestructura.tablas.Q70GestorTablasCodigos;
import es.solmevo.frmk.infraestructura.tablas.Q70GestorTablasException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.listeners.base.Q70HTTPListener;
import es.solmevo.frmk.listeners.base.Q70ListenerUtils;
import es.solmevo.frmk.listeners.base.Q70LogDataUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;

import weblogic.xml.stream.ElementFactory;
import weblogic.xml.stream.XMLOutputStream;
import weblogic.xml.stream.XMLOutputStreamFactory;

/** Listener HTTP del validador remoto que procesa la peticion, implementando la interfaz Q70HTTPListener
 */
public class Q70ValidadorRemotoListener extends HttpServlet implements Q70HTTPListener {
	
	private static final String COMPONENTE = "VALIDADOR_REMOTO";
	private static final String CANAL = "BROWSER-PC AUXILIAR";
    
    private static Q70Traza tr = null;
	private static Q70LogNavegacion logNav = null;    
    
	public void service(
		HttpServletRequest request,
		HttpServletResponse response) throws ServletException, IOException {

		try {

			//Tomamos instancias de la traza y del log de navegacion.
			if (null == tr) {
				tr = Q70Traza.getSingleton();
			}
			if (null == logNav) {
				logNav = Q70LogNavegacion.getSingleton();
			}
		
			Q70LogDataUtils.processPrepareLogData(request,
												  CANAL,
												  COMPONENTE);
						
			// writeNavLogBegin() captura el inicio de la ejecucion del listener para el log de navegacion.
			writeNavLogBegin();
						
			//Escuchando peticiones de URLs de Listeners.
			listen(request, response);
				
			// writeNavLogEnd() captura el fin de la ejecucion del listener para el log de navegacion.
			writeNavLogEnd();

		} catch (ServletException e) {
			//Tratar la excepcion e imprimir su traza en ambos lugares.
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "ServletException.");
			}
			catchGenericThrowables(e, request, response);
		} catch (IOException e) {
			//Tratar la excepcion e imprimir su traza en ambos lugares.
			if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "IOException.");
			}
			catchGenericThrowables(e, request, response);
		} catch (Throwable e) {
			//Tratar la excepcion e imprimir su traza en ambos lugares.
			if (tr.isTraceActive()) {
				tr.trace(
					COMPONENTE,
					Q70TraceLevel.ERROR,
					"Throwable recogida por el Q70ListasEnlazadasListener.");
			}
			catchGenericThrowables(e, request, response);
		}
				
		//Liberar los datos relativos a esta peticion concreta del thread de log:
		Q70LogDataUtils.clearLogData(COMPONENTE);
	}

	public void listen(
		HttpServletRequest request,
		HttpServletResponse response)
		throws ServletException, IOException, Q70ValidadorRemotoException {

		// process() realiza la consulta a la BBDD a traves del Gestor de Tablas y Codigos
		//			 para obtener el nombre correspondiente a una clave y componer la respuesta 
		//			 para devolver a la vista el nombre obtenido de la BBDD. 
		process(request, response);
	}

	public void catchGenericThrowables(
		Throwable e,
		HttpServletRequest request,
		HttpServletResponse response) {

		// Recogemos el Throwable en el Gestor de Excepciones.
		Q70GestorDeExcepciones.getSingleton().recogerThrowable(
			e,
			request,
			response);
	}

	public void writeNavLogBegin() {

		// Log de Navegacion de Entrada para el contenedor
		logNav.log("OK", "ENTRADA");
	}

	public void writeNavLogEnd() {

		// Log de Navegacion de Salida para el contenedor.
		logNav.log("OK", "SALIDA");
	}
	
	public void dispatch(
		HttpServletRequest request,
		HttpServletResponse response)
		throws ServletException, IOException {
		
	}
	
	/**
	 * Obtiene la descripcion y la devuelve como script html (tecnologia iframe) o como xml.
	 */
	private void process(
		HttpServletRequest request,
		HttpServletResponse response) throws Q70ValidadorRemotoException, IOException {

		if (tr.isTraceActive()) {
			StringBuffer buffer = new StringBuffer(
					"Q70ValidadorRemotoListener: Procesando peticion con valores: \n");
			buffer.append("-retFunc=").append(request.getParameter("retFunc")).append("\n")
				  .append("-targetTag=").append(request.getParameter("targetTag")).append("\n")
				  .append("-targetTagValue=").append(request.getParameter("targetTagValue")).append("\n")
				  .append("-sourceTag=").append(request.getParameter("sourceTag")).append("\n")
				  .append("-sourceTagValue=").append(request.getParameter("sourceTagValue")).append("\n")
				  .append("-table=").append(request.getParameter("table")).append("\n")
				  .append("-subjectColumn=").append(request.getParameter("subjectColumn")).append("\n")
				  .append("-predicateColumn=").append(request.getParameter("predicateColumn")).append("\n")
				  .append("-predicateColumnNumeric=").append(request.getParameter("predicateColumnNumeric")).append("\n")
				  .append("-extraPredicate=").append(request.getParameter("extraPredicate")).append("\n")
				  .append("-locale=").append(request.getLocale().toString());
			tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, buffer.toString());
		}
				
		// Se pide al GTC el nombre asociado a un código.
		String description = this.getDescription(
				   request.getParameter("targetTagValue"),
				   request.getParameter("sourceTagValue"),
				   request.getParameter("table"),
				   request.getParameter("subjectColumn"),
				   request.getParameter("predicateColumn"),
				   request.getParameter("predicateColumnNumeric"),
				   Q70ListenerUtils.getExtraPredicate(request),
				   request.getLocale());

		String htmlResponse = this.composeHtmlResponse(
									request.getParameter("formName"),
									request.getParameter("targetTag"),
									request.getParameter("targetTagValue"),
									request.getParameter("sourceTag"),
									request.getParameter("sourceTagValue"),
									request.getParameter("retFunc"),
									description);

		if (request.getParameter("technology")!=null && request.getParameter("technology").equalsIgnoreCase("iframe")){
			this.sendResponse(htmlResponse, response);
		}
		else{
			this.composeXmlResponse(
									request.getParameter("formName"),												
									request.getParameter("targetTag"),
									request.getParameter("targetTagValue"),
									request.getParameter("sourceTag"),
									request.getParameter("sourceTagValue"),
									request.getParameter("retFunc"),
									description, 
									response);
		}
	}

	/**
	 * Consulta en el Gestor de Tablas y Codigos la descripcion asociada al valor indicado.
	 * @return la descripcion encontrada o cadena vacia
	 * @throws Q70ValidadorRemotoException
	 */
	private String getDescription(
			String targetTagValue,
			String sourceTagValue,
		    String table,
			String subjectColumn,
			String predicateColumn,
			String predicateColumnNumeric,
			String extraPredicate,
			Locale locale) throws Q70ValidadorRemotoException {

		String description = "";
		
		try {
			Vector cols = new Vector(2);
			
			if (predicateColumn != null && predicateColumn.length() > 0){
				cols.add(predicateColumn);
			}
			
			if (subjectColumn != null && subjectColumn.length() > 0){
				cols.add(subjectColumn);
			}
	
			
			String searchPredicateValue = (null != sourceTagValue && 0 != sourceTagValue.trim().length()) 
				? sourceTagValue
				: targetTagValue;
			StringBuffer where = new StringBuffer(64);
			Object[] parametros = null;
			
			if(null != searchPredicateValue && 0 < searchPredicateValue.trim().length()){
				// El valor va como parametro de la consulta; la columna, entre cols, la comprueba el Gestor.
				where.append(predicateColumn);
				where.append("=?");
				if(predicateColumnNumeric.equals("true")){
					parametros = new Object[] {new BigDecimal(searchPredicateValue.trim())};
				}
				else{
					parametros = new Object[] {searchPredicateValue};
				}
			}
	
			if(null != extraPredicate && 0 < extraPredicate.trim().length()){
				where.append((where.length() > 0) ? " AND " : "" ).append("(").append(extraPredicate).append(")");			
			}
	
			if (tr.isTraceActive()) {
				StringBuffer buffer = new StringBuffer(
						"Q70ValidadorRemotoListener: Llamando al Gestor de Tablas y Codigos con valores: \n");
				buffer.append("-table=").append(table).append("\n")
					  .append("-where=").append(where.toString()).append("\n") 
					  .append("-lenguage=").append(locale.getLanguage()).append("\n") 
					  .append("-cols=").append(cols.toString());
				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, buffer.toString());
			}
	
			Collection recordSet =
				Q70GestorTablasCodigos.getSingleton().selectRecordsFromTable(
					table,
					where.toString(),
					locale.getLanguage(),
					cols,
					parametros);
			
			if(!recordSet.isEmpty()) {
				DynaBean elementToTest =
					(DynaBean) recordSet.iterator().next();
	
	
				if(elementToTest.get(subjectColumn) != null){
					description = elementToTest.get(subjectColumn).toString();
				}
			}
			
		} catch (Q70GestorTablasException e) {
			throw new Q70ValidadorRemotoException(this.getClass().toString(), "getDescription",  "Excepcion generada por el Gestor de Tablas y Codigos", e);
		} catch (Exception e) {
			throw new Q70ValidadorRemotoException(this.getClass().toString(), "getDescription",  "Excepcion sin especificar recogida", e);
		}

		if (tr.isTraceActive()) {
			tr.trace(
					COMPONENTE,
					Q70TraceLevel.DEBUG,
					new StringBuffer().append("Q70ValidadorRemotoListener: El resultado de la consulta contra el Gestor de Tablas y Codigos es: ").append(description).toString());
		}
		
		return description;
	}
	
	/**
	 * Compone el script html que devuelve la descripcion a la vista.
	 * @return el codigo html
	 */
	private String composeHtmlResponse(
		String formName,
		String targetTag,
		String targetTagValue,
		String sourceTag,
		String sourceTagValue,
		String retFunc,
		String description) throws Q70ValidadorRemotoException {

		StringBuffer htmlCode = null;
		
		try {
			/*
			obtenemos el targetTag en base a la información contenida
			en los atributos sourceTag y targetTag.
			*/
		
			String returnTag = getReturnTag(sourceTag, targetTag);

			//Composición de la respuesta.
		
			htmlCode = new StringBuffer(256);
			htmlCode.append("<script language='JavaScript' type='text/javascript'>");
			htmlCode.append("parent.");
	
			if (null != retFunc && 0 < retFunc.length()) {
				// => Se está realizando la operación mediante el resultado asincrono de una función JavaScript
				if (retFunc.indexOf("()") > 0)
					retFunc = retFunc.substring(0, retFunc.length() - 2);
				htmlCode.append("window['").append(escapeJavascript(retFunc)).append("']");
				htmlCode.append("('");
				htmlCode.append(escapeJavascript(returnTag.equals(sourceTag) ? description
						  : sourceTagValue));
				htmlCode.append("','");
				htmlCode.append(escapeJavascript(returnTag.equals(targetTag) ? description
						  : targetTagValue));
				htmlCode.append("');");
	
			} else if (null != description
						   && 0 != description.trim().length()) {
				// => Se está realizando la operación mediante asignación directa de valores de campos de formularios
				htmlCode.append(getFormField(formName, returnTag)).append(".value='").append(
					escapeJavascript(description)).append("';");
							 
			} else {
				//No se localiza la descripción para el código especificado
				if (targetTag != null && targetTag.trim().length() > 0){
					htmlCode.append(getFormField(formName, targetTag)).append(".value='';");
				}
				if (sourceTag != null && sourceTag.trim().length() > 0){
					htmlCode.append("parent.").append(getFormField(formName, sourceTag)).append(".value='';");
				}
			}
	
				htmlCode.append("</script>");
			
		} catch (Exception e) {
			throw new Q70ValidadorRemotoException(this.getClass().toString(), "getDescription",  e.getMessage(), e);		
		}

		if (tr.isTraceActive()) {
			tr.trace(
					COMPONENTE,
					Q70TraceLevel.DEBUG,
					new StringBuffer().append("Q70ValidadorRemotoListener: El codigo html a devolver es: ").append(null != htmlCode ? htmlCode.toString() : "").toString());
		}
		
		return (null != htmlCode ? htmlCode.toString() : "");
	}

	/**
	 * Escapa un valor para insertarlo dentro de un literal Javascript entre comillas simples.
	 */
	public static String escapeJavascript(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\u003c");
	}

	/**
	 * Referencia javascript a un campo de un formulario, con sus nombres como literales escapados:
	 * document.forms['formulario'].elements['campo'].
	 */
	public static String getFormField(String formName, String field) {
		return "document.forms['" + escapeJavascript(formName) + "'].elements['" + escapeJavascript(field) + "']";
	}

	/**
	 * Escribe en la respuesta el xml con la descripcion obtenida.
	 * @return la descripcion devuelta
	 */
	private String composeXmlResponse(
		String formName,
		String targetTag,
		String targetTagValue,
		String sourceTag,
		String sourceTagValue,
		String retFunc,
		String description,
		HttpServletResponse response) throws Q70ValidadorRemotoException {

		StringBuffer htmlCode = null;
		String stringDescription;
		
		try {
			/*
			obtenemos el targetTag en base a la información contenida
			en los atributos sourceTag y targetTag.
			*/
		
			String returnTag = getReturnTag(sourceTag, targetTag);

			//Composición de la respuesta.
			XMLOutputStream xos = XMLOutputStreamFactory.newInstance().newOutputStream(
					response.getOutputStream());
		
			response.setContentType("text/xml");
			response.setHeader("Cache-Control", "no-cache");					
		
			xos.add(ElementFactory.createStartElement("listenerResponse"));
			xos.add(ElementFactory.createCharacterData("\n"));
			xos.add(ElementFactory.createStartElement("listener"));
			xos.add(ElementFactory.createCharacterData("validadorRemoto"));
			xos.add(ElementFactory.createEndElement("listener"));
			xos.add(ElementFactory.createCharacterData("\n"));			
			xos.add(ElementFactory.createStartElement("elementos"));
			xos.add(ElementFactory.createCharacterData("\n"));						
			
			if (description == null){
				stringDescription = "";
			}
			else{
				stringDescription = description.trim();
			}
			
			if (null != retFunc && 0 < retFunc.length()) {
				
				//construir xml para gestionar la función callback
				// => Se está realizando la operación mediante el resultado asincrono de una función JavaScript
				if (retFunc.indexOf("()") > 0)
					retFunc = retFunc.substring(0, retFunc.length() - 2);

				xos.add(ElementFactory.createStartElement("funcionRetorno"));
				xos.add(ElementFactory.createCharacterData(retFunc));
				xos.add(ElementFactory.createEndElement("funcionRetorno"));
				
				xos.add(ElementFactory.createCharacterData("\n"));
				
				xos.add(ElementFactory.createStartElement("parametro1"));				
				xos.add(ElementFactory.createCharacterData(returnTag.equals(sourceTag) ? stringDescription
						  : sourceTagValue));				
				xos.add(ElementFactory.createEndElement("parametro1"));				
				xos.add(ElementFactory.createCharacterData("\n"));								
										
				xos.add(ElementFactory.createStartElement("parametro2"));				
				xos.add(ElementFactory.createCharacterData(stringDescription));
				xos.add(ElementFactory.createEndElement("parametro2"));				
				xos.add(ElementFactory.createCharacterData("\n"));								
				
			} else{												
				//Construir xml para gestionar el rellenar un input.						
				
				xos.add(ElementFactory.createStartElement("formulario"));								
				xos.add(ElementFactory.createCharacterData(formName));
				xos.add(ElementFactory.createEndElement("formulario"));
				xos.add(ElementFactory.createCharacterData("\n"));
				
				xos.add(ElementFactory.createStartElement("tag"));
				xos.add(ElementFactory.createCharacterData(returnTag));				
				xos.add(ElementFactory.createEndElement("tag"));				
				xos.add(ElementFactory.createCharacterData("\n"));
				
				xos.add(ElementFactory.createStartElement("datos"));
				xos.add(ElementFactory.createCharacterData(stringDescription));				
				xos.add(ElementFactory.createEndElement("datos"));				
				xos.add(ElementFactory.createCharacterData("\n"));				
			}	
			
			xos.add(ElementFactory.createEndElement("elementos"));
			xos.add(ElementFactory.createCharacterData("\n"));						
			xos.add(ElementFactory.createEndElement("listenerResponse"));
			xos.add(ElementFactory.createCharacterData("\n"));											
			
			xos.flush();
			xos.close();		
			
		} catch (Exception e) {
			throw new Q70ValidadorRemotoException(this.getClass().toString(), "getDescription",  e.getMessage(), e);		
		}

		if (tr.isTraceActive()) {
			tr.trace(
					COMPONENTE,
					Q70TraceLevel.DEBUG,
					new StringBuffer().append("Q70ValidadorRemotoListener: El codigo html a devolver es: ").append(null != htmlCode ? htmlCode.toString() : "").toString());
		}
		
		return stringDescription;	
	}

	/**
	 * Escribe el contenido html en la respuesta.
	 */
	private void sendResponse(String htmlContent, HttpServletResponse response)
		throws IOException {

		ServletOutputStream out = response.getOutputStream();
		out.println(htmlContent);
		out.flush();
	}
	
	private String getReturnTag(
	String xsourceTag, 
	String xtargetTag){
		
		if (null != xsourceTag && 0 != xsourceTag.trim().length()){
			// Viene informado el attributo sourceTag	

			if(null != xtargetTag && 0 < xtargetTag.length()){
				// Viene informado el attributo targetTag
				return xtargetTag;
			}
			else{
				// NO viene informado el attributo targetTag. Tomamos el valor de sourceTag				
				return xsourceTag;	
			}

		}
		else{
			// NO viene informado el attributo sourceTag			
			return xtargetTag;
		}
	}	
	
}
