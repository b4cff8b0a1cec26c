package es.solmevo.frmk.listeners.validadorremoto;

import es.solmevo.frmk.Q70ServidorEjemplo;
import es.solmevo.frmk.Q70ServidorEjemplo.Respuesta;

import junit.framework.TestCase;

/**
 * Tarea 4: el validador remoto de la aplicación de ejemplo sobre sus tablas de códigos.
 */
public class Q70ValidadorRemotoListenerTest extends TestCase {

    private static final String PROVINCIA = "/validadorRemoto?formName=f&sourceTag=codigo&targetTag=descripcion"
            + "&table=EJ_PROVINCIAS&subjectColumn=DESCRIPCION&predicateColumn=CODIGO&predicateColumnNumeric=false";

    private static String pedir(String path) throws Exception {
        Respuesta r = Q70ServidorEjemplo.pedir(path, null, null);
        assertEquals(r.cuerpo, 200, r.codigo);
        return r.cuerpo;
    }

    public void testAjaxRellenaElCampo() throws Exception {
        String xml = pedir(PROVINCIA + "&sourceTagValue=20&technology=ajax");
        assertTrue(xml, xml.startsWith("<?xml"));
        assertTrue(xml, xml.indexOf("<listenerResponse>\n<listener>validadorRemoto</listener>\n<elementos>\n"
                + "<formulario>f</formulario>\n<tag>descripcion</tag>\n<datos>Guipuzcoa</datos>\n</elementos>") > 0);
    }

    public void testAjaxFuncionDeRetorno() throws Exception {
        String xml = pedir("/validadorRemoto?formName=f&sourceTag=municipio&sourceTagValue=48020&retFunc=mostrar%28%29"
                + "&table=EJ_MUNICIPIOS&subjectColumn=NOMBRE&predicateColumn=CODIGO&predicateColumnNumeric=true");
        assertTrue(xml, xml.indexOf("<funcionRetorno>mostrar</funcionRetorno>\n<parametro1>Bilbao</parametro1>\n"
                + "<parametro2>Bilbao</parametro2>") > 0);
    }

    public void testIframe() throws Exception {
        String html = pedir(PROVINCIA + "&sourceTagValue=48&technology=iframe");
        assertTrue(html, html.indexOf("<script language='JavaScript' type='text/javascript'>"
                + "parent.document.f.descripcion.value='Vizcaya';</script>") >= 0);
    }

    /** Código desconocido y valor con comilla: descripción vacía, sin error de SQL. */
    public void testSinDescripcion() throws Exception {
        assertTrue(pedir(PROVINCIA + "&sourceTagValue=99").indexOf("<datos></datos>") > 0);
        assertTrue(pedir(PROVINCIA + "&sourceTagValue=2%27%20OR%20%271%27=%271").indexOf("<datos></datos>") > 0);
    }
}
