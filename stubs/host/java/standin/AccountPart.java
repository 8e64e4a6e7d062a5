/*
 * Stand-in for the SDK's user centre: the account API on /uMember/userLoginMgr.do, the
 * account heartbeat and the user-centre web pages, answered from the accounts, tokens and codes it keeps in memory.
 */
package standin;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import standin.StandInServer.Req;

public class AccountPart implements StandInServer.Part {

	static class Account {
		String id, name, pwd = "", mobile = "", email = "", device = "", platform = "";
		boolean guest;
		final Map<String, String> roles = new HashMap<String, String>();
	}

	/** a verification code sent for a mobile and purpose */
	static class Code {
		String mobile, type, code;
		boolean verified;
	}

	/** a refusal: its reset code is the reply */
	static class Refused extends Exception {
		final String reset;

		Refused(String reset, String desc) {
			super(desc);
			this.reset = reset;
		}
	}

	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** token -> account id */
	final Map<String, String> tokens = new HashMap<String, String>();
	final Map<String, Integer> beats = new HashMap<String, Integer>();
	/** phone token -> code */
	final Map<String, Code> codes = new LinkedHashMap<String, Code>();
	final List<String> mails = new ArrayList<String>();
	private int nextId = 10000001;
	private final SecureRandom random = new SecureRandom();
	/** the part of the server started last, for the tests' look at its state */
	public static volatile AccountPart last;

	public AccountPart() {
		add("demo01", false).pwd = "abc123";
		last = this;
	}

	/** what the server keeps of the account of that name, and the beats of its tokens (null when none) */
	public synchronized JSONObject account(String name) throws Exception {
		Account a = find("name", name);
		if (a == null) {
			return null;
		}
		int n = 0;
		for (Map.Entry<String, Integer> beat : beats.entrySet()) {
			n += a.id.equals(tokens.get(beat.getKey())) ? beat.getValue() : 0;
		}
		return userInfo(a).put("password", a.pwd).put("guest", a.guest).put("roles", new JSONObject(a.roles))
				.put("beats", n);
	}

