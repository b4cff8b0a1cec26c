package es.solmevo.frmk.negocio.operacioninterna;

import java.io.Serializable;

/**
 * Error de negocio de una Operaci&oacute;n Interna -OI-: clave del mensaje y valores que lo
 * completan ({0}, {1}...).
 */
public class Q70OperacionInternaError implements Serializable {

    private String key = null;

    private Object[] values = null;

    public Q70OperacionInternaError(String key, Object[] values) {
        this.key = key;
        this.values = values;
    }

    public String getKey() {
        return key;
    }

    public Object[] getValues() {
        return values;
    }
}
