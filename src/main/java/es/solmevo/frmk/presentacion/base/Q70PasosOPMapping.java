package es.solmevo.frmk.presentacion.base;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import org.apache.struts.action.ActionMapping;

/**
 * Esta clase es sustituto "drop-in" de <code>ActionMapping</code>, y añade la capacidad de configurar información de "workflow" de una acción.
 * En particular, soporta la definición de estados desde los cuales puede llamarse legalmente una acción, un nombre del estado al que se pasa si se completa satisfactoriamente la acción, el nombre de un estado al que pueda pasarse a continuación. Esto resulta improductivo, si no del todo imposible, para lograr definir workflow estricto. La idea básica es combinar este elemento con las clases de soporte Q70Workflow y Q70RequestProcessor. En resumen, los últimos dos soportan el mantenimiento del estado del workflow y virtualizan las llamadas legítimas a las clases de acción.
 * 
 * @see es.solmevo.frmk.presentacion.base.Q70RequestProcessor
 * @see es.solmevo.frmk.presentacion.base.Q70Workflow
 * 
 */
public class Q70PasosOPMapping extends ActionMapping {

	/**
	 * Nombre de la etiqueta de workflow actual.
	 */
	private String latestRegisteredWorkflowLabel;

	/**
	 * Información de workflow para la etiqueta actual.
	 */
	private WorkflowData latestRegisteredWorkflow;

	/**
	 * Workflows registrados.
	 */
	private Hashtable workflows = new Hashtable();

	/**
	 * Nombres de workflows, para fines de recopilación.
	 */
	private Vector workflowNames = new Vector();

	/**
	 * Nombre de la etiqueta primaria.
	 */
	private String primary;

	/**
	 * Devolver una recopilación de los workflows asociados con esta acción.
	 * 
	 * @return Collection de etiquetas de workflow.
	 */
	public Collection getWorkflows() {
		// Returns the internal Vector itself, in registration order and possibly with duplicate
		// labels.
		return workflowNames;
	}

	/**
	 * Devolver la etiqueta de workflow primaria.
	 * 
	 * @return String.
	 */
	public String getPrimary() {
		return this.primary;
	}

	/**
	 * Añadir una nueva etiqueta de workflow, y tratar la etiqueta de workflow como primaria.
	 * 
	 * @param primary
	 *            String
	 * @return void
	 */
	public void setPrimary(String primary) {
		this.primary = primary;
		// primary is assigned before addWorkflow, so the latest registered label equals primary,
		// which setNextState requires. If addWorkflow throws, primary stays assigned anyway.
		addWorkflow(primary);
	}

	/**
	 * Añadir una sola etiqueta de workflow secundario para este mapeo de acción particular.
	 * 
	 * @param secondary
	 *            String
	 * @return void
	 */
	public void setSecondary(String secondary) {
		addWorkflow(secondary);
	}

	/**
	 * Añadir una sola etiqueta de workflow para este mapeo de acción se busca.
	 * 
	 * @param aWorkflowLabel
	 *            String
	 * @return void
	 */
	protected void addWorkflow(String aWorkflowLabel) {

		// A null or empty label is rejected before anything is registered.
		if ((null == aWorkflowLabel) || (0 == aWorkflowLabel.length())) {
			throw new IllegalArgumentException("A workflow label must not be empty.");
		}

		// Workflows and noWorkflowChecks=true are mutually exclusive. This covers a workflow added
		// after the flag; setNoWorkflowChecks covers the opposite order.
		if (noWorkflowChecks) {
			throw new IllegalArgumentException("It is illegal to define workflows and set noWorkflowChecks=true within a " + "single action mapping.");
		}
		// Registrar el nuevo workflow como el último definido
		this.latestRegisteredWorkflow = new WorkflowData();
		// Label and data advance together. Every later prevState, newState, nextState or end
		// property applies only to this most recent workflow.
		this.latestRegisteredWorkflowLabel = aWorkflowLabel;
		// Registering the same label again replaces its WorkflowData in the table, but
		// workflowNames then holds the label twice.
		workflows.put(aWorkflowLabel, this.latestRegisteredWorkflow);
		workflowNames.add(aWorkflowLabel);
	}

	/**
	 * Buscar un workflow.
	 * 
	 * @param aWorkflowLabel
	 *            String
	 * @return WorkflowData
	 */
	public WorkflowData getWorkflowData(String aWorkflowLabel) {
		// Returns null for a label that was never registered.
		return (WorkflowData) workflows.get(aWorkflowLabel);
	}

	/**
	 * Especificar un estado previo para el paso definido.
	 * 
	 * @param s
	 *            String
	 * @return void
	 */
	public void setPrevState(String s) {

		// State properties are only accepted after a primary or secondary label has been set.
		if (null == latestRegisteredWorkflow) {
			throw new IllegalArgumentException("A prevState definition must belong to a workflow.");
		}
		latestRegisteredWorkflow.prevStates.add(s);
	}

