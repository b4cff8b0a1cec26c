/*
 * Requests pages of the example tags module and checks the HTML the framework tags write: html,
 * hidden and errors, the secureId mode, code tables, and the scripts for the remote validator, the
 * table and the linked lists. div pulls the content of a div by id, and campoSeguro opens a
 * session and asks for the secured page as a given user. veces counts occurrences, used to check
 * that each script file is included only once while several tags need it.
 */
package es.solmevo.frmk.presentacion.iu.taglib;

import static es.solmevo.frmk.Q70ServidorEjemplo.contiene;
import static es.solmevo.frmk.Q70ServidorEjemplo.pedir;
import static es.solmevo.frmk.Q70ServidorEjemplo.veces;

import es.solmevo.frmk.Q70ServidorEjemplo.Respuesta;

import junit.framework.TestCase;

/**
 * Tareas de las etiquetas en las páginas del módulo tags de la aplicación de ejemplo.
 */
public class Q70EtiquetasEjemploTest extends TestCase {

    private static String div(String cuerpo, String id) {
        // Returns the text between the end of the opening tag and the next </div>, so the div must
        // not contain a nested div.
        int i = cuerpo.indexOf("<div id=\"" + id + "\">");
        return cuerpo.substring(cuerpo.indexOf('>', i) + 1, cuerpo.indexOf("</div>", i));
    }

    /** Tarea 1: html, hidden y errors (con errores y en XHTML). */
    public void testHtmlHiddenErrors() throws Exception {
        Respuesta r = pedir("/tags/html.jsp?errores=1&xhtml=1", null);
        assertEquals(r.cuerpo, 200, r.codigo);
        contiene(r.cuerpo, "<html xmlns=\"http://www.w3.org/1999/xhtml\" lang=\"");
        contiene(r.cuerpo, "\" xml:lang=\"");
        contiene(r.cuerpo, "oculto:<input type=\"hidden\" name=\"codigo\" value=\"P&lt;1&gt;\" /></p>");
        // The value is escaped both in the attribute and in the written text.
        contiene(r.cuerpo, "escrito:<input type=\"hidden\" name=\"codigo\" value=\"P&lt;1&gt;\" />P&lt;1&gt;</p>");
        contiene(r.cuerpo, "valor:<input type=\"hidden\" name=\"fijo\" value=\"a&amp;b\" />a&amp;b</p>");
        contiene(r.cuerpo, "</html>");

        // Cabecera, prefijo, sufijo y pie del fichero de las etiquetas; mensajes de ejemplo.Etiquetas;
        // clave sin mensaje tal cual; argumentos traducidos con la clave del plug-in.
        String todos = div(r.cuerpo, "todos").replaceAll("\r?\n", "|");
        assertEquals("<ul class=\"errores\">|<li>El codigo X1 no existe|</li><li>error.desconocido|</li>"
                + "<li>El nombre es obligatorio|</li><li>El campo Edad no admite el valor 150|</li></ul>|", todos);
        assertEquals("<ul class=\"errores\">|<li>El nombre es obligatorio|</li></ul>|",
                div(r.cuerpo, "nombre").replaceAll("\r?\n", "|"));
        // A property with no errors writes nothing at all, not even the ul.
        assertEquals("", div(r.cuerpo, "ninguno"));
    }

    /** Sin errores no se escribe nada; sin xhtml, html con lang y campos HTML. */
    public void testSinErrores() throws Exception {
        Respuesta r = pedir("/tags/html.jsp", null);
        contiene(r.cuerpo, "<html lang=\"");
        // Without xhtml, xmlns appears nowhere in the page.
        assertEquals(-1, r.cuerpo.indexOf("xmlns"));
        // In HTML mode the input ends with > instead of " />".
        contiene(r.cuerpo, "oculto:<input type=\"hidden\" name=\"codigo\" value=\"P&lt;1&gt;\"></p>");
        assertEquals("", div(r.cuerpo, "todos"));
    }

    /** El campo con secureId solo se muestra al usuario con esa función. */
    public void testModoSegunSecureId() throws Exception {
        // Without a user, the field is left out and the paragraph holds only its label.
        contiene(pedir("/tags/html.jsp", null).cuerpo, "seguro:</p>");
        assertEquals("seguro:</p>", campoSeguro("sinsecureid"));
        assertEquals("seguro:<input type=\"hidden\" name=\"secreto\" value=\"S1\"></p>", campoSeguro("consultor"));
    }

    private static String campoSeguro(String usuario) throws Exception {
        // The JSP only provides the session cookie; /inicio.do must answer 200 before the secured
        // action is called.
        String s = pedir("/tags/html.jsp", null).cookie;
        assertEquals(200, pedir("/inicio.do", s).codigo);
        Respuesta r = pedir("/tags/htmlSeguro.do", s + "; ACCESO_USUARIO=" + usuario);
        assertEquals(r.cuerpo, 200, r.codigo);
        int i = r.cuerpo.indexOf("seguro:");
        // Returns from "seguro:" up to and including the closing </p>, whose 4 characters the +4
        // covers.
        return r.cuerpo.substring(i, r.cuerpo.indexOf("</p>", i) + 4);
    }

