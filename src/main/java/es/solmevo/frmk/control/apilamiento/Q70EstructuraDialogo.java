package es.solmevo.frmk.control.apilamiento;

import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.Q70SesionDatos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.DynaProperty;

/**
 * Estructura de diálogo que el gestor de apilamiento apila por cada llamada a una
 * suboperación o reenvío: ruta de retorno, contexto de la operación invocante, HASH (sólo
 * en llamadas remotas) y la lista de atributos del contexto, una lista [nombre, valor] por
 * atributo, que es lo que se guarda en Base de Datos y se mapea en la operación remota.
 */
public class Q70EstructuraDialogo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String retPath = null;

    private Q70ContextoEJIE contexto = null;

    private String hash = null;

    /** Colección de List [nombre (String), valor (Object)]. */
    private Collection listaAtributos = null;

    public String getRetPath() {
        return retPath;
    }

    public void setRetPath(String retPath) {
        this.retPath = retPath;
    }

    public Q70ContextoEJIE getContexto() {
        return contexto;
    }

    /**
     * Guarda el contexto y rehace la lista de atributos con los valores actuales de los
     * atributos propios de la operación. Los de sus contextos globales (aplicación, sesión de
     * usuario...) son de cada sesión y no viajan: mientras se recorre, el contexto queda sin
     * su lista de contextos globales, como hace el gestor al mapear a una suboperación.
     * @param contexto Contexto de la operación (null vacía la lista).
     */
    public void setContexto(Q70ContextoEJIE contexto) {
        this.contexto = contexto;
        this.listaAtributos = null;
        if (contexto != null) {
            Q70SesionDatos sd = Q70SesionDatos.getSingleton();
            List globales = sd.getListaContextos(contexto);
            sd.addListaContextos(contexto, null);
            try {
                DynaProperty[] props = contexto.getDynaClass().getDynaProperties();
                List lista = new ArrayList(props.length);
                for (int i = 0; i < props.length; i++) {
                    List tupla = new ArrayList(2);
                    tupla.add(props[i].getName());
                    tupla.add(contexto.get(props[i].getName()));
                    lista.add(tupla);
                }
                this.listaAtributos = lista;
            } finally {
                sd.addListaContextos(contexto, globales);
            }
        }
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public Collection getListaAtributos() {
        return listaAtributos;
    }

    public void setListaAtributos(Collection listaAtributos) {
        this.listaAtributos = listaAtributos;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("Q70EstructuraDialogo [hash=").append(hash)
                .append(", retPath=").append(retPath).append("]");
        if (listaAtributos != null) {
            for (Iterator it = listaAtributos.iterator(); it.hasNext();) {
                List tupla = (List) it.next();
                sb.append("\n  ").append(tupla.get(0)).append(" = ").append(tupla.get(1));
            }
        }
        return sb.toString();
    }
}
