/*
 * Part of the server stand-in (see StandInServer): the main screen and its tabs (latest news,
 * boot picture, web address, tab flags, daily use, shop flags, home page, QR code, menus).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.calririo.http.HttpConstants;

class HomeEndpoints {

	private static final String WEEK = "日一二三四五六";

	static void register(final StandInServer s) {
		// the newest notice, cookbook day, pick-up and news the user sees (times in seconds)
		s.on(HttpConstants.LATEST_NOTIFY, true, req -> {
			JsonObject q = new JsonObject();
			JsonObject note = new JsonObject();
			List<JsonObject> notices = NoticeEndpoints.visible(s, req.user);
			JsonObject latest = null;
			for (JsonObject n : notices) {
				latest = latest == null || n.get("ct").getAsLong() > latest.get("ct").getAsLong() ? n : latest;
			}
			if (latest != null) {
				note.add("sname", s.find("users", "userid", latest.get("uid").getAsString()).get("name"));
				note.add("content", latest.get("content"));
				note.add("ct", latest.get("ct"));
			}
			q.add("note", note);
			JsonObject cook = new JsonObject();
			JsonObject day = todaysCook(s);
			if (day != null) {
				cook.add("content", day.get("content"));
				cook.addProperty("ct", day.get("ct").getAsLong());
			}
			q.add("cook", cook);
			JsonObject shuttle = new JsonObject();
			List<Long> picks = pickups(s, req.user);
			if (!picks.isEmpty()) {
				shuttle.addProperty("touchtime", picks.get(0) / 1000);
			}
			q.add("shuttle", shuttle);
			JsonObject news = new JsonObject();
			JsonObject last = latestNews(s);
			if (last != null) {
				news.add("title", last.get("title"));
				news.add("ct", last.get("ct"));
			}
			q.add("news", news);
			q.add("is_indiana", s.state.getAsJsonObject("school").get("is_indiana"));
			return StandInServer.ok(q);
		});
		s.on(HttpConstants.GET_BOOT_IMAGE, false, req -> {
			JsonObject q = new JsonObject();
			q.addProperty("imgUrl", StandInServer.url(s.state.getAsJsonObject("school").get("bootImage").getAsString()));
			return StandInServer.ok(q);
		});
		s.on(HttpConstants.GET_HTML_URL, true, req -> {
			JsonObject q = new JsonObject();
			q.addProperty("h5url", StandInServer.url("h5"));
			return StandInServer.ok(q);
		});
		// which rows of the message tab and the profile show (1 shows)
		s.on(HttpConstants.GET_TAB_INFO, true, req -> StandInServer.ok(s.state.getAsJsonObject("school").get("columns")));
		// one daily-use record per user and day
		s.on(HttpConstants.DAU, true, req -> {
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			for (JsonElement e : s.list("dau")) {
				JsonObject d = e.getAsJsonObject();
				if (d.get("userid").equals(req.user.get("userid")) && today.equals(d.get("date").getAsString())) {
					return StandInServer.ok(null);
				}
			}
			JsonObject d = new JsonObject();
			d.add("userid", req.user.get("userid"));
			d.addProperty("date", today);
			d.addProperty("os", req.get("os", ""));
			d.addProperty("code", req.get("code", ""));
			s.list("dau").add(d);
			return StandInServer.ok(null);
		});
		// whether the shop is open for the school, and the school's city (the shop's first city);
		// asking it is entering the shop, so it counts as a visit
		s.on(HttpConstants.O2O_IS_ON, true, req -> {
			JsonObject school = s.state.getAsJsonObject("school");
			JsonObject q = new JsonObject();
			q.add("is", school.get("o2o"));
			q.add("cid", s.state.getAsJsonObject("o2oCity").get("cid"));
			q.add("cname", s.state.getAsJsonObject("o2oCity").get("cname"));
			q.add("store", school.get("store"));
			if (!s.list("o2oVisits").contains(req.user.get("userid"))) {
				s.list("o2oVisits").add(req.user.get("userid"));
			}
			return StandInServer.ok(q.toString());
		});
		s.on(HttpConstants.O2O_IS_VISITED, true, req -> {
			JsonObject q = new JsonObject();
			q.addProperty("isvisited", s.list("o2oVisits").contains(req.user.get("userid")));
			return StandInServer.ok(q);
		});
		// home tab: latest news title, the newest notices, pick-up times, this week's cookbook, payment switch
		s.on(HttpConstants.GET_PARENT_HOMEPAGE, true, req -> {
			JsonObject q = new JsonObject();
			JsonObject news = new JsonObject();
			JsonObject last = latestNews(s);
			news.addProperty("title", last == null ? "" : last.get("title").getAsString());
			q.add("news", news);
			JsonArray notice = new JsonArray();
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			for (JsonObject n : NoticeEndpoints.visible(s, req.user)) {
				if (notice.size() < 3) {
					JsonObject o = new JsonObject();
					o.addProperty("time", f.format(new Date(n.get("ct").getAsLong() * 1000)));
					o.add("content", n.get("content"));
					JsonArray pics = new JsonArray();
					for (JsonElement p : n.getAsJsonArray("pics")) {
						pics.add(NoticeEndpoints.abs(p.getAsString()));
					}
					o.add("pics", pics);
					notice.add(o);
				}
			}
			q.add("notice", notice);
			JsonArray shuttle = new JsonArray(); // in seconds, as HomeMessageAdapter reads them
			for (Long t : pickups(s, req.user)) {
				if (shuttle.size() < 3) {
					shuttle.add(t / 1000);
				}
			}
			q.add("shuttle", shuttle);
			JsonArray ret = new JsonArray();
			for (JsonObject d : weekCook(s)) {
				JsonObject o = new JsonObject();
				o.add("week", d.get("week"));
				o.add("content", d.get("content"));
				o.add("time", d.get("time"));
				ret.add(o);
			}
			q.add("ret", ret);
			q.addProperty("ifpay", s.state.getAsJsonObject("school").get("ifpay").getAsString());
			return StandInServer.ok(q);
		});
		s.on(HttpConstants.GET_QR_IMAGE, true, req -> {
			String uid = req.get("uid", req.user.get("userid").getAsString());
			if (s.find("users", "userid", uid) == null) {
				return StandInServer.fail(1, "用户不存在");
			}
			return StandInServer.ok(StandInServer.url("img/qr/" + uid + ".png"));
		});
		// class tab: the six class features, shown by role; count is the user's unread notices
		s.on(HttpConstants.GET_CLASS_MENUS, true, req -> {
			JsonObject msg = new JsonObject();
			for (JsonElement e : s.state.getAsJsonObject("menus").getAsJsonArray("class")) {
				JsonObject m = e.getAsJsonObject();
				JsonObject app = new JsonObject();
				app.add("type", m.get("type"));
				app.add("title", m.get("title"));
				app.add("tag", m.get("type"));
				app.addProperty("iconUrl", StandInServer.url("img/icon/" + m.get("type").getAsString() + ".png"));
				app.addProperty("isshow", shows(m.get("for").getAsString(), req.user) ? 1 : 0);
				msg.add(m.get("type").getAsString(), app);
			}
			int unread = 0;
			for (JsonObject n : NoticeEndpoints.visible(s, req.user)) {
				if (n.get("uid").getAsLong() != req.user.get("userid").getAsLong()
						&& !n.getAsJsonArray("read").contains(req.user.get("userid"))) {
					unread++;
				}
			}
			msg.addProperty("count", unread);
			JsonObject q = new JsonObject();
			q.add("msg", msg);
			return StandInServer.ok(q);
		});
		// type 2: the kindergarten tab's menu and banner pictures; type 1: the "my" tab's menu
		s.on(HttpConstants.GET_MY_MENUS, true, req -> {
			JsonObject menus = s.state.getAsJsonObject("menus").getAsJsonObject(req.getInt("type", 1) == 2 ? "garden" : "my");
			JsonArray menu = new JsonArray();
			for (String part : new String[] { "all", NoticeEndpoints.isTeacher(req.user) ? "teacher" : "parent" }) {
				for (JsonElement t : menus.getAsJsonArray(part)) {
					JsonObject m = new JsonObject();
					m.add("name", t);
					menu.add(m);
				}
			}
			if (req.getInt("type", 1) != 2) {
				return StandInServer.ok(menu);
			}
			JsonArray imgs = new JsonArray();
			for (JsonElement b : s.state.getAsJsonObject("school").getAsJsonArray("banners")) {
				imgs.add(StandInServer.url(b.getAsString()));
			}
			JsonObject adv = new JsonObject();
			adv.add("imgUrl", imgs);
			JsonObject q = new JsonObject();
			q.add("menu", menu);
			q.add("advinfo", adv);
			return StandInServer.ok(q);
		});
	}

	/** Whether a menu entry meant for "all", "teacher", "parent" (or "none") shows for this user. */
	private static boolean shows(String forWhom, JsonObject user) {
		return "all".equals(forWhom) || forWhom.equals(NoticeEndpoints.isTeacher(user) ? "teacher" : "parent");
	}

	private static JsonObject latestNews(StandInServer s) {
		JsonObject last = null;
		for (JsonElement e : s.list("news")) {
			JsonObject n = e.getAsJsonObject();
			last = last == null || n.get("ct").getAsLong() > last.get("ct").getAsLong() ? n : last;
		}
		return last;
	}

	/** Pick-up times (ms, newest first) of the user's children, or of the children in a teacher's classes. */
	static List<Long> pickups(StandInServer s, JsonObject user) {
		List<Long> out = new ArrayList<Long>();
		for (JsonElement e : s.list("pickups")) {
			JsonObject p = e.getAsJsonObject();
			JsonObject child = s.find("children", "id", p.get("child").getAsString());
			boolean mine = user.has("children") && user.getAsJsonArray("children").contains(p.get("child"));
			if (mine || (NoticeEndpoints.isTeacher(user) && child != null
					&& user.getAsJsonArray("classes").contains(child.get("cid")))) {
				out.add(p.get("ct").getAsLong() * 1000);
			}
		}
		out.sort((a, b) -> Long.compare(b, a));
		return out;
	}

	/** The cookbook days of the current week, each with its date ("time", yyyy-MM-dd) and "ct" in seconds. */
	static List<JsonObject> weekCook(StandInServer s) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("cookbook")) {
			JsonObject d = e.getAsJsonObject();
			int wd = d.get("weekday").getAsInt();
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
			c.add(Calendar.DAY_OF_MONTH, wd - today);
			JsonObject o = new JsonObject();
			o.addProperty("week", "周" + WEEK.charAt(wd % 7));
			o.add("content", d.get("content"));
			o.addProperty("time", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
			o.addProperty("ct", c.getTimeInMillis() / 1000);
			out.add(o);
		}
		return out;
	}

	/** Today's cookbook day, else the latest earlier day of this week, else null. */
	private static JsonObject todaysCook(StandInServer s) {
		JsonObject best = null;
		long now = System.currentTimeMillis() / 1000;
		for (JsonObject d : weekCook(s)) {
			if (d.get("ct").getAsLong() <= now && (best == null || d.get("ct").getAsLong() > best.get("ct").getAsLong())) {
				best = d;
			}
		}
		return best;
	}
}
