package es.solmevo.frmk.listeners.base;

import es.solmevo.frmk.infraestructura.logs.base.Q70DatosComunes;
import es.solmevo.frmk.infraestructura.logs.base.Q70GestorLogs;
import es.solmevo.frmk.infraestructura.logs.base.interfaces.Q70GestorDatosComunes;
import es.solmevo.frmk.infraestructura.seguridad.Q70GestorSeguridad;
import es.solmevo.frmk.infraestructura.seguridad.Q70InformacionSeguridadUsuario;
import es.solmevo.frmk.infraestructura.seguridad.Q70SeguridadException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.presentacion.operacion.Q70DatosOPConfig;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.Q70SesionDatos;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.util.RequestUtils;

/**
 * Clase que contiene el código común para preparar la información de Logs para la operación 
 * 
 */
public class Q70LogDataUtils {	
	private static Q70Traza tr = Q70Traza.getSingleton();
	
	/**
	 * @param request HttpServletRequest de la solicitud.
	 * @param nombreCanal String identificativo del canal.
	 * @param componente String que contiene información sobre el componente donde se realiza la 
	 * traza.
	 * El control de Logs debe estar inicializado.
	 */
	public static void processPrepareLogData(HttpServletRequest request, String nombreCanal, String componente) {
		//Antes de filtrar.
		initialPrepareLogData(request, nombreCanal, componente);
		
		//Despues de filtrar.
		finalPrepareLogData(request, componente);
	}
	
	/**
	 * Inicia un método para preparar la información antes de filtrar.
	 * @param request HttpServletRequest de la solicitud.
	 * @param nombreCanal String identificativo del canal.
	 * @param componente String que contiene información sobre el componente donde se realiza la traza.
	 */
	public static void initialPrepareLogData(HttpServletRequest request, String nombreCanal, String componente) {
		// Any RuntimeException in this block is only traced as a warning, so preparing log data
		// never breaks the request. When one is thrown, setData below is not reached.
		try {
			if (tr.isTraceActive()) tr.trace(componente, Q70TraceLevel.INFO, "Preparando información para Logs.");
			Q70GestorDatosComunes gestorDatosComunes = Q70GestorLogs.getSingleton().getComponenteAplicacion().getCommonDataManager();
			Q70DatosComunes datosComunes = gestorDatosComunes.getData();
			// request.getSession() creates a session when none exists. The default module name is
			// empty.
			String nombreModulo = RequestUtils.getModuleName(request, request.getSession().getServletContext());
			// With "_DEFAULT", the substring below yields "DEFAULT". A module such as "/admin"
			// becomes "admin".
			if (0 == nombreModulo.length()) nombreModulo = "_DEFAULT";
			datosComunes.setCodigoOperacion(nombreModulo.substring(1)); //Quitamos la barra al principio del modulo.
			datosComunes.setAplicacion(request.getSession().getServletContext().getInitParameter("aplicacion")); //Code.
			try {
				// The key is the prefix plus the module name with its slash, e.g.
				// "...datos/admin". A missing attribute, or one of another type, falls back to the
				// module name as the operation number.
				datosComunes.setNumeroOperacion(((Q70DatosOPConfig)request.getSession().getServletContext().getAttribute(new StringBuffer("es.solmevo.frmk.presentacion.operacion.Q70DatosOPPlugIn.datos").append(nombreModulo).toString())).getNumero()); //Cargado desde el plug-in Q70DatosOPPlugIn.
			} catch (Exception exc) {
				//Numero Operación no encontrado! 
				datosComunes.setNumeroOperacion(nombreModulo);
			}
			// Entity and user id are filled only when the session holds a "contexto".
			Q70ContextoEJIE contexto = (Q70ContextoEJIE)request.getSession().getAttribute("contexto");
			if (null != contexto) {
				obtenerInfomacionUsuario(datosComunes, contexto);
			}
			// The country comes from the JVM default locale, not from the request.
			datosComunes.setCodigoPais(Locale.getDefault().getCountry());
			datosComunes.setCanal(nombreCanal);
			datosComunes.setIdSesion(request.getSession().getId());
			// Page code and page number are the last URI segment, e.g. "/app/alta.do" gives
			// "alta.do". A URI ending in "/" gives an empty string.
			int indice = request.getRequestURI().lastIndexOf("/");
			datosComunes.setCodigoPagina((indice < 0)? request.getRequestURI():request.getRequestURI().substring(indice + 1));
			datosComunes.setNumeroPagina((indice < 0)? request.getRequestURI():request.getRequestURI().substring(indice + 1));
			gestorDatosComunes.setData(datosComunes);			
		} catch (RuntimeException exc) {
			if (tr.isTraceActive()) tr.trace(componente, Q70TraceLevel.WARN, "MODO DEPURACIÓN.");
		}

	}
	
