// Stands in for ksoap2's SoapEnvelope: writes the SOAP 1.1 envelope and reads the reply's Body.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class SoapEnvelope {
	public static final int VER11 = 110;
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The first element inside the reply's Body, once parse has run. */
	public Element bodyIn;

	/**
	 * The version is ignored and SOAP 1.1 namespaces are always written, whereas ksoap2 stores the
	 * version and picks namespaces by it.
	 */
	public SoapEnvelope(int version) {
	}

	public String write() {
		StringBuilder sb = new StringBuilder("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\""
				+ " xmlns:v=\"" + ENV + "\"><v:Header /><v:Body>");
		writeBody(sb);
		return sb.append("</v:Body></v:Envelope>").toString();
	}

	protected void writeBody(StringBuilder sb) {
	}

	public void parse(InputStream in) throws IOException, XmlPullParserException {
		bodyIn = null;
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			root = f.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (SAXException | ParserConfigurationException e) {
			throw new XmlPullParserException(e.getMessage());
		}
		Element body = null;
		if (isEnv(root, "Envelope"))
			for (Element e = firstElement(root); e != null && body == null; e = nextElement(e))
				if (isEnv(e, "Body"))
					body = e;
		if (body == null)
			throw new XmlPullParserException("no SOAP Body");
		Element first = firstElement(body);
		// A Fault throws here, whereas ksoap2 keeps a SoapFault as bodyIn and throws it from
		// getResponse.
		if (first != null && isEnv(first, "Fault"))
			throw new IOException("SOAP Fault: " + first.getTextContent().trim());
		bodyIn = first;
	}

	private static boolean isEnv(Element e, String name) {
		return ENV.equals(e.getNamespaceURI()) && name.equals(e.getLocalName());
	}

	protected static Element firstElement(Node parent) {
		Node n = parent.getFirstChild();
		while (n != null && !(n instanceof Element))
			n = n.getNextSibling();
		return (Element) n;
	}

	private static Element nextElement(Node n) {
		do
			n = n.getNextSibling();
		while (n != null && !(n instanceof Element));
		return (Element) n;
	}
}
