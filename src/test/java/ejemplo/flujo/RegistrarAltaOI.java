package ejemplo.flujo;

import es.solmevo.frmk.negocio.operacioninterna.Q70OperacionInternaBase;
import es.solmevo.frmk.negocio.operacioninterna.Q70OperacionInternaErrors;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

/**
 * Operación interna que acepta el alta: no devuelve errores.
 */
public class RegistrarAltaOI extends Q70OperacionInternaBase {

    public Q70OperacionInternaErrors processOI(Q70ContextoEJIE ctx) {
        return new Q70OperacionInternaErrors();
    }
}
