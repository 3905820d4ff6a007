/*
 * Stand-in: the HTTP(S) servers the library talks to (registry, SEMS, OTA, coupon) are not to be
 * had here. This starts small local servers on 127.0.0.1; the JVM's hosts file points the
 * servers' names there, and its trust store trusts the stand-in key (stubs/data/standin.p12).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves each host name's handler on its port; several host names may share a port, told apart
 * by the Host header. Remembers the last request each host received.
 */
public final class StandInServer {

	/** One request as a stand-in received it. */
	public static final class Request {
		public final String method;
		public final String uri;
		public final String appKey;
		public final String body;

		Request(String method, String uri, String appKey, String body) {
			this.method = method;
			this.uri = uri;
			this.appKey = appKey;
			this.body = body;
		}
	}

	/** A stand-in's answer to one request. */
	public interface Handler {
		/** @return status and body; a null body sends no body */
		Reply handle(Request request) throws IOException;
	}

	public static final class Reply {
		public final int status;
		public final String body;

		public Reply(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	private static final Map<Integer, HttpServer> servers = new ConcurrentHashMap<>();
	private static final Map<String, Handler> handlers = new ConcurrentHashMap<>();
	private static final Map<String, Request> lastRequests = new ConcurrentHashMap<>();

	private StandInServer() {
	}

	/** Starts (once) the server on port and routes host's requests to handler. */
	public static synchronized void serve(String host, int port, boolean https, Handler handler) throws Exception {
		handlers.put(host + ":" + port, handler);
		if (servers.containsKey(port)) return;
		HttpServer server;
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
		if (https) {
			HttpsServer httpsServer = HttpsServer.create(address, 0);
			httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			server = httpsServer;
		} else {
			server = HttpServer.create(address, 0);
		}
		server.createContext("/", exchange -> dispatch(port, exchange));
		server.start();
		servers.put(port, server);
	}

	/** The last request host received, or null. */
	public static Request lastRequest(String host) {
		return lastRequests.get(host);
	}

	/** Forgets the requests seen so far. */
	public static void clearRequests() {
		lastRequests.clear();
	}

	/** A data file of stubs/data (or the folder given by -Dstandin.data) as text. */
	public static String data(String name) throws IOException {
		File file = new File(name);
		if (!file.isAbsolute()) file = new File(System.getProperty("standin.data", "stubs/data"), name);
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void dispatch(int port, HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
					exchange.getRequestHeaders().getFirst("X-App-Key"), read(exchange.getRequestBody()));
			lastRequests.put(host, request);
			Handler handler = handlers.get(host + ":" + port);
			Reply reply = handler == null ? new Reply(404, null) : handler.handle(request);
			if (reply.body == null) {
				exchange.sendResponseHeaders(reply.status, -1);
			} else {
				byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(reply.status, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			}
		} finally {
			exchange.close();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		in.transferTo(buffer);
		return buffer.toString(StandardCharsets.UTF_8);
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "standin".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/data/standin.p12"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}
}
