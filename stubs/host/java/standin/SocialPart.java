/*
 * The stand-in's part for the activity notice and the rank list (interfaces 1001, 1000, 1003 on initGscUrl, the notice
 * page) and for friends (0037, 3001-3010 on /uMember/userLoginMgr.do): notices, rank totals, friends, requests and
 * best scores kept in memory, every reply computed from them.
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialPart implements StandInServer.Part {
	static final String GSC = "/gsc/service.do";

	private final long started = System.currentTimeMillis();
	/** the players are the account part's accounts: their nicknames when set, and when they last called */
	private final Map<String, String> nickNames = new HashMap<String, String>();
	private final Map<String, Long> lastSeen = new HashMap<String, Long>();
	private AccountPart accounts;
	/** rank totals by palmId, and when each was reached (ties go to the earlier) */
	private final Map<String, Long> totals = new HashMap<String, Long>();
	private final Map<String, Long> reached = new HashMap<String, Long>();
	private final Set<String> reqkeys = new HashSet<String>();
	/** friendships as "a|b" both ways; requests: messageId, from, to, state (pending, 1, 0), reported */
	private final Set<String> friends = new HashSet<String>();
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	/** best score by "category|palmId" */
	private final Map<String, Long> best = new LinkedHashMap<String, Long>();

	@Override
	public synchronized boolean serve(StandInServer server, StandInServer.Req req) throws Exception {
		String p = req.path;
		String id = req.json == null ? "" : req.json.optString("interfaceId");
		if (p.startsWith("/notice/")) {
			noticePage(server, req);
			return true;
		}
		boolean friendsApi = p.equals("/uMember/userLoginMgr.do") && (id.equals("0037") || id.matches("30(0[1-9]|10)"));
		if (!p.equals(GSC) && !friendsApi) {
			return false;
		}
		if (req.json == null) {
			req.plain(200, "");
			return true;
		}
		accounts = server.part(AccountPart.class);
		String who = caller(req);
		JSONObject reply = friendsApi ? friends(id, req.json, who) : gsc(server, id, req.json, who);
		StandInServer.log(id + " " + req.json + " -> " + reply);
		req.encrypted(reply);
		return true;
	}

	// ---- who is asking

	private static String header(StandInServer.Req req, String name) throws Exception {
		String v = req.header(name);
		if (v == null || v.equals("0")) {
			return null;
		}
		return new String(Base64.getDecoder().decode(URLDecoder.decode(v, "UTF-8")), StandardCharsets.UTF_8);
	}

	/** the caller: the account of the oUser/oToken headers, when the token is a live one of it */
	private String caller(StandInServer.Req req) throws Exception {
		String user = header(req, "oUser"), token = header(req, "oToken");
		if (user == null || !user.equals(accounts.idOf(token))) {
			return null;
		}
		lastSeen.put(user, System.currentTimeMillis());
		return user;
	}

	private String nickName(String palmId) {
		String nick = nickNames.get(palmId);
		return nick != null ? nick : accounts.names().get(palmId);
	}

	private static JSONObject ok() throws Exception {
		return StandInServer.result("0", "1000", "ok");
	}

	private static JSONObject fail(String reset, String desc) throws Exception {
		return StandInServer.result("1", reset, desc);
	}

	// ---- notice and rank list (initGscUrl)

	/** the one notice: "Welcome" (setting noticeTitle, empty for none), published when the server started */
	private JSONObject notice(StandInServer server) throws Exception {
		String title = server.setting("noticeTitle", "Welcome");
		if (title.isEmpty()) {
			return null;
		}
		return new JSONObject().put("noticeId", "1").put("title", title)
				.put("text", server.setting("noticeText", "Season 1 has begun: score points in the rank list."))
				.put("latestTime", String.valueOf(started));
	}

	private void noticePage(StandInServer server, StandInServer.Req req) throws Exception {
		JSONObject n = notice(server);
		String close = "<a href='" + req.origin + req.path + "#event=close'>Close</a>";
		if (n == null || !req.path.equals("/notice/" + n.getString("noticeId") + ".htm")) {
			req.html("Notice", "No such notice.", close);
		} else {
			req.html(n.getString("title"), n.getString("text"),
					"Published " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(started)), close);
		}
	}

	private JSONObject gsc(StandInServer server, String id, JSONObject j, String who) throws Exception {
		if (id.equals("1001")) {
			JSONObject n = notice(server);
			if (n == null) {
				return fail("2506", "no notice");
			}
			return ok().put("notice", new JSONObject().put("noticeId", n.getString("noticeId"))
					.put("title", n.getString("title")).put("latestTime", n.getString("latestTime"))
					.put("noticeUrl", server.origin + "/notice/" + n.getString("noticeId") + ".htm"));
		}
		if (!id.equals("1000") && !id.equals("1003")) {
			return fail("2599", "unknown interface");
		}
		String player = accounts.idOf(j.optString("tokenId"));
		if (player == null) {
			return fail("2501", "not logged in");
		}
		String activity = server.setting("rankActivity", "Season 1");
		if (id.equals("1000")) {
			if (activity.isEmpty()) {
				return ok().put("actFlag", "0");
			}
			List<String> ranked = ranked(totals, reached);
			JSONArray list = new JSONArray();
			for (int i = 0; i < Math.min(10, ranked.size()); i++) {
				list.put(new JSONObject().put("rank", String.valueOf(i + 1)).put("nickName", nickName(ranked.get(i)))
						.put("score", String.valueOf(totals.get(ranked.get(i)))));
			}
			return ok().put("actFlag", "1").put("actId", "1").put("actName", activity)
					.put("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(started + 30L * 86400000)))
					.put("myScore", String.valueOf(totals.containsKey(player) ? totals.get(player) : 0))
					.put("myRank", String.valueOf(ranked.indexOf(player) + 1)).put("rankList", list);
		}
		String reqkey = j.optString("reqkey"), score = j.optString("score"), type = j.optString("type");
		String sign = StandInServer.sign(reqkey, j.optString("serviceId"), j.optString("channelId"), j.optString("localeId"),
				j.optString("platformId"), j.optString("deviceMac"), j.optString("deviceUniqueId"), score, type,
				j.optString("tokenId"));
		long total = totals.containsKey(player) ? totals.get(player) : 0;
		if (!sign.equals(j.optString("reqsign"))) {
			return fail("2502", "bad signature");
		} else if (reqkeys.contains(reqkey)) {
			return fail("2503", "reqkey used before");
		} else if (!score.matches("[0-9]{1,9}") || !(type.equals("1") || type.equals("2"))) {
			return fail("2504", "bad score or type");
		} else if (activity.isEmpty()) {
			return fail("2505", "no rank activity running");
		}
		reqkeys.add(reqkey);
		total = type.equals("1") ? total + Long.parseLong(score) : Math.max(0, total - Long.parseLong(score));
		totals.put(player, total);
		reached.put(player, System.nanoTime());
		return ok().put("reqkey", reqkey).put("type", type).put("score", String.valueOf(total));
	}

	/** the keys by value, highest first, ties to the earlier reached */
	private static List<String> ranked(final Map<String, Long> values, final Map<String, Long> reached) {
		List<String> keys = new ArrayList<String>(values.keySet());
		Collections.sort(keys, (a, b) -> values.get(a).equals(values.get(b)) ? Long.compare(reached.get(a), reached.get(b))
				: Long.compare(values.get(b), values.get(a)));
		return keys;
	}

	// ---- friends (/uMember/userLoginMgr.do)

	private JSONObject friends(String id, JSONObject j, String who) throws Exception {
		if (id.equals("0037")) {
			String player = accounts.idOf(j.optString("tokenId"));
			String nick = j.optString("nickName");
			if (player == null) {
				return fail("2601", "not logged in");
			} else if (nick.trim().isEmpty() || nick.length() > 16) {
				return fail("2607", "bad nickname");
			}
			nickNames.put(player, nick);
			return ok().put("nickName", nick);
		}
		if (id.equals("3010")) {
			return j.optString("rankListId").isEmpty() ? fail("2608", "no rank list")
					: ok().put("users", table(j.getString("rankListId"), 3));
		}
		String me = j.optString("palmId");
		if (who == null || !who.equals(me)) {
			return fail("2601", "not logged in");
		}
		if (id.equals("3001")) {
			String other = j.optString("searchPalmId");
			JSONArray users = new JSONArray();
			if (accounts.names().containsKey(other)) {
				users.put(new JSONObject().put("palmId", other).put("nickName", nickName(other)));
			}
			return ok().put("users", users);
		} else if (id.equals("3002")) {
			String category = j.optString("categoryId"), score = j.optString("score");
			if (category.isEmpty()) {
				return fail("2608", "no category");
			} else if (!score.matches("-?[0-9]{1,18}")) {
				return fail("2609", "score not a whole number");
			}
			Long old = best.get(category + "|" + me);
			if (old == null || Long.parseLong(score) > old) {
				best.put(category + "|" + me, Long.parseLong(score));
			}
			JSONArray table = table(category, Integer.MAX_VALUE);
			int rank = 0;
			while (!table.getJSONObject(rank).getString("palmId").equals(me)) {
				rank++;
			}
			return ok().put("palmId", me).put("categoryId", category).put("score", String.valueOf(best.get(category + "|" + me)))
					.put("rank", String.valueOf(rank + 1));
		} else if (id.equals("3003")) {
			String other = j.optString("friendPalmId");
			if (!accounts.names().containsKey(other)) {
				return fail("2602", "no such player");
			} else if (other.equals(me)) {
				return fail("2603", "that is you");
			} else if (friends.contains(me + "|" + other)) {
				return fail("2604", "already friends");
			} else if (pending(me, other) || pending(other, me)) {
				return fail("2605", "a request is pending");
			}
			JSONObject m = new JSONObject().put("messageId", String.valueOf(messages.size() + 1)).put("from", me)
					.put("to", other).put("state", "pending").put("reported", false)
					.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			messages.add(m);
			return ok().put("messageId", m.getString("messageId"));
		} else if (id.equals("3004")) {
			JSONArray list = new JSONArray();
			for (JSONObject m : messages) {
				if (m.getString("to").equals(me) && m.getString("state").equals("pending")) {
					list.put(new JSONObject().put("messageId", m.getString("messageId")).put("palmId", m.getString("from"))
							.put("nickName", nickName(m.getString("from"))).put("time", m.getString("time")));
				}
			}
			return ok().put("messages", list);
		} else if (id.equals("3005")) {
			JSONObject m = null;
			for (JSONObject x : messages) {
				if (x.getString("messageId").equals(j.optString("messageId")) && x.getString("to").equals(me)
						&& x.getString("state").equals("pending")) {
					m = x;
				}
			}
			if (m == null) {
				return fail("2606", "no such request for you");
			}
			String result = j.optString("result").equals("1") ? "1" : "0";
			m.put("state", result);
			if (result.equals("1")) {
				friends.add(me + "|" + m.getString("from"));
				friends.add(m.getString("from") + "|" + me);
			}
			return ok().put("messageId", m.getString("messageId")).put("result", result);
		} else if (id.equals("3006")) {
			JSONArray list = new JSONArray();
			for (JSONObject m : messages) {
				if (m.getString("from").equals(me) && !m.getString("state").equals("pending") && !m.getBoolean("reported")) {
					list.put(new JSONObject().put("messageId", m.getString("messageId")).put("palmId", m.getString("to"))
							.put("nickName", nickName(m.getString("to"))).put("result", m.getString("state")));
					m.put("reported", true);
				}
			}
			return ok().put("callResults", list);
		} else if (id.equals("3007")) {
			Map<String, Long> scores = new HashMap<String, Long>(), order = new HashMap<String, Long>();
			for (String p : accounts.names().keySet()) {
				if (p.equals(me) || friends.contains(me + "|" + p)) {
					long top = 0;
					for (Map.Entry<String, Long> e : best.entrySet()) {
						if (e.getKey().endsWith("|" + p)) {
							top = Math.max(top, e.getValue());
						}
					}
					scores.put(p, top);
					order.put(p, (long) order.size());
				}
			}
			JSONArray list = new JSONArray();
			for (String p : ranked(scores, order)) {
				list.put(new JSONObject().put("rank", String.valueOf(list.length() + 1)).put("palmId", p)
						.put("nickName", nickName(p)).put("score", String.valueOf(scores.get(p))));
			}
			return ok().put("friends", list);
		} else if (id.equals("3008")) {
			return j.optString("rankListId").isEmpty() ? fail("2608", "no rank list")
					: ok().put("users", table(j.getString("rankListId"), 50));
		}
		// 3009: others, not friends, no request pending between us, most recently seen first
		List<String> others = new ArrayList<String>();
		for (String p : accounts.names().keySet()) {
			if (!p.equals(me) && !friends.contains(me + "|" + p) && !pending(me, p) && !pending(p, me)) {
				others.add(p);
			}
		}
		Collections.sort(others, (a, b) -> Long.compare(lastSeen.getOrDefault(b, 0L), lastSeen.getOrDefault(a, 0L)));
		JSONArray users = new JSONArray();
		for (String p : others.subList(0, Math.min(5, others.size()))) {
			users.put(new JSONObject().put("palmId", p).put("nickName", nickName(p)));
		}
		return ok().put("users", users);
	}

	private boolean pending(String from, String to) throws Exception {
		for (JSONObject m : messages) {
			if (m.getString("from").equals(from) && m.getString("to").equals(to) && m.getString("state").equals("pending")) {
				return true;
			}
		}
		return false;
	}

	/** the top of one category by best score, earlier entries first on ties */
	private JSONArray table(String category, int top) throws Exception {
		Map<String, Long> scores = new HashMap<String, Long>(), order = new HashMap<String, Long>();
		for (Map.Entry<String, Long> e : best.entrySet()) {
			if (e.getKey().startsWith(category + "|")) {
				String p = e.getKey().substring(category.length() + 1);
				scores.put(p, e.getValue());
				order.put(p, (long) order.size());
			}
		}
		JSONArray users = new JSONArray();
		for (String p : ranked(scores, order)) {
			if (users.length() < top) {
				users.put(new JSONObject().put("rank", String.valueOf(users.length() + 1)).put("palmId", p)
						.put("nickName", nickName(p)).put("score", String.valueOf(scores.get(p))));
			}
		}
		return users;
	}
}
