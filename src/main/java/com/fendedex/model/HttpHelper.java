/*
 * Builds a form body from the pairs, sends it as a POST with fixed-length streaming, and reads the
 * whole reply into a UTF-8 string. A non-200 status or any I/O failure throws IOException, and the
 * connection is disconnected in every case.
 */
package com.fendedex.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Posts form-encoded (UTF-8) parameters and returns the reply body; any failure is thrown to the caller.
 */
class HttpHelper {

	private static final int TIMEOUT = 15000;

	static String post(String url, List<BasicNameValuePair> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (BasicNameValuePair pair : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Names and values are each URL-encoded, so ('q','a b') and ('n','1&2') become
			// q=a+b&n=1%262; an empty list gives an empty body.
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
			        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		byte[] body = form.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body length is known in advance, so it is sent as a fixed Content-Length without
			// buffering.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("http status " + status + " for " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int read;
			// Reads until the stream ends, collecting every chunk before decoding, so a multi-byte
			// character split across chunks still decodes whole.
			while ((read = in.read(chunk)) > 0) {
				buffer.write(chunk, 0, read);
			}
			in.close();
			return new String(buffer.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
