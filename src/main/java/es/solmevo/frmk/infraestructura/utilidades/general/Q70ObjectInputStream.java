package es.solmevo.frmk.infraestructura.utilidades.general;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * ObjectInputStream que resuelve las clases de los objetos leídos con el cargador de clases
 * de la aplicación web (el del hilo), de modo que los beans de la aplicación se pueden
 * deserializar aunque el framework esté cargado por un cargador padre.
 */
public class Q70ObjectInputStream extends ObjectInputStream {

    public Q70ObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl != null) {
            try {
                return Class.forName(desc.getName(), false, cl);
            } catch (ClassNotFoundException e) {
                // Clases primitivas y del propio framework: resolución estándar.
            }
        }
        return super.resolveClass(desc);
    }
}
