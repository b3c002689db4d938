/*
 * Stand-in for the ZaldeVik server, for tests only. It replaces the WebUI, WebAPI and LogAPI hosts
 * that managers/WebApiHttpClient posts to and the Rails API that api/RailsApiService reads, none of
 * which can be had. It is an HTTPS server on localhost:8443 (the debug target
 * pref_target_url_toggle = 3) that answers only the endpoints the app calls, from in-memory state:
 * accounts, activations and config, plus the data rows and web notifications of a JSON data file
 * the test hands it. Its certificate for localhost/127.0.0.1 is target/stubserver/localhost.p12,
 * made by the build (pom, antrun), which also makes the trust store the surefire argLine gives the
 * test JVM (javax.net.ssl.trustStore), so the app's default TLS setup trusts this server.
 * It speaks HTTP/1.1 itself, one request per connection: com.sun.net.httpserver answers 400 to the
 * unencoded { } that OkHttp leaves in the extra_filters query of api/v2/data.
 *
 * The older client's report summary (api/data/<perspective>) is summed from the same activity and
 * device-type rows; the rows name no device, so both perspectives sum all of them.
 *
 * Data file: {"accounts": [{"email", "password", "account_key", "data_key"}],
 *             "data": [{"key": data_key, "day": "yyyy-MM-dd", "by", "taxonomy", "rows": [...]}],
 *             "web_notifications": [{"key": data_key, "id", ...the fields the app reads}],
 *             "activation_codes": [{"code", "email", "active"}],
 *             "research": [{"key": data_key, "id", "display_name", "opt_out"}]}
 */
