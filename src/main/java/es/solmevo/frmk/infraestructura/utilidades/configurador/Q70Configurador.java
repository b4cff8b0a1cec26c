package es.solmevo.frmk.infraestructura.utilidades.configurador;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lee un fichero XML de configuración y avisa a un {@link Q70Configurable} de cada lista,
 * estructura y propiedad que contiene. Formato:
 * <pre>
 * &lt;configuracion&gt;
 *   &lt;propiedad nombre="..." valor="..." tipo="..."/&gt;
 *   &lt;lista nombre="..."&gt;
 *     &lt;estructura nombre="..."&gt;&lt;propiedad nombre="..." valor="..."/&gt;&lt;/estructura&gt;
 *   &lt;/lista&gt;
 * &lt;/configuracion&gt;
 * </pre>
 */
public class Q70Configurador {

    private static final String LISTA = "lista";

    private static final String ESTRUCTURA = "estructura";

    private static final String PROPIEDAD = "propiedad";

    private Q70Configurable configurable = null;

    private InputStream entrada = null;

    public Q70Configurador(Q70Configurable configurable, InputStream entrada) {
        this.configurable = configurable;
        this.entrada = entrada;
    }

    /**
     * Recorre el fichero y genera los sucesos de configuración.
     * @throws Exception El fichero no existe o no es XML válido.
     */
    public void generateConfiguration() throws Exception {
        if (entrada == null) {
            throw new IllegalArgumentException("Fichero de configuración no encontrado.");
        }
        Element raiz;
        try {
            raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(entrada).getDocumentElement();
        } finally {
            entrada.close();
        }
        configurable.beginConfiguration();
        recorrer(raiz, "");
        configurable.endConfiguration();
    }

    private void recorrer(Element padre, String rutaPadre) {
        NodeList hijos = padre.getChildNodes();
        for (int i = 0; i < hijos.getLength(); i++) {
            if (hijos.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element e = (Element) hijos.item(i);
            String tipoElemento = e.getTagName();
            String ruta = rutaPadre + "/" + tipoElemento;
            String nombre = e.getAttribute("nombre");
            String tipo = e.getAttribute("tipo");
            if (LISTA.equals(tipoElemento)) {
                configurable.beginList(nombre, ruta, tipo);
                recorrer(e, ruta);
                configurable.endList(nombre, ruta, tipo);
            } else if (ESTRUCTURA.equals(tipoElemento)) {
                configurable.beginStructure(nombre, ruta, tipo);
                recorrer(e, ruta);
                configurable.endStructure(nombre, ruta, tipo);
            } else if (PROPIEDAD.equals(tipoElemento)) {
                configurable.beginProperty(nombre, e.getAttribute("valor"), ruta, tipo);
                configurable.endProperty(nombre, ruta, tipo);
            }
        }
    }
}
