// Part of the stand-in servers for the servers the app calls, which are gone (see StubServers).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to a stand-in server and its answer. Query and url-encoded form parameters are read
 * into one map; a multipart body keeps its parts (name to bytes) apart.
 */
class Call {

	final HttpExchange exchange;
	final String method;
	final String host;
	final String path;
	final String scheme;
	final byte[] body;
	final Map<String, String> params = new HashMap<String, String>();
	final Map<String, byte[]> parts = new HashMap<String, byte[]>();
	boolean answered;

	Call(HttpExchange exchange) {
		this.exchange = exchange;
		method = exchange.getRequestMethod();
		String hostHeader = exchange.getRequestHeaders().getFirst("Host");
		host = hostHeader == null ? "" : hostHeader.replaceAll(":\\d+$", "").toLowerCase();
		path = exchange.getRequestURI().getRawPath();
		scheme = exchange.getLocalAddress().getPort() == 443 ? "https" : "http";
		byte[] read;
		try {
			read = exchange.getRequestBody().readAllBytes();
		} catch (IOException e) {
			read = new byte[0];
		}
		body = read;
		readForm(exchange.getRequestURI().getRawQuery());
		String type = header("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			readForm(new String(body, StandardCharsets.ISO_8859_1));
		} else if (type != null && type.startsWith("multipart/form-data")) {
			readParts(type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
		}
	}

	String param(String name) {
		return params.get(name);
	}

	String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/** The path segments after the leading slash, already decoded. */
	String[] segments() {
		return decode(path.substring(1)).split("/");
	}

	boolean is(String method, String pathPattern) {
		return this.method.equals(method) && path.matches(pathPattern);
	}

	void json(int status, Object json) {
		text(status, "application/json; charset=utf-8", json.toString());
	}

	void text(int status, String type, String text) {
		send(status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	void redirect(String location) {
		exchange.getResponseHeaders().set("Location", location);
		text(302, "text/html; charset=utf-8", "<a href=\"" + location + "\">" + location + "</a>");
	}

	void send(int status, String type, byte[] data) {
		answered = true;
		try {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		} catch (IOException e) {
			// the client went away
		}
	}

	/** Base url of this server as the client reached it, e.g. https://api.city.example. */
	String base() {
		return scheme + "://" + host;
	}

	static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			// the app escapes only spaces, so a lone % is kept as it came
			return text.replace("%20", " ");
		}
	}

	private void readForm(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			params.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	/** Splits a multipart body; form fields go to params, files to parts. */
	private void readParts(String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String marker = "--" + boundary;
		int at = text.indexOf(marker);
		while (at >= 0) {
			int headEnd = text.indexOf("\r\n\r\n", at);
			int next = text.indexOf("\r\n" + marker, headEnd < 0 ? at : headEnd);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = text.substring(at, headEnd);
			String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
			byte[] data = text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				parts.put(name, data);
			} else {
				params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			at = next + 2;
		}
	}
}
