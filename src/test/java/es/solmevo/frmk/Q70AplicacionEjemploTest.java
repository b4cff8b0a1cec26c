package es.solmevo.frmk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * La aplicación de ejemplo arranca y una página .do llega por el servlet del canal y el
 * procesador de peticiones del framework.
 */
public class Q70AplicacionEjemploTest {

    @Test
    public void paginaDoDelModuloPorDefecto() throws Exception {
        Q70ServidorEjemplo.Respuesta r = Q70ServidorEjemplo.pedir("/inicio.do", null, null);
        assertEquals(r.cuerpo, 200, r.codigo);
        assertTrue(r.cuerpo, r.cuerpo.contains("Aplicacion de ejemplo del framework"));
    }
}
