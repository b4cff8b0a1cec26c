package es.solmevo.frmk;

import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.infraestructura.traza.Q70TrazaInterface;

/**
 * Factoría de los servicios comunes del framework.
 */
public final class Q70Factoria {

    private Q70Factoria() {
    }

    /**
     * @return la traza del framework.
     */
    public static Q70TrazaInterface getTraza() {
        return Q70Traza.getSingleton();
    }
}
