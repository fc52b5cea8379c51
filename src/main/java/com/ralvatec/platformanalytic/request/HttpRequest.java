/*
 * Fetches a URL with GET and returns the body decoded in the given charset.
 */
package com.ralvatec.platformanalytic.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {

	/**
	 * Milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * 发送GET请求，返回按charset解码的响应内容；连接失败或响应码非200时抛出IOException
	 */
	public String sendGet(String url, String charset) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			// getResponseCode is what sends the request, so both timeouts already apply here.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toString(charset);
		} finally {
			// Runs after success and after every exception alike.
			conn.disconnect();
		}
	}
}
