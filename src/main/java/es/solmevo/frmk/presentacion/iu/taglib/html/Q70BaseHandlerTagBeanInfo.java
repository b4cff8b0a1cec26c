package es.solmevo.frmk.presentacion.iu.taglib.html;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Información de bean de {@link Q70BaseHandlerTag} para el contenedor JSP: la propiedad
 * <code>listaI18nKey</code> se lee como <code>List</code> pero el atributo JSP es la cadena
 * separada por comas, así que su método de escritura es <code>setListaI18nKey(String)</code>.
 * El resto de propiedades son las de la introspección normal.
 */
public class Q70BaseHandlerTagBeanInfo extends SimpleBeanInfo {

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor[] propiedades = Introspector.getBeanInfo(Q70BaseHandlerTag.class,
					Introspector.IGNORE_IMMEDIATE_BEANINFO).getPropertyDescriptors();
			for (int i = 0; i < propiedades.length; i++) {
				if ("listaI18nKey".equals(propiedades[i].getName())) {
					propiedades[i] = new PropertyDescriptor("listaI18nKey", null,
							Q70BaseHandlerTag.class.getMethod("setListaI18nKey", new Class[] { String.class }));
				}
			}
			return propiedades;
		} catch (IntrospectionException e) {
			return null;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
}
