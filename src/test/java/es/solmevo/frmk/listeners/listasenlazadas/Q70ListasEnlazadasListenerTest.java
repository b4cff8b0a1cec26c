/*
 * Posts the parameters the q70listasenlazadas tag writes to the /listasEnlazadas listener and
 * checks its answers for municipalities filtered by province. It covers XML for ajax, a
 * parent.fncRellenarLista script for iframe, and the exception manager's error page for an unknown
 * table.
 */
package es.solmevo.frmk.listeners.listasenlazadas;

import es.solmevo.frmk.Q70ServidorEjemplo;
import es.solmevo.frmk.Q70ServidorEjemplo.Respuesta;

import junit.framework.TestCase;

/**
 * Tarea 12: el listener de las listas enlazadas de la aplicación de ejemplo sobre sus tablas de
 * códigos, con los parámetros que escribe la etiqueta q70listasenlazadas.
 */
public class Q70ListasEnlazadasListenerTest extends TestCase {

    /**
     * Base query with form, fields, table and columns; each test appends sourceTagValue and
     * technology, or changes a parameter through replace.
     */
    private static final String MUNICIPIOS = "formName=f&sourceTag=provincia&targetTag=municipio&retFunc="
            + "&table=EJ_MUNICIPIOS&labelColumn=NOMBRE&valueColumn=CODIGO&predicateColumn=PROVINCIA"
            + "&predicateColumnNumeric=false&extraPredicate=";

    private static String pedir(String post) throws Exception {
        Respuesta r = Q70ServidorEjemplo.pedir("/listasEnlazadas", null, post);
        // Every answer, the error page included, must come with status 200.
        assertEquals(r.cuerpo, 200, r.codigo);
        return r.cuerpo;
    }

    public void testAjax() throws Exception {
        // For 48 the XML lists exactly two elements, 48020 Bilbao then 48044 Getxo.
        String xml = pedir(MUNICIPIOS + "&sourceTagValue=48&technology=ajax");
        assertTrue(xml, xml.indexOf("<listenerResponse><listener>listasEnlazadas</listener>\n<elementos>\n"
                + "<formulario>f</formulario>\n<tag>municipio</tag>\n"
                + "<elemento><valor>48020</valor><etiqueta>Bilbao</etiqueta></elemento>\n"
                + "<elemento><valor>48044</valor><etiqueta>Getxo</etiqueta></elemento>\n</elementos>") > 0);
        assertEquals(xml, 2, Q70ServidorEjemplo.veces(xml, "<elemento>"));
        // El valor va como parámetro: una comilla no cambia la consulta.
        xml = pedir(MUNICIPIOS + "&sourceTagValue=48%27%20OR%20%271%27=%271&technology=ajax");
        // The quoted value matches no row, so no element comes back.
        assertEquals(xml, 0, Q70ServidorEjemplo.veces(xml, "<elemento>"));
        // retFunc=mostrar() comes back as funcionRetorno mostrar, without the parentheses.
        xml = pedir(MUNICIPIOS.replace("retFunc=", "retFunc=mostrar()") + "&sourceTagValue=01&technology=ajax");
        Q70ServidorEjemplo.contiene(xml, "<funcionRetorno>mostrar</funcionRetorno>");
        Q70ServidorEjemplo.contiene(xml, "<elemento><valor>1059</valor><etiqueta>Vitoria-Gasteiz</etiqueta></elemento>");
    }

    public void testIframe() throws Exception {
        Q70ServidorEjemplo.contiene(pedir(MUNICIPIOS + "&sourceTagValue=48&technology=iframe"),
                "<script language='JavaScript' type='text/javascript'>parent.fncRellenarLista("
                + "parent.document.forms['f'].elements['municipio'], ['48020', '48044'], ['Bilbao', 'Getxo']);</script>");
    }

    /** Una tabla que no existe acaba en la página de error del gestor de excepciones. */
    public void testTablaInexistente() throws Exception {
        // The unknown table name must reach the error page text.
        String html = pedir(MUNICIPIOS.replace("EJ_MUNICIPIOS", "EJ_NO_EXISTE") + "&sourceTagValue=48&technology=ajax");
        Q70ServidorEjemplo.contiene(html, "<h1>Se ha producido un error</h1>");
        Q70ServidorEjemplo.contiene(html, "EJ_NO_EXISTE");
    }
}