	@Override
	public synchronized boolean serve(StandInServer server, Req req) throws Exception {
		if (req.path.equals("/uMember/userLoginMgr.do")) {
			if (req.json == null) {
				req.plain(200, "");
				return true;
			}
			JSONObject reply;
			try {
				reply = api(req.json.optString("interfaceId"), req.json, req);
			} catch (Refused r) {
				StandInServer.log("refused " + req.json.optString("interfaceId") + ": " + r.reset + " " + r.getMessage());
				reply = StandInServer.result("1", r.reset, r.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				reply = StandInServer.result("1", "2308", "server error");
			}
			if (reply == null) {
				return false; // the friends part's
			}
			req.encrypted(reply);
		} else if (req.path.equals("/uMember/heartBeat.do")) {
			heartbeat(server, req);
		} else {
			return page(req, req.origin);
		}
		return true;
	}

	// ---- state

	private Account add(String name, boolean guest) {
		Account a = new Account();
		a.id = String.valueOf(nextId++);
		a.name = name == null ? "guest" + a.id : name;
		a.guest = guest;
		accounts.put(a.id, a);
		return a;
	}

	private Account find(String field, String value) {
		for (Account a : accounts.values()) {
			String v = field.equals("name") ? a.name : field.equals("mobile") ? a.mobile
					: field.equals("email") ? a.email : field.equals("device") ? a.device : a.platform;
			if (value.length() > 0 && value.equals(v)) {
				return a;
			}
		}
		return null;
	}

	private String hex(String prefix) {
		StringBuilder sb = new StringBuilder(prefix);
		while (sb.length() < 32) {
			sb.append(Integer.toHexString(random.nextInt(16)).toUpperCase());
		}
		return sb.toString();
	}

	/** the account id of a live token, or null (for the other parts) */
	synchronized String idOf(String token) {
		return token == null ? null : tokens.get(token);
	}

	/** account id -> name, in the order they were made (for the other parts) */
	synchronized Map<String, String> names() {
		Map<String, String> names = new LinkedHashMap<String, String>();
		for (Account a : accounts.values()) {
			names.put(a.id, a.name);
		}
		return names;
	}

	private Account byToken(String token) {
		String id = token == null ? null : tokens.get(token);
		return id == null ? null : accounts.get(id);
	}

	private static void check(boolean ok, String reset, String desc) throws Refused {
		if (!ok) {
			throw new Refused(reset, desc);
		}
	}

	private static JSONObject ok() throws Exception {
		return StandInServer.result("0", "1000", "ok");
	}

	private static JSONObject userInfo(Account a) throws Exception {
		JSONObject u = new JSONObject().put("id", a.id).put("userName", a.name)
				.put("returnJson", new JSONObject().put("palmId", a.id));
		return a.mobile.isEmpty() ? (a.email.isEmpty() ? u : u.put("email", a.email))
				: (a.email.isEmpty() ? u.put("mobile", a.mobile) : u.put("mobile", a.mobile).put("email", a.email));
	}

	private JSONObject login(Account a, String loginType, JSONObject j) throws Exception {
		String t = hex("1".equals(j.optString("useShortToken")) ? "S" : "");
		tokens.put(t, a.id);
		StandInServer.log("login " + a.name + " (" + a.id + ") token " + t);
		return ok().put("tokenId", t).put("loginType", loginType).put("userInfo", userInfo(a));
	}

	/** the code record for this mobile and purpose, and the code given */
	private Code code(String mobile, String type, String authCode) throws Refused {
		for (Code c : codes.values()) {
			if (c.mobile.equals(mobile) && c.type.equals(type)) {
				check(c.code.equals(authCode), "1126", "wrong code");
				return c;
			}
		}
		throw new Refused("1127", "no code for " + mobile);
	}

	// ---- the account API

	private JSONObject api(String id, JSONObject j, Req req) throws Exception {
		Account a = byToken(j.optString("tokenId"));
		String name = j.optString("userName"), pwd = j.optString("password"), mobile = j.optString("mobile");
		boolean pwdDiffers = a != null && !a.guest && !a.pwd.equals(pwd);
		switch (id) {
		case "0101":
			check(!name.isEmpty() && !pwd.isEmpty(), "1006", "name and password needed");
			a = find("name", name);
			check(a != null, "1101", "no such account");
			check(!a.pwd.isEmpty() && a.pwd.equals(pwd), "1102", "wrong password");
			return login(a, "9", j);
		case "0102": {
			String phoneToken = j.optString("phoneToken");
			check(!name.isEmpty() && !pwd.isEmpty(), "1006", "name and password needed");
			if (!phoneToken.isEmpty()) {
				Code c = codes.get(phoneToken);
				check(c != null && c.verified && c.mobile.equals(name), "1127", "mobile not verified");
				check(find("mobile", name) == null, "1118", "mobile bound");
			}
			check(find("name", name) == null, "1106", "name taken");
			a = add(name, false);
			a.pwd = pwd;
			a.mobile = phoneToken.isEmpty() ? "" : name;
			return login(a, "0", j);
		}
		case "0103": {
			String device = "";
			String[] ua = String.valueOf(req.header("oUa")).split("\\|");
			for (String key : new String[] { j.optString("deviceUniqueID"), ua.length > 4 ? ua[4] : "",
					String.valueOf(req.header("deviceIM")) }) {
				if (device.isEmpty() && !key.isEmpty() && !key.equals("0") && !key.equals("null")) {
					device = key;
				}
			}
			check(!device.isEmpty(), "1006", "no device key");
			a = find("device", device);
			String type = a == null ? "0" : "9";
			if (a == null) {
				a = add(null, true);
				a.device = device;
			}
			return login(a, type, j);
		}
		case "0104":
			check(a != null && a.id.equals(j.optString("userId")), "1115", "not logged in");
			check(!j.optString("newPassword").isEmpty(), "1006", "no password");
			a.pwd = j.optString("newPassword");
			return ok().put("tokenId", j.optString("tokenId"));
		case "0105": {
			String email = j.optString("email");
			check(a != null && a.id.equals(j.optString("userId")), "1115", "not logged in");
			check(!email.isEmpty(), "1006", "no e-mail");
			check(!pwdDiffers, "1102", "wrong password");
			Account other = find("email", email);
			check(other == null || other == a, "1133", "e-mail bound to another account");
			a.email = email;
			return ok().put("tokenId", j.optString("tokenId"));
		}
		case "0106":
			check(a != null, "1115", "not logged in");
			check(a.guest, "1143", "not a guest");
			check(!name.isEmpty() && !pwd.isEmpty(), "1006", "name and password needed");
			check(find("name", name) == null, "1106", "name taken");
			a.guest = false;
			a.name = name;
			a.pwd = pwd;
			a.device = "";
			return ok().put("tokenId", j.optString("tokenId")).put("userInfo", userInfo(a));
		case "0107": {
			String type = j.optString("type");
			check(!mobile.isEmpty(), "1006", "no mobile");
			if (type.equals("UnBindMobile")) {
				check(a != null, "1115", "not logged in");
				check(mobile.equals(a.mobile), "1129", "mobile not bound");
			} else {
				check(type.equals("mobileReg") || type.equals("BindMobile") || type.equals("UpdateBindMobile"), "1006",
						"unknown type");
				check(type.equals("mobileReg") || a != null, "1115", "not logged in");
				check(find("mobile", mobile) == null, "1118", "mobile bound");
			}
			for (Iterator<Code> it = codes.values().iterator(); it.hasNext();) {
				Code c = it.next();
				if (c.mobile.equals(mobile) && c.type.equals(type)) {
					it.remove();
				}
			}
			Code c = new Code();
			c.mobile = mobile;
			c.type = type;
			c.code = ("000000" + mobile).substring(mobile.length());
			String phoneToken = hex("");
			codes.put(phoneToken, c);
			StandInServer.log("code " + c.code + " for " + mobile + " (" + type + ")");
			return ok().put("tokenId", phoneToken);
		}
		case "0108":
		case "0109":
		case "0110": {
			check(a != null, "1115", "not logged in");
			check(!pwdDiffers, "1102", "wrong password");
			check(id.equals("0108") || !a.mobile.isEmpty(), "1129", "no mobile bound");
			String target = id.equals("0109") ? a.mobile : mobile;
			String type = id.equals("0108") ? "BindMobile" : id.equals("0109") ? "UnBindMobile" : "UpdateBindMobile";
			Code c = code(target, type, j.optString("authCode"));
			Account other = find("mobile", target);
			check(id.equals("0109") || other == null || other == a, "1118", "mobile bound");
			codes.values().remove(c);
			a.mobile = id.equals("0109") ? "" : target;
			return ok().put("tokenId", j.optString("tokenId"));
		}
		case "0111": {
			String email = j.optString("email");
			check(!email.isEmpty(), "1006", "no e-mail");
			a = find("email", email);
			check(a != null, "1162", "no account with this e-mail");
			mails.add(email + " " + a.name);
			StandInServer.log("reset mail to " + email + " for " + a.name);
			return ok().put("tokenId", j.optString("tokenId"));
		}
		case "0112": {
			int n = 100001;
			while (find("name", "user" + n) != null) {
				n++;
			}
			return ok().put("userName", "user" + n);
		}
		case "0113": {
			Code c = codes.get(j.optString("phoneToken"));
			check(c != null && c.mobile.equals(mobile) && c.type.equals(j.optString("type")), "1127", "no such code");
			check(c.code.equals(j.optString("authCode")), "1126", "wrong code");
			c.verified = true;
			return ok().put("tokenId", j.optString("phoneToken"));
		}
		case "0002": {
			String platform = j.optString("userPlatformId");
			StandInServer.log("channel login " + j.optString("channelId") + ":" + platform + " " + j.opt("sdkParams"));
			check(!platform.isEmpty(), "1006", "no platform id");
			if (platform.startsWith("blocked")) {
				return StandInServer.result("1", "1200", "This account is blocked.");
			}
			String key = j.optString("channelId") + ":" + platform;
			a = find("platform", key);
			String type = a == null ? "0" : "9";
			if (a == null) {
				a = add(null, false);
				a.name = "ch" + a.id;
				a.platform = key;
			}
			return login(a, type, j);
		}
		case "0020":
			a = accounts.get(j.optString("userId"));
			check(a != null, "1101", "no such account");
			a.roles.put(j.optString("roleId"), j.optString("roleName"));
			StandInServer.log("role " + j.optString("roleId") + " " + j.optString("roleName") + " bound to " + a.name);
			return ok();
		default:
			return null;
		}
	}

	// ---- heartbeat: plain JSON both ways

	private void heartbeat(StandInServer server, Req req) throws Exception {
		String jsonStr = req.form.get("jsonStr");
		String token = jsonStr == null ? "" : new JSONObject(jsonStr).optString("tokenId");
		Account a = byToken(token);
		if (a == null) {
			StandInServer.log("heartbeat with unknown token '" + token + "'");
			req.plain(200, StandInServer.result("1", "1115", "not logged in").toString());
			return;
		}
		int n = beats.containsKey(token) ? beats.get(token) + 1 : 1;
		beats.put(token, n);
		StandInServer.log("heartbeat " + n + " of " + a.name);
		req.plain(200, ok().put("interval", server.setting("heartbeatSeconds", "10")).toString());
	}

	// ---- web pages

	private static String link(String href, String text) {
		return "<a href='" + href + "'>" + text + "</a>";
	}

	private static String first20(String s) {
		return s.length() > 20 ? s.substring(0, 20) : s;
	}

	private static final List<String> PAGES = Arrays.asList("/sdk/index.do", "/sdk/changePwd.do", "/sdk/upgrade.do",
			"/sdk/forgetPwd.do", "/sdk/resetPwd.do", "/sdk/toProtocol.do", "/sdk/event.do");

	private boolean page(Req req, String origin) throws Exception {
		String p = req.path;
		if (!PAGES.contains(p)) {
			return false;
		}
		String close = link(origin + "/sdk/event.do?event=close", "Close");
		String json = req.query.get("jsonStr");
		JSONObject q = json == null ? new JSONObject() : new JSONObject(json);
		String t = req.query.containsKey("tokenId") ? req.query.get("tokenId") : q.optString("tokenId");
		Account a = byToken(t);
		if (p.equals("/sdk/index.do")) {
			if (a == null) {
				req.html("User centre", "Not logged in.", close);
			} else if (a.guest) {
				req.html("User centre", "Guest account " + a.name,
						link(origin + "/sdk/upgrade.do?tokenId=" + t + "&event=updateUserInfo&userInfo={\"username\":\"user"
								+ a.id + "\"}", "Register this guest account"), close);
			} else {
				req.html("User centre", "Account " + a.name + ", mobile " + a.mobile + ", e-mail " + a.email,
						link(origin + "/sdk/changePwd.do?tokenId=" + t + "&event=ourplam_change_password_success",
								"Change password"), close);
			}
		} else if (p.equals("/sdk/changePwd.do")) {
			if (a == null || a.guest) {
				req.html("Change password", "Not logged in.", close);
			} else {
				a.pwd = first20("new_" + a.name);
				req.html("Change password", "Password changed. New password: " + a.pwd, close);
			}
		} else if (p.equals("/sdk/upgrade.do")) {
			if (a == null || !a.guest) {
				req.html("Register", "Not a guest account.", close);
			} else {
				a.guest = false;
				a.name = "user" + a.id;
				a.pwd = "pw" + a.id;
				a.device = "";
				req.html("Register", "Registered as " + a.name + ", password " + a.pwd, close);
			}
		} else if (p.equals("/sdk/forgetPwd.do") || p.equals("/sdk/resetPwd.do")) {
			String uname = p.equals("/sdk/resetPwd.do") ? req.query.get("uname") : q.optString("uname");
			uname = uname.contains("%") ? URLDecoder.decode(uname, "UTF-8") : uname;
			String name = new String(Base64.getDecoder().decode(uname), StandardCharsets.UTF_8);
			a = find("name", name);
			if (a == null) {
				req.html("Forgot password", "No account named " + name + ".", close);
			} else if (a.guest || a.pwd.isEmpty()) {
				req.html("Forgot password", "This account has no password.", close);
			} else if (p.equals("/sdk/forgetPwd.do")) {
				req.html("Forgot password", "Reset the password of " + name + "?", link(origin + "/sdk/resetPwd.do?uname="
						+ URLEncoder.encode(uname, "UTF-8"), "Reset password"), close);
			} else {
				a.pwd = first20("reset_" + name);
				req.html("Forgot password", "New password: " + a.pwd, close);
			}
		} else if (p.equals("/sdk/toProtocol.do")) {
			req.html("User agreement", "By playing you accept the terms of service and the privacy policy of the game.",
					close);
		} else {
			req.html("Closing.");
		}
		return true;
	}
}
