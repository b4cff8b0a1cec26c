package es.solmevo.frmk.control.excepciones;

import es.solmevo.frmk.Q70Factoria;
import es.solmevo.frmk.control.arranque.Q70Arrancable;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.infraestructura.logs.incidencias.Q70LogIncidencias;
import es.solmevo.frmk.infraestructura.seguridad.Q70AuthorizationException;
import es.solmevo.frmk.infraestructura.seguridad.Q70LogonException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.infraestructura.traza.Q70TrazaInterface;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Clase que se encarga de mostrar las excepciones producidas a las capas visuales 
 * Este componente lee el fichero de arranque <code>q70config.xml</code> para obtener 
 * las jsp de errores por componente y muestra las excepciones en la jsp asignado al
 * componente que produce la excepción.<br><br>
 * 
 */
public class Q70GestorDeExcepciones implements Q70Arrancable {
	
	/**
	 * Mapa que almacena la jsp asignada a cada componente.
	 */
	private Map errorPages = null;
	
	/**
	 * Nombre del fichero de configuración <code>q70config.xml</code>.
	 */
	private String xmlConfiguracion = null;

	/**
	 * Constante con el identificador de componente-framework para el gestor de excepciones.
	 */
	private static final String COMPONENTE = "GESTOR_EXCEPCIONES";

	/**
	 * Atributo que referencia a un objeto 
	 * {@link es.solmevo.frmk.infraestructura.traza.Q70Traza}.
	 */
	private static Q70Traza traza = Q70Traza.getSingleton();
	
	/**
	 * Atributo que referencia a un objeto 
	 * {@link es.solmevo.frmk.infraestructura.logs.incidencias.Q70LogIncidencias}.
	 */
	private static Q70LogIncidencias logInc = Q70LogIncidencias.getSingleton();
	
	/**
	 * Constante con el identificador de componente {@link es.solmevo.frmk.control.excepciones.Q70FrameworkException} por defecto.
	 */
	private static final String DEFAULT_COMPONENT_KEY = "DEFAULT";

	/**
	 * Constante con el nombre de la jsp por defecto.
	 */
	private static final String DEFAULT_ERROR_PAGE = "/error.jsp";

	/**
	 * Constante con el identificador para los mensajes de Q70Excepcion.
	 */
	private static final String FRAMEWORK_EXCEPTION_KEY = "framework.exception.msg.error";

	/**
	 * Constante con el identificador para los mensajes de excepción Java.
	 */
	private static final String JAVA_EXCEPTION_KEY = "java.exception.msg.error";

	/**
	 * Constante con el identificador principal de excepción y de Q70Excepcion.
	 */
	private static final String PRIMARY_EXCEPTION_PROPERTY = "primary";

	/**
	 * Constante con el identificador secundario de excepción y de Q70Excepcion.
	 */
	private static final String SECONDARY_EXCEPTION_PROPERTY = "secondary";

	/**
	 * Constante con el identificador de excepción Java.
	 */
	private static final String JAVA_EXCEPTION_PROPERTY = "java";

    /**
     * Constructor por defecto.
     */
    private Q70GestorDeExcepciones() {
        // Constructor por defecto.
    }

    /**
     * Este método devuelve una referecia a la única instancia existente de la clase.
     * Si no existe ninguna instancia, se crea una.
     * @return Una referecia a una instancia de la clase.
     */
    public static Q70GestorDeExcepciones getSingleton() {
        // The instance lives as an attribute of the startup configuration under
        // "GESTOR_EXCEPCIONES", not in a static field, so it shares the lifetime of that
        // configuration.
        Q70GestorDeExcepciones gestor = (Q70GestorDeExcepciones) Q70GestorArranqueConfiguracion.
                                                                        getAttribute(COMPONENTE);
        if (gestor == null) {
            gestor = new Q70GestorDeExcepciones();
            Q70GestorArranqueConfiguracion.setAttribute(COMPONENTE,
                                                gestor);
        }
        return gestor;
    }

	/**
	 * @see es.solmevo.frmk.control.excepciones.Q70GestorDeExcepcionesServidor#recogerThrowable(java.lang.Throwable)
	 */
	public void recogerThrowable(Throwable e) {
		Q70GestorDeExcepcionesServidor.getSingleton().recogerThrowable(e);
	}

