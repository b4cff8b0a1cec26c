/*
 * Drives the sample app's flujo module over HTTP through Q70ServidorEjemplo and checks the pages'
 * "Resultado:", "Ejecuciones:" and error text. Most tests start a new session from a JSP so that
 * workflow state, the execution counter and double-click tracking are not shared between tests.
 * The lookup tests instead send no cookie and an Accept-Language header. dobleClick.do is also
 * sent from background threads to overlap requests in one session.
 */
package es.solmevo.frmk.presentacion.operacion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.solmevo.frmk.Q70ServidorEjemplo;

import org.junit.Test;

/**
 * Tareas del módulo flujo de la aplicación de ejemplo: workflow, doble click, dispatch,
 * operaciones internas y validación.
 */
public class Q70FlujoTest {

    /** Cookie de una sesión nueva (la da una JSP). */
    private static String sesion() throws Exception {
        // A JSP request without a cookie opens a session; its cookie is reused by every later
        // request of the test.
        return Q70ServidorEjemplo.pedir("/flujo/resultado.jsp", null, null).cookie;
    }

    /**
     * The status code is dropped, so error pages are recognised only by their text.
     */
    private static String cuerpo(String path, String cookie, String post) throws Exception {
        return Q70ServidorEjemplo.pedir(path, cookie, post).cuerpo;
    }

    @Test
    public void workflowDeTresPasos() throws Exception {
        String c = sesion();
        // Asking for step 3 before step 1 is rejected as a flow violation. The valid order 1, 2, 3
        // follows.
        assertTrue(cuerpo("/flujo/paso3.do", c, null).contains("Resultado: violacionFlujo"));
        assertTrue(cuerpo("/flujo/paso1.do", c, null).contains("Resultado: paso1"));
        assertTrue(cuerpo("/flujo/paso2.do", c, null).contains("Resultado: paso2"));
        String fin = cuerpo("/flujo/paso3.do", c, null);
        assertTrue(fin.contains("Resultado: paso3"));
        // Finishing the last step also runs the workflow's cleanup, which the page reports.
        assertTrue(fin.contains("Limpieza: ejecutada"));
        // Terminado el workflow, su estado ya no existe.
        assertTrue(cuerpo("/flujo/paso2.do", c, null).contains("Resultado: violacionFlujo"));
    }

    @Test
    public void pasoFueraDeLosSiguientesEstados() throws Exception {
        String c = sesion();
        cuerpo("/flujo/paso1.do", c, null);
        // oiSinErrores is not among the states allowed after paso1, so it gives violacionSiguiente
        // rather than a flow violation.
        assertTrue(cuerpo("/flujo/oiSinErrores.do", c, null).contains("Resultado: violacionSiguiente"));
    }

    /** Envía el paso lento /flujo/dobleClick.do en otro hilo; su cuerpo queda en cuerpos[n]. */
    private static Thread clickEnOtroHilo(final String c, final String[] cuerpos, final int n)
            throws Exception {
        Thread t = new Thread() {
            public void run() {
                try {
                    cuerpos[n] = cuerpo("/flujo/dobleClick.do", c, "x=1");
                } catch (Exception e) {
                    cuerpos[n] = e.toString();
                }
            }
        };
        t.start();
        // The 400 ms pause lets this request reach the server before the caller sends the next
        // one. The test relies on dobleClick.do taking longer than that.
        Thread.sleep(400);
        return t;
    }

    @Test
    public void dobleClick() throws Exception {
        String c = sesion();
        String[] primera = new String[1];
        Thread t = clickEnOtroHilo(c, primera, 0);
        // Same session and same POST as the click still running in the thread, so this second
        // click supersedes the first.
        String segunda = cuerpo("/flujo/dobleClick.do", c, "x=1");
        t.join();
        assertTrue(segunda, segunda.contains("Resultado: dobleClick"));
        assertTrue(segunda, segunda.contains("Ejecuciones: 1"));
        // The superseded click gets no result page, and the action ran only once.
        assertFalse(primera[0].contains("Resultado"));
        // A later, non-overlapping click runs normally, and the per-session counter goes from 1 to
        // 2.
        assertTrue(cuerpo("/flujo/dobleClick.do", c, "x=1").contains("Ejecuciones: 2"));
    }