	/**
	 * Finaliza un método para preparar la información despues de filtrar.
	 * @param request HttpServletRequest de la solicitud.
	 * @param componente String que contiene información sobre el componente donde se realiza la traza.
	 */
	public static void finalPrepareLogData(HttpServletRequest request, String componente) {
		try {
			// The session context is read again after filtering, so one added while filtering is
			// taken into account. The operation and user fields set before are overwritten.
			Q70ContextoEJIE contexto = (Q70ContextoEJIE)request.getSession().getAttribute("contexto");
			Q70GestorDatosComunes gestorDatosComunes = Q70GestorLogs.getSingleton().getComponenteAplicacion().getCommonDataManager();
			Q70DatosComunes datosComunes = gestorDatosComunes.getData();
			String nombreModulo = RequestUtils.getModuleName(request, request.getSession().getServletContext());
			if (0 == nombreModulo.length()) nombreModulo = "_DEFAULT";
			// As in initialPrepareLogData, the operation code is the module without its leading
			// slash, e.g. "admin", or "DEFAULT".
			datosComunes.setCodigoOperacion(nombreModulo.substring(1));
			datosComunes.setAplicacion(request.getSession().getServletContext().getInitParameter("aplicacion")); //Code.
			try {
				datosComunes.setNumeroOperacion(((Q70DatosOPConfig)request.getSession().getServletContext().getAttribute(new StringBuffer("es.solmevo.frmk.presentacion.operacion.Q70DatosOPPlugIn.datos").append(nombreModulo).toString())).getNumero()); //Cargado desde el plug-in Q70DatosOPPlugIn.
			} catch (Exception exc) {
				//Numero Operación no encontrado! 
				datosComunes.setNumeroOperacion(nombreModulo);
			}
			if (null != contexto) {
				obtenerInfomacionUsuario(datosComunes, contexto);
			}
			gestorDatosComunes.setData(datosComunes);
		} catch (RuntimeException exc) {
			if (tr.isTraceActive()) tr.trace(componente, Q70TraceLevel.WARN, "MODO DEPURACIÓN.");
		}
	}

	
	/**
	 * Borra la información de Logs para la operación 
	 * @param componente String que contiene información sobre el componente donde se realiza la traza.
	 */
	public static void clearLogData(String componente) {
		try {
			if (tr.isTraceActive()) tr.trace(componente, Q70TraceLevel.INFO, "Eliminando información para Logs.");
			// Errors while clearing are only traced, so the caller continues.
			Q70GestorLogs.getSingleton().getComponenteAplicacion().getCommonDataManager().clearData();
		} catch (RuntimeException exc) {
			if (tr.isTraceActive()) tr.trace(componente, Q70TraceLevel.WARN, "MODO DEPURACIÓN.");
		}
	}
	
	/**
	 * @param datosComunes Q70DatosComunes para obtener información.
	 * @param contexto Q70ContextoEJIE con el que obtener información.
	 */
	private static void obtenerInfomacionUsuario(Q70DatosComunes datosComunes, Q70ContextoEJIE contexto) {
		Q70InformacionSeguridadUsuario usuario = (Q70InformacionSeguridadUsuario)contexto.get("informacionSeguridadUsuario");
		// Only Q70SeguridadException is mapped to "N/A". Other runtime errors reach the caller's
		// catch and skip its setData.
		try {
			datosComunes.setCodigoEntidad(Q70GestorSeguridad.getSingleton().getSessionEntity(usuario));
		} catch (Q70SeguridadException exc) {
			datosComunes.setCodigoEntidad("N/A");
		}
		// The user id is set whether or not the entity lookup succeeded.
		datosComunes.setIdUsuario(Q70SesionDatos.getSingleton().getContexto(contexto, "SESIONUSUARIO").getIdContexto());
	}
}
