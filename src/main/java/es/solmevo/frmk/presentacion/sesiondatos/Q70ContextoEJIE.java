package es.solmevo.frmk.presentacion.sesiondatos;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;

/**
 * <p>Contexto de datos: una bolsa de atributos con nombre, identificada por su
 * <code>idContexto</code> y su <code>tipo</code> (APLICACION, SESIONUSUARIO, DEPARTAMENTO...).</p>
 * <p>Es un DynaBean: sus propiedades son los atributos declarados (por su fichero de estructura o
 * su form-bean) y los que se le van poniendo con <code>set</code>, de modo que BeanUtils y el
 * gestor de mapeo lo recorren y lo rellenan. Los contextos compartidos (sesi&oacute;n de usuario,
 * grupo de aplicaci&oacute;n) guardan la clave con la que est&aacute;n en
 * {@link Q70ContextosEnMemoriaManejador}.</p>
 */
public class Q70ContextoEJIE implements DynaBean, Serializable {

    private static final long serialVersionUID = 1L;

    private String idContexto = null;

    private String tipo = null;

    /**
     * Clave del almac&eacute;n en memoria de los contextos compartidos, o null.
     */
    private String claveMemoria = null;

    /**
     * Nombre del atributo -> DynaProperty, en orden de declaraci&oacute;n.
     */
    private Map propiedades = new LinkedHashMap();

    /**
     * Nombre del atributo -> valor.
     */
    private Map valores = new LinkedHashMap();

    public Q70ContextoEJIE(String tipo, String idContexto) {
        this.tipo = tipo;
        this.idContexto = idContexto;
    }

    public String getIdContexto() {
        return idContexto;
    }

    public String getTipo() {
        return tipo;
    }

    public String getClaveMemoria() {
        return claveMemoria;
    }

    public void setClaveMemoria(String claveMemoria) {
        this.claveMemoria = claveMemoria;
    }

    /**
     * Declara un atributo con su tipo y su valor inicial.
     */
    public void declarar(String nombre, Class clase, Object valorInicial) {
        propiedades.put(nombre, new DynaProperty(nombre, clase));
        valores.put(nombre, valorInicial);
    }

    /**
     * @return true si el atributo es de este contexto (aunque su valor sea null).
     */
    public boolean contiene(String nombre) {
        return propiedades.containsKey(nombre);
    }

    /**
     * @return el valor del atributo, o null si no lo tiene.
     */
    public Object get(String nombre) {
        return valores.get(nombre);
    }

    /**
     * Pone el valor del atributo; uno que no ten&iacute;a se a&ntilde;ade a la bolsa.
     */
    public void set(String nombre, Object valor) {
        if (!propiedades.containsKey(nombre)) {
            declarar(nombre, Object.class, null);
        }
        valores.put(nombre, valor);
    }

    /**
     * A&ntilde;ade a <code>lista</code> las propiedades de este contexto que a&uacute;n no tiene
     * (por nombre).
     */
    protected void addPropiedades(List lista) {
        for (Iterator it = propiedades.values().iterator(); it.hasNext();) {
            DynaProperty p = (DynaProperty) it.next();
            boolean esta = false;
            for (Iterator itl = lista.iterator(); itl.hasNext() && !esta;) {
                esta = ((DynaProperty) itl.next()).getName().equals(p.getName());
            }
            if (!esta) {
                lista.add(p);
            }
        }
    }

    public DynaClass getDynaClass() {
        return new Q70ClaseContexto(this);
    }

    public boolean contains(String nombre, String clave) {
        return ((Map) get(nombre)).containsKey(clave);
    }

    public Object get(String nombre, int indice) {
        return ((List) get(nombre)).get(indice);
    }

    public Object get(String nombre, String clave) {
        return ((Map) get(nombre)).get(clave);
    }

    public void remove(String nombre, String clave) {
        ((Map) get(nombre)).remove(clave);
    }

    public void set(String nombre, int indice, Object valor) {
        ((List) get(nombre)).set(indice, valor);
    }

    public void set(String nombre, String clave, Object valor) {
        ((Map) get(nombre)).put(clave, valor);
    }

    public String toString() {
        return tipo + "[" + idContexto + "] " + valores;
    }

    /**
     * DynaClass de un contexto: sus atributos en ese momento (los de su jerarqu&iacute;a, si la
     * tiene).
     */
    private static class Q70ClaseContexto implements DynaClass, Serializable {

        private static final long serialVersionUID = 1L;

        private Q70ContextoEJIE contexto = null;

        Q70ClaseContexto(Q70ContextoEJIE contexto) {
            this.contexto = contexto;
        }

        public String getName() {
            return contexto.getIdContexto();
        }

        public DynaProperty getDynaProperty(String nombre) {
            DynaProperty[] todas = getDynaProperties();
            for (int i = 0; i < todas.length; i++) {
                if (todas[i].getName().equals(nombre)) {
                    return todas[i];
                }
            }
            return null;
        }

        public DynaProperty[] getDynaProperties() {
            List lista = new java.util.ArrayList();
            contexto.addPropiedades(lista);
            return (DynaProperty[]) lista.toArray(new DynaProperty[lista.size()]);
        }

        /**
         * Un contexto nuevo del mismo tipo con los mismos atributos declarados, sin valores.
         */
        public DynaBean newInstance() {
            Q70ContextoEJIE nuevo = new Q70ContextoEJIE(contexto.getTipo(), contexto.getIdContexto());
            DynaProperty[] todas = getDynaProperties();
            for (int i = 0; i < todas.length; i++) {
                nuevo.declarar(todas[i].getName(), todas[i].getType(), null);
            }
            return nuevo;
        }
    }
}
