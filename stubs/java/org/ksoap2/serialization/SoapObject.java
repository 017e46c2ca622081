// Stands in for ksoap2's SoapObject: a remote method call with its named properties in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
	}

	void write(StringBuilder sb, boolean dotNet) {
		String tag = dotNet ? name : "n0:" + name;
		sb.append('<').append(tag);
		if (dotNet)
			sb.append(" xmlns=\"").append(escape(namespace)).append('"');
		sb.append(" id=\"o0\" c:root=\"1\"");
		if (!dotNet)
			sb.append(" xmlns:n0=\"").append(escape(namespace)).append('"');
		if (names.isEmpty()) {
			sb.append(" />");
			return;
		}
		sb.append('>');
		for (int i = 0; i < names.size(); i++) {
			Object value = values.get(i);
			sb.append('<').append(names.get(i));
			if (value == null) {
				sb.append(" i:null=\"true\" />");
				continue;
			}
			// Every value other than an Integer is sent as string text, whereas ksoap2 also types
			// Long and Boolean and nests SoapObjects.
			sb.append(value instanceof Integer ? " i:type=\"d:int\">" : " i:type=\"d:string\">")
					.append(escape(value.toString())).append("</").append(names.get(i)).append('>');
		}
		sb.append("</").append(tag).append('>');
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