    @Test
    public void clickSustituidoPorOtroNoSeEjecuta() throws Exception {
        String c = sesion();
        String[] cuerpos = new String[2];
        Thread t0 = clickEnOtroHilo(c, cuerpos, 0);
        Thread t1 = clickEnOtroHilo(c, cuerpos, 1);
        // Three overlapping clicks: only the last one executes, so the count stays at 1.
        String tercera = cuerpo("/flujo/dobleClick.do", c, "x=1");
        t0.join();
        t1.join();
        assertTrue(tercera, tercera.contains("Ejecuciones: 1"));
        assertFalse(cuerpos[1], cuerpos[1].contains("Resultado"));
        // resultado.jsp reads the same session and confirms that only one execution was stored.
        assertTrue(cuerpo("/flujo/resultado.jsp", c, null).contains("Ejecuciones: 1"));
    }

    @Test
    public void dispatchDeclarativo() throws Exception {
        String c = sesion();
        // The opcion parameter selects the method: baja gives dispatchBaja. An unmapped value
        // gives an error page naming the OPERACION_PRESENTACION component.
        assertTrue(cuerpo("/flujo/dispatch.do", c, "opcion=baja").contains("Resultado: dispatchBaja"));
        String error = cuerpo("/flujo/dispatch.do", c, "opcion=otra");
        assertFalse(error.contains("Resultado:"));
        assertTrue(error, error.contains("OPERACION_PRESENTACION"));
    }

    @Test
    public void lookupDispatchEnDosIdiomas() throws Exception {
        // Each call is a new session whose language comes from Accept-Language. The Basque button
        // label is accepted under "eu".
        assertTrue(enIdioma("eu", "boton=Gorde").contains("Resultado: guardar"));
        assertTrue(enIdioma("es", "boton=Cancelar").contains("Resultado: cancelar"));
        // Los literales por defecto son los castellanos: sirven en cualquier otro idioma.
        assertTrue(enIdioma("en", "boton=Guardar").contains("Resultado: guardar"));
        // El literal de otro idioma y la falta del parámetro son errores.
        assertFalse(enIdioma("es", "boton=Gorde").contains("Resultado:"));
        // A request without the boton parameter cannot be dispatched either.
        assertFalse(enIdioma("eu", "otro=1").contains("Resultado:"));
    }

    @Test
    public void operacionesInternas() throws Exception {
        String c = sesion();
        String errores = cuerpo("/flujo/oiConErrores.do", c, null);
        // The error raised by the internal operation is shown as a message on the page.
        assertTrue(errores, errores.contains("Ya existe el alta ALTA-1."));
        assertTrue(cuerpo("/flujo/oiSinErrores.do", c, null).contains("Resultado: oi"));
    }

    @Test
    public void validacionFallidaVuelveALaEntrada() throws Exception {
        String c = sesion();
        // An empty nombre fails validation: the input page comes back with the message and the
        // action does not run. A valid name then runs it exactly once.
        String entrada = cuerpo("/flujo/validar.do", c, "nombre=");
        assertTrue(entrada, entrada.contains("El nombre es obligatorio."));
        assertFalse(entrada.contains("Resultado:"));
        String ok = cuerpo("/flujo/validar.do", c, "nombre=ana");
        assertTrue(ok.contains("Resultado: validado"));
        assertTrue(ok.contains("Ejecuciones: 1"));
    }

    @Test
    public void operacionInternaNoDeclarada() throws Exception {
        // La página de error nombra el componente que falló, no el del procesador que lo envuelve.
        String error = cuerpo("/flujo/oiNoDeclarada.do", sesion(), null);
        assertTrue(error, error.contains("Error en el componente OPERACIONES_INTERNAS"));
        assertFalse(error.contains("Resultado:"));
    }

    /** POST a /flujo/lookup.do en una sesión nueva con ese idioma (Accept-Language). */
    private static String enIdioma(String idioma, String post) throws Exception {
        // No cookie is sent, so each call gets its own session, and the language is set only by
        // the header.
        return Q70ServidorEjemplo.pedir("/flujo/lookup.do", null, post, new String[] {"Accept-Language", idioma}).cuerpo;
    }
}