    /** Tarea 2: tabla de códigos en el bean, por idioma; alcance desconocido. */
    public void testTablasCodigos() throws Exception {
        Respuesta r = pedir("/tags/tablas.do", null);
        assertEquals(r.cuerpo, 200, r.codigo);
        contiene(r.cuerpo, "<li>20=Guipuzcoa</li>");
        contiene(r.cuerpo, "<li>48=Vizcaya</li>");
        // The bean's table holds 20 and 48 but not 01.
        assertEquals(-1, r.cuerpo.indexOf("01="));

        // With idioma=eu the same code 48 shows the Basque label.
        contiene(pedir("/tags/tablas.jsp?idioma=eu", null).cuerpo, "<li>48=Bizkaia</li>");

        r = pedir("/tags/tablas.jsp?scope=galaxia", null);
        // An unknown scope fails the page with 500, and the message names the value given.
        assertEquals(500, r.codigo);
        contiene(r.cuerpo, "alcance(scope) de tipo");
        contiene(r.cuerpo, "galaxia");
    }

    /** Tarea 3: scripts ajax e iframe del validador remoto, cada fichero una vez. */
    public void testValidadorRemoto() throws Exception {
        Respuesta r = pedir("/tags/validador.do", null);
        assertEquals(r.cuerpo, 200, r.codigo);
        // Each script file is included once, while the page makes three ajax calls.
        assertEquals(1, veces(r.cuerpo, "src=\"/estatico/scripts/FrmkAjax.js\""));
        assertEquals(1, veces(r.cuerpo, "src=\"/estatico/scripts/FrmkBridge.js\""));
        assertEquals(3, veces(r.cuerpo, "fncPeticionAjax (u, parametros, method);"));
        // The generated script contains literal \r\n breaks and this exact spacing, so any
        // formatting change breaks the match.
        contiene(r.cuerpo, "function validarProvincia(){ \r\n var u=\"/validadorRemoto\"; \r\n  var method=\"POST\";");
        contiene(r.cuerpo, "&sourceTagValue=\"+encodeURIComponent(document.f.codigo.value)+\"&targetTag=descripcion");
        contiene(r.cuerpo, "&retFunc=mostrarMunicipio&table=EJ_MUNICIPIOS");
        // The iframe bridge variable is numbered on the page, here frmkBridge2.
        contiene(r.cuerpo, "var frmkBridge2 = new FrmkBridge(\"frmkBridge2\");");
        contiene(r.cuerpo, "frmkBridge2.doSubmit(u);");
        contiene(pedir("/estatico/scripts/FrmkAjax.js", null).cuerpo, "function fncPeticionAjax(url, parametros, metodo)");

        r = pedir("/tags/validador.jsp?metodo=PUT", null);
        // An invalid submit method, or below an unknown technology, fails the page with 500 and a
        // message naming the attribute.
        assertEquals(500, r.codigo);
        contiene(r.cuerpo, "submitMethod es incorrecto");
        r = pedir("/tags/validador.jsp?tecnologia=flash", null);
        assertEquals(500, r.codigo);
        contiene(r.cuerpo, "technology es incorrecto");
    }

    /** Tarea 5: scripts de la tabla y de las listas enlazadas. */
    public void testTablaYListasEnlazadas() throws Exception {
        Respuesta r = pedir("/tags/scripts.do", null);
        assertEquals(r.cuerpo, 200, r.codigo);
        assertEquals(1, veces(r.cuerpo, "src=\"/estatico/scripts/FrmkTableTag.js\""));
        assertEquals(1, veces(r.cuerpo, "src=\"/estatico/scripts/FrmkForm.js\""));
        assertEquals(1, veces(r.cuerpo, "src=\"/estatico/scripts/FrmkScripts.js\""));
        // The linked-list script reads the selected option's value from the source select.
        contiene(r.cuerpo, "function cargarMunicipios(){ \r\n var u=\"/listasEnlazadas\";");
        contiene(r.cuerpo, "&sourceTagValue=\"+encodeURIComponent(document.f.provincia.options[document.f.provincia.selectedIndex].value)+\"");
        contiene(r.cuerpo, "&labelColumn=NOMBRE&valueColumn=CODIGO&predicateColumn=PROVINCIA&predicateColumnNumeric=false");
        contiene(r.cuerpo, "var frmkBridge1 = new FrmkBridge(\"frmkBridge1\");");
        // Unlike the validator page, which calls doSubmit, the linked lists use doRedirect on
        // frmkBridge1.
        contiene(r.cuerpo, "frmkBridge1.doRedirect(u);");
    }
}
