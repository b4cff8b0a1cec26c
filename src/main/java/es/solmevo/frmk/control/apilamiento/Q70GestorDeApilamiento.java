package es.solmevo.frmk.control.apilamiento;

import es.solmevo.frmk.Q70Factoria;
import es.solmevo.frmk.conectores.conectorJDBC.Q70ConectorJDBC;
import es.solmevo.frmk.control.arranque.Q70Arrancable;
import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.control.excepciones.Q70GestorDeExcepciones;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.infraestructura.traza.Q70TrazaInterface;
import es.solmevo.frmk.infraestructura.utilidades.general.Q70ObjectInputStream;
import es.solmevo.frmk.infraestructura.utilidades.mapeador.Q70GestorMapeador;
import es.solmevo.frmk.listeners.base.Q70ListenerUtils;
import es.solmevo.frmk.presentacion.base.Q70PasosOPMapping;
import es.solmevo.frmk.presentacion.operacion.datos.Q70OPForm;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.Q70SesionDatos;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.upload.MultipartRequestWrapper;

public class Q70GestorDeApilamiento
implements Q70Arrancable {

    private Q70GestorDeApilamiento() {
    }

    public static Q70GestorDeApilamiento getSingleton() {
        if(instance == null)
            instance = new Q70GestorDeApilamiento();
        return instance;
    }

    private String getDataSource() {
        return Q70GestorDeApilamientoServidor.getSingleton().getDataSource();
    }

    protected void setDataSource(String s) {
        Q70GestorDeApilamientoServidor.getSingleton().setDataSource(s);
    }

    private String getTable() {
        return Q70GestorDeApilamientoServidor.getSingleton().getTable();
    }

    protected void setTable(String s) {
        Q70GestorDeApilamientoServidor.getSingleton().setTable(s);
    }

    public void afterCreate(String configPath)
    throws Q70FrameworkException {
    	try {
    		Q70GestorDeApilamientoServidor.getSingleton().setXmlConfiguracion(configPath);
    		Q70ConfiguradorApilamiento apilamiento = new Q70ConfiguradorApilamiento(configPath);
    		apilamiento.lanzarConfigurador();
    	} catch(Q70FrameworkException ex) {
			Q70TrazaInterface tr = Q70Factoria.getTraza();
        	if(tr.isTraceActive()) {
        		tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Se ha producido un error en el método afterCreate de la clase Q70GestorDeApilamiento");
        	}
        	throw new Q70FrameworkException(COMPONENTE,getClass().toString(),"afterCreate",
        						   "Se ha producido un error en el método afterCreate.",ex);
        }
    }

    public void beforeDestroy() {

    }

    public void reConfigure() throws Q70FrameworkException{
    	try {
    		Q70GestorDeApilamientoServidor.getSingleton().setDataSource(null);
    		afterCreate(Q70GestorDeApilamientoServidor.getSingleton().getXmlConfiguracion());
    	} catch(Q70FrameworkException ex) {
			Q70TrazaInterface tr = Q70Factoria.getTraza();
        	if(tr.isTraceActive()) {
        		tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Se ha producido un " +
        				"error en el método reConfigure de la clase Q70GestorDeApilamiento");
        	}
        	throw new Q70FrameworkException(COMPONENTE,getClass().toString(),"reConfigure",
        						   "Se ha producido un error en el método reConfigure.",ex);
    	}
    }

    /**
     * Operación que desapila el dialogo de operación de la pila guardada en sesión.
     * @param session
     * @return Devuelve el dialogo en el tope de la pila.
     */
    protected Q70EstructuraDialogo popDialog(HttpSession session) {
    	Q70EstructuraDialogo ed = null;
    	Stack pila = (Stack)session.getAttribute(PILA_DIALOGO_KEY);
    	if (null != pila && 0 != pila.size())
    		ed = (Q70EstructuraDialogo)pila.pop();
    	return ed;
    }

    protected Q70EstructuraDialogo peekDialog(HttpSession session) {
    	Q70EstructuraDialogo ed = null;
    	Stack pila = (Stack)session.getAttribute(PILA_DIALOGO_KEY);
    	if (null != pila && 0 != pila.size())
    		ed = (Q70EstructuraDialogo)pila.peek();
    	return ed;
    }

    /**
     * Operación que va apilando en una sesión mediante un objeto Stack el contexto
     * de la operación.
     * @param session
     * @param ed
     * @return Devuelve el dialogo apilado.
     */
    protected Q70EstructuraDialogo pushDialog
        (HttpSession session, Q70EstructuraDialogo ed) {
    	Stack pila;
    	if (null != ed) {
    		pila = (Stack)session.getAttribute(PILA_DIALOGO_KEY);
    		if (null == pila)
    			pila = new Stack();
    		pila.push(ed);
	    	session.setAttribute(PILA_DIALOGO_KEY, pila);
	    	if (tr.isTraceActive()) {
				String trMsg = (ed.getListaAtributos() != null ? ed.toString() : "");
				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Apilando dialogo de operación...\n" + trMsg);
	    	}
    	}
    	return ed;
    }

    /**
     * Pone la pila de dialogo a null para evitar arrastre de contextos
     */
    protected void reset(HttpSession session) {
    	Stack pila = (Stack)session.getAttribute(PILA_DIALOGO_KEY);
    	if (null != pila) {
    		pila.clear();
	    	session.setAttribute(PILA_DIALOGO_KEY, null);
	    	if (tr.isTraceActive())
	    		tr.trace(COMPONENTE, Q70TraceLevel.INFO, "La pila del gestor de apilamiento ha sido reiniciada.");
    	}
    }

	/**
	 * Método que indica si es el retorno de una suboperación.
	 * @param req El request.
	 * @param subOp El parámetro de la subOperación.
	 * @return <b>boolean</b> con el valor true en caso de que sea un retorno de una subOperación.
	 * @throws Q70FrameworkException
	 */
	public boolean isReturnToSuperOp(HttpServletRequest req, String subOp) throws Q70FrameworkException {
		boolean returnTo = false;
        try {
        	if (null != subOp && subOp.equalsIgnoreCase("end"))
        		if (null != peekDialog(req.getSession()))
        			returnTo = true;
	        return returnTo;
        } catch(Exception e) {
            throw new Q70ApilamientoException(this.getClass().toString(), "isReturnToSuperOp",
            		"Error al comprobar si era un retorno de una suboperación.", e);
        }
	}

    /**
     * Este método comprueba si ha habido retorno a una superoperación. De ser así
     * redirige o reenvía a la superoperación y retorna false; en otro caso retorna true.
     * Los parámetros usados dentro del método están en el objeto request. Se usa el
     * parametro subOp configurado en las parejas clave-valor del contrato de
     * configuración del gestor de apilamiento.
     */
    protected boolean processSubOpEnd(
        HttpServletRequest req, HttpServletResponse res, String subOp, ActionServlet s)
    throws Q70FrameworkException {
        RequestDispatcher desp = null;
        Q70EstructuraDialogo ed = null;
        Q70ContextoEJIE ctx = null;
        Q70ContextoEJIE ctxOpAnt = null;
        try {
	        if (null != subOp && subOp.equalsIgnoreCase("end")) {
	        	/* "BugFix" por problemas con MultipartRequestWrapper - filestream */
	        	if (req instanceof MultipartRequestWrapper)
	        		req = ((MultipartRequestWrapper) req).getRequest();
	        	try {
		        	// Obtenemos todas la Listas de contextos
	        		/* Metemos el mapeo del contextoEjie
	        		 * Main. de la sesión y la lista entera de contextos dentro
	        		 * del contextoEjie de la subOperación, y de esto sólo mapeamos
	        		 * el contextoEjie de la Main. de la Sesión
	        		 * */
	        		HttpSession ss = req.getSession();
	        		ctxOpAnt = (Q70ContextoEJIE)ss.getAttribute("contexto");
		        	ed = popDialog(ss);
		        	if (null != ed) {
		        		ctx = ed.getContexto();
		        		if (null == ed.getHash()) {
			        		List lCnts = new ArrayList(1);
			        		lCnts.add(Q70SesionDatos.getSingleton().getContexto(ctxOpAnt, "APLICACION"));
			        		List listaCtxsSubOp = Q70SesionDatos.getSingleton().
			        		getListaContextos(ctxOpAnt);
			        		ctxOpAnt = Q70SesionDatos.getSingleton().addListaContextos(ctxOpAnt, lCnts);
			        		Q70GestorMapeador.getSingleton().mapObjects("todas", ctxOpAnt, ctx);
			        		ctxOpAnt = Q70SesionDatos.getSingleton().addListaContextos(ctxOpAnt, listaCtxsSubOp);

			        		// Lo ponemos como contexto actual.
			        		ss.setAttribute("contexto", ctx);

			        		if (tr.isTraceActive())
			        			tr.trace(COMPONENTE, Q70TraceLevel.DEBUG,
			        					 "Contexto de superOperacion " + ctx.getIdContexto() +
			        					 " antes de retorno de la subOperación " + ctxOpAnt.getIdContexto());
		        		} else {
		        			ed.setContexto(ctxOpAnt);
		        		}
		        	}
				} catch (Exception e) {
					if (tr.isTraceActive())
						tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
									"Excepción mapeando el contexto de la suboperación " +
									"al contexto de la operación.");
					throw new Q70ApilamientoException(this.getClass().toString(), "processSubOpEnd",
				"Excepción mapeando el contexto de la suboperación al contexto de la operación.",
				e);
				}

	        	if(ed == null) {
	        		if (tr.isTraceActive())
	        			tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Operación no invocada como suboperación");
	            	return true;
	        	}

	        	String retPath = ed.getRetPath();
	            if(retPath == null)
	            	return true;

                if(ed.getHash() != null) {
                	if (tr.isTraceActive())
                		tr.trace(COMPONENTE, Q70TraceLevel.INFO,
                        			"Operación invocada como suboperación remota [Retorno: " + retPath + "]");
                    // Actualizamos el estado de la estructura de diálogo.
                    updateEstructuraDialogoEnBD(ed);
                    //Invalidar la sesión del Aplicación de la invocadora (De su servidor)
                    req.getSession().invalidate();
                    // Añadiendo parametro hash a la URL de retorno.
                    String retPathEnviar = retPath;
                    if (retPath.indexOf("?") == -1)
                    	retPathEnviar = retPath + "?";
                    else
                    	retPathEnviar = retPath + "&";

                    res.sendRedirect(retPathEnviar + "HASH=" + ed.getHash());

                    return false;
                } else {
                	if (tr.isTraceActive())
                		tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Operación invocada como suboperación [Retorno: " + retPath + "]");

                    desp = s.getServletContext().getRequestDispatcher(retPath);
                    if(desp == null) {
                        res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                        			  s.getInternal().getMessage("requestDispatcher",
                        			  retPath));
                        return true;
                    } else {
                        desp.forward(req, res);
                        return false;
                    }
                }
	        } else {
	        	return true;
	        }
        } catch(IOException e) {
            throw new Q70ApilamientoException(this.getClass().toString(), "processSubOpEnd", "Excepción de IO", e);
        } catch(ServletException e) {
            throw new Q70ApilamientoException(this.getClass().toString(), "processSubOpEnd", "Excepción de Servlet", e);
        } catch(Exception e) {
            throw new Q70ApilamientoException(this.getClass().toString(), "processSubOpEnd",
        		"Excepción al procesar el retorno de la subOperación a la superOperación (op. invocante)", e);
        }
    }

    /**
     * Procesamiento al inicio de la superOperación con apilamiento. Guardamos en
     * el objeto de dialogo las propiedades retPath, contexto e hash. En caso de
     * llamada remota la estructura se guarda en BD mediante insertEstructuraDialogoEnBD().
     * @param session
     * @param pmap
     * @param ctx
     * @throws Q70FrameworkException
     */
    protected void processSuperOpInit(HttpSession session, Q70PasosOPMapping pmap, Q70ContextoEJIE ctx)
    throws Q70FrameworkException {
    	String mensaje = null;
    	Q70EstructuraDialogo ed;
    	String tipo = dameTipoOperacion(pmap, null); // Esto es del paso de parámetros

    	//Procesamos el mapa si lo hay.
    	if (null != pmap.getMapa()) {
    		if (!pmap.getMapa().trim().equals("")) {
    			if (tr.isTraceActive())
    				tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, "Procesando mapeo para el contexto. Mapeo: " + pmap.getMapa());
    			try {
    				Q70GestorMapeador.getSingleton().mapObjects(pmap.getMapa(), ctx, ctx);
    				// Al mapear contextos se ponen como contexto actual.
    				session.setAttribute("contexto", ctx);
    			} catch (Exception e) {
    				if (tr.isTraceActive())
    					tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
    								"ERROR Procesando mapeo para el contexto. Mapeo: " + pmap.getMapa());
    				throw new Q70ApilamientoException(this.getClass().toString(), "processSuperOpInit",
    							 "ERROR Procesando mapeo para el contexto. Mapeo: " +
    							 pmap.getMapa(), e);
    			}
    		}
    	}

        try {
            ed =  new Q70EstructuraDialogo();
        	// Guardando el return path.
        	// Sólo se guarda en caso de suboperación.
            if(tipo.startsWith(PREFIJO_SUBOP)) {
            	String retPath = pmap.getSubOpRetPath();
        		// ¿Es remota?
        		if (tipo.equals(SUBOPERACION_REMOTA)) {
        			retPath = Q70ListenerUtils.getRemoteURI(retPath, session);
        		}
                ed.setRetPath(retPath);
            }
            // Guardando el contexto.
            ed.setContexto(ctx);

            // Poniendo flags para indicar apilamiento remoto en caso de
            // llamada a reenvio con parametros.
            if(pmap.getCallOpRemota() != null && ((pmap.getCallOpRemota().trim().equalsIgnoreCase("init") || pmap.getCallOpRemota().trim().equalsIgnoreCase("reenvio")))) {
            	if (tr.isTraceActive()) {
            		mensaje = (REENVIO_REMOTO.equals(tipo)) ? "Realizando un reenvío remoto con paso de parámetros." :
            			"Llamando a suboperación remota.";
					tr.trace(COMPONENTE, Q70TraceLevel.INFO, mensaje);
            	}
                ed.setHash(Q70Hash.generateHash());
                // No se actualiza el estado del dialogo en BD en reenvio, simplemente se inserta.
                insertEstructuraDialogoEnBD(ed);
            } else {
            	if (tr.isTraceActive() && REENVIO_LOCAL.equals(tipo))
            		tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Realizando un reenvío local con paso de parámetros.");
            }

            pushDialog(session, ed);

        } catch(Exception e) {
        	mensaje = (REENVIO_REMOTO.equals(tipo)) ?
        			"Excepción en el tratamiento de la estructura de dialogo al realizar el reenvío remoto." :
        			(REENVIO_LOCAL.equals(tipo)) ? "Excepción apilando la estructura de dialogo para un reenvío local." :
        				"Excepción apilando la estructura de dialogo para una suboperación.";
        	if (tr.isTraceActive()) {
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, mensaje);
        	}
            throw new Q70ApilamientoException(this.getClass().toString(), "processSuperOpInit", mensaje, e);
        }
    }

    /**
     * Procesamiento que recorre toda la pila hacia arriba y va eliminando
     * los dialogos así como sus atributos de contextos sobrantes.
     * @param session
     */
    public void processSuperOpReset(HttpSession session) throws Q70FrameworkException {
    	Q70EstructuraDialogo ed = null;
    	Stack pila = (Stack)session.getAttribute(PILA_DIALOGO_KEY);
    	if (null != pila) {
	    	int itimes = pila.size();
	    	String hash = null;

	    	for (int ii = 0; ii < itimes; ii++) {
	    		ed = popDialog(session);
	    		if (null != ed) {
	    			hash = ed.getHash();
	    			if (null != hash && !"".equals(hash)) {
			    		if (tr.isTraceActive())
							tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Eliminando estructura de diálogo de BD.");
			    		deleteEstructuraDialogoEnBD(hash);
	    			}
	    		}
	    	}

	    	// Reiniciamos la pila.
	    	reset(session);
    	}
    }

    /**
     * Método que evalua los parámetros de entrada según el mapa de operaciones
     * y lanza el procesamiento de apilamiento correspondiente.
     * @param req
     * @param res
     * @param pmap
     * @param ctx
     * @param s
     * @return false si la petición ya ha sido redirigida o reenviada, true en otro caso.
     */
    public boolean processApilamiento(HttpServletRequest req, HttpServletResponse res, Q70PasosOPMapping pmap, Q70ContextoEJIE ctx, ActionServlet s)
    throws Q70FrameworkException {
    	// Parametros de los procedimientos de operación:
    	//   0.-) subOp=init: Indica el inicio de una suboperacion sin retorno remoto de la superoperacion.
    	//   1.-) subOpRetPath: Indica inicio de una suboperacion con retorno local a la suboperacion.
    	//   2.-) reenvio=init: Invocación de una operación con reenvío.
    	//   3.-) reenvio=end: Operación incoada por reenvío.
    	//   4.-) callOpRemota=init: Indica el inicio de una suboperacion con retorno remoto. El parametro callOpRemota indica un parametro con el que llamar al listener para realizar el retorno.
    	//   5.-) callOpRemota=reenvio: Indica un reenvio con parámetros.
    	//   6.-) hash: Indica retorno hacia una operación principal.
    	//   7.-) callOpRemota=end: Se realiza el retorno (llamada end de la suboperación). El parámetro hash se utilizará para buscar el contexto de la suboperación en curso,
    	//                          realizar el merge de la superoperacion con dicho contexto y la correspondiente operacion para la suboperacion respectiva.

    	// Sin contexto se procesa el fin de la suboperación.
    	if (null == ctx) {
    		return processSubOpEnd(req, res, pmap.getSubOp(), s);
    	}

    	if (null != pmap.getSubOp() && pmap.getSubOp().equalsIgnoreCase("reset"))
    		processSuperOpReset(req.getSession());

    	// Inicio de suboperacion: subOp.
		if ((null != pmap.getSubOp() && pmap.getSubOp().equalsIgnoreCase("init")) ||
				// Operacion incoada por reenvio.
				(null != pmap.getOpReenvio() && pmap.getOpReenvio().equalsIgnoreCase("end"))) {
    		processSubOpInit(req, ctx, pmap);
    	} else {
    		// Inicio de suboperacion con retorno.
    		if (null != pmap.getSubOpRetPath() && !pmap.getSubOpRetPath().trim().equals("") ||
    				// Invocamos una op con reenvío
    				(null != pmap.getOpReenvio() && pmap.getOpReenvio().trim().equals("init"))) {
    			processSuperOpInit(req.getSession(), pmap, ctx);
    		} else {
    			// Fin de superoperacion con reenvio remoto.
    			if (null != pmap.getCallOpRemota() && pmap.getCallOpRemota().trim().equalsIgnoreCase("end")) {
    				processSuperOpEnd(req);
    			}
    			// No se hace nada...
    		}
		}

		return true;
    }

	private String dameTipoOperacion(Q70PasosOPMapping pmap, String cachedHash) {
		String tipo = null; // "subOperacionLocal", "subOperacionRemota", "reenvioLocal" o "reenvioRemoto".
		// ¿Es reenvío?
		if ((null == pmap.getCallOpRemota()) && (null != pmap.getOpReenvio()) && (null == cachedHash))
			tipo = REENVIO_LOCAL;
		else if (((null == pmap.getCallOpRemota()) && (null != pmap.getOpReenvio())) ||
				((null != pmap.getCallOpRemota()) && (pmap.getCallOpRemota().trim().equalsIgnoreCase("reenvio"))))
			tipo = REENVIO_REMOTO;
		else if ((null == pmap.getCallOpRemota()) && (null == cachedHash))
			tipo = SUBOPERACION_LOCAL;
		else
			tipo = SUBOPERACION_REMOTA;
		return tipo;
	}

	private String getHashNoCaducado(HttpServletRequest req) {
		String hash = null;
		// Parámetro para superOperaciones remotas con reenvío.
		if (null != req.getParameter("HASH")) {
			if ((null == req.getAttribute(HASH_CADUCADO)) ||
					(null != req.getAttribute(HASH_CADUCADO) &&
							!req.getParameter("HASH").equals(req.getAttribute(HASH_CADUCADO)))) // Un HASH ya procesado no se vuelve a recoger.
				hash = req.getParameter("HASH");
		}
		return hash;
	}

	/**
	 * Proceso que realiza el gestor de apilamiento cuando se produce una llamada a subOperación.
	 * En este método se carga la estructura de diálogo de la op. principal en la sesión del
	 * Aplicación receptor de la llamada (Aplicación de la subOperación).
	 * @param req
	 * @param ctx
	 * @param pmap
	 * @throws Q70FrameworkException
	 */
	protected void processSubOpInit(HttpServletRequest req, Q70ContextoEJIE ctx, Q70PasosOPMapping pmap)
	throws Q70FrameworkException {
		Collection lAtrs = null;
		Q70EstructuraDialogo ed = null;

		// Obtenemos el contexto de la suboperación.
		Q70ContextoEJIE ctxSubOp = null;
		String mensaje = null;
		String tipo = dameTipoOperacion(pmap, getHashNoCaducado(req)); // Esto es del paso de parámetros
		if (REENVIO_LOCAL.equals(tipo))
			mensaje = "Reenvío local con paso de parámetros.";
		else if (REENVIO_REMOTO.equals(tipo))
			mensaje = "Reenvío remoto con paso de parámetros.";
		else
			mensaje = "Suboperación con apilamiento.";

		try {
		        if (null != getHashNoCaducado(req)) {
	                if(tr.isTraceActive())
	                    tr.trace(COMPONENTE, Q70TraceLevel.INFO, mensaje);

		            // Buscar dialogo por id.
		            ed = selectEstructuraDialogoEnBD(req.getParameter("HASH"));

		            // Estableceremos el HASH en la request para mirar si es un HASH caducado ó no
		            req.setAttribute(HASH_CADUCADO, req.getParameter("HASH"));

		            /* En este caso se apila pues en el caso de hacer una op remota, el usuario
		             * puede navegar por el JSP de la op remota para luego cancelar y volver.
		             */
		            if (SUBOPERACION_REMOTA.equals(tipo))
		                pushDialog(req.getSession(), ed);
		        }

            // Añadiendo el contexto de la superoperacion al contexto de la suboperacion
            // si el dialogo proviene de un reenvio con parámetros
            if(REENVIO_LOCAL.equals(tipo)) {
                if(tr.isTraceActive())
                    tr.trace(COMPONENTE, Q70TraceLevel.INFO, mensaje);

                ed = popDialog(req.getSession());
            } else {
            	if (REENVIO_REMOTO.equals(tipo))
            		deleteEstructuraDialogoEnBD(req.getParameter("HASH"));
            	else // Pedimos peek para seguir teniendo en el apilamiento el elemento dialogo.
            		ed = peekDialog(req.getSession());
            }

            if ((null != ed) && (ed.getHash() != null)) {
                lAtrs = ed.getListaAtributos();
                Q70GestorMapeador.getSingleton().mapObjects("todas_lista", lAtrs, ctx);
            } else {
				if (null != ed) {
					/* Metemos toda la lista de contextos dentro del contextoEjie
					 * que será el activo
					 * */
					ctxSubOp = ed.getContexto();
					List listaCtxsSubOp = Q70SesionDatos.getSingleton().getListaContextos(ctxSubOp);
					ctxSubOp = Q70SesionDatos.getSingleton().addListaContextos(ctxSubOp, null);
					//Mapeamos la Main. de la Sesión de la superOperación en el nuevo contextoEjie de
					//la suboperación
					Q70GestorMapeador.getSingleton().mapObjects("todas", ctxSubOp, ctx);
					//Metemos la lista de contextos que habíamos vaciado para mapear en el nuevo contextoEjie
					ctx = Q70SesionDatos.getSingleton().addListaContextos(ctxSubOp, listaCtxsSubOp);
				} else {
	                if(tr.isTraceActive())
	                    tr.trace(COMPONENTE, Q70TraceLevel.INFO, "SubOperacion invocada como operación principal.");
				}
            }
        } catch(Exception e) {
        	String mensajito = null;
			if (tipo.startsWith(PREFIJO_REENVIO))
				mensajito = "l reenvío";
			else
				mensajito = " la suboperación";

			if (tr.isTraceActive())
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR,
							"Excepción mapeando el contexto de la operación al contexto de" + mensajito);
			throw new Q70ApilamientoException(getClass().toString(), "processSubOpInit",
				"Excepción mapeando el contexto de la operación al contexto de" + mensajito, e);
        }
	}

	protected void processSuperOpEnd(HttpServletRequest req)
	throws Q70FrameworkException {
		Q70EstructuraDialogo ed = null;
		Q70ContextoEJIE ctxOp = null;
		String hashOp = getStoredHash(req);
		if(hashOp == null)
			return;

		String hashSubOp = req.getParameter("HASH");
		if(hashSubOp == null || !hashSubOp.equals(hashOp))
			return;

		// Obtenemos el contexto de por hash y realizamos merge.
		try {
			if(tr.isTraceActive())
				tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Procesando el retorno de una suboperación con apilamiento remoto.");

			// Buscamos dialogo por Hash, ya que tenemos el hash de la suboperación.
			//(en popDialog tenemos justo el que se vuelve, y así recuperamos el de la principal)
			ed = selectEstructuraDialogoEnBD(popDialog(req.getSession()).getHash());
			if(null == ed.getListaAtributos())
				throw new Exception("El contexto que se ha recuperado de la Base de Datos es nulo.");

			// Mergeando...
			Collection lAtrs = ed.getListaAtributos();
			ctxOp = ((Q70ContextoEJIE)req.getSession().getAttribute("contexto"));
			Q70GestorMapeador.getSingleton().mapObjects("todas_lista", lAtrs, ctxOp);
			req.getSession().setAttribute("contexto", ctxOp);

			// Eliminamos el estado del dialogo de la BD.
			deleteEstructuraDialogoEnBD(hashSubOp);

			if(tr.isTraceActive())
				tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Fin del apilamiento.");
		} catch(Exception e) {
			if(tr.isTraceActive())
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR,"Excepción procesando el retorno de una suboperación remota.");
			throw new Q70ApilamientoException(getClass().toString(), "processSuperOpEnd",
				"Excepción procesando el retorno de una suboperación remota.", e);
		}
	}

	public String getStoredHash(HttpServletRequest req) {
		String hash = null;
		Q70EstructuraDialogo ed = null;
		Q70OPForm formulario = (Q70OPForm)req.getAttribute("formAplicacion");

		if((formulario != null) && ("KEY_MODIFICACION_CON_REENVIO".equals(formulario.get("accion"))
				|| ("KEY_ALTA_CON_REENVIO".equals(formulario.get("accion")))))
			ed = popDialog(req.getSession());
		else // Pedimos peek para seguir teniendo en el apilamiento el elemento dialogo.
			ed = peekDialog(req.getSession());
		if(ed != null)
			hash = ed.getHash();

		return hash;
	}

	protected void insertEstructuraDialogoEnBD(Q70EstructuraDialogo ed)
	throws Q70FrameworkException {
		String consulta = null;
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		try {
			// Condiciones previas: Existencia del dataSource y tabla configurada.
			if(getDataSource() == null) {
				if(tr.isTraceActive())
					tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Falta la propiedad " +
									   "dataSource en el fichero XML de configuración del " +
									   "gestor de apilamiento.");
				throw new Q70ApilamientoException(this.getClass().toString(),
									 "insertEstructuraDialogoEnBD",
									 "Falta la propiedad dataSource en el fichero XML de " +
									 "configuración del gestor de apilamiento.", null);
			}
			if(getTable() == null) {
				if(tr.isTraceActive())
					tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Falta la propiedad " +
									   "tabla en el fichero XML de configuración del " +
									   "gestor de apilamiento.");
				throw new Q70ApilamientoException(this.getClass().toString(),
									 "insertEstructuraDialogoEnBD",
									 "Falta la propiedad tabla en el fichero XML de " +
									 "configuración del gestor de apilamiento.", null);
			}
			connection = Q70ConectorJDBC.getSingleton().getConnection(getDataSource());

			// Necesitaremos autocommit = false para modificar el blob.
			connection.setAutoCommit(false);

			Iterator it = ed.getListaAtributos().iterator();
			List lAtr = null;
			String nombreAtributo = "";

			while(it.hasNext()) {
				lAtr = (List)it.next();
				consulta =
			"insert into " + getTable() + " (HASH, NBR_ATRIBUTO, RETPATH, " +
			"TIMESTAMP, CTXOOPAP) values (?,?,?,?,empty_blob())";
		  nombreAtributo = (String)lAtr.get(0);

				ps = connection.prepareStatement(consulta);
				ps.setString(1, ed.getHash());
				ps.setString(2, (String)lAtr.get(0));
				ps.setString(3, (ed.getRetPath() == null)?"Reenvio":ed.getRetPath());
				ps.setDate(4, new Date(System.currentTimeMillis()));

				// Insertamos el registro con un BLOB vacío.
				ps.executeUpdate();
				ps.close();

				// Ahora hay que meter el bloque de datos que es el objeto
				// dentro del blob vacío.
				consulta =
			"select CTXOOPAP from " + getTable() + " where HASH=? and " +
			"NBR_ATRIBUTO=? for update";
				ps = connection.prepareStatement(consulta);
				ps.setString(1, ed.getHash());
				ps.setString(2, nombreAtributo);
				resultSet = ps.executeQuery();
				if(resultSet.next()) {
					Blob blob = resultSet.getBlob("CTXOOPAP");

					// El stream de escritura del blob se obtiene por reflexión.
					OutputStream out = (OutputStream)(blob.getClass().getMethod("getBinaryOutputStream")).invoke(blob);

					ObjectOutputStream oos = new ObjectOutputStream(out);

					try {
						oos.writeObject(lAtr.get(1));
						oos.flush();
						oos.close();

						// Con esto guardamos los cambios.
						connection.commit();
					} catch(IOException e) {
						if(tr.isTraceActive())
							tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error serializando el " +
											   "campo de contexto '" +  lAtr.get(0) +
											   "' que se iba a almacenar en Base de Datos.");
						throw new Q70ApilamientoException(this.getClass().toString(),
											 "insertEstructuraDialogoEnBD",
											 "Error serializando el contexto para ser " +
											 "almacenado en Base de Datos.", e);
					}
				}
				resultSet.close();
				ps.close();
			}
			if(tr.isTraceActive())
				tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Se han insertado '" + ed.getListaAtributos() + "' atributos del contexto en total en la estructura de dialogo para el apilamiento remoto y correctamente en la Base de Datos.");

			connection.setAutoCommit(true);
			connection.close();
		} catch(Exception e) {
			try {
				// Cerrar el statement cierra tambien su result set.
				if(ps != null) {
					ps.close();
				}
				if(connection != null) {
					// Se deshace el atributo a medio insertar y la conexion vuelve con autocommit.
					if(!connection.getAutoCommit()) {
						connection.rollback();
						connection.setAutoCommit(true);
					}
					connection.close();
				}
			} catch(SQLException ex) {
				Q70GestorDeExcepciones.getSingleton().recogerThrowable(e);
			}
			if(tr.isTraceActive())
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error insertando la estructura de dialogo en la Base de Datos para un apilamiento remoto.");
			throw new Q70ApilamientoException(this.getClass().toString(), "insertEstructuraDialogoEnBD", "Error insertando la estructura de dialogo en la Base de Datos para un apilamiento remoto.", e);
		}
	}

	protected Q70EstructuraDialogo selectEstructuraDialogoEnBD(String hash)
	throws Q70FrameworkException {
		Q70EstructuraDialogo ed = null;
		Collection listaAtr = null;
		List tuplaAtributo = null;
		String consulta = null;
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet resultSet = null;

		try {
			// Condiciones previas: Existencia del dataSource y tabla configurada.
			if(getDataSource() == null) {
				if(tr.isTraceActive())
					tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Falta la propiedad " +
									   "dataSource en el fichero XML de configuración del " +
									   "gestor de apilamiento.");
				throw new Q70ApilamientoException(this.getClass().toString(),
									 "selectEstructuraDialogoEnBD",
									 "Falta la propiedad dataSource en el fichero XML de " +
									 "configuración del gestor de apilamiento.", null);
			}
			if(getTable() == null) {
				if(tr.isTraceActive())
					tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Falta la propiedad " +
									   "tabla en el fichero XML de configuración del " +
									   "gestor de apilamiento.");
				throw new Q70ApilamientoException(this.getClass().toString(),
									 "selectEstructuraDialogoEnBD",
									 "Falta la propiedad tabla en el fichero XML de " +
									 "configuración del gestor de apilamiento.", null);
			}
			connection = Q70ConectorJDBC.getSingleton().getConnection(getDataSource());
			consulta =
		"select HASH, NBR_ATRIBUTO, RETPATH, CTXOOPAP from " + getTable() +
		" where HASH = ?";

			ps = connection.prepareStatement(consulta);
			ps.setString(1, hash);

			resultSet = ps.executeQuery();

			if(resultSet.next()) {
				listaAtr = new HashSet(11);

				// Establecemos el dialogo cargando sus propiedades simples.
				ed = new Q70EstructuraDialogo();
				ed.setHash(resultSet.getString(1));
				ed.setRetPath(resultSet.getString(3));

				// Cada fila aporta la pareja (nombre de atributo, objeto deserializado del blob CTXOOPAP).
				do {
					try {
						InputStream in = resultSet.getBinaryStream(4);
						Q70ObjectInputStream ois = new Q70ObjectInputStream(in);
						Object oAtrCtx = ois.readObject();
						tuplaAtributo = new ArrayList(2);
						tuplaAtributo.add(resultSet.getString(2)); // Nombre del atributo.
						tuplaAtributo.add(oAtrCtx); // Objeto en sí

						// Añadimos a la estructura de dialogo la tupla (nbrAtributo, objeto).
						listaAtr.add(tuplaAtributo);

						ois.close();
					} catch(ClassNotFoundException e) {
						if(tr.isTraceActive())
							tr.trace(COMPONENTE, Q70TraceLevel.WARN,
									   "Deserializando el contexto de Base de Datos. " +
									   "No existe el bean '" + e.getMessage() + "'");
					} catch(Exception e) {
						if(tr.isTraceActive())
							tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error deserializando el contexto al ser recuperado de Base de Datos.");
						throw new Q70ApilamientoException(this.getClass().
									 toString(), "selectEstructuraDialogoEnBD",
									 "Error deserializando el contexto al ser recuperado " +
									 "de Base de Datos.", e);
					}
				} while(resultSet.next());

				// Se termina el dialogo.
				ed.setListaAtributos(listaAtr);
			}

			if (ed == null)
				throw new Exception("No se ha encontrado una estructura de dialogo con dicho hash.");

			if(tr.isTraceActive())
				tr.trace(COMPONENTE, Q70TraceLevel.INFO, "La estructura de dialogo para el apilamiento remoto se ha recuperado correctamente de la Base de Datos.");

			ps.close();
			connection.close();

			return ed;
		} catch(Exception e) {
			try {
				if(ps != null) {
					ps.close();
				}
				if(connection != null) {
					connection.close();
				}
			} catch(SQLException ex) {
				try {
					if(connection != null) {
						connection.close();
					}
				} catch(SQLException exfg) {
				}
			}
			if(tr.isTraceActive())
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error recuperando la estructura de dialogo de la Base de Datos para un apilamiento remoto.");
			throw new Q70ApilamientoException(this.getClass().toString(), "selectEstructuraDialogoEnBD", "Error recuperando la estructura de dialogo de la Base de Datos para un apilamiento remoto.", e);
		}
	}

	/**
	 * Se elimina la estructura y se vuelve a enviar, no está muy óptimo, pero
	 * nos curamos en salud un poco más.
	 * @param ed
	 * @throws Q70FrameworkException
	 */
	protected void updateEstructuraDialogoEnBD(Q70EstructuraDialogo ed)
	throws Q70FrameworkException {
		deleteEstructuraDialogoEnBD(ed.getHash());
		insertEstructuraDialogoEnBD(ed);
	}

	protected void deleteEstructuraDialogoEnBD(String hash)
	throws Q70FrameworkException {
		String consulta = null;
		Connection connection = null;
		PreparedStatement ps = null;

		try {
			// Condiciones previas: Existencia del dataSource y tabla configurada.
			if(getDataSource() == null) {
				if(tr.isTraceActive())
					tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Falta la propiedad " +
									   "dataSource en el fichero XML de configuración del " +
									   "gestor de apilamiento.");
				throw new Q70ApilamientoException(this.getClass().toString(),
									 "deleteEstructuraDialogoEnBD",
									 "Falta la propiedad dataSource en el fichero XML de " +
									 "configuración del gestor de apilamiento.", null);
			}
			if(getTable() == null) {
				if(tr.isTraceActive())
					tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Falta la propiedad " +
									   "tabla en el fichero XML de configuración del " +
									   "gestor de apilamiento.");
				throw new Q70ApilamientoException(this.getClass().toString(),
									 "deleteEstructuraDialogoEnBD",
									 "Falta la propiedad tabla en el fichero XML de " +
									 "configuración del gestor de apilamiento.", null);
			}

			connection = Q70ConectorJDBC.getSingleton().getConnection(getDataSource());
			consulta = "delete from " + getTable() + " where HASH = ?";

			ps = connection.prepareStatement(consulta);
			ps.setString(1, hash);

			// Eliminamos todas las filas del hash.
			int i = ps.executeUpdate();

			if(tr.isTraceActive())
				tr.trace(COMPONENTE, Q70TraceLevel.INFO, "La estructura de dialogo para el apilamiento remoto se ha eliminado correctamente de la Base de Datos. Se han eliminado " + i + " filas.");

			ps.close();
			connection.close();
		} catch(Exception e) {
			try {
				if(ps != null) {
					ps.close();
				}
				if(connection != null) {
					connection.close();
				}
			} catch(SQLException ex) {
				try {
					if(connection != null) {
						connection.close();
					}
				} catch(SQLException exfg) {
				}
			}
			if(tr.isTraceActive())
				tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error eliminando la estructura de dialogo en la Base de Datos para el apilamiento remoto.");
			throw new Q70ApilamientoException(this.getClass().toString(), "deleteEstructuraDialogoEnBD", "Error eliminando la estructura de dialogo en la Base de Datos para el apilamiento remoto.", e);
		}
	}

	private static final String SUBOPERACION_REMOTA = "subOperacionRemota";
	private static final String SUBOPERACION_LOCAL = "subOperacionLocal";
	private static final String REENVIO_REMOTO = "reenvioRemoto";
	private static final String REENVIO_LOCAL = "reenvioLocal";
	private static final String PREFIJO_REENVIO = "reenvio";
	private static final String PREFIJO_SUBOP = "subOperacion";
	private static final String HASH_CADUCADO = "hashCaducado";

    private static final String COMPONENTE = "GESTOR_APILAMIENTO";

    private static Q70Traza tr = Q70Traza.getSingleton();

    private static Q70GestorDeApilamiento instance = null;

    public static final String PILA_DIALOGO_KEY = "es.solmevo.frmk.control.apilamiento.pila";
}