	/**
	 * Especificar un nuevo estado para el paso definido.
	 * 
	 * @param s
	 *            String
	 * @return void
	 */
	public void setNewState(String s) {

		if (null == latestRegisteredWorkflow) {
			throw new IllegalArgumentException("A newState definition must belong to a workflow.");
		}

		// Only one newState is allowed per workflow. A second one throws IllegalStateException,
		// unlike the other checks, which throw IllegalArgumentException.
		if (latestRegisteredWorkflow.newState != null) {
			throw new IllegalStateException("Only one newState may be defined for an action.");
		}
		latestRegisteredWorkflow.newState = s;
	}

	/**
	 * Especificar un siguiente estado para el paso definido.
	 * 
	 * @param s
	 *            String
	 * @return void
	 */
	public void setNextState(String s) {

		// nextState is only accepted while the most recent workflow is the primary one. Once a
		// secondary with a different label is added, further nextState definitions are rejected,
		// so they must come before any secondary.
		if ((null == this.latestRegisteredWorkflowLabel) || (null == this.primary) || (!this.primary.equals(this.latestRegisteredWorkflowLabel))) {
			throw new IllegalArgumentException("A nextState definition must belong to a primary workflow.");
		}
		latestRegisteredWorkflow.nextStates.add(s);
	}

	/**
	 * True indica que una acción terminará el workflow; vea valor de String para determinar que sea lo que se aprobó.
	 * 
	 * @param s
	 *            String
	 * @return void
	 */
	public void setEnd(String s) {

		if (null == latestRegisteredWorkflow) {
			throw new IllegalArgumentException("An end definition must belong to a workflow.");
		}
		// Boolean parsing gives true only for "true" in any letter case. Any other text, including
		// null, gives false.
		latestRegisteredWorkflow.endsWorkflow = (new Boolean(s)).booleanValue();
	}

	/**
	 * Desactivar todos los chequeos de workflow para un workflow en particular, como en "aquellos que introducen al actual,"
	 * ó publicar las configuraciones que terminan el workflow en una situación preescrita.
	 * 
	 */
	private boolean noWorkflowChecks = false;

	/**
	 * True para indicar que el mapa de acción no tiene vigente ningún chequeo de workflow.
	 * 
	 * @return boolean
	 */
	public boolean hasNoWorkflowChecksSet() {
		return this.noWorkflowChecks;
	}

	/**
	 * True para indicar que no usemos ninguna información de workflow (es como quitar el Q70Workflow.
	 * 
	 * @param s
	 *            String
	 * @return void
	 */
	public void setNoWorkflowChecks(String s) {
		// The flag is stored before the check below. When the check throws, noWorkflowChecks is
		// already true, so any later addWorkflow on this mapping also throws.
		this.noWorkflowChecks = (new Boolean(s)).booleanValue();

		// Rejects the flag when a workflow was already registered, whatever the order in which the
		// properties arrive.
		if ((null != latestRegisteredWorkflow) && this.noWorkflowChecks) {
			throw new IllegalArgumentException("It is illegal to define workflows and set noWorkflowChecks=true within a " + "single action mapping.");
		}
	}

	/** Ruta sub operación S/S. */
	private String subOpRetPath = null;

	/** Sub operación S/S. */
	private String subOp = null;

	/** Llamada a S/S. */
	private String callOpRemota = null;

	/** Reenvio a S/S. */
	private String opReenvio = null;

	/** Clave del archivo de idiomas. */
	private String i18nKey = null;

	/** Clase Q70AsyncRouter. */
	private String routerClass = null;

	/** Mapa de recursos para obtener lista de sub operaciones. */
	private String mapa = null;

	/** Indicador de borrado de ticket de sesión remota. */
	private String erase = null;

	/** Id. de seguridad en framework de seguridad. */
	private String secureId = null;

	/**
	 * Esta clase interna define cada paso desde el punto de vista del ActionMapping, incluyendo la etiqueta del estado previo, el nuevo estado, el ó los siguientes estados y el rótulo del workflow. Sólo un workflow puede ser definido como primario. El workflow primario debe ser el primero que se especifique y también el único, y debe ser la etiqueta primaria. Sólo los estados especificados en un Q70Workflow (y un prevState nuevo) en elemento <set-property> pueden ser ejecutados con éxito. La etiqueta primaria
	 * es sumamente importante.
	 * 
	 * <p>
	 * La situación del signo electrónico es bastante interesante. Realmente resulta muy bueno marcarlos en formato Base64 y enfocarlo como imagen, como un establecimiento de action-forward (como válido desde). El compromiso que viene con esta solución es que, dado un código fuente, es realmente difícil saber qué va en cada lugar (estados siguientes posible o estado nuevo válido). El tema es complicado y de anotaciones constantes.
	 * </p>
	 * 
	 */
	public static class WorkflowData implements Serializable {

