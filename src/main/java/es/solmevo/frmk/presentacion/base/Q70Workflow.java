package es.solmevo.frmk.presentacion.base;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Las instancias de esta clase seguirán el complete estado del workflow para el Q70RequestProcessor. También sapoyará el registro (y eventual aplicación) de objetos de implantación con el workflow, y diferentes aplicaciones / objetos de estado de sesión (comparable con la Caja de Herramientas del Framework). Esta clase no está autora en sí misma del seguimiento de los nombres de los estados o en el complete registro de
 * los objetos. En vez de eso, es accedido mediante una acción autorizada para y determinado si el usuario puede retornar a un estado previo o estado final válido.
 * 
 * <p>
 * Esta clase es muy especial, ya que es un pegamento a una base de acción en particular, al análisis. Aún así, se ha diseñado de esta manera debido a que las facilidades disponibles haciendo este particular no podrían funcionar igual de bien en otros lugares. Se ha documentado cada elemento separadamente para hacerlo mas reutilizable, pero no reutilizables por sí mismos. De todas maneras, reusable bajo circunstancias limitadas.
 * </p>
 * 
 */
public class Q70Workflow implements Serializable {

	/**
	 * Mapa (HashStringTable) por atributo.
	 */
	private Hashtable workflowAttributes = null;

	/**
	 * Vector de objetos que pueden necesitar una implantación (los objetos deben ser Q70WorkflowCleanupS).
	 */
	private Vector workflowCleanupObjects = null;

	/**
	 * Mapea los crudos objetos en tiempo conocido.
	 */
	private Hashtable workflowCleanupObjectTable = null;

	/**
	 * Devuelve un conjunto de nombres de objetos disponibles que son registrables con la implantación. Devuelve nulo si actualmente no hay objetos registrados.
	 * 
	 * @return Set
	 */
	public Set getCleanupObjectNames() {
		Set result = null;

		// The Vector and the table are created together in addCleanupObject, so the table is
		// non-null whenever the Vector is.
		if (null != workflowCleanupObjects) {
			result = workflowCleanupObjectTable.keySet();
		}
		return result;
	}

	/**
	 * Regresar a un conjunto de nombres de los atributos actuales, o nulo si actualmente no hay atributos.
	 * 
	 * @return Set
	 */
	public Set getAttributeNames() {
		Set result = null;

		if (null != workflowAttributes) {
			// Hashtable.keySet is a live view, so removing from it removes the attribute.
			result = workflowAttributes.keySet();
		}
		return result;
	}

	/**
	 * Regresar al valor de un atributo.
	 * 
	 * @return Object
	 */
	public Object getAttribute(String name) {
		Object result = null;

		if (null != workflowAttributes) {
			result = workflowAttributes.get(name);
		}
		return result;
	}

	/**
	 * Quitar un atributo por su nombre.
	 * 
	 * @return Object
	 */
	public Object removeAttribute(String name) {
		Object result = null;

		if (null != workflowAttributes) {
			result = workflowAttributes.remove(name);
		}
		return result;
	}

	/**
	 * Poner un valor a un atributo, y sobreescribir cualquier valor anterior con el mismo nombre.
	 * 
	 * @return void
	 * @param String
	 *            name
	 * @param Object
	 *            value
	 */
	public void setAttribute(String name, Object value) throws IllegalArgumentException {

		if (null == name) {
			throw new IllegalArgumentException("Attribute name cannot be null");
		}

		if (null == workflowAttributes) {
			workflowAttributes = new Hashtable();
		}
		// Hashtable rejects null values, so a null value throws NullPointerException even though
		// the name was checked.
		workflowAttributes.put(name, value);
	}

	/**
	 * Quitar todos los atributos y liberar el fichero correspondiente. Este método también será ejecutado por la clase Q70RequestProcessor en la buena situación.
	 * 
	 * @return void
	 */
	public void clearAttributes() {

		if (null != workflowAttributes) {
			workflowAttributes.clear();
			// Reset to null rather than left empty, so getAttributeNames and
			// getCleanupObjectNames-style callers see null afterwards.
			workflowAttributes = null;
		}
	}

	/**
	 * Añadir un implantación para el workflow. Este método puede ser hecho por varios objetos que necesitan hacer implantaciones, incluyendo instancias de UserTransaction y cualquier organismo de gestión de información. Estas vendrán a la parte final del workflow o cualquier otro estado. Las aplicaciones implantadas son llamadas en orden opuesto de registro.
	 * 
	 * @return void
	 * @param String
	 *            name
	 * @param Q70WorkflowCleanup
	 *            cuo
	 */
	public void addCleanupObject(String name, Q70WorkflowCleanup cuo) throws IllegalArgumentException {

		// The first registration skips the duplicate check because the table is new. Later names
		// must be unique and non-null for Hashtable.
		if (null == workflowCleanupObjects) {
			workflowCleanupObjects = new Vector();
			workflowCleanupObjectTable = new Hashtable();
		} else if (workflowCleanupObjectTable.containsKey(name)) {
			throw new IllegalArgumentException("There is already a cleanup object with the specified name defined.");
		}
		workflowCleanupObjects.add(cuo);
		workflowCleanupObjectTable.put(name, cuo);
	}

	/**
	 * Este método ejecutará todos los registros de implantaciones del último al primero.
	 * 
	 * @return void
	 * @param HttpServletRequest
	 *            request
	 */
	void performCleanup(HttpServletRequest request) {
		int index;
		int num = 0;

		if (null != workflowCleanupObjects) {
			num = workflowCleanupObjects.size();
		}

		// Runs from the last registered object to the first. Nothing is unregistered, so a second
		// call runs every cleanup again.
		for (index = num - 1; index >= 0; index--) {
			Q70WorkflowCleanup ref = (Q70WorkflowCleanup) workflowCleanupObjects.get(index);
			ref.cleanup(request);
		}
	}

	/**
	 * Etiqueta del actual estado del workflow.
	 */
	private String currentState;

	/**
	 * Devuelve el estado contenido (display tag name) o nulo.
	 * 
	 * @return String
	 */
	public String getCurrentState() {

		return this.currentState;
	}

	/**
	 * Define una etiqueta de estado particular (use con cuidado).
	 * 
	 * @return void
	 * @param String
	 *            stateLabel.
	 */
	public void setCurrentState(String stateLabel) {
		this.currentState = stateLabel;
	}

	/**
	 * Conjunto de estados a los que se puede tener acceso desde este punto.
	 */
	private Set definedNextStates;

	/**
	 * Devuelve un conjunto de los próximos estados posibles. El conjunto debería destruirse despues de utilizarlo.
	 * 
	 * @return Set
	 */
	public Set getDefinedNextStates() {
		// This is the same Set passed to setDefinedNextStates, not a copy.
		return this.definedNextStates;
	}

	/**
	 * Define el conjunto de nuevos estados a los que se puede acceder desde este punto (no copia el conjunto, así que no cambie el conjunto después de invocar este método).
	 * 
	 * @param Set
	 *            s
	 * @return void
	 */
	public void setDefinedNextStates(Set s) {
		definedNextStates = s;
	}
}
