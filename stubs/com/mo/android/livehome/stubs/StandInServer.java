package com.mo.android.livehome.stubs;

import com.mo.android.livehome.util.CookieCrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the outside HTTP servers the app calls (stats.example, themes.example,
 * theme-host.example, files.example, icons.example, www.google.com): stubs/hosts maps their names
 * to 127.0.0.1 and this server answers on 127.0.0.1:80, one context per path (add a line to
 * startHere and a handler). start() runs it once per JVM: Robolectric loads this class again in
 * each sandbox, so every copy hands over to the copy of the system class loader, where the
 * handlers run outside the sandbox (plain JDK, with the project's own CookieCrypt).
 */
public class StandInServer {
	/** The statistics ping of LauncherApplication (Constant.STAT_URL). */
	public static final String STAT = "/s/t.php";

	private static HttpServer sServer;
	private static final Map<String, List<String>> sReceived = new ConcurrentHashMap<String, List<String>>();

	public static void start() {
		here("startHere");
	}

	/**
	 * What the endpoint at path has received so far, oldest first; a live list that is shared by
	 * every sandbox.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> received(String path) {
		return (List<String>) here("receivedHere", path);
	}

	private static Object here(String method, String... args) {
		try {
			Class<?> c = Class.forName(StandInServer.class.getName(), true, ClassLoader.getSystemClassLoader());
			Class<?>[] types = new Class<?>[args.length];
			Arrays.fill(types, String.class);
			Method m = c.getDeclaredMethod(method, types);
			m.setAccessible(true);
			return m.invoke(null, (Object[]) args);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static synchronized void startHere() throws IOException {
		if (sServer != null) {
			return;
		}
		sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		sServer.createContext(STAT, new Stat());
		sServer.createContext(Weather.API, new Weather.Api());
		sServer.createContext(Weather.ICONS, new Weather.Icon());
		ThemeSpace.register(sServer);
		sServer.start();
	}

	static List<String> receivedHere(String path) {
		return sReceived.computeIfAbsent(path, p -> new CopyOnWriteArrayList<String>());
	}

	/** The request's query parameters, URL-decoded. */
	static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Statistics: records the "a=" text decrypted with the app's key ("#o#"-joined fields). */
	static class Stat implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String text;
			try {
				text = new CookieCrypt("COOKIE_CRYPT_KEY").decrypt(query(exchange).get("a"));
			} catch (Exception e) {
				reply(exchange, 400, "text/plain", String.valueOf(e).getBytes("UTF-8"));
				return;
			}
			receivedHere(STAT).add(text);
			reply(exchange, 200, "text/plain", "ok".getBytes("UTF-8"));
		}
	}
}