		/**
		 * Lista de estados previos válidos (tipo string).
		 */
		private HashSet prevStates = new HashSet();

		/**
		 * Conjunto de estados previos válidos (el conjunto no puede ser vacío).
		 * 
		 * @return Set
		 */
		public Set getPrevStates() {
			// Returns the live set, so changes made by callers alter this workflow definition.
			return prevStates;
		}

		/**
		 * El único estado nuevo posible (String) o nulo.
		 */
		private String newState = null;

		/**
		 * Consigue el nuevo estado para el flujo de datos.
		 * 
		 * @return String
		 */
		public String getNewState() {
			// Null until setNewState is called for this workflow.
			return newState;
		}

		/**
		 * Lista de estados siguientes válidos (tipo string).
		 */
		private HashSet nextStates = new HashSet();

		/**
		 * El conjunto de siguientes estados válidos (puede ser vacío).
		 * 
		 * @return Set
		 */
		public Set getNextStates() {
			return nextStates;
		}

		/**
		 * Cierto si y sólo si debería terminarse el workflow.
		 */
		private boolean endsWorkflow = false;

		/**
		 * Verdadero si este paso del workflow debe terminar el proceso.
		 * 
		 * @return boolean
		 */
		public boolean getEndsWorkflow() {
			return endsWorkflow;
		}
	}

	/**
	 * Devolver la ruta de vuelta de la subop sin el 2 final (indica que se chequea la redirección otra vez).
	 * 
	 * @return String
	 */
	public String getSubOpRetPath() {
		return subOpRetPath;
	}

	/**
	 * Definir la ruta de vuelta de la subop sin el 2 final (indica que se chequea la redirección otra vez).
	 * 
	 * @param subOpRetPath
	 *            String
	 * @return void
	 */
	public void setSubOpRetPath(String subOpRetPath) {
		this.subOpRetPath = subOpRetPath;
	}

	/**
	 * Devolver la subop que se desea llamar.
	 * 
	 * @return String
	 */
	public String getSubOp() {
		return subOp;
	}

	/**
	 * Definir la subop que se desea llamar.
	 * 
	 * @param subOp
	 *            String
	 * @return void
	 */
	public void setSubOp(String subOp) {
		this.subOp = subOp;
	}

	/**
	 * Devolver el valor internationalization-key que se mapea sobre la lista de subops.
	 * 
	 * @return String
	 */
	public String getI18nKey() {
		return i18nKey;
	}

	/**
	 * Definir el valor internationalization-key que se mapea sobre la lista de subops.
	 * 
	 * @param k
	 *            String
	 * @return void
	 */
	public void setI18nKey(String k) {
		i18nKey = k;
	}

	/**
	 * Obtener el enrutador opcional para subops.
	 * 
	 * @return String
	 */
	public String getRouterClass() {
		return routerClass;
	}

	/**
	 * Definir el enrutador opcional para subops.
	 * 
	 * @param c
	 *            String
	 * @return void
	 */
	public void setRouterClass(String c) {
		routerClass = c;
	}

	/**
	 * Devolver callOpRemota.
	 * 
	 * @return String
	 */
	public String getCallOpRemota() {
		return callOpRemota;
	}

	/**
	 * Definir callOpRemota.
	 * 
	 * @param _callOpRemota
	 *            String
	 * @return void
	 */
	public void setCallOpRemota(String _callOpRemota) {
		callOpRemota = _callOpRemota;
	}

	/**
	 * Devolver el indicador de borrado de ticket de sesión remota.
	 * 
	 * @return String
	 */
	public String getErase() {
		return erase;
	}

	/**
	 * Devolver el mapa de recursos de sub operaciones.
	 * 
	 * @return String
	 */
	public String getMapa() {
		return mapa;
	}

	/**
	 * Definir el indicador de borrado de ticket de sesión remota.
	 * 
	 * @param _erase
	 *            String
	 */
	public void setErase(String _erase) {
		erase = _erase;
	}

	/**
	 * Definir el mapa de recursos de sub operaciones.
	 * 
	 * @param _mapa
	 *            String
	 */
	public void setMapa(String _mapa) {
		mapa = _mapa;
	}

	/**
	 * Devolver opReenvio.
	 * 
	 * @return String
	 */
	public String getOpReenvio() {
		return this.opReenvio;
	}

	/**
	 * Definir opReenvio.
	 * 
	 * @param opReenvio
	 *            String
	 * @return void
	 */
	public void setOpReenvio(String opReenvio) {
		this.opReenvio = opReenvio;
	}

	/**
	 * Definir el Id. de seguridad en framework de seguridad.
	 * 
	 * @param secureId
	 *            String
	 * @return void
	 * 
	 */
	public void setSecureId(String secureId) {

		this.secureId = secureId;
	}

	/**
	 * Devolver el identificar de seguridad al framework de seguridad.
	 * 
	 * @return secureId
	 */
	public String getSecureId() {
		return this.secureId;
	}
}
