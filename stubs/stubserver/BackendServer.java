package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's backend (every host its request code names): a small working server on the
 * JDK's com.sun.net.httpserver, data in memory loaded from data.json (see Store).
 *
 * Start: BackendServer.start() (idempotent, returns once listening; tests and the start command) or main().
 * Listens on 127.0.0.1:80, 8099, 9010 and 443 (TLS, key from -Dstubserver.keystore, default
 * target/stubserver.p12 made by mkcert.sh). The app's host names reach it through stubs/hosts
 * (-Djdk.net.hosts.file=stubs/hosts). -Dstubserver.log=true prints every request.
 *
 * Adding handlers: one file per area in this package with
 *     static void routes(BackendServer s) {
 *         s.route("/CarFormat_Server/area/getThing", r -> Res.ok(J.arr(s.store.where("things", "userId", r.str("userId")))));
 *         s.route("navi-api.example", "/CarFormat_Server/x/y", r -> ...);   // only when two hosts share a path
 *         s.prefix("/forum_html/", r -> ...);                             // longest prefix wins
 *     }
 * and list it in registerAll() below. A Route gets a Req (method, host, path, query+form params
 * merged, multipart files, body/JSON) and returns a Res (Res.ok(resData), Res.err("1021"), Res.json,
 * Res.bytes...). Routes match the path whatever the method; handlers run one at a time (under the
 * store's lock), so they may change Store freely. J has small gson helpers (obj, arr, s, i, d, copy).
 * Whatever no route takes on port 8099 is a static file (CommonRoutes: uploads, generated PNGs).
 * Answers: resCode "0" with resData in the shape the app's model parses (lists present, never null), or
 * Res.err(code) with a code the app maps to a text; the hash parameter is taken and not checked.
 * Shared tables in data.json: "users" (userId, phone, password, nickName, headPortrait; owned by the user
 * handlers, read here for names and avatars), "lines" (read by search/getList with solr_type_id 1, rows in the
 * app's SearchData shape), "poiOrders" (ticket and pay-at-store orders made by PoiRoutes).
 */
public final class BackendServer {

	public interface Route {
		Res handle(Req r) throws Exception;
	}

	public static final int[] PORTS = {80, 8099, 9010};
	public static final int TLS_PORT = 443;

	private static BackendServer instance;

	public final Store store;
	private final Map<String, Route> routes = new HashMap<>();
	private final Map<String, Route> prefixes = new HashMap<>();
	private Route files;
	private final List<HttpServer> servers = new ArrayList<>();
	private final boolean log = Boolean.getBoolean("stubserver.log");

	private BackendServer(Store store) {
		this.store = store;
	}

	private void registerAll() {
		CommonRoutes.routes(this);
		PoiRoutes.routes(this);
		ForumRoutes.routes(this);
		GroupRoutes.routes(this);
		PrizeRoutes.routes(this);
		UserRoutes.routes(this);
		LineRoutes.routes(this);
		OrderRoutes.routes(this);
		ShopRoutes.routes(this);
	}

	/** Starts the server once; later calls return the running one. */
	public static synchronized BackendServer start() {
		if (instance == null) {
			BackendServer s = new BackendServer(Store.load());
			s.registerAll();
			s.listen();
			instance = s;
		}
		return instance;
	}

	public static synchronized void stop() {
		if (instance != null) {
			for (HttpServer h : instance.servers) {
				h.stop(0);
			}
			instance = null;
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println("stubserver: listening");
	}

	public void route(String path, Route r) {
		routes.put(path, r);
	}

	public void route(String host, String path, Route r) {
		routes.put(host + path, r);
	}

	public void prefix(String pathPrefix, Route r) {
		prefixes.put(pathPrefix, r);
	}

	/** Answers what no route takes on the file port 8099 (static files and images). */
	public void files(Route r) {
		files = r;
	}

	private void listen() {
		try {
			for (int port : PORTS) {
				add(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64));
			}
			File ks = new File(System.getProperty("stubserver.keystore", "target/stubserver.p12"));
			if (ks.isFile()) {
				char[] pass = System.getProperty("stubserver.keystorePassword", "changeit").toCharArray();
				KeyStore store = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(ks)) {
					store.load(in, pass);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(store, pass);
				SSLContext ctx = SSLContext.getInstance("TLS");
				ctx.init(kmf.getKeyManagers(), null, null);
				warmUp(ctx);
				HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", TLS_PORT), 64);
				https.setHttpsConfigurator(new HttpsConfigurator(ctx));
				add(https);
			} else {
				System.err.println("stubserver: no " + ks + ", https hosts not served (run stubs/stubserver/mkcert.sh)");
			}
		} catch (Exception e) {
			for (HttpServer h : servers) {
				h.stop(0);
			}
			throw new IllegalStateException("stubserver: cannot listen", e);
		}
	}

	/**
	 * The JDK's TLS engine builds its tables of curves once, through the first security provider; under Robolectric that
	 * is Conscrypt, which rejects some curves, and every handshake then fails. Builds them without it.
	 */
	private static void warmUp(SSLContext ctx) {
		Provider[] all = Security.getProviders();
		Provider conscrypt = Security.getProvider("Conscrypt");
		int at = Arrays.asList(all).indexOf(conscrypt);
		if (at >= 0) {
			Security.removeProvider(conscrypt.getName());
		}
		try {
			ctx.createSSLEngine();
		} finally {
			if (at >= 0) {
				Security.insertProviderAt(conscrypt, at + 1);
			}
		}
	}

	private void add(HttpServer h) {
		h.createContext("/", this::serve);
		h.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		}));
		h.start();
		servers.add(h);
	}

	private Route find(String host, int port, String path) {
		Route r = routes.get(host + path);
		if (r == null) {
			r = routes.get(path);
		}
		String best = null;
		if (r == null) {
			for (String p : prefixes.keySet()) {
				if (path.startsWith(p) && (best == null || p.length() > best.length())) {
					best = p;
				}
			}
			r = best == null ? null : prefixes.get(best);
		}
		return r == null && port == 8099 ? files : r;
	}

	private void serve(HttpExchange ex) {
		Res res;
		Req req = null;
		try {
			req = new Req(ex);
			Route r = find(req.host, req.port, req.path);
			if (r == null) {
				System.err.println("stubserver: no route for " + req.method + " " + req.host + req.path);
				res = Res.notFound();
			} else {
				synchronized (store) {
					res = r.handle(req);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = Res.err("1001");
		}
		if (log && req != null) {
			System.err.println("stubserver: " + req.method + " " + req.host + req.path + " " + req.params + " -> " + res.status);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", res.type);
			ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(res.body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}
}