package com.zaldevik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class StubServer {

	public static final int PORT = 8443;
	/** Keystore made at build time; the surefire argLine names it in this system property. */
	public static final String KEYSTORE_PROPERTY = "stubserver.keystore";
	public static final String KEYSTORE_PASSWORD = "stubserver";
	private static final int MAX_BODY = 8 * 1024 * 1024;
	private static final int MAX_RECEIVED = 1000;

	/** One request as the server received it. */
	public static class Received {
		public final String method;
		public final String path;
		/** Request headers, names in lower case, first value of each. */
		public final Map<String, String> headers = new LinkedHashMap<>();
		/** Form fields, multipart text parts, query parameters or top-level JSON body members; a repeated name keeps its last value. */
		public final Map<String, String> fields = new LinkedHashMap<>();
		/** Multipart file part ("file"), else null. */
		public String fileName;
		public byte[] file;

		Received(String method, String path) {
			this.method = method;
			this.path = path;
		}
	}

	private static class Account {
		String email, password, accountKey, dataKey;
		final JsonObject config = new JsonObject();

		Account(String email, String password, String accountKey, String dataKey) {
			this.email = email;
			this.password = password;
			this.accountKey = accountKey;
			this.dataKey = dataKey;
			config.addProperty("premium_enabled", "false");
			config.addProperty("logging_enabled", "true");
			config.addProperty("logging_schedule_enabled", "false");
			config.addProperty("logging_scheduled_start_hour", "09:00");
			config.addProperty("logging_scheduled_stop_hour", "17:00");
			config.addProperty("logging_scheduled_days", "127");
			config.addProperty("timepie_enabled", "true");
			config.addProperty("timepie_labels", "[]");
			config.addProperty("ux", "classic");
		}
	}

	private static class Activation {
		String code, email, device;
		boolean newUser, approved;
	}

	private final JsonObject data;
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Activation> activations = new LinkedHashMap<>();
	private final List<Received> received = new ArrayList<>();
	private SSLServerSocket server;
	private ExecutorService executor;

	public StubServer(Path dataFile) throws IOException {
		this(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
	}

	public StubServer(String dataJson) {
		data = JsonParser.parseString(dataJson).getAsJsonObject();
		for (JsonElement e : array(data, "accounts")) {
			JsonObject a = e.getAsJsonObject();
			Account account = new Account(a.get("email").getAsString(), a.get("password").getAsString(),
					a.get("account_key").getAsString(), a.get("data_key").getAsString());
			accounts.put(account.email, account);
		}
	}

	public synchronized void start() throws Exception {
		String keystore = System.getProperty(KEYSTORE_PROPERTY, "target/stubserver/localhost.p12");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 16);
		final SSLServerSocket listening = server;
		final ExecutorService pool = executor = Executors.newFixedThreadPool(5, r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		pool.execute(() -> {
			while (true) {
				final Socket s;
				try {
					s = listening.accept();
				} catch (IOException e) {
					return; // closed by stop()
				}
				try {
					pool.execute(() -> handle(s));
				} catch (RejectedExecutionException e) {
					try {
						s.close();
					} catch (IOException ignored) {
					}
				}
			}
		});
	}

	/** Closes the port; returns once the accepting thread has left, so the port can be bound again. */
	public void stop() {
		SSLServerSocket listening;
		ExecutorService pool;
		synchronized (this) {
			listening = server;
			pool = executor;
			server = null;
		}
		if (listening == null) return;
		try {
			listening.close();
		} catch (IOException ignored) {
		}
		pool.shutdownNow();
		try {
			pool.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Approves every pending activation of this email; false if there was none. */
	public synchronized boolean approve(String email) {
		boolean any = false;
		for (Activation act : activations.values()) {
			if (act.email.equals(email) && !act.approved) {
				act.approved = any = true;
			}
		}
		return any;
	}

	public synchronized void setPremium(String email, boolean premium) {
		setConfig(email, "premium_enabled", String.valueOf(premium));
	}

	public synchronized void setRtx(String email, boolean rtx) {
		setConfig(email, "ux", rtx ? "rtx" : "classic");
	}

	/** Sets one key of the account's /config.json block. */
	private void setConfig(String email, String key, String value) {
		accounts.get(email).config.addProperty(key, value);
	}

	public synchronized String accountKey(String email) {
		return accounts.get(email).accountKey;
	}

	public synchronized String dataKey(String email) {
		return accounts.get(email).dataKey;
	}

	/** Requests received at this path (e.g. "/collect"), oldest first. */
	public synchronized List<Received> received(String path) {
		List<Received> result = new ArrayList<>();
		for (Received r : received) {
			if (r.path.equals(path)) result.add(r);
		}
		return result;
	}

	private void handle(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(30000);
			int status = 200;
			JsonElement reply;
			try {
				Received req = read(new DataInputStream(new BufferedInputStream(s.getInputStream())), s.getOutputStream());
				synchronized (this) {
					received.add(req);
					if (received.size() > MAX_RECEIVED) received.remove(0);
					reply = answer(req);
				}
				if (reply == null) {
					status = 404;
					reply = error(1, "not_found", null);
				}
			} catch (RuntimeException e) {
				status = 400;
				reply = error(1, "server:error", e.toString());
			}
			byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
			String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Bad Request")
					+ "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + body.length
					+ "\r\nConnection: close\r\n\r\n";
			OutputStream out = s.getOutputStream();
			out.write(head.getBytes(StandardCharsets.US_ASCII));
			out.write(body);
			out.flush();
		} catch (IOException e) {
			// client went away or timed out
		}
	}

	private JsonElement answer(Received req) {
		Map<String, String> f = req.fields;
		Account byKey = f.get("account_key") == null ? null : accountByKey(f.get("account_key"));
		String bearer = req.headers.get("authorization");
		String dataKey = bearer == null ? null : bearer.replaceFirst("^Bearer:?\\s*", "");
		switch (req.method + " " + req.path) {
		case "POST /device/activate/request":
			return activateRequest(f);
		case "POST /device/activate/check":
			return activateCheck(f.get("activation_code"));
		case "POST /code_activation":
			return codeActivation(f.get("activation_code"), f.get("email"));
		case "POST /activate":
			if (byKey == null) return error(1, "account_key:not_found", null);
			JsonObject activated = ok();
			activated.addProperty("account_key", byKey.accountKey);
			return activated;
		case "POST /config.json":
			if (byKey == null) return error(1, "account_key:not_found", null);
			JsonObject config = ok();
			config.add("config", byKey.config.deepCopy());
			return config;
		case "POST /register_gcm":
			if (byKey == null) return error(1, "account_key:not_found", null);
			String gcm = f.get("gcm_registration_id") == null ? "" : f.get("gcm_registration_id");
			byKey.config.addProperty("gcm_registration", gcm);
			JsonObject gcmReply = ok();
			gcmReply.addProperty("data", gcm);
			return gcmReply;
		case "POST /debug_log":
			return byKey == null ? error(1, "account_key:not_found", null) : ok();
		case "POST /hello":
			return ok();
		case "POST /collect":
			String k = f.get("k");
			return k != null && accountByKey(k) != null && req.file != null ? ok() : error(1, "account_key:not_found", null);
		case "GET /api/v2/data":
			JsonArray rows = new JsonArray();
			for (JsonElement e : array(data, "data")) {
				JsonObject block = e.getAsJsonObject();
				String day = block.get("day").getAsString();
				if (block.get("key").getAsString().equals(f.get("key"))
						&& block.get("by").getAsString().equals(f.get("by"))
						&& block.get("taxonomy").getAsString().equals(f.get("taxonomy"))
						&& f.get("restrict_begin") != null && day.compareTo(f.get("restrict_begin")) >= 0
						&& f.get("restrict_end") != null && day.compareTo(f.get("restrict_end")) <= 0) {
					rows.addAll(block.getAsJsonArray("rows"));
				}
			}
			JsonObject result = new JsonObject();
			result.add("rows", rows);
			return result;
		case "GET /api/resource/web_notifications":
			JsonArray list = new JsonArray();
			for (JsonElement e : array(data, "web_notifications")) {
				JsonObject n = e.getAsJsonObject();
				if (n.get("key").getAsString().equals(dataKey)) {
					JsonObject copy = n.deepCopy();
					copy.remove("key");
					list.add(copy);
				}
			}
			return list;
		case "GET /research_projects/projects_i_am_enrolled_in":
			if (accountByDataKey(f.get("rtapi_key")) == null) return error(null, "# key not found", null);
			JsonObject projects = new JsonObject();
			for (JsonElement e : array(data, "research")) {
				JsonObject r = e.getAsJsonObject().deepCopy();
				if (r.remove("key").getAsString().equals(f.get("rtapi_key"))) projects.add(r.remove("id").getAsString(), r);
			}
			JsonObject memberships = new JsonObject();
			memberships.addProperty("message", "ok");
			memberships.add("data", projects);
			return memberships;
		default:
			if (req.method.equals("GET") && req.path.startsWith("/api/data/")) {
				return reportSummary(f.get("key"), f.get("time_frame"));
			}
			if (req.method.equals("PUT") && req.path.startsWith("/api/resource/web_notifications/")) {
				String id = req.path.substring("/api/resource/web_notifications/".length());
				for (JsonElement e : array(data, "web_notifications")) {
					JsonObject n = e.getAsJsonObject();
					if (n.get("key").getAsString().equals(dataKey) && n.get("id").getAsString().equals(id)) {
						n.addProperty("read_at", f.get("read_at"));
						JsonObject copy = n.deepCopy();
						copy.remove("key");
						return copy;
					}
				}
			}
			return null;
		}
	}

	private static final String[] PRODUCTIVITY = {"very_distracting", "distracting", "neutral", "productive", "very_productive"};

	/**
	 * The older client's report for the days of the time frame up to today: totals per entity, per
	 * overview and per productivity (score -2..2), the total, the pulse (the current app's formula)
	 * and how many device types have time.
	 */
	private JsonObject reportSummary(String key, String timeFrame) {
		if (accountByDataKey(key) == null) return error(null, "# key not found", null);
		int days = "day".equals(timeFrame) ? 1 : "week".equals(timeFrame) || "last7days".equals(timeFrame) ? 7
				: "last30days".equals(timeFrame) ? 30 : 0;
		if (days == 0) return error(null, "time_frame:unknown", null);
		String first = LocalDate.now().minusDays(days - 1).toString(), last = LocalDate.now().toString();
		JsonObject entities = new JsonObject(), overviews = new JsonObject(), productivity = new JsonObject();
		int total = 0, weighted = 0;
		Set<String> devices = new HashSet<>();
		for (JsonElement e : array(data, "data")) {
			JsonObject block = e.getAsJsonObject();
			String day = block.get("day").getAsString();
			if (!block.get("key").getAsString().equals(key) || day.compareTo(first) < 0 || day.compareTo(last) > 0) continue;
			for (JsonElement r : block.getAsJsonArray("rows")) {
				JsonObject row = r.getAsJsonObject();
				int seconds = row.get("sum_durations").getAsInt();
				if (block.get("taxonomy").getAsString().equals("devicetypes")) {
					if (seconds > 0) devices.add(row.getAsJsonObject("device_type").get("name").getAsString());
				} else if (block.get("by").getAsString().equals("interval")) {
					int score = row.get("score").getAsInt();
					total += seconds;
					weighted += seconds * (score + 2);
					String bucket = PRODUCTIVITY[score + 2];
					productivity.addProperty(bucket, seconds + (productivity.has(bucket) ? productivity.get(bucket).getAsInt() : 0));
					JsonObject entity = row.getAsJsonObject("entity");
					addItem(entities, entity.get("name").getAsString(), "entity", entity, seconds, score);
					JsonObject overview = row.getAsJsonObject("category").getAsJsonObject("overview");
					addItem(overviews, overview.get("name").getAsString(), "overview", overview, seconds, score);
				}
			}
		}
		rank(entities);
		rank(overviews);
		JsonObject report = new JsonObject();
		report.addProperty("total_duration", total);
		report.addProperty("timeframe_days", days);
		report.addProperty("pulse", total == 0 ? 0 : weighted * 100 / total / 4);
		report.addProperty("active_durationable_device_count", devices.size());
		report.add("productivity", productivity);
		report.add("entities", entities);
		report.add("overviews", overviews);
		return report;
	}

	/** Adds the seconds to the item under name; its score is the time-weighted mean. */
	private static void addItem(JsonObject items, String name, String field, JsonObject what, int seconds, int score) {
		JsonObject item = items.getAsJsonObject(name);
		if (item == null) {
			item = new JsonObject();
			item.add(field, what);
			item.addProperty("duration", 0);
			item.addProperty("score", 0.0);
			items.add(name, item);
		}
		int before = item.get("duration").getAsInt();
		item.addProperty("duration", before + seconds);
		if (before + seconds > 0) {
			item.addProperty("score", (item.get("score").getAsDouble() * before + score * seconds) / (before + seconds));
		}
	}

	/** Ranks the items from 1, longest first. */
	private static void rank(JsonObject items) {
		List<JsonObject> list = new ArrayList<>();
		for (Map.Entry<String, JsonElement> e : items.entrySet()) list.add(e.getValue().getAsJsonObject());
		list.sort((a, b) -> b.get("duration").getAsInt() - a.get("duration").getAsInt());
		for (int i = 0; i < list.size(); i++) list.get(i).addProperty("rank", i + 1);
	}

	/** Sign-up (expects_account 0) or sign-in (1); a repeated request from the same device gets the same code. */
	private JsonObject activateRequest(Map<String, String> f) {
		String email = f.get("email");
		String password = f.get("password");
		String device = f.get("os_username");
		boolean signUp = "0".equals(f.get("expects_account"));
		Account account = accounts.get(email);
		Activation act = null;
		for (Activation a : activations.values()) {
			if (a.email.equals(email) && Objects.equals(a.device, device) && !a.approved) act = a;
		}
		if (signUp) {
			if (account != null && (act == null || !act.newUser || !account.password.equals(password))) {
				return error(null, "user:taken", "This email address already has an account.");
			}
			if (account == null) {
				account = new Account(email, password, newKey(), newKey());
				accounts.put(email, account);
			}
		} else if (account == null) {
			return error(null, "user:not_found", "No account has this email address.");
		} else if (!account.password.equals(password)) {
			return error(null, "user:error", "The password is wrong.");
		}
		if (act == null) {
			act = new Activation();
			act.code = newKey();
			act.email = email;
			act.device = device;
			act.newUser = signUp;
			activations.put(act.code, act);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", act.code);
		reply.addProperty("new_user", act.newUser);
		reply.addProperty("url", "https://localhost:" + PORT + "/device/activate/" + act.code);
		return reply;
	}

	private JsonObject activateCheck(String code) {
		Activation act = code == null ? null : activations.get(code);
		if (act == null) return error(null, "activation_code:not_found", null);
		JsonObject reply = new JsonObject();
		reply.addProperty("status", act.approved ? "approved" : "pending");
		if (act.approved) {
			Account account = accounts.get(act.email);
			reply.addProperty("account_key", account.accountKey);
			reply.addProperty("data_key", account.dataKey);
		}
		return reply;
	}

	/** The older client's code activation: a data-file code given to this email activates its account, made on first use. */
	private JsonObject codeActivation(String code, String email) {
		for (JsonElement e : array(data, "activation_codes")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("code").getAsString().equals(code) && c.get("email").getAsString().equals(email)) {
				if (!c.get("active").getAsBoolean()) return error(null, "activation_code:expired_or_inactive", null);
				Account account = accounts.get(email);
				if (account == null) {
					account = new Account(email, "", newKey(), newKey());
					accounts.put(email, account);
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("account_key", account.accountKey);
				reply.addProperty("data_key", account.dataKey);
				return reply;
			}
		}
		return error(null, "activation_code:not_found", null);
	}

	private Account accountByKey(String accountKey) {
		for (Account a : accounts.values()) {
			if (a.accountKey.equals(accountKey)) return a;
		}
		return null;
	}

	private Account accountByDataKey(String dataKey) {
		for (Account a : accounts.values()) {
			if (a.dataKey.equals(dataKey)) return a;
		}
		return null;
	}

	private static String newKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static JsonArray array(JsonObject o, String name) {
		return o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
	}

	private static JsonObject ok() {
		JsonObject reply = new JsonObject();
		JsonArray c = new JsonArray();
		c.add(0);
		reply.add("c", c);
		return reply;
	}

	private static JsonObject error(Integer c, String error, String message) {
		JsonObject reply = new JsonObject();
		if (c != null) {
			JsonArray ca = new JsonArray();
			ca.add(c);
			reply.add("c", ca);
		}
		reply.addProperty("error", error);
		if (message != null) reply.addProperty("message", message);
		return reply;
	}

	/** Reads one request: request line, headers, and a Content-Length body (after 100 Continue if asked). */
	private static Received read(DataInputStream in, OutputStream out) throws IOException {
		String[] line = readLine(in).split(" ");
		if (line.length < 2) throw new IllegalArgumentException("bad request line");
		int q = line[1].indexOf('?');
		Received req = new Received(line[0], q < 0 ? line[1] : line[1].substring(0, q));
		for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
			int colon = h.indexOf(':');
			if (colon > 0) req.headers.putIfAbsent(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
		}
		if (q >= 0) parseForm(line[1].substring(q + 1), req.fields);
		if ("100-continue".equalsIgnoreCase(req.headers.get("expect"))) {
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}
		int length = req.headers.get("content-length") == null ? 0 : Integer.parseInt(req.headers.get("content-length"));
		if (length < 0 || length > MAX_BODY) throw new IllegalArgumentException("body length " + length);
		byte[] body = new byte[length];
		in.readFully(body);
		String type = req.headers.get("content-type") == null ? "" : req.headers.get("content-type");
		if (type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.US_ASCII), req.fields);
		} else if (type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), req);
		} else if (type.startsWith("application/json") && body.length > 0) {
			JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
			if (json.isJsonObject()) {
				for (Map.Entry<String, JsonElement> m : json.getAsJsonObject().entrySet()) {
					if (m.getValue().isJsonPrimitive()) req.fields.put(m.getKey(), m.getValue().getAsString());
				}
			}
		}
		return req;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b < 0 || line.size() > 16384) throw new IOException("no request line");
			if (b != '\r') line.write(b);
		}
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static void parseForm(String form, Map<String, String> fields) throws UnsupportedEncodingException {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			fields.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Received req) {
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII);
		// pos is at "--boundary", followed by CRLF and a part, or by "--" at the end.
		int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start > body.length || body[start - 2] == '-') break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
			int next = indexOf(body, delimiter, start);
			if (headerEnd < 0 || next < 0) break;
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next);
			String name = headers.replaceFirst("(?is).*\\bname=\"([^\"]*)\".*", "$1");
			if (headers.matches("(?is).*\\bfilename=\".*")) {
				req.fileName = headers.replaceFirst("(?is).*\\bfilename=\"([^\"]*)\".*", "$1");
				req.file = content;
			} else {
				req.fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
