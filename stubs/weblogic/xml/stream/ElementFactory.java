/*
 * STAND-IN: small replacement, over the JDK's javax.xml.stream, of the WebLogic streaming XML API
 * (weblogic.xml.stream), which is not available here. Only the members Q70ValidadorRemotoListener and
 * Q70ListasEnlazadasListener use. This class replaces the API's ElementFactory (creates the events).
 */
package weblogic.xml.stream;

/**
 * Crea los eventos XML.
 */
public class ElementFactory {

	private ElementFactory() {
	}

	public static XMLEvent createStartElement(String nombre) {
		return new XMLEvent(XMLEvent.START_ELEMENT, nombre);
	}

	public static XMLEvent createEndElement(String nombre) {
		return new XMLEvent(XMLEvent.END_ELEMENT, nombre);
	}

	/** Datos de texto; null se escribe como texto vacío. */
	public static XMLEvent createCharacterData(String texto) {
		return new XMLEvent(XMLEvent.CHARACTER_DATA, texto);
	}
}