	/**
	 * @see es.solmevo.frmk.control.excepciones.Q70GestorDeExcepcionesServidor#recogerThrowable(java.lang.Throwable, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void recogerThrowable(Throwable e, HttpServletRequest request,
			HttpServletResponse response) {
			String p = null;
			String componenteclase = null;
			String destino = null;
			String mainClase = null;
			String mainMetodo = null;
			String retPath = null;

			try {
				// The server-side handler sees every throwable first, before any redirect or
				// forward below.
				Q70GestorDeExcepcionesServidor.getSingleton().recogerThrowable(e);
				// The main throwable is the deepest Q70FrameworkException in the unbroken chain
				// starting at e. For A -> B -> IOException, with A and B framework exceptions, it
				// is B; if e is not one, it is null.
				Throwable mainThrowable = getMainThrowable(e);
		        if (traza.isTraceActive())
		        	traza.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Throwable principal = "+(mainThrowable == null ? null : mainThrowable.getClass()));
					
		        
		        // A logon exception's message holds the logon URL, and the return path is appended
		        // as N38API, e.g. "/login" and "/app/x" give "/login?N38API=/app/x". Returning
		        // here means no error page is rendered.
		        if (mainThrowable instanceof Q70LogonException) {
		        	destino = ((Q70LogonException)mainThrowable).getMessage();
		        	retPath = ((Q70LogonException)mainThrowable).getRetPath();
		        	destino +="?N38API="+retPath;
					if (traza.isTraceActive())
						traza.trace(COMPONENTE,Q70TraceLevel.INFO,"Detectada throwable de tipo Q70LogonException. Intentará redireccionarse a página de Logon = "+destino);
					response.sendRedirect(destino);
					return;
		        }
		        
		        
		        // A null main throwable fails instanceof, so plain Java exceptions resolve with
		        // the DEFAULT key and a null class and method.
		        if (mainThrowable instanceof Q70FrameworkException) {
		            recoverStatus ((Q70FrameworkException)mainThrowable);
		            componenteclase = ((Q70FrameworkException) mainThrowable).getComponente();
		            mainClase = ((Q70FrameworkException) mainThrowable).getClase();
		            mainMetodo = ((Q70FrameworkException) mainThrowable).getMetodo();
		        }
		        else{
		        	componenteclase = DEFAULT_COMPONENT_KEY;
		        }

				if (traza.isTraceActive())
					traza.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Componente que lanzó la excepción = " + componenteclase);
				try
				{
					// While no map is loaded, get throws and the hard-coded page is used straight
					// away.
					p = (String) getErrorPages().get(componenteclase);
				}
				catch (Exception etmp)
				{
					p = DEFAULT_ERROR_PAGE;
				}
	        	
				if (traza.isTraceActive())
					traza.trace(COMPONENTE,Q70TraceLevel.DEBUG,"1 - Página para redirigir errores =" + p);

				// Fallback order is the component's page, then the DEFAULT page, then
				// "/error.jsp".
				if (null == p)
				{

					try
					{
						p = (String) getErrorPages().get(DEFAULT_COMPONENT_KEY);
					}
					catch (Exception etmp)
					{
						p = DEFAULT_ERROR_PAGE;
					}
					
		        }
				
				if (null == p)
				{
					p = DEFAULT_ERROR_PAGE;
				}
				//Si la excepción es de tipo Q70AuthorizationException solo se añade su ActionError principal.
				if (mainThrowable instanceof Q70AuthorizationException) {
		        
			        ActionErrors errors;

					errors = null;
					// Errors already stored in the request under the Struts key are kept, and the
					// new one is added to them.
					if (null != (ActionErrors) request.getAttribute("org.apache.struts.action.ERROR")) {
						errors = (ActionErrors) request.
									getAttribute("org.apache.struts.action.ERROR");
					} else {
						errors = new ActionErrors();
					}

					//Cargar datos de mainThrowable
					String componente = ((Q70AuthorizationException) mainThrowable).getComponente();
					String clase = ((Q70AuthorizationException) mainThrowable).getClase();
					String metodo = ((Q70AuthorizationException) mainThrowable).getMetodo();
		        	String mensaje = mainThrowable.getMessage();
		        	
					errors.add(PRIMARY_EXCEPTION_PROPERTY,
								new ActionError(FRAMEWORK_EXCEPTION_KEY, 
								componente, clase, metodo, mensaje));
					request.setAttribute("org.apache.struts.action.ERROR", errors);
				} else {
					try {
						// A failure while building the messages is only logged, so the forward
						// below still happens.
						addActionErrors(request, e, componenteclase, mainClase, mainMetodo);
					} catch (Exception logError) {
						if (traza.isTraceActive())
		            	traza.trace(COMPONENTE, Q70TraceLevel.INFO, "ERROR generando ActionErrors para JSP de errores");
		            	if (logInc.isEnabled())
			            logInc.log(e, COMPONENTE, "ERROR generando ActionErrors para JSP de errores");
					}
				}

	        	// Once "q70exception" is set, later calls for the same request neither forward nor
	        	// write, so only the first exception reaches the page.
	        	if (request.getAttribute("q70exception") ==null)
	        	{
					request.setAttribute("q70exception",e);
					try {						
						// If the forward fails, a minimal inline message is written instead, with
						// the text escaped because it goes into HTML: the main throwable's, or for a
						// plain Java exception its own.
						request.getRequestDispatcher(p).forward(request,response);
					} catch (Exception logError) {
						//responder con un html parecido al de error.jsp
						String finalMensaje = "<b><span style='color:red'>ERROR: "+escaparHtml((null == mainThrowable ? e : mainThrowable).getMessage())+"</span></b>"; 
						response.getWriter().print(finalMensaje);
					}						
				}
			} catch (Exception e2)
			{
				// Errors while redirecting, forwarding or writing are only logged, with the
				// original exception e; nothing reaches the caller.
				if (traza.isTraceActive())
	            	traza.trace(COMPONENTE, Q70TraceLevel.INFO, "###ERROR redireccionando a JSP de errores");
	            	if (logInc.isEnabled())
		            logInc.log(e, COMPONENTE, "ERROR redireccionando a JSP de errores");
		        }
	        }
	
	/**
	 * Escapa los caracteres especiales de HTML de un texto.
	 */
	private static String escaparHtml(String texto) {
		// String.valueOf turns a null message into "null"; e.g. "a<b" becomes "a&lt;b".
		String valor = String.valueOf(texto);
		StringBuffer sb = new StringBuffer();
		for (int j = 0; j < valor.length(); j++) {
			char c = valor.charAt(j);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Inicializa la estructura de datos que contiene la información de las jsp de errores
	 * por componente.
	 * @param configPath Nombre del fichero de configuración <code>q70config.xml</code>
	 * @throws Q70FrameworkException Se ha producido un error en el configurador.
	 */
	public void afterCreate(String configPath) throws Q70FrameworkException {
		try {
			// The path is kept so reConfigure can reread the same file.
			this.xmlConfiguracion = configPath;
			Q70ConfiguradorExcepciones rdpConfigExceptions = new Q70ConfiguradorExcepciones(configPath);
			rdpConfigExceptions.lanzarConfigurador();
		} catch (Exception e1) {
			Q70TrazaInterface traza = Q70Factoria.getTraza();
			if (traza.isTraceActive())
				traza.trace(COMPONENTE,Q70TraceLevel.ERROR,"Se ha producido un error en el método afterCreate de la clase Q70GestorDeExcepciones");
			throw new Q70FrameworkException(COMPONENTE,this.getClass().toString(),"afterCreate","Se ha producido un error en el método afterCreate.",e1);
		}
	}
	
	/**
	 * No realiza ninguna acción.
	 */
	public void beforeDestroy() {
		// No se implementa.
	}

	/**
	 * Vuelve a inicializar la estructura de datos que contiene la información de las jsp de errores
	 * por componente.
	 * @throws Q70FrameworkException Se ha producido un error en el configurador.
	 */
	public void reConfigure() throws Q70FrameworkException {
		try	{
			// Between clearing and the reload, lookups find no map and fall back to "/error.jsp".
			// If no map had been loaded, clear throws and the failure is wrapped like any other.
			getErrorPages().clear();
			setErrorPages(null);
			afterCreate(xmlConfiguracion);
		} catch (Exception e1) {
			Q70TrazaInterface traza = Q70Factoria.getTraza();
			if (traza.isTraceActive())
				traza.trace(COMPONENTE,Q70TraceLevel.ERROR,"Se ha producido un error en el método reConfigure de la clase Q70GestorDeExcepciones");
			throw new Q70FrameworkException(COMPONENTE,this.getClass().toString(),"reConfigure","Se ha producido un error en el método reConfigure.",e1);
		}
	}
	
	/**
	 * Consulta las páginas para errores de los componentes.
	 * @return una estructura con las páginas para la salida del tratamiento del error
	 * haciendo la asignación componente - <code>q70config.xml</code>.
	 */
	private Map getErrorPages() {
		return errorPages;
	}

	/**
	 * Modifica las páginas para errores de los componente.
	 */
	protected void setErrorPages(Map map) {
		// Called by the configurator when the list ends; the map is replaced whole, not merged.
		errorPages = map;
	}

	/**
	 * Montar ActionErrors con las excepciones generadas.
	 */
	private void addActionErrors(HttpServletRequest request, Throwable e, String mainComponente, String mainClase, String mainMetodo) {
		
		if (traza.isTraceActive()) {
        	traza.trace(COMPONENTE, Q70TraceLevel.DEBUG,"mainComponente = "+mainComponente);
			traza.trace(COMPONENTE, Q70TraceLevel.DEBUG,"mainClase = "+mainClase);
			traza.trace(COMPONENTE, Q70TraceLevel.DEBUG,"mainMetodo = "+mainMetodo);
		}

		ActionErrors errors;
		String name, clase, metodo, mensaje;
		boolean otherExceptions = true;
		Throwable ex;

		ex = null;
		name = null;
		clase = null;
		metodo = null;
		mensaje = null;

		errors = null;
		if (null != (ActionErrors) request.getAttribute("org.apache.struts.action.ERROR")) {
			errors = (ActionErrors) request.
						getAttribute("org.apache.struts.action.ERROR");
		} else {
			errors = new ActionErrors();
		}

		if (traza.isTraceActive())
            	traza.trace(COMPONENTE, Q70TraceLevel.DEBUG,"ActionErrors recuperado para nuevos ActionError de JSP de errores.");

		ex = e;
		int i = 0;
		// Walks the chain. Each framework exception matching the main one's component, class and
		// method becomes "primary", and the others "secondary". The first non-framework throwable
		// becomes one "java" entry and ends the walk, so for e = IOException only that entry is
		// added.
		while (otherExceptions && null != ex) {
			// Obtenemos el componente
			if (traza.isTraceActive())
            	traza.trace(COMPONENTE, Q70TraceLevel.DEBUG,"Recorriendo throwables");
			if (ex instanceof Q70FrameworkException) {
				name = ((Q70FrameworkException) ex).getComponente();
				clase = ((Q70FrameworkException) ex).getClase();
				metodo = ((Q70FrameworkException) ex).getMetodo();
	        	mensaje = ((Q70FrameworkException) ex).getMessage();
			} else {
				clase = ex.getClass().getName();
	        	otherExceptions = false;
			}
			if (traza.isTraceActive())
            	traza.trace(COMPONENTE, Q70TraceLevel.DEBUG,"Throwable"+i+" analizada");

			if (traza.isTraceActive())
            	traza.trace(COMPONENTE, Q70TraceLevel.DEBUG,"Previo a crear ActionError"+i);
			if (ex instanceof Q70FrameworkException) {
                if (((Q70FrameworkException) ex).getComponente().equals(mainComponente) 
                		&& ((Q70FrameworkException) ex).getClase().equals(mainClase)
                		&& ((Q70FrameworkException) ex).getMetodo().equals(mainMetodo)) {
                	errors.add(PRIMARY_EXCEPTION_PROPERTY, 
							new ActionError(FRAMEWORK_EXCEPTION_KEY, 
							name, clase, metodo, mensaje));
                } else {
                	errors.add(SECONDARY_EXCEPTION_PROPERTY, 
							new ActionError(FRAMEWORK_EXCEPTION_KEY, 
							name, clase, metodo, mensaje));
                }
			} else {
				errors.add(JAVA_EXCEPTION_PROPERTY, 
						new ActionError(JAVA_EXCEPTION_KEY, 
						clase + ":" + ex.getMessage()));
			}
			if (traza.isTraceActive())
            	traza.trace(COMPONENTE, Q70TraceLevel.DEBUG,"ActionError"+i+" creado");

			if (ex instanceof Q70FrameworkException) {
				if (traza.isTraceActive())
					traza.trace(COMPONENTE, Q70TraceLevel.DEBUG,"Preparando nuevo paso para recorrer throwables");
				// The chain is followed through getThrowable, not getCause.
				ex = ((Q70FrameworkException) ex).getThrowable();
				i++;
			}
		}
		if (traza.isTraceActive())
        	traza.trace(COMPONENTE, Q70TraceLevel.DEBUG,"Número de ActionErrors creados para JSP de errores ="+errors.size());
		// Stored under the Struts global error key so the error page's message tags can read them.
		request.setAttribute("org.apache.struts.action.ERROR", errors);
		
	}
	
	/**
	 * Recoger la Throwable principal (la última Q70FrameworkException de la cadena de causas).
	 */
	private Throwable getMainThrowable(Throwable ex) {
		
		boolean otherExceptions = true;
		Throwable mainThrowable = null;
		Throwable currentThrowable = ex;
		// Each framework exception found replaces the previous candidate, so the last one before a
		// plain throwable or the end of the chain wins.
		while (null != currentThrowable && otherExceptions) {

			if (traza.isTraceActive())
				traza.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Analizando throwable = "+currentThrowable.getClass().getName());
			if (currentThrowable instanceof Q70FrameworkException) {
				mainThrowable = currentThrowable;
				currentThrowable = ((Q70FrameworkException) currentThrowable).getThrowable();
			} else {
				otherExceptions = false;
			}
		}
		if (traza.isTraceActive())
			traza.trace(COMPONENTE,Q70TraceLevel.DEBUG,"Devolverá como main Throwable = "+(mainThrowable == null ? null : mainThrowable.getClass().getName()));
		return mainThrowable;
	}
	
	
	/**
	 * Punto para recuperar el estado de la aplicación en caso de excepción.
	 * No realiza ninguna acción.
	 *                 
	 * @param rdpe Excepción del framework.
	 */
	private void recoverStatus(Q70FrameworkException rdpe) {
		// No se implementa.
	}	
}
