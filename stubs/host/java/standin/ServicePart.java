/*
 * Stand-in for the SDK's customer-service server: the service page, the question
 * API 001012-001024, the screenshot upload 001017 and the pictures. Questions, entries, ratings and pictures live in
 * memory; each reply is computed from them. Callers are the account part's logged-in accounts.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicePart implements StandInServer.Part {

	/** the part of the server started last, for tests */
	public static volatile ServicePart current;

	public static class Entry {
		public int childId, position, type, pNum;
		public String name, html, time;
		public boolean read;
		public final String[] urls = { "", "" };
	}

	public static class Question {
		public int qId, status = 1, stars;
		public String owner, categoryId, contact, roleName, text;
		public final List<Entry> entries = new ArrayList<Entry>();
	}

	static final Pattern PATH = Pattern.compile("/(customerservice|cbfront)/sdk/(img/)?([\\w]+)\\.(htm|jpg)");
	static final String[][] CATEGORIES = { { "1", "Payment" }, { "2", "Account and login" }, { "3", "Game problem" },
			{ "4", "Suggestion" } };

	public final List<Question> questions = new ArrayList<Question>();
	public final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private int childIds;
	private StandInServer server;

	public ServicePart() {
		current = this;
	}

	@Override
	public synchronized boolean serve(StandInServer server, StandInServer.Req req) throws Exception {
		this.server = server;
		Matcher m = PATH.matcher(req.path);
		if (!m.matches()) {
			return false;
		}
		String base = req.origin + "/" + m.group(1) + "/sdk/", id = m.group(3), user = caller(req);
		if (m.group(2) != null) {
			byte[] jpg = pictures.get(id);
			if (jpg == null) {
				req.plain(404, "no such picture");
			} else {
				req.bytes("image/jpeg", jpg);
			}
			return true;
		}
		if (id.equals("001012")) {
			page(req, base + id + ".htm", user);
			return true;
		}
		if (id.equals("001017")) {
			upload(req, base, user, new JSONObject(req.query.getOrDefault("jsonStr", "{}")));
			return true;
		}
		int at = req.body.indexOf("jsonStr=");
		JSONObject in = new JSONObject(at < 0 ? "{}" : req.body.substring(at + 8));
		StandInServer.log("service " + id + " " + in + " from " + user);
		JSONObject out = id.equals("001021") ? categories()
				: !id.matches("0010(14|15|16|18|24)") ? fail("2406", "unknown service")
						: user == null ? fail("2401", "not logged in") : api(id, in, user, base);
		req.plain(200, out.toString());
		return true;
	}

	// ---- who is asking

	private static String header64(StandInServer.Req req, String name) {
		try {
			return new String(Base64.getDecoder().decode(URLDecoder.decode(req.header(name), "UTF-8")),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** the account id of oUser when oToken is a live token of it, else null */
	private String caller(StandInServer.Req req) {
		String user = header64(req, "oUser"), token = header64(req, "oToken");
		return user != null && user.equals(server.part(AccountPart.class).idOf(token)) ? user : null;
	}

	// ---- replies

	static JSONObject ok() throws Exception {
		return StandInServer.result("0", "1000", "ok");
	}

	static JSONObject fail(String reset, String desc) throws Exception {
		return StandInServer.result("1", reset, desc);
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String decode64(String s) {
		try {
			return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	private static String category(String id) {
		for (String[] c : CATEGORIES) {
			if (c[0].equals(id)) {
				return c[1];
			}
		}
		return null;
	}

	private JSONObject categories() throws Exception {
		JSONArray list = new JSONArray();
		for (String[] c : CATEGORIES) {
			list.put(new JSONObject().put("categoryId", c[0]).put("categoryName", c[1]));
		}
		return ok().put("typeList", list);
	}

	private Question question(String qId, String user) {
		for (Question q : questions) {
			if (String.valueOf(q.qId).equals(qId) && q.owner.equals(user)) {
				return q;
			}
		}
		return null;
	}

	private JSONObject api(String id, JSONObject in, String user, String base) throws Exception {
		if (id.equals("001024")) {
			int unread = 0;
			for (Question q : questions) {
				for (Entry e : q.owner.equals(user) ? q.entries : new ArrayList<Entry>()) {
					unread += e.type == 2 && !e.read ? 1 : 0;
				}
			}
			return ok().put("myStatus", unread > 0 ? "0" : "1").put("count", String.valueOf(unread));
		}
		String detail = decode64(in.optString("detail")), pNum = in.optString("pNum");
		Question q;
		if (id.equals("001014")) {
			String mobile = in.optString("mobile"), email = in.optString("email");
			if (category(in.optString("categoryId")) == null || detail.length() < 10 || !pNum.matches("[012]")
					|| !(mobile.matches("1\\d{10}") || email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]+"))) {
				return fail("2404", "field missing or invalid");
			}
			q = new Question();
			q.qId = questions.size() + 1;
			q.owner = user;
			q.categoryId = in.optString("categoryId");
			q.contact = mobile.isEmpty() ? email : mobile;
			q.roleName = decode64(in.optString("roleName"));
			q.text = detail;
			questions.add(q);
		} else {
			q = question(in.optString("qId"), user);
			if (q == null) {
				return fail("2402", "no such question");
			}
			if (id.equals("001018")) {
				JSONArray list = new JSONArray();
				for (Entry e : q.entries) {
					e.read = true;
					list.put(new JSONObject().put("replayType", e.type).put("roleName", e.name).put("detail", e.html)
							.put("replayTime", e.time).put("url1", e.urls[0]).put("url2", e.urls[1])
							.put("childId", String.valueOf(e.childId)));
				}
				return ok().put("qId", String.valueOf(q.qId)).put("qStatus", String.valueOf(q.status))
						.put("repalyList", list);
			}
			if (q.status == 3) {
				return fail("2403", "question closed");
			}
			if (id.equals("001016")) {
				if (!in.optString("valuateStars").matches("[1-5]")) {
					return fail("2404", "bad rating");
				}
				q.stars = Integer.parseInt(in.optString("valuateStars"));
				q.status = 3;
				return ok().put("qId", String.valueOf(q.qId)).put("qStatus", "3");
			}
			if (!pNum.matches("[012]") || (detail.isEmpty() && pNum.equals("0"))) {
				return fail("2404", "field missing or invalid");
			}
		}
		Entry e = add(q, 1, q.roleName.isEmpty() ? server.part(AccountPart.class).names().get(user) : q.roleName, escape(detail));
		e.pNum = Integer.parseInt(pNum);
		q.status = 1;
		if (!"0".equals(server.setting("autoReply", "1"))) {
			int followUp = -1;
			for (Entry x : q.entries) {
				followUp += x.type == 1 ? 1 : 0;
			}
			String head = "Ticket #" + q.qId + ", " + category(q.categoryId)
					+ (followUp > 0 ? ", follow-up " + followUp : "");
			addServiceReply(q, base, head + ": we received your message \""
					+ escape(detail.length() > 60 ? detail.substring(0, 60) : detail) + "\" with " + pNum
					+ " screenshot(s).", head);
		}
		return ok().put("qId", String.valueOf(q.qId)).put("childId", String.valueOf(e.childId))
				.put("index", String.valueOf(e.position));
	}

	private Entry add(Question q, int type, String name, String html) {
		Entry e = new Entry();
		e.childId = ++childIds;
		e.position = q.entries.size() + 1;
		e.type = type;
		e.name = name;
		e.html = html;
		e.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		q.entries.add(e);
		return e;
	}

	/** an operator's answer, unread, with a picture drawn by the server when label is not null */
	private void addServiceReply(Question q, String base, String html, String label) throws Exception {
		Entry e = add(q, 2, "Customer service", html);
		q.status = 2;
		if (label != null) {
			BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(0x2E7D32));
			g.fillRect(0, 0, 320, 180);
			try {
				g.setColor(Color.WHITE);
				g.drawString(label, 12, 90);
			} catch (Throwable t) {
				// no fonts on this machine: the picture stays plain
			}
			g.dispose();
			ByteArrayOutputStream jpg = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", jpg);
			String name = q.qId + "_" + e.childId + "_1";
			pictures.put(name, jpg.toByteArray());
			e.urls[0] = base + "img/" + name + ".jpg";
		}
	}

	// ---- the upload 001017

	private void upload(StandInServer.Req req, String base, String user, JSONObject in) throws Exception {
		String text = new String(req.raw, StandardCharsets.ISO_8859_1);
		Matcher f = Pattern.compile("filename=\"(\\d+)_(\\d+)_(\\d+)\\.\\w*\"").matcher(text);
		int start = text.indexOf("\r\n\r\n"), end = text.lastIndexOf("\r\n--itcast--");
		Question q = question(in.optString("qId"), user == null ? "" : user);
		Entry e = null;
		for (Entry x : q == null ? new ArrayList<Entry>() : q.entries) {
			e = x.type == 1 && String.valueOf(x.childId).equals(in.optString("childId"))
					&& String.valueOf(x.position).equals(in.optString("index")) ? x : e;
		}
		byte[] jpg = null;
		int n = 0;
		if (e != null && f.find() && f.group(1).equals(in.optString("qId")) && f.group(2).equals(in.optString("childId"))
				&& start > 0 && end > start) {
			n = Integer.parseInt(f.group(3));
			try {
				jpg = StandInServer.readAll(new GZIPInputStream(new ByteArrayInputStream(req.raw, start + 4,
						end - start - 4)));
			} catch (Exception ex) {
				jpg = null;
			}
		}
		if (jpg == null || jpg.length == 0 || n < 1 || n > e.pNum) {
			StandInServer.log("upload refused " + in);
			req.plain(200, fail("2405", "upload refused").toString());
			return;
		}
		String name = q.qId + "_" + e.childId + "_" + n;
		pictures.put(name, jpg);
		e.urls[n - 1] = base + "img/" + name + ".jpg";
		StandInServer.log("picture " + name + ", " + jpg.length + " bytes");
		req.plain(200, ok().put("url", e.urls[n - 1]).toString());
	}

	// ---- the service page 001012

	private void page(StandInServer.Req req, String page, String user) {
		String close = "<a href='" + page + "#event=close'>Close</a>";
		if (user == null) {
			req.html("Customer service", "Please log in", close);
			return;
		}
		List<String> lines = new ArrayList<String>();
		lines.add("<a href='" + page + "#event=openquestionsdkpage'>Ask a question</a>");
		String[] states = { "", "waiting", "replied", "closed" };
		for (int i = questions.size() - 1; i >= 0; i--) {
			Question q = questions.get(i);
			if (q.owner.equals(user)) {
				lines.add("<a href='" + page + "#event=openmyquestionsdkpage&qid=" + q.qId + "&qStatus=" + q.status
						+ "'>Question " + q.qId + "</a> " + category(q.categoryId) + ", " + states[q.status] + ": "
						+ escape(q.text.length() > 40 ? q.text.substring(0, 40) : q.text));
			}
		}
		lines.add(close);
		req.html("Customer service", lines.toArray(new String[0]));
	}
}
