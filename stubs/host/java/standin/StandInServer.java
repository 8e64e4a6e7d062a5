/*
 * Stand-in for the SDK's servers (init, update, billing and cashier, SMS callback, gifts, statistics, crash and
 * debug logs, the game's GI log site; the account and customer-service parts live beside it). A game's servers
 * are not rebuilt: this small server on 127.0.0.1 answers what the client code sends, from its own state in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.tools.android.secret.DK_CreateSecret;

public class StandInServer {

	/** the SDK public key, the same constant as the client's */
	public static final String PUBLIC_KEY = "brasaria";
	static final String SMS_DRIVER = "2104310001110000";

	/** one request as the parts see it */
	public static class Req {
		public String method, path, origin;
		public Map<String, String> query = new HashMap<String, String>();
		public Map<String, String> headers = new HashMap<String, String>();
		public byte[] raw;
		public String body;
		public Map<String, String> form = new HashMap<String, String>();
		/** the decrypted jsonStr, and the key it was decrypted with */
		public JSONObject json;
		public String key;
		int status = 200;
		String type = "text/plain; charset=UTF-8";
		String reply = "";
		byte[] bytes;
		/** the Location header of a redirect */
		String location;

		public String header(String name) {
			return headers.get(name.toLowerCase(Locale.ROOT));
		}

		/** replies with JSON encrypted with the request's key */
		public void encrypted(JSONObject reply) {
			this.reply = DK_CreateSecret.EncryptByDESFromStringKey(reply.toString(), key);
		}

		public void plain(int status, String body) {
			this.status = status;
			this.reply = body;
		}

		public void bytes(String type, byte[] body) {
			this.type = type;
			this.bytes = body;
		}

		public void html(String title, String... lines) {
			StringBuilder sb = new StringBuilder("<html><head><title>" + title + "</title></head><body><h3>" + title
					+ "</h3>\n");
			for (String line : lines) {
				sb.append("<p>").append(line).append("</p>\n");
			}
			type = "text/html; charset=UTF-8";
			reply = sb.append("</body></html>").toString();
		}
	}

	/** a part of the server: answers the requests it knows, returns false for the others */
	public interface Part {
		boolean serve(StandInServer server, Req req) throws Exception;
	}

	private final HttpServer http;
	private final Properties settings;
	private final List<Part> parts = new ArrayList<Part>();
	public final String origin;
	/** the SecretKey last learnt from a dk */
	public volatile String lastKey;

	public final List<JSONObject> inits = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<JSONObject> statLogs = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<JSONObject> crashes = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<JSONObject> dumps = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<JSONObject> debugLogs = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<String> giLogs = Collections.synchronizedList(new ArrayList<String>());
	public final Map<String, JSONObject> orders = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
	public final List<JSONObject> redemptions = Collections.synchronizedList(new ArrayList<JSONObject>());
	private int orderCounter;

	public StandInServer(int port, Properties settings) throws Exception {
		this.settings = settings;
		this.origin = "http://127.0.0.1:" + port;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.createContext("/", this::handle);
		parts.add(this::serveCore);
		// the account part (user centre, heartbeat), the customer service, the notice, rank list and friends
		parts.add(new AccountPart());
		parts.add(new ServicePart());
		parts.add(new SocialPart());
	}

	/** starts the stand-in on the port of brasaria.cfg's initUrl; settings from the standin.* system properties */
	public static StandInServer start(Properties settings) throws Exception {
		Properties cfg = new Properties();
		InputStream in = new FileInputStream(new File("src/main/assets/brasaria.cfg"));
		cfg.load(in);
		in.close();
		int port = URI.create(cfg.getProperty("initUrl").split("\\|")[0]).getPort();
		StandInServer server = new StandInServer(port, settings);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	public String setting(String name, String def) {
		return settings.getProperty(name, System.getProperty("standin." + name, def));
	}

	/** the part of that class, for the parts that share the account part's accounts and tokens */
	public <T extends Part> T part(Class<T> type) {
		for (Part p : parts) {
			if (type.isInstance(p)) {
				return type.cast(p);
			}
		}
		return null;
	}

	public void set(String name, String value) {
		settings.setProperty(name, value);
	}

	static void log(String text) {
		System.out.println("[stand-in] " + text);
	}

	private void handle(HttpExchange ex) {
		Req req = new Req();
		try {
			req.method = ex.getRequestMethod();
			req.path = ex.getRequestURI().getPath();
			req.origin = "http://" + ex.getRequestHeaders().getFirst("Host");
			for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
				req.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
			}
			String q = ex.getRequestURI().getRawQuery();
			if (q != null) {
				for (String pair : q.split("&")) {
					int i = pair.indexOf('=');
					if (i > 0) {
						req.query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
					}
				}
			}
			req.raw = readAll(ex.getRequestBody());
			req.body = new String(req.raw, StandardCharsets.UTF_8);
			for (String pair : req.body.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					req.form.put(pair.substring(0, i), pair.substring(i + 1));
				}
			}
			decrypt(req);
			boolean served = false;
			for (Part part : parts) {
				if (part.serve(this, req)) {
					served = true;
					break;
				}
			}
			if (!served) {
				req.plain(404, "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			req.plain(500, "error " + e);
		}
		log(req.method + " " + req.path + (req.json != null ? " " + req.json.optString("interfaceId",
				req.json.optJSONObject("common") == null ? "" : req.json.optJSONObject("common").optString("interfaceId"))
				: "") + " -> " + req.status);
		try {
			byte[] out = req.bytes != null ? req.bytes : req.reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", req.type);
			if (req.location != null) {
				ex.getResponseHeaders().set("Location", req.location);
			}
			ex.sendResponseHeaders(req.status, out.length == 0 ? -1 : out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			// the client went away
		}
		ex.close();
	}

	public static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** jsonStr with a dk: learn the key; without one: the key learnt last */
	private void decrypt(Req req) {
		String jsonStr = req.form.get("jsonStr");
		if (jsonStr == null) {
			return;
		}
		String dk = req.form.get("dk");
		String key = dk != null ? DK_CreateSecret.DecryptByDESFromStringKey(dk, PUBLIC_KEY) : lastKey;
		if (key == null) {
			return;
		}
		String text = DK_CreateSecret.DecryptByDESFromStringKey(jsonStr, key);
		try {
			req.json = new JSONObject(text);
			req.key = key;
			if (dk != null) {
				lastKey = key;
			}
		} catch (Exception e) {
			// not encrypted, or bad: the part decides
		}
	}

	static JSONObject result(String status, String reset, String desc) throws Exception {
		return new JSONObject().put("status", status).put("reset", reset).put("desc", desc);
	}

	private boolean serveCore(StandInServer s, Req req) throws Exception {
		String p = req.path;
		if (p.equals("/init/main.do")) {
			if (req.json == null) {
				req.plain(200, "");
			} else if ("0015".equals(req.json.optString("interfaceId"))) {
				init(req);
			} else {
				update(req);
			}
		} else if (p.equals("/logmonitor/sdk/stat/log")) {
			statistics(req);
		} else if (p.equals("/logmonitor/sdk/upload/crash")) {
			dump(req);
		} else if (p.equals("/logmonitor/sdk/stat/ac")) {
			debugLog(req);
		} else if (p.equals("/gameClient/main.do")) {
			if (req.json == null) {
				req.plain(200, "");
			} else if ("0008".equals(req.json.getJSONObject("common").optString("interfaceId"))) {
				gift(req);
			} else {
				order(req);
			}
		} else if (p.startsWith("/gw/")) {
			cashier(req);
		} else if (p.equals("/palmBilling/officialSmsPay/callback.do")) {
			smsCallback(req);
		} else if (p.equals("/gi/log")) {
			gi(req);
		} else if (p.startsWith("/moved/")) {
			// a page that has moved: the client is sent on to the rest of the path
			req.status = 302;
			req.location = p.substring("/moved".length());
		} else {
			return false;
		}
		return true;
	}

	// ---- init 0015 and update 0018

	private boolean knownGame(Req req) {
		return setting("serviceId", "1001").equals(req.json.optString("serviceId"));
	}

	private void init(Req req) throws Exception {
		JSONObject j = req.json;
		String signKey = DK_CreateSecret.DecryptByDESFromStringKey(j.optString("signKey"), PUBLIC_KEY);
		inits.add(new JSONObject(j.toString()).put("signKey", signKey == null ? "" : signKey));
		if (!knownGame(req)) {
			req.encrypted(result("1", "1001", "unknown game"));
			return;
		}
		String notice = setting("notice", null);
		JSONObject reply = notice == null ? result("0", "1000", "ok") : result("1", "1200", notice);
		String o = origin;
		reply.put("initBilling", new JSONObject().put("url", o));
		reply.put("initStatistics", new JSONObject().put("url", o + "/logmonitor/sdk/stat/log"));
		reply.put("initUser", new JSONObject().put("url", o).put("initHeartbeat", setting("heartbeatSeconds", "10"))
				.put("heartbeatUrl", o + "/uMember/heartBeat.do").put("emailSwitch", setting("emailSwitch", "1"))
				.put("mobileSwitch", setting("mobileSwitch", "1")));
		reply.put("initLoginAndRegistType", new JSONObject().put("type", setting("loginUiType", "0")));
		reply.put("initLogOPen", new JSONObject().put("logOpen", setting("logOpen", "1")));
		req.encrypted(reply);
	}

	/** compares dotted version numbers */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0,
					i < y.length ? Integer.parseInt(y[i].trim()) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private void update(Req req) throws Exception {
		if (!knownGame(req)) {
			req.encrypted(new JSONObject().put("status", "1"));
			return;
		}
		String version = req.json.optString("version");
		String newest = setting("update.newest", null);
		String minimum = setting("update.minimum", null);
		String code = "0";
		if (minimum != null && compareVersions(version, minimum) < 0) {
			code = "1";
		} else if (newest != null && compareVersions(version, newest) < 0) {
			code = "2";
		}
		JSONObject reply = new JSONObject().put("status", "0").put("code", code);
		if (newest == null) {
			reply.put("url", "").put("description", "").put("version", "").put("fileSize", "");
		} else {
			reply.put("url", setting("update.url", origin + "/download/elvalia-" + newest + ".apk"))
					.put("description", setting("update.description", "<b>What's new</b><br/>Bug fixes."))
					.put("version", newest).put("fileSize", setting("update.fileSize", "12.5 MB"));
		}
		req.encrypted(reply);
	}

	// ---- statistics, crash logs, dumps, debug logs, GI

	private JSONObject statPolicy() throws Exception {
		return new JSONObject().put("pagesize", Integer.parseInt(setting("stat.pagesize", "20")))
				.put("period", setting("stat.period", "300")).put("type", setting("stat.type", "0"))
				.put("url", origin + "/logmonitor/sdk/stat/log").put("version", setting("stat.version", "1.0"))
				.put("validLogs", new JSONArray(setting("stat.validLogs", "[\"2\",\"3\",\"4\",\"12\"]")))
				.put("logConfigs", new JSONArray(setting("stat.logConfigs",
						"[{\"logId\":\"12\",\"logKey\":\"role_fee_request\",\"periodicity\":\"0\"}]")));
	}

	private void statistics(Req req) throws Exception {
		JSONObject post = new JSONObject(req.body);
		String sign = post.optString("signKey");
		String signKey = new String(Base64.getDecoder().decode(URLDecoder.decode(sign, "UTF-8").trim()),
				StandardCharsets.UTF_8);
		JSONArray logs = post.getJSONArray("logs");
		JSONObject device = post.optJSONObject("device");
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (int i = 0; i < logs.length(); i++) {
			JSONObject log = logs.getJSONObject(i);
			String val = log.optString("val");
			JSONObject entry = new JSONObject().put("id", log.optString("id")).put("key", log.optString("key"))
					.put("val", val.startsWith("{") ? new JSONObject(val) : val).put("time", time)
					.put("imei", device == null ? "" : device.optString("imei"))
					.put("mac", device == null ? "" : device.optString("mac")).put("signKey", signKey)
					.put("specAttr", post.optString("specAttr"));
			(log.optString("id").equals("110") ? crashes : statLogs).add(entry);
			log("log " + entry.optString("id") + " " + entry.optString("key") + " " + val
					+ (entry.optString("specAttr").isEmpty() ? "" : " specAttr " + entry.optString("specAttr")));
		}
		req.plain(200, statPolicy().toString());
	}

	private void dump(Req req) throws Exception {
		String text = new String(req.raw, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("name=\"uploadFile\"");
		int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
		int end = start < 0 ? -1 : text.lastIndexOf("\r\n--itcast");
		int js = text.indexOf("name=\"jsonStr\"");
		if (start < 0 || end <= start + 4 || !text.startsWith("PK", start + 4) || js < 0) {
			req.plain(400, "bad upload");
			return;
		}
		int jStart = text.indexOf("\r\n\r\n", js) + 4;
		String envelope = new String(req.raw, jStart, text.indexOf("\r\n", jStart) - jStart, StandardCharsets.UTF_8);
		dumps.add(new JSONObject().put("envelope", new JSONObject(envelope)).put("zipBytes", end - start - 4));
		log("crash dump uploaded, " + (end - start - 4) + " bytes");
		req.plain(200, "ok");
	}

	private void debugLog(Req req) throws Exception {
		String logStr = req.form.get("logStr");
		String decoded = logStr == null ? "" : URLDecoder.decode(logStr, "UTF-8");
		CRC32 crc = new CRC32();
		crc.update((decoded + "IT is a good day to play.").getBytes(StandardCharsets.UTF_8));
		if (!"androidDebug".equals(req.form.get("depart")) || !String.valueOf(crc.getValue()).equals(req.form.get("id"))) {
			req.plain(200, "{\"code\":400}");
			return;
		}
		debugLogs.add(new JSONObject().put("logid", req.form.get("logid")).put("serviceId", req.form.get("serviceId"))
				.put("log", new JSONObject(decoded)));
		log("debug log " + req.form.get("logid") + " " + decoded);
		req.plain(200, "{\"code\":200}");
	}

	private void gi(Req req) throws Exception {
		String auth = req.header("Authorization");
		String expected = "Basic " + Base64.getEncoder().encodeToString(
				(setting("gi.user", "hse") + ":" + setting("gi.password", "hse-secret")).getBytes(StandardCharsets.UTF_8));
		if (!expected.equals(auth)) {
			req.plain(401, "bad credentials");
			return;
		}
		try {
			new JSONObject(req.body);
		} catch (Exception e) {
			req.plain(400, "not JSON");
			return;
		}
		giLogs.add(req.body);
		log("GI log " + req.body);
		req.plain(200, "ok");
	}

	// ---- billing: order 0002, gift 0008, cashier pages, SMS callback

	private JSONObject billingReply(String status, String reset, String desc, JSONObject options) throws Exception {
		return new JSONObject().put("common", result(status, reset, desc)).put("options", options);
	}

	private void order(Req req) throws Exception {
		JSONObject o = req.json.getJSONObject("options");
		String notice = setting("billingNotice", null);
		String cash = o.optString("chargeCash");
		if (notice != null) {
			req.encrypted(billingReply("1", "26000", notice, new JSONObject()));
			return;
		}
		if (!cash.matches("[0-9]+") || Long.parseLong(cash) <= 0 || o.optString("propId").isEmpty()) {
			req.encrypted(billingReply("1", "1001", "bad order", new JSONObject()));
			return;
		}
		String id;
		synchronized (this) {
			id = String.format("SO%s-%04d", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), ++orderCounter);
		}
		JSONObject order = new JSONObject();
		for (String k : new String[] { "propId", "propName", "propCount", "chargeCash", "currencyType", "userId",
				"roleId", "roleName", "gameServerId", "deliverUrl", "extendParams", "gameClientVersion" }) {
			order.put(k, o.optString(k));
		}
		orders.put(id, order.put("orderId", id).put("state", "PENDING"));
		log("order " + id + " " + order);
		req.encrypted(billingReply("0", "1000", "ok", new JSONObject().put("orderId", id).put("currencyPrice", cash)
				.put("chargeType", "GW").put("combinePrice", String.format(Locale.ROOT, "%.2f", Long.parseLong(cash) / 100.0))
				.put("data", new JSONObject().put("url", origin + "/gw/cashier.do?orderId=" + id + "&page=index"))));
	}

	private void gift(Req req) throws Exception {
		JSONObject o = req.json.getJSONObject("options");
		String notice = setting("billingNotice", null);
		JSONObject gifts = new JSONObject(setting("gifts", "{\"NEWPLAYER\":[\"G1001\",\"Newcomer pack\"]}"));
		JSONArray gift = gifts.optJSONArray(o.optString("gamecode"));
		String who = o.optString("userId") + "/" + o.optString("roleId");
		boolean used = false;
		synchronized (redemptions) {
			for (JSONObject r : redemptions) {
				used |= r.optString("code").equals(o.optString("gamecode")) && r.optString("who").equals(who);
			}
		}
		if (notice != null) {
			req.encrypted(billingReply("1", "26000", notice, new JSONObject()));
		} else if (gift == null) {
			req.encrypted(billingReply("1", "21185", "unknown gift code", new JSONObject()));
		} else if (used) {
			req.encrypted(billingReply("1", "21186", "gift code already used", new JSONObject()));
		} else if (o.optString("deliverUrl").isEmpty()) {
			req.encrypted(billingReply("1", "1001", "no deliver url", new JSONObject()));
		} else {
			redemptions.add(new JSONObject().put("code", o.optString("gamecode")).put("who", who)
					.put("giftId", gift.getString(0)));
			log("gift " + o.optString("gamecode") + " -> " + gift.getString(0) + " for " + who);
			req.encrypted(billingReply("0", "1000", gift.getString(1), new JSONObject().put("giftId", gift.getString(0))));
		}
	}

	private boolean payable(JSONObject order) {
		return order != null && (order.optString("state").equals("PENDING") || order.optString("state").equals("ORDERED"));
	}

	private String link(String href, String text) {
		return "<a href='" + href + "'>" + text + "</a>";
	}

	private String payload(String driver, JSONObject data) throws Exception {
		return DK_CreateSecret.EncryptByDESFromStringKey(
				new JSONObject().put("driverid", driver).put("data", data).toString(), lastKey);
	}

	private void cashier(Req req) throws Exception {
		String id = req.query.get("orderId");
		JSONObject order = id == null ? null : orders.get(id);
		String result = origin + "/gw/result.do?orderId=" + id;
		if (req.path.equals("/gw/pay.do")) {
			if (payable(order)) {
				order.put("state", "PAID").put("method", "wallet");
				log("order " + id + " PAID (wallet)");
				req.html("Paid.");
			} else {
				req.html("Order not payable.");
			}
		} else if (req.path.equals("/gw/result.do")) {
			String page = req.query.get("page");
			if ("fail".equals(page) && payable(order)) {
				order.put("state", "CANCELLED");
			} else if ("ordersuccess".equals(page) && order != null && order.optString("state").equals("PENDING")) {
				order.put("state", "ORDERED");
			}
			log("order " + id + " " + (order == null ? "unknown" : order.optString("state")));
			req.html("Done.");
		} else if (!payable(order)) {
			req.html("Order not payable.", link(result + "&page=fail&event=close", "Back to game"));
		} else {
			String cash = order.optString("chargeCash");
			String cashierUrl = origin + "/gw/cashier.do?orderId=" + id;
			JSONArray sms = new JSONArray().put(new JSONObject().put("to", setting("sms.number", "1065800000"))
					.put("text", "PAY " + id));
			boolean twoSteps = Long.parseLong(cash) > Long.parseLong(setting("sms.twoStepAbove", "1000"));
			if (twoSteps) {
				sms.put(new JSONObject().put("to", setting("sms.number", "1065800000")).put("text", "OK " + id));
			}
			String smsdata = new JSONObject().put("package", "com.elvalia").put("noticeType", setting("sms.noticeType", "2"))
					.put("type", twoSteps ? 2 : 1).put("sms", sms).toString();
			req.html("Pay " + order.optString("propName") + ": "
					+ String.format(Locale.ROOT, "%.2f", Long.parseLong(cash) / 100.0),
					link(origin + "/gw/pay.do?orderId=" + id + "&method=wallet&page=success&event=close", "Stand-in wallet"),
					link(cashierUrl + "&page=sms#&data=" + payload(SMS_DRIVER, new JSONObject().put("smsdata", smsdata)), "SMS"),
					link(cashierUrl + "&page=alipay#&data=" + payload("2103910000140134", new JSONObject()), "Alipay"),
					link(cashierUrl + "&page=wxpay#&data=" + payload("2105440000140000", new JSONObject()), "WeChat Pay"),
					link(result + "&page=ordersuccess&event=close", "Pay later"),
					link(result + "&page=fail&event=close", "Cancel"));
		}
	}

	/** lower-case hex MD5 of the parts in order, then the public key */
	static String sign(String... parts) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(part);
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5")
				.digest(sb.append(PUBLIC_KEY).toString().getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private void smsCallback(Req req) throws Exception {
		if (req.json == null) {
			req.plain(200, "");
			return;
		}
		JSONObject c = req.json.getJSONObject("common"), o = req.json.getJSONObject("options");
		JSONObject order = orders.get(o.optString("orderId"));
		String expected = sign(o.optString("orderId"), o.optString("retCode"), o.optString("currencyType"),
				o.optString("sdkVersion"), c.optString("serviceId"), o.optString("userId"), c.optString("deviceGroupId"),
				c.optString("localeId"), o.optString("chargeCash"), c.optString("channelId"),
				c.getJSONObject("device").optString("phoneNum"));
		String fail = null;
		if (!expected.equalsIgnoreCase(req.json.optString("sign"))) {
			fail = "bad sign";
		} else if (order == null) {
			fail = "unknown order";
		} else if (!order.optString("chargeCash").equals(o.optString("chargeCash"))) {
			fail = "wrong amount";
		} else if (payable(order)) {
			order.put("state", "PAID").put("method", "sms");
			log("order " + o.optString("orderId") + " PAID (sms)");
		} else if (!(order.optString("state").equals("PAID") && order.optString("method").equals("sms"))) {
			fail = "order not payable";
		}
		req.encrypted(new JSONObject().put("common", fail == null ? result("0", "1", "ok") : result("1", "0", fail)));
	}
}
