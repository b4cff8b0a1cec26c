/*
 * STAND-IN: small replacement, over the JDK's javax.xml.stream, of the WebLogic streaming XML API
 * (weblogic.xml.stream), which is not available here. Only the members Q70ValidadorRemotoListener and
 * Q70ListasEnlazadasListener use. This class replaces the API's XMLOutputStreamFactory, over javax.xml.stream.XMLOutputFactory.
 */
package weblogic.xml.stream;

import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * Factoría de flujos de salida XML.
 */
public class XMLOutputStreamFactory {

	private final XMLOutputFactory factoria = XMLOutputFactory.newInstance();

	private XMLOutputStreamFactory() {
	}

	public static XMLOutputStreamFactory newInstance() {
		return new XMLOutputStreamFactory();
	}

	/** Flujo que escribe el XML en UTF-8 sobre el flujo dado. */
	public XMLOutputStream newOutputStream(OutputStream salida) throws XMLStreamException {
		return new XMLOutputStream(factoria.createXMLStreamWriter(salida, "UTF-8"));
	}
}
