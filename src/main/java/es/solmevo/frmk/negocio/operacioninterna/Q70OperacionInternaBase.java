package es.solmevo.frmk.negocio.operacioninterna;

import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

/**
 * <p>Clase base de las Operaciones Internas -OI-: la l&oacute;gica de negocio que invoca un paso
 * de operaci&oacute;n de presentaci&oacute;n (Q70ActionOI.executeOI).</p>
 * <p>Las OI se declaran en el fichero de arranque y las crea Q70FactoriaOperacionesInternas; hay
 * una instancia por OI, compartida por todas las peticiones, as&iacute; que no deben guardar estado
 * propio.</p>
 */
public abstract class Q70OperacionInternaBase {

    /**
     * Ejecuta la OI sobre el contexto de la sesi&oacute;n.
     * 
     * @return Errores de negocio, o null (o vac&iacute;o) si no los hay.
     */
    public abstract Q70OperacionInternaErrors processOI(Q70ContextoEJIE ctx) throws Exception;
}
