package es.solmevo.frmk.negocio.operacioninterna;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Errores de negocio (Q70OperacionInternaError) que devuelve una Operaci&oacute;n Interna -OI-,
 * en el orden en que se a&ntilde;aden.
 */
public class Q70OperacionInternaErrors implements Serializable {

    private List errores = new ArrayList();

    public void add(Q70OperacionInternaError error) {
        errores.add(error);
    }

    /**
     * Recorre los errores en el orden en que se a&ntilde;adieron.
     */
    public Iterator get() {
        return errores.iterator();
    }
}
