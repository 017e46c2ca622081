// Stands in for ksoap2's SoapSerializationEnvelope: carries the request object and hands back the result text.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	private SoapObject bodyOut;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	@Override
	protected void writeBody(StringBuilder sb) {
		if (bodyOut != null)
			bodyOut.write(sb, dotNet);
	}

	/** The text of the result element inside the Body's response element, or null when there is none. */
	public Object getResponse() {
		Element result = bodyIn == null ? null : firstElement(bodyIn);
		return result == null ? null : result.getTextContent();
	}
}
