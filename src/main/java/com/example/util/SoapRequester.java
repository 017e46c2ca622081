package com.example.util;

import com.example.provider.ConstantData;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/** Calls one method of the app's .NET SOAP services and parses its JSON reply; null on a network failure or a reply that is not JSON. */
public class SoapRequester {

	/** properties are name, value pairs in the order the service takes them. */
	public static Map<String, Object> call(String url, String method, String... properties) {
		Map<String, Object> result = null;
		SoapObject request = new SoapObject(ConstantData.NAMESPACE, method);
		for (int i = 0; i < properties.length; i += 2)
			request.addProperty(properties[i], properties[i + 1]);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;
		try {
			HttpTransportSE httpTransportSE = new HttpTransportSE(url);
			System.setProperty("http.keepAlive", "false");
			httpTransportSE.call(ConstantData.NAMESPACE + method, envelope);
			Object obj = envelope.getResponse();
			System.out.println("返回的数据为============>" + obj.toString());
			Type type = new TypeToken<Map<String, Object>>() {
			}.getType();
			result = new Gson().fromJson(obj.toString(), type);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return result;
	}
}
