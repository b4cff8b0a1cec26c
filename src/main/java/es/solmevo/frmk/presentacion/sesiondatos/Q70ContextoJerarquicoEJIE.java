package es.solmevo.frmk.presentacion.sesiondatos;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Contexto de una operaci&oacute;n de presentaci&oacute;n (el atributo <code>contexto</code>
 * de la sesi&oacute;n): sus atributos propios, los del form-bean <code>contextoOP</code> de su
 * m&oacute;dulo, sobre la lista de contextos globales (aplicaci&oacute;n, grupo, sesi&oacute;n de
 * usuario, aplicaci&oacute;n global, departamento, entidad, sistema t&eacute;cnico).</p>
 * <p>Un atributo se busca primero en la operaci&oacute;n y despu&eacute;s en los contextos de la
 * lista, en su orden; se pone en el primero que lo tiene, o en la operaci&oacute;n si ninguno lo
 * tiene.</p>
 */
public class Q70ContextoJerarquicoEJIE extends Q70ContextoEJIE {

    private static final long serialVersionUID = 1L;

    public static final String TIPO_OPERACION = "OPERACION";

    private List contextoLista = new ArrayList();

    public Q70ContextoJerarquicoEJIE(String idContexto) {
        super(TIPO_OPERACION, idContexto);
    }

    public List getContextoLista() {
        return contextoLista;
    }

    /**
     * @param lista Contextos globales; null la deja vac&iacute;a.
     */
    public void setContextoLista(List lista) {
        contextoLista = (null == lista) ? new ArrayList() : lista;
    }

    /**
     * @return el primer contexto de la jerarqu&iacute;a que tiene el atributo, o null.
     */
    private Q70ContextoEJIE buscar(String nombre) {
        if (super.contiene(nombre)) {
            return null;
        }
        for (Iterator it = contextoLista.iterator(); it.hasNext();) {
            Q70ContextoEJIE ctx = (Q70ContextoEJIE) it.next();
            if (ctx.contiene(nombre)) {
                return ctx;
            }
        }
        return null;
    }

    public boolean contiene(String nombre) {
        return super.contiene(nombre) || null != buscar(nombre);
    }

    public Object get(String nombre) {
        Q70ContextoEJIE ctx = buscar(nombre);
        return (null == ctx) ? super.get(nombre) : ctx.get(nombre);
    }

    public void set(String nombre, Object valor) {
        Q70ContextoEJIE ctx = buscar(nombre);
        if (null == ctx) {
            super.set(nombre, valor);
        }
        else {
            ctx.set(nombre, valor);
        }
    }

    protected void addPropiedades(List lista) {
        super.addPropiedades(lista);
        for (Iterator it = contextoLista.iterator(); it.hasNext();) {
            ((Q70ContextoEJIE) it.next()).addPropiedades(lista);
        }
    }

    public String toString() {
        return super.toString() + " sobre " + contextoLista;
    }
}
