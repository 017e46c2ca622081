/*
 * Builds the form body from params, sends it in one POST and reads the whole reply into memory
 * before decoding it as UTF-8. Any I/O error, including an error status that HttpURLConnection
 * raises from getInputStream, is thrown to the caller.
 */
package com.example.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Posts a form (application/x-www-form-urlencoded, UTF-8) and returns the reply body. */
public class HttpRequester {

	public static String post(String url, Map<String, String> params, Map<String, File> files) throws Exception {
		StringBuilder form = new StringBuilder();
		// Pairs are joined with '&' in the map's iteration order, e.g. {city=a b, page=1} gives
		// "city=a+b&page=1"; URLEncoder needs every value to be non-null.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		byte[] body = form.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1)
			bytes.write(buf, 0, len);
		in.close();
		conn.disconnect();
		return bytes.toString("UTF-8");
	}
}
