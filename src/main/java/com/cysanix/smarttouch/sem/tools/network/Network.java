package com.cysanix.smarttouch.sem.tools.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kr.co.skplanet.utils.LOG;

/**
 * Sends HTTP requests to the servers and returns the reply body as text.
 */
public class Network {

	/** The request header that carries the app key. */
	public static final String HEADER_APP_KEY = "X-App-Key";

	private static final int TIMEOUT_MS = 15000;

	/**
	 * Sends a GET request.
	 */
	public static String getServerMessage(String url, String appKey) throws IOException {
		return getServerMessage(url, appKey, null, "GET");
	}

	/**
	 * Sends a request with the given method and, when body is not null, that JSON body.
	 * @return the reply body, also for an error status; empty when the reply has no body
	 * @throws IOException when no reply comes
	 */
	public static String getServerMessage(String url, String appKey, String body, String method)
			throws IOException {
		LOG.info(">> getServerMessage() %s %s", method, url);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod(method);
			if (appKey != null) connection.setRequestProperty(HEADER_APP_KEY, appKey);
			if (body != null) {
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(bytes);
				}
			}
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) return "";
			try (InputStream stream = in) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				for (int n; (n = stream.read(chunk)) > 0;) buffer.write(chunk, 0, n);
				return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
			}
		} finally {
			connection.disconnect();
		}
	}
}
