/*
 * Business step that rejects every registration: processOI ignores the context and returns a new
 * error collection with one error, so each call reports a failure to the step that runs it.
 */
package ejemplo.flujo;

import es.solmevo.frmk.negocio.operacioninterna.Q70OperacionInternaBase;
import es.solmevo.frmk.negocio.operacioninterna.Q70OperacionInternaError;
import es.solmevo.frmk.negocio.operacioninterna.Q70OperacionInternaErrors;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

/**
 * Operación interna que siempre rechaza el alta con un error de negocio.
 */
public class ComprobarAltaOI extends Q70OperacionInternaBase {

    public Q70OperacionInternaErrors processOI(Q70ContextoEJIE ctx) {
        Q70OperacionInternaErrors errores = new Q70OperacionInternaErrors();
        // The key and its single argument, "ALTA-1", are constant, so the rejection is the same
        // for any context.
        errores.add(new Q70OperacionInternaError("flujo.oi.repetido", new Object[] {"ALTA-1"}));
        return errores;
    }
}
