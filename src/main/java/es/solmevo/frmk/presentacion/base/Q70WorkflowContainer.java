package es.solmevo.frmk.presentacion.base;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * <p>Workflows (Q70Workflow) en curso de una sesi&oacute;n, por etiqueta.</p>
 * <p>Hay uno por sesi&oacute;n (atributo <code>WORKFLOW_CONTAINER_KEY</code>); la l&oacute;gica de
 * la operaci&oacute;n de presentaci&oacute;n lo usa tambi&eacute;n como cerrojo de las peticiones
 * de la sesi&oacute;n.</p>
 */
public class Q70WorkflowContainer implements Serializable {

    /**
     * Atributo de sesi&oacute;n que guarda el contenedor.
     */
    public static final String WORKFLOW_CONTAINER_KEY = "es.solmevo.frmk.presentacion.base.Q70WorkflowContainer";

    /**
     * Workflows por etiqueta.
     */
    private Hashtable workflows = new Hashtable();

    /**
     * Etiqueta del workflow primario del &uacute;ltimo paso con workflows.
     */
    private String primaryLabel = null;

    /**
     * Devuelve el contenedor de la sesi&oacute;n, cre&aacute;ndolo si no existe. Dos peticiones
     * simult&aacute;neas de una misma sesi&oacute;n obtienen siempre el mismo objeto.
     */
    public static Q70WorkflowContainer get(HttpSession session) {
        synchronized (Q70WorkflowContainer.class) {
            Q70WorkflowContainer container = (Q70WorkflowContainer) session
                    .getAttribute(WORKFLOW_CONTAINER_KEY);
            if (null == container) {
                container = new Q70WorkflowContainer();
                session.setAttribute(WORKFLOW_CONTAINER_KEY, container);
            }
            return container;
        }
    }

    /**
     * Etiquetas de los workflows en curso.
     */
    public Set getWorkflowLabels() {
        return workflows.keySet();
    }

    /**
     * Workflow de la etiqueta, o null si no est&aacute; en curso.
     */
    public Q70Workflow get(String label) {
        return (Q70Workflow) workflows.get(label);
    }

    /**
     * Workflow de la etiqueta; si no est&aacute; en curso se crea.
     */
    public Q70Workflow getOrCreate(String label) {
        Q70Workflow wf = get(label);
        if (null == wf) {
            wf = new Q70Workflow();
            workflows.put(label, wf);
        }
        return wf;
    }

    public String getPrimaryLabel() {
        return primaryLabel;
    }

    public void setPrimaryLabel(String label) {
        this.primaryLabel = label;
    }

    /**
     * Termina un workflow: lo quita del contenedor, ejecuta sus objetos de limpieza y borra sus
     * atributos. Una etiqueta que no est&aacute; en curso no hace nada.
     */
    public void remove(HttpServletRequest request, String label) {
        Q70Workflow wf = (Q70Workflow) workflows.remove(label);
        if (null != wf) {
            wf.performCleanup(request);
            wf.clearAttributes();
        }
    }
}
