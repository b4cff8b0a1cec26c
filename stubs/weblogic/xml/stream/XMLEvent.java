/*
 * STAND-IN: small replacement, over the JDK's javax.xml.stream, of the WebLogic streaming XML API
 * (weblogic.xml.stream), which is not available here. Only the members Q70ValidadorRemotoListener and
 * Q70ListasEnlazadasListener use. This class replaces the API's event type: a start element, an end element or character data.
 */
package weblogic.xml.stream;

/**
 * Evento XML que se añade a un {@link XMLOutputStream}; lo crea {@link ElementFactory}.
 */
public class XMLEvent {

	public static final int START_ELEMENT = 2;
	public static final int END_ELEMENT = 4;
	public static final int CHARACTER_DATA = 16;

	private final int type;
	private final String valor;

	XMLEvent(int type, String valor) {
		this.type = type;
		this.valor = valor;
	}

	/** Tipo del evento: START_ELEMENT, END_ELEMENT o CHARACTER_DATA. */
	public int getType() {
		return type;
	}

	/** Nombre del elemento o texto de los datos. */
	String getValor() {
		return valor;
	}
}
