/*
 * Part of the server stand-in (see StandInServer): school services: course and cookbook, weekly plan, pick-up, leave, points, app center, special column, payment; the help page and the app's feedback.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.calririo.http.HttpConstants;

class ServiceEndpoints {

	/** Names of the dish kinds a course entry carries (CookEntity.type). */
	private static final String[] KINDS = { "", "大荤", "小荤", "蔬菜", "点心", "汤" };
	private static final String[] LEAVE_TYPES = { "事假", "病假", "其他" };

	static void register(final StandInServer s) {
		// the cookbook days of this week that fall between fromDate and toDate (yyyyMMdd)
		s.on(HttpConstants.URL_COURSE_PURE_TEXT_LISTPOST, true, req -> {
			String from = req.get("fromDate", "00000000"), to = req.get("toDate", "99999999");
			JsonArray out = new JsonArray();
			for (JsonObject d : HomeEndpoints.weekCook(s)) {
				String day = d.get("time").getAsString().replace("-", "");
				if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
					JsonObject o = new JsonObject();
					o.addProperty("ct", d.get("ct").getAsString());
					o.add("content", d.get("content"));
					out.add(o);
				}
			}
			return StandInServer.ok(out);
		});
		// cook: [{name, type}] as JSON; pics: uploaded picture addresses. It becomes today's cookbook day.
		s.on(HttpConstants.URL_SEND_COURSE_POST, true, req -> {
			if (!NoticeEndpoints.isTeacher(req.user)) {
				return StandInServer.fail(-4, "只有老师可以发布食谱");
			}
			StringBuilder content = new StringBuilder();
			String cook = req.get("cook", "");
			for (JsonElement e : cook.isEmpty() ? new JsonArray() : JsonParser.parseString(cook).getAsJsonArray()) {
				JsonObject c = e.getAsJsonObject();
				String name = c.has("name") ? c.get("name").getAsString().trim() : "";
				int type = c.has("type") ? c.get("type").getAsInt() : 0;
				if (!name.isEmpty()) {
					content.append(content.length() > 0 ? "；" : "")
							.append(type > 0 && type < KINDS.length ? KINDS[type] + "：" : "").append(name);
				}
			}
			if (content.length() == 0) {
				return StandInServer.fail(-4, "内容不能为空");
			}
			JsonArray pics = new JsonArray();
			for (String p : req.get("pics", "").split(",")) {
				if (!p.trim().isEmpty() && !"null".equals(p.trim())) {
					pics.add(p.trim());
				}
			}
			int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
			JsonObject day = s.find("cookbook", "weekday", String.valueOf(today));
			if (day == null) {
				day = new JsonObject();
				day.addProperty("weekday", today);
				s.list("cookbook").add(day);
			}
			day.addProperty("content", content.toString());
			day.add("pics", pics);
			day.add("uid", req.user.get("userid"));
			return StandInServer.ok(String.valueOf(today));
		});
		// the school's weekly plan, newest day first, five days a page
		s.on(HttpConstants.GET_WEEK_PLAN, true, req -> {
			List<JsonObject> days = new ArrayList<JsonObject>();
			for (JsonElement e : s.list("weekplan")) {
				days.add(e.getAsJsonObject());
			}
			days.sort((a, b) -> Long.compare(b.get("ct").getAsLong(), a.get("ct").getAsLong()));
			return StandInServer.ok(page(days, req.getInt("page", 1), 5));
		});
		// pick-up card times in seconds, rows from..to of the user's pick-ups, newest first
		s.on(HttpConstants.PICK_UP_LIST, true, req -> {
			List<Long> times = HomeEndpoints.pickups(s, req.user);
			JsonArray cards = new JsonArray();
			for (int i = Math.max(0, req.getInt("from", 0)); i <= req.getInt("to", 9) && i < times.size(); i++) {
				cards.add(times.get(i) / 1000);
			}
			JsonObject q = new JsonObject();
			q.add("cardList", cards);
			return StandInServer.ok(q);
		});
		// leaveType 0..2, beginTime/endTime yyyy/MM/dd, day: a number of days
		s.on(HttpConstants.TO_LEAVE, true, req -> {
			SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
			f.setLenient(false);
			Date begin, end;
			try {
				begin = f.parse(req.get("beginTime", ""));
				end = f.parse(req.get("endTime", ""));
			} catch (java.text.ParseException e) {
				return StandInServer.fail(1, "请选择请假时间");
			}
			int type = req.getInt("leaveType", -1), days = req.getInt("day", 0);
			if (type < 0 || type >= LEAVE_TYPES.length) {
				return StandInServer.fail(1, "请选择请假类型");
			}
			if (end.before(begin)) {
				return StandInServer.fail(1, "结束时间不能早于开始时间");
			}
			long span = (end.getTime() - begin.getTime()) / 86400000L + 1;
			if (days <= 0 || days > span) {
				return StandInServer.fail(1, "请假天数应在1到" + span + "天之间");
			}
			JsonObject l = new JsonObject();
			l.addProperty("id", s.nextId("leaveId"));
			l.add("uid", req.user.get("userid"));
			l.addProperty("leavetype", type);
			l.addProperty("begintime", begin.getTime() / 1000);
			l.addProperty("endtime", end.getTime() / 1000);
			l.addProperty("days", String.valueOf(days));
			l.addProperty("state", 1);
			s.list("leaves").add(l);
			return StandInServer.ok(l.get("id").getAsString());
		});
		// the user's leave requests, newest first, ten a page
		s.on(HttpConstants.GET_LEAVE_HISTORY, true, req -> {
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonElement e : s.list("leaves")) {
				if (e.getAsJsonObject().get("uid").equals(req.user.get("userid"))) {
					mine.add(0, e.getAsJsonObject());
				}
			}
			return StandInServer.ok(page(mine, req.getInt("page", 1), 10));
		});
		// the daily sign-in: once a day; each day in a row earns one point more, up to the maximum
		s.on(HttpConstants.SIGN_OF_PARENT, true, req -> {
			JsonObject rule = s.state.getAsJsonObject("points");
			Calendar day = Calendar.getInstance();
			if (signedOn(s, req.user, day)) {
				return StandInServer.fail(-4, "今天已经签到过了");
			}
			int streak = 0;
			for (day.add(Calendar.DAY_OF_MONTH, -1); signedOn(s, req.user, day); day.add(Calendar.DAY_OF_MONTH, -1)) {
				streak++;
			}
			int score = Math.min(rule.get("sign").getAsInt() + streak, rule.get("signMax").getAsInt());
			JsonObject r = new JsonObject();
			r.add("uid", req.user.get("userid"));
			r.addProperty("content", "每日签到");
			r.addProperty("score", score);
			r.addProperty("ct", System.currentTimeMillis() / 1000);
			r.addProperty("sign", true);
			s.list("pointRecords").add(r);
			JsonObject q = new JsonObject();
			q.addProperty("score", score);
			return StandInServer.ok(q);
		});
		// the user's point changes, newest first, limit a page
		s.on(HttpConstants.USER_INTEGRAL_CHANGE_RECORD, true, req -> {
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject r : records(s, req.user)) {
				JsonObject o = new JsonObject();
				o.add("content", r.get("content"));
				o.add("score", r.get("score"));
				o.add("ct", r.get("ct"));
				mine.add(o);
			}
			return StandInServer.ok(page(mine, req.getInt("page", 1), req.getInt("limit", 10)));
		});
		// the school's apps ("page" and a length field the app spells its own way)
		s.on(HttpConstants.APP_CENTER, true, req -> {
			JsonObject q = new JsonObject();
			q.add("data", s.list("apps"));
			return StandInServer.ok(q);
		});
		// the app's feedback (PostFeedbackThread, on the feedback host): {"feedback": {"content", "feedback_id", ...}}
		s.on("feedback/feedbacks", false, req -> {
			JsonObject f = JsonParser.parseString(req.get("feedback", "{}")).getAsJsonObject();
			if (!f.has("content") || f.get("content").getAsString().trim().isEmpty()) {
				return StandInServer.fail(1, "反馈内容为空");
			}
			s.list("feedbacks").add(f);
			return StandInServer.ok(null);
		});
		// the payment menu: the pay hall and its help page, served by the stand-in
		s.on(HttpConstants.GET_PAY_MENU, true, req -> {
			JsonArray menu = new JsonArray();
			menu.add(menuItem("缴费大厅", StandInServer.url("h5/pay/?Token=" + req.get("Token", ""))));
			menu.add(menuItem("使用帮助", StandInServer.url("h5/pay/help")));
			JsonObject q = new JsonObject();
			q.add("menu", menu);
			return StandInServer.ok(q);
		});
	}

	/**
	 * The pages of this area, by path ("mobile" is the points mall on its own host, "" the help host's
	 * page); null for others.
	 * query: the raw query string (Token=...).
	 */
	static String page(StandInServer s, String path, String query) {
		JsonObject user = s.userOf(query == null ? null : query.replaceFirst("^(?:.*&)?Token=([^&]*).*$", "$1"));
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>");
		if (path.equals("mobile")) {
			b.append("积分商城</title></head><body>");
			if (user == null) {
				return b.append("<p>请先登录</p></body></html>").toString();
			}
			int total = 0;
			for (JsonObject r : records(s, user)) {
				total += r.get("score").getAsInt();
			}
			b.append("<h3>我的积分：").append(total).append("</h3><ul>");
			for (JsonElement e : s.list("mallGoods")) {
				JsonObject g = e.getAsJsonObject();
				b.append("<li>").append(g.get("name").getAsString()).append(" ").append(g.get("points").getAsInt())
						.append("积分").append(total >= g.get("points").getAsInt() ? " <a href=\"#\">兑换</a>" : "").append("</li>");
			}
			return b.append("</ul></body></html>").toString();
		}
		if (path.matches("h5/activity/?")) {
			// the special column: the school's news; paying calls the app through its JS bridge
			b.append("园所新闻</title></head><body><ul>");
			for (JsonElement e : s.list("news")) {
				b.append("<li>").append(e.getAsJsonObject().get("title").getAsString()).append("</li>");
			}
			return b.append("</ul><button onclick=\"window.abaobaoBridge.callHandler('testObjcCallback','pay','1')\">")
					.append("支付</button></body></html>").toString();
		}
		if (path.matches("h5/pay/?")) {
			b.append("缴费大厅</title></head><body><ul>");
			for (JsonElement e : s.list("fees")) {
				JsonObject f = e.getAsJsonObject();
				b.append("<li><a href=\"").append(StandInServer.url("h5/pay/order?id=" + f.get("id").getAsString()))
						.append("\">").append(f.get("name").getAsString()).append(" ").append(f.get("amount").getAsString())
						.append("元</a></li>");
			}
			return b.append("</ul></body></html>").toString();
		}
		if (path.equals("h5/pay/order")) {
			JsonObject f = s.find("fees", "id", query == null ? "" : query.replaceFirst("^(?:.*&)?id=([^&]*).*$", "$1"));
			if (f == null) {
				return b.append("缴费</title></head><body><p>没有这项费用</p></body></html>").toString();
			}
			return b.append(f.get("name").getAsString()).append("</title></head><body><h3>").append(f.get("name").getAsString())
					.append("</h3><p>金额：").append(f.get("amount").getAsString()).append("元</p></body></html>").toString();
		}
		if (path.isEmpty()) {
			// the help host's page (HelpActivity)
			JsonObject school = s.state.getAsJsonObject("school");
			return b.append("帮助</title></head><body><h3>使用帮助</h3><ul><li>通知、成长记录和相册在首页与班级页查看。</li>")
					.append("<li>忘记密码可在登录页用手机验证码找回。</li><li>其它问题请联系").append(school.get("sname").getAsString())
					.append("：").append(school.get("phone").getAsString()).append("</li></ul></body></html>").toString();
		}
		if (path.equals("h5/pay/help")) {
			return b.append("使用帮助</title></head><body><p>在缴费大厅点选费用，用支付宝扫码完成支付。</p></body></html>").toString();
		}
		return null;
	}

	private static JsonArray page(List<JsonObject> all, int page, int size) {
		JsonArray out = new JsonArray();
		for (int i = Math.max(0, (page - 1) * size); i < page * size && i < all.size(); i++) {
			out.add(all.get(i));
		}
		return out;
	}

	/** The user's point records, newest first. */
	private static List<JsonObject> records(StandInServer s, JsonObject user) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("pointRecords")) {
			if (e.getAsJsonObject().get("uid").equals(user.get("userid"))) {
				mine.add(e.getAsJsonObject());
			}
		}
		mine.sort((a, b) -> Long.compare(b.get("ct").getAsLong(), a.get("ct").getAsLong()));
		return mine;
	}

	private static boolean signedOn(StandInServer s, JsonObject user, Calendar day) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		for (JsonObject r : records(s, user)) {
			if (r.has("sign") && f.format(new Date(r.get("ct").getAsLong() * 1000)).equals(f.format(day.getTime()))) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject menuItem(String name, String url) {
		JsonObject m = new JsonObject();
		m.addProperty("name", name);
		m.addProperty("url", url);
		return m;
	}
}
