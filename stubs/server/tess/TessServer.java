/*
 * Stand-in for the app's data server (the "tess" API), which can't be had here: a small HTTPS
 * server on this machine (certificate server.p12 beside this file, for 127.0.0.1 and localhost).
 * It serves the sample data under stubs/server/data, read again on every request so that it can
 * change while the server runs: tess.json holds the tables and their deletions, images/ the
 * pictures (ID.png) and their thumbnails (ID_th.png). Accounts and tokens live in memory; posted
 * data is recorded and answered with status "0".
 *
 *   java ... tess.TessServer [port] [dataDir]     (port 8443, the manifest's "server")
 */
package tess;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TessServer {
	public static final String[] TABLES = { "city", "district", "server", "museum", "category",
			"image", "news", "panorama" };
	private static final String[] KEYS = { "cityid", "districtid", "serverid", "museumid",
			"museum_categoryid", "imageid", "museum_newsid", "panoramaid" };

	private final File dataDir;
	private final HttpsServer server;
	private final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	private final Set<String> tokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/** Every accepted post, in order: the method name and its "data" field. */
	public final List<String[]> posts = Collections.synchronizedList(new ArrayList<String[]>());
	/** How many requests came, answered or refused. */
	public final java.util.concurrent.atomic.AtomicInteger requests = new java.util.concurrent.atomic.AtomicInteger();
	private final SecureRandom random = new SecureRandom();

	public TessServer(int port, File dataDir) throws Exception {
		this.dataDir = dataDir;
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext("/tess/api/", this::handle);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
	}

	/** The sample data shipped beside this class. */
	public static File sampleData() {
		return new File(System.getProperty("tess.data", "stubs/server/data"));
	}

	public static TessServer start(int port, File dataDir) throws Exception {
		TessServer s = new TessServer(port, dataDir);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		File data = args.length > 1 ? new File(args[1]) : sampleData();
		start(port, data);
		System.out.println("tess server on https://127.0.0.1:" + port + " serving " + data);
	}

	private static SSLContext sslContext() throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("tess.keystore",
				"stubs/server/tess/server.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			requests.incrementAndGet();
			Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod()))
				q.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
			String path = ex.getRequestURI().getPath();
			if (path.endsWith("/register.php")) {
				String user = "u" + Long.toHexString(random.nextLong());
				String pass = Long.toHexString(random.nextLong());
				accounts.put(user, pass);
				json(ex, new JSONObject().put("user", user).put("pass", pass));
			} else if (path.endsWith("/login-ips.php")) {
				String pass = accounts.get(String.valueOf(q.get("user")));
				if (pass != null && pass.equals(q.get("pass"))) {
					String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
					tokens.add(token);
					json(ex, new JSONObject().put("token", token));
				} else {
					json(ex, new JSONObject().put("error", "unknown user or wrong password"));
				}
			} else if (path.endsWith("/ips.php")) {
				if (!tokens.contains(q.get("token"))) {
					json(ex, new JSONObject().put("status", "1").put("error", "invalid token"));
					return;
				}
				ips(ex, q);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void ips(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
		for (String m : new String[] { "submitlog", "submitfeedback", "submitcomment",
				"submitcontact", "submitreply" }) {
			if (q.containsKey(m)) {
				posts.add(new String[] { m, q.get("data") });
				json(ex, new JSONObject().put("status", "0"));
				return;
			}
		}
		JSONObject data = load();
		if (q.containsKey("getupdate")) {
			json(ex, update(data, q.get("city"), timestamp(q)));
		} else if (q.containsKey("getdeletedmuseum")) {
			json(ex, deleted(data, timestamp(q)));
		} else if (q.containsKey("getmuseum")) {
			JSONObject row = find(data.getJSONArray("museum"), "museumid", q.get("museumid"));
			if (row == null)
				json(ex, new JSONObject());
			else
				json(ex, new JSONObject().put("0", row.toString()));
		} else if (q.containsKey("getimagefile") || q.containsKey("getimageth")) {
			boolean th = q.containsKey("getimageth");
			File f = imageFile(q.get(th ? "getimageth" : "getimagefile"), th);
			if (f == null)
				send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
		} else if (q.containsKey("getimagezip")) {
			send(ex, 200, "application/zip", iconZip(data));
		} else {
			send(ex, 400, "text/plain", "unknown request".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static long timestamp(Map<String, String> q) {
		try {
			return Long.parseLong(q.get("timestamp"));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private JSONObject load() throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(new File(dataDir, "tess.json").toPath()),
				StandardCharsets.UTF_8));
	}

	private static JSONObject find(JSONArray rows, String key, String value) throws JSONException {
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).optString(key).equals(value))
				return rows.getJSONObject(i);
		return null;
	}

	private static Set<String> ids(JSONArray rows, String key, String refKey, Set<String> refs)
			throws JSONException {
		Set<String> out = new HashSet<String>();
		for (int i = 0; i < rows.length(); i++)
			if (refs.contains(rows.getJSONObject(i).optString(refKey)))
				out.add(rows.getJSONObject(i).optString(key));
		return out;
	}

	/** The rows of the named city (city or city_eng) updated after t, table by table. */
	static JSONObject update(JSONObject data, String cityName, long t) throws JSONException {
		Set<String> city = new HashSet<String>();
		JSONArray cities = data.getJSONArray("city");
		for (int i = 0; i < cities.length(); i++) {
			JSONObject c = cities.getJSONObject(i);
			if (c.optString("city").equals(cityName) || c.optString("city_eng").equalsIgnoreCase(String.valueOf(cityName)))
				city.add(c.optString("cityid"));
		}
		Set<String> districts = ids(data.getJSONArray("district"), "districtid", "cityid", city);
		Set<String> museums = ids(data.getJSONArray("museum"), "museumid", "districtid", districts);
		Map<String, Set<String>> scope = new HashMap<String, Set<String>>();
		scope.put("city", city);
		scope.put("district", districts);
		scope.put("museum", museums);
		JSONObject out = new JSONObject();
		int total = 0;
		for (int k = 0; k < TABLES.length; k++) {
			String table = TABLES[k];
			JSONArray rows = data.getJSONArray(table), sent = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (row.optLong("updated_at", 0) <= t)
					continue;
				boolean inCity;
				if (table.equals("city") || table.equals("district") || table.equals("museum"))
					inCity = scope.get(table).contains(row.optString(KEYS[k]));
				else if (row.has("museumid"))
					inCity = row.optString("museumid").equals("") || museums.contains(row.optString("museumid"));
				else
					inCity = true;
				if (inCity) {
					JSONObject copy = new JSONObject(row.toString());
					copy.remove("updated_at");
					sent.put(copy);
				}
			}
			total += sent.length();
			out.put(table, sent.toString());
		}
		return versions(data, out, total);
	}

	/** The ids deleted after t, table by table. */
	static JSONObject deleted(JSONObject data, long t) throws JSONException {
		JSONObject del = data.optJSONObject("deleted");
		JSONObject out = new JSONObject();
		int total = 0;
		for (int k = 0; k < TABLES.length; k++) {
			JSONArray sent = new JSONArray();
			JSONArray rows = del == null ? null : del.optJSONArray(TABLES[k]);
			for (int i = 0; rows != null && i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (row.optLong("deleted_at", 0) > t)
					sent.put(new JSONObject().put(KEYS[k], row.getString(KEYS[k])));
			}
			total += sent.length();
			out.put(TABLES[k], sent.toString());
		}
		return versions(data, out, total);
	}

	private static JSONObject versions(JSONObject data, JSONObject out, int total) throws JSONException {
		out.put("newestversion", data.optString("newestversion", ""));
		out.put("mandatoryversion", data.optString("mandatoryversion", ""));
		out.put("count", String.valueOf(total));
		out.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		out.put("total_count", String.valueOf(total));
		return out;
	}

	private File imageFile(String id, boolean thumbnail) {
		if (id == null || !id.matches("\\d+"))
			return null;
		File f = new File(new File(dataDir, "images"), id + (thumbnail ? "_th" : "") + ".png");
		return f.isFile() ? f : null;
	}

	private byte[] iconZip(JSONObject data) throws IOException, JSONException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			JSONArray images = data.getJSONArray("image");
			for (int i = 0; i < images.length(); i++) {
				JSONObject img = images.getJSONObject(i);
				File f = imageFile(img.optString("imageid"), true);
				if (!"icon".equals(img.optString("type")) || f == null)
					continue;
				zip.putNextEntry(new ZipEntry(img.optString("imageid")));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (query == null)
			return q;
		for (String part : query.split("&")) {
			if (part.isEmpty())
				continue;
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq);
			String v = eq < 0 ? "" : part.substring(eq + 1);
			q.put(decode(k), decode(v));
		}
		return q;
	}

	/** Percent-decodes as UTF-8; raw UTF-8 bytes read as ISO-8859-1 are put back together too. */
	private static String decode(String s) {
		String d = URLDecoder.decode(s, StandardCharsets.ISO_8859_1);
		return new String(d.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	private static void json(HttpExchange ex, JSONObject o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
