/*
 * Stand-in for every server the app calls; the real ones are gone. One process answers them all on
 * 127.0.0.1, port 80 (http) and 443 (https), and picks the service by the request's Host header:
 *  - the brand server behind AppHttpUtils (rails, rails2, railsdev and railsdemo.backend.example),
 *  - the listing server (AppConfig's listing url: /api/categories, /api/search, /api/id/:id and
 *    CityHttpUtils' businesses, recreation, attractions and citydirectory paths),
 *  - https://api.city.example (calendar, movietimes, 311 services and requests, ImageUpload),
 *  - the RSS feeds (https://notifications.example and the news topics' feeds on news.city.example),
 *  - Twitter as twitter4j 2.1.12 calls it (api.twitter.com, search.twitter.com, twimg images),
 *  - Facebook's graph (graph.facebook.com) as the Facebook stand-in calls it.
 * The host names reach 127.0.0.1 through stubs/hosts (-Djdk.net.hosts.file). Answers are computed
 * from the request and the JSON files in stubs/server/data; what requests change is kept in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts the stand-in servers once per JVM. Robolectric may load this class in more than one class
 * loader, so the running state is kept in the system properties, which all of them share.
 */
public class StubServers {

	/** Data files and the hosts file, relative to the project root (the tests' working directory). */
	static final File DATA = new File("stubs/server/data");
	static final File HOSTS = new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));

	private static final String RUNNING = "stubserver.reset";
	private static final String PASSWORD = "stubserver";

	private static final Map<String, Service> services = new HashMap<String, Service>();

	/**
	 * Binds 127.0.0.1:80 and :443 and trusts the key made for the https names; does nothing when the
	 * servers already run in this JVM. Must come before the first https call of the JVM.
	 */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(RUNNING) != null) {
				return;
			}
			try {
				List<String> hosts = readHosts();
				SSLContext ssl = makeKey(hosts);
				load();
				// The address the hosts file gives the servers' names (another loopback address lets a
				// second test run on this machine keep its own servers).
				String address = java.net.InetAddress.getByName(hosts.get(0)).getHostAddress();
				HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
				HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				for (HttpServer server : new HttpServer[] {http, https}) {
					server.createContext("/", StubServers::dispatch);
					server.setExecutor(Executors.newCachedThreadPool(r -> {
						Thread t = new Thread(r, "stubserver");
						t.setDaemon(true);
						return t;
					}));
					// the dispatcher thread takes the daemon flag of the thread that starts it
					Thread starter = new Thread(server::start);
					starter.setDaemon(true);
					starter.start();
					starter.join();
				}
				handshake(ssl, address);
			} catch (Exception e) {
				throw new IllegalStateException("stand-in servers could not start (ports 80 and 443 free? run as root?)", e);
			}
			Runnable reset = StubServers::load;
			System.getProperties().put(RUNNING, reset);
		}
	}

	/** Forgets every change requests made: the data files are read again. */
	public static void reset() {
		Object reset = System.getProperties().get(RUNNING);
		if (reset != null) {
			((Runnable) reset).run();
		}
	}

	/** Runs the servers alone, e.g. java -cp ... stubserver.StubServers, until the process ends. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in servers on 127.0.0.1:80 and :443 for " + readHosts());
		Thread.currentThread().join();
	}

	private static synchronized void load() {
		services.clear();
		try {
			GraphServer graph = new GraphServer(Service.read("graph.json"));
			Service brand = new BrandServer(Service.read("brand.json"), graph);
			Service listing = new ListingServer(Service.read("listing.json"));
			Service city = new CityServer(Service.read("city.json"));
			Service feeds = new FeedServer(Service.read("feeds.json"));
			Service twitter = new TwitterServer(Service.read("twitter.json"));
			for (Service service : new Service[] {brand, listing, city, feeds, twitter, graph}) {
				for (String host : service.hosts()) {
					services.put(host, service);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in data could not be read from " + DATA.getAbsolutePath(), e);
		}
	}

	private static void dispatch(HttpExchange exchange) {
		Call call = new Call(exchange);
		try {
			Service service;
			synchronized (StubServers.class) {
				service = services.get(call.host);
			}
			if (service == null) {
				call.text(404, "text/plain", "no stand-in server for host " + call.host);
			} else {
				synchronized (service) {
					service.handle(call);
				}
				if (!call.answered) {
					call.text(404, "text/plain", "not found: " + call.method + " " + call.path);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			if (!call.answered) {
				call.text(500, "text/plain", String.valueOf(t));
			}
		} finally {
			exchange.close();
		}
	}

	/**
	 * One TLS handshake with the https server right away. Robolectric puts Conscrypt first among
	 * the security providers for each test; the JDK's TLS classes, set up after that, fail in their
	 * static tables (ExceptionInInitializerError in sun.security.ssl). When start() comes before
	 * (e.g. in @BeforeClass), this handshake sets them up with the JDK's own providers; when it
	 * comes after, the context made here is Conscrypt's and the JDK's TLS classes go unused.
	 */
	private static void handshake(SSLContext ssl, String address) throws Exception {
		try (javax.net.ssl.SSLSocket socket = (javax.net.ssl.SSLSocket) ssl.getSocketFactory().createSocket(address, 443)) {
			socket.startHandshake();
		}
	}

	/** Every name of the hosts file but localhost gets the key: the https names are among them. */
	private static List<String> readHosts() throws Exception {
		List<String> hosts = new java.util.ArrayList<String>();
		for (String line : Files.readAllLines(HOSTS.toPath())) {
			String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
			for (int i = 1; i < words.length; i++) {
				if (!words[i].equals("localhost")) {
					hosts.add(words[i]);
				}
			}
		}
		return hosts;
	}

	/**
	 * Makes a key pair with keytool for all host names and sets it as the JVM's trust store, both by
	 * the javax.net.ssl properties and as the default SSLContext.
	 */
	private static SSLContext makeKey(List<String> hosts) throws Exception {
		File dir = new File("target").isDirectory() ? new File("target/stubserver")
				: Files.createTempDirectory("stubserver").toFile();
		dir.mkdirs();
		File store = new File(dir, "stubserver.p12");
		store.delete();
		StringBuilder san = new StringBuilder("SAN=");
		for (String host : hosts) {
			san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
		}
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
				"-genkeypair", "-alias", "stubserver", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "3650", "-dname", "CN=stand-in servers", "-ext", san.toString(),
				"-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
		String output = new String(keytool.getInputStream().readAllBytes());
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException("keytool failed: " + output);
		}
		java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		SSLContext.setDefault(ssl);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		return ssl;
	}
}
