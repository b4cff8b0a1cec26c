package es.solmevo.frmk.presentacion.iu.taglib.html.menu;

import static es.solmevo.frmk.Q70ServidorEjemplo.contiene;
import static es.solmevo.frmk.Q70ServidorEjemplo.veces;

import es.solmevo.frmk.Q70ServidorEjemplo;
import es.solmevo.frmk.control.arranque.Q70GestorArranqueConfiguracion;
import es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuComponent;
import es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuPlugIn;
import es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuRepository;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import junit.framework.TestCase;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.impl.ModuleConfigImpl;

/**
 * Tareas de los menus en el modulo "menu" de la aplicacion de ejemplo: carga de la configuracion
 * del modulo unida a la del framework, los cinco displayers y los errores de displaymenu.
 */
public class Q70MenuTest extends TestCase {

    /** GET con el idioma y la cookie dados; devuelve "codigo\ncuerpo". */
    private static String pedir(String path, String idioma, String cookie) throws Exception {
        Q70ServidorEjemplo.Respuesta r = Q70ServidorEjemplo.pedir(path, cookie, null, new String[] {"Accept-Language", idioma});
        return r.codigo + "\n" + r.cuerpo;
    }

    private static ServletContext contexto() throws Exception {
        Q70ServidorEjemplo.url("/");
        return Q70GestorArranqueConfiguracion.getServletContext();
    }

    /** Tarea 1: el menu de dos niveles del modulo, con los displayers del framework. */
    public void testConfiguracionDelModulo() throws Exception {
        Q70MenuRepository repositorio = (Q70MenuRepository) contexto().getAttribute(Q70MenuRepository.MENU_REPOSITORY_KEY + "/menu");
        Q70MenuComponent menu = repositorio.getMenu("MenuEjemplo");
        assertEquals("menu.ejemplo", menu.getTitle());
        Q70MenuComponent[] hijos = menu.getMenuComponents();
        assertEquals(2, hijos.length);
        assertEquals("Consultas", hijos[0].getName());
        assertEquals(3, hijos[0].getMenuComponents().length);
        assertEquals(menu, hijos[1].getParentMenu());
        assertEquals("Q70EJ_SEGURO", hijos[1].getMenuComponents()[1].getSecureId());
        String[] displayers = {"CascadeMenu", "DHTMLSlideMenu", "SlideMenu", "TabbedMenu", "DropDown"};
        for (int i = 0; i < displayers.length; i++) {
            assertNotNull(displayers[i], repositorio.getMenuDisplayerMapping(displayers[i]));
        }
        assertEquals("es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer.Q70DropDownMenuDisplayer",
            repositorio.getMenuDisplayerMapping("DropDown").getType());
    }

    /** Tarea 1: una configuracion rota detiene el modulo con su mensaje. */
    public void testConfiguracionRota() throws Exception {
        final ServletContext contexto = contexto();
        ActionServlet servlet = new ActionServlet() {
            public ServletContext getServletContext() {
                return contexto;
            }
        };
        Q70MenuPlugIn plugIn = new Q70MenuPlugIn();
        plugIn.setMenuConfig("/WEB-INF/menu/menu-config-rota.xml");
        try {
            plugIn.init(servlet, new ModuleConfigImpl("/roto"));
            fail();
        } catch (ServletException e) {
            contiene(e.getMessage(), "'/roto': Error parsing resource file: /WEB-INF/menu/menu-config-rota.xml");
        }
        assertNull(contexto.getAttribute(Q70MenuRepository.MENU_REPOSITORY_KEY + "/roto"));
    }

