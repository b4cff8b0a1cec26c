/*
 * STAND-IN: small replacement, over the JDK's javax.xml.stream, of the WebLogic streaming XML API
 * (weblogic.xml.stream), which is not available here. Only the members Q70ValidadorRemotoListener and
 * Q70ListasEnlazadasListener use. This class replaces the API's XMLOutputStream: it writes each event through a
 * javax.xml.stream.XMLStreamWriter (UTF-8, with the XML declaration, text escaped).
 */
package weblogic.xml.stream;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Flujo de salida XML por eventos.
 */
public class XMLOutputStream {

	private final XMLStreamWriter writer;

	XMLOutputStream(XMLStreamWriter writer) throws XMLStreamException {
		this.writer = writer;
		writer.writeStartDocument("UTF-8", "1.0");
	}

	/** Escribe el evento. */
	public void add(XMLEvent evento) throws XMLStreamException {
		switch (evento.getType()) {
		case XMLEvent.START_ELEMENT:
			writer.writeStartElement(evento.getValor());
			break;
		case XMLEvent.END_ELEMENT:
			writer.writeEndElement();
			break;
		default:
			writer.writeCharacters(null == evento.getValor() ? "" : evento.getValor());
		}
	}

	public void flush() throws XMLStreamException {
		writer.flush();
	}

	/** Cierra el documento (no el flujo de bytes de debajo). */
	public void close() throws XMLStreamException {
		writer.writeEndDocument();
		writer.flush();
		writer.close();
	}
}
