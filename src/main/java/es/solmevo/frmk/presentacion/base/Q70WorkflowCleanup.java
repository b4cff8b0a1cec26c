package es.solmevo.frmk.presentacion.base;

import javax.servlet.http.HttpServletRequest;

/**
 * Objeto de limpieza registrado en un Q70Workflow (addCleanupObject). Se ejecuta cuando el
 * workflow termina (paso con <code>end</code>) y se elimina de la sesi&oacute;n.
 */
public interface Q70WorkflowCleanup {

    /**
     * Libera lo que el workflow haya dejado (atributos de sesi&oacute;n, recursos...).
     * 
     * @param request
     *            Petici&oacute;n que termina el workflow.
     */
    void cleanup(HttpServletRequest request);
}