    /** Tarea 2: cada displayer pinta el menu, con sus scripts una vez, sin el elemento restringido. */
    public void testCincoDisplayers() throws Exception {
        String r = pedir("/menu/cascada.do", "es", null);
        contiene(r, "oCMenu.makeMenu('MenuEjemplo','','Men\u00fa de ejemplo'");
        contiene(r, "oCMenu.makeMenu('Inicio','Consultas','Inicio','/inicio.do");
        contiene(r, "oCMenu.makeMenu('Pestanas','Consultas','Pesta\u00f1as','/menu/pestanas.do");
        contiene(r, "oCMenu.makeMenu('Cascada','Gestion','Cascada','/menu/cascada.do'");
        // En cascada, el elemento sin autorizacion se pinta sin enlace.
        contiene(r, "oCMenu.makeMenu('Restringido','Gestion','Restringido','',");
        assertEquals(1, veces(r, "src=\"/estatico/scripts/dhtmlcascademenus.js\""));
        assertEquals(1, veces(r, "oCMenu.construct()"));

        r = pedir("/menu/slide.do", "es", null);
        contiene(r, "oCMenu.makeMenu('Portada','Consultas','Portada','/index.jsp','',''");
        assertEquals(1, veces(r, "src=\"/estatico/scripts/slidemenus.js\""));
        assertEquals(-1, r.indexOf("Restringido"));

        r = pedir("/menu/dhtmlslide.do", "es", null);
        contiene(r, "slideMenu.makeMenu('top','Men\u00fa de ejemplo','#'");
        // La imagen va delante del titulo recortado.
        contiene(r, "slideMenu.makeMenu('top','\\u003cimg src=\"/estatico/ayuda.svg\" border=\"0\" alt=\"\"/> Ayuda','/index.jsp'");
        contiene(r, "slideMenu.makeMenu('sub2','Pesta\u00f1as','/menu/pestanas.do");
        assertEquals(-1, r.indexOf("Restringido"));

        r = pedir("/menu/pestanas.do", "es", null);
        contiene(r, "<ul class=\"q70MenuLista\">");
        contiene(r, "<li><a href=\"/menu/cascada.do\" title=\"Cascada\">Cascada</a></li>");
        // Un menu sin URL enlaza con los parametros de la peticion.
        contiene(pedir("/menu/pestanas.do?a=1&b=2", "es", null), "<a href=\"?a=1&b=2\" title=");
        assertEquals(-1, r.indexOf("Restringido"));
        assertTrue(r.indexOf("q70MenuLista") < r.indexOf(">Consultas<") && r.indexOf(">Consultas<") < r.indexOf(">Inicio<")
            && r.indexOf(">Inicio<") < r.indexOf(">Gesti\u00f3n<") && r.lastIndexOf("</ul>") > r.indexOf(">Ayuda<"));

        r = pedir("/menu/desplegable.do", "es", null);
        assertEquals(1, veces(r, "function q70ddToggle"));
        assertTrue(r.indexOf("<div id=\"Consultas\"") < r.indexOf("<a href=\"/index.jsp\" target=\"_blank\" title=\"Portada\">")
            && r.indexOf("<div id=\"Gestion\"") < r.indexOf("<a href=\"/menu/cascada.do\" target=\"_self\""));
        assertEquals(-1, r.indexOf("Restringido"));
    }

    /** Tarea 2: titulos en el idioma del usuario; lo restringido (elemento, menu con secureId), para quien lo tiene. */
    public void testIdiomaYSecureId() throws Exception {
        String sesion = Q70ServidorEjemplo.pedir("/index.jsp", null, null).cookie;
        assertTrue(pedir("/inicio.do", "en", sesion).startsWith("200"));
        String r = pedir("/menu/slideUsuario.do?secureId=Q70EJ_SEGURO", "en", sesion + "; ACCESO_USUARIO=consultor");
        contiene(r, "oCMenu.makeMenu('MenuEjemplo','','Sample menu'");
        contiene(r, "oCMenu.makeMenu('Restringido','Gestion','Restricted','/menu/desplegable.do");
        // Un titulo con apostrofo.
        contiene(r, " User\\'s guide','/index.jsp'");
        // El secureId del menu en esa pagina no se queda para la siguiente.
        contiene(pedir("/menu/pestanas.do", "es", null), ">Ayuda<");
    }

    /** Tarea 3: displaymenu fuera de usemenudisplay, o de un menu desconocido, es un error. */
    public void testErroresDeDisplayMenu() throws Exception {
        String r = pedir("/menu/sinDisplayer.do", "es", null);
        contiene(r, "No se pudo obtener el tipo de menu.");
        r = pedir("/menu/menuDesconocido.do", "es", null);
        contiene(r, "No se ha definido menu de nombre:MenuInexistente");
    }
}
