/*
 * Sends GET requests to the /validadorRemoto listener and checks the description lookup on the
 * example code tables. The ajax answer is XML with datos, or funcionRetorno plus two parametro
 * elements when retFunc is set; the iframe answer is a script that fills the target field. It also
 * checks that extraPredicate works only in a session whose tag page drew it, and that unknown or
 * quoted values give an empty description.
 */
package es.solmevo.frmk.listeners.validadorremoto;

import es.solmevo.frmk.Q70ServidorEjemplo;
import es.solmevo.frmk.Q70ServidorEjemplo.Respuesta;

import junit.framework.TestCase;

/**
 * Tarea 4: el validador remoto de la aplicación de ejemplo sobre sus tablas de códigos.
 */
public class Q70ValidadorRemotoListenerTest extends TestCase {

    /**
     * Looks up DESCRIPCION in EJ_PROVINCIAS by CODIGO compared as text; each test appends
     * sourceTagValue, and technology where needed.
     */
    private static final String PROVINCIA = "/validadorRemoto?formName=f&sourceTag=codigo&targetTag=descripcion"
            + "&table=EJ_PROVINCIAS&subjectColumn=DESCRIPCION&predicateColumn=CODIGO&predicateColumnNumeric=false";

    private static String pedir(String path) throws Exception {
        Respuesta r = Q70ServidorEjemplo.pedir(path, null, null);
        assertEquals(r.cuerpo, 200, r.codigo);
        return r.cuerpo;
    }

    public void testAjaxRellenaElCampo() throws Exception {
        // Code 20 yields Guipuzcoa inside datos, in an XML document.
        String xml = pedir(PROVINCIA + "&sourceTagValue=20&technology=ajax");
        assertTrue(xml, xml.startsWith("<?xml"));
        assertTrue(xml, xml.indexOf("<listenerResponse>\n<listener>validadorRemoto</listener>\n<elementos>\n"
                + "<formulario>f</formulario>\n<tag>descripcion</tag>\n<datos>Guipuzcoa</datos>\n</elementos>") > 0);
    }

    public void testAjaxFuncionDeRetorno() throws Exception {
        // Sends no technology parameter; the code is compared as a number, and the encoded
        // mostrar() comes back as mostrar.
        String xml = pedir("/validadorRemoto?formName=f&sourceTag=municipio&sourceTagValue=48020&retFunc=mostrar%28%29"
                + "&table=EJ_MUNICIPIOS&subjectColumn=NOMBRE&predicateColumn=CODIGO&predicateColumnNumeric=true");
        assertTrue(xml, xml.indexOf("<funcionRetorno>mostrar</funcionRetorno>\n<parametro1>Bilbao</parametro1>\n"
                + "<parametro2>Bilbao</parametro2>") > 0);
    }

    public void testIframe() throws Exception {
        String html = pedir(PROVINCIA + "&sourceTagValue=48&technology=iframe");
        assertTrue(html, html.indexOf("<script language='JavaScript' type='text/javascript'>"
                + "parent.document.forms['f'].elements['descripcion'].value='Vizcaya';</script>") >= 0);
        // Un formulario cuyo nombre no es un identificador javascript.
        html = pedir(PROVINCIA.replace("formName=f", "formName=form-alta") + "&sourceTagValue=48&technology=iframe");
        Q70ServidorEjemplo.contiene(html, "parent.document.forms['form-alta'].elements['descripcion'].value='Vizcaya';");
    }

    /** El predicado extra solo vale si lo ha pintado una etiqueta de la sesión. */
    public void testPredicadoExtra() throws Exception {
        String municipio = "/validadorRemoto?formName=f&sourceTag=municipioVizcaya&retFunc=mostrarMunicipio"
                + "&table=EJ_MUNICIPIOS&subjectColumn=NOMBRE&predicateColumn=CODIGO&predicateColumnNumeric=true"
                + "&extraPredicate=PROVINCIA%3D%2748%27&technology=ajax&sourceTagValue=";
        // Without a session the extra predicate is refused and the error page is returned.
        Q70ServidorEjemplo.contiene(pedir(municipio + "48020"), "<h1>Se ha producido un error</h1>");
        // Loading the tag page creates a session in which that predicate is allowed.
        String sesion = Q70ServidorEjemplo.pedir("/tags/validador.do", null).cookie;
        Q70ServidorEjemplo.contiene(Q70ServidorEjemplo.pedir(municipio + "48020", sesion).cuerpo,
                "<parametro2>Bilbao</parametro2>");
        // 1059, which the linked-list test returns for province 01, fails PROVINCIA='48', so
        // parametro2 is empty.
        Q70ServidorEjemplo.contiene(Q70ServidorEjemplo.pedir(municipio + "1059", sesion).cuerpo,
                "<parametro2></parametro2>");
    }

    /** Código desconocido y valor con comilla: descripción vacía, sin error de SQL. */
    public void testSinDescripcion() throws Exception {
        // Without technology the answer still holds datos, empty both for an unknown code and for
        // the quoted value.
        assertTrue(pedir(PROVINCIA + "&sourceTagValue=99").indexOf("<datos></datos>") > 0);
        assertTrue(pedir(PROVINCIA + "&sourceTagValue=2%27%20OR%20%271%27=%271").indexOf("<datos></datos>") > 0);
    }
}
