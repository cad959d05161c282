/*
 * Part of the server stand-in (see StandInServer): login, the session and the address book.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import net.calririo.http.HttpConstants;

class AccountEndpoints {

	static void register(final StandInServer s) {
		s.on(HttpConstants.LOGIN_URL_POST, false, req -> {
			JsonObject u = s.find("users", "account", req.get("username", ""));
			if (u == null) {
				return StandInServer.fail(1, "用户不存在");
			}
			if (!u.get("password").getAsString().equals(req.get("password"))) {
				return StandInServer.fail(2, "密码错误");
			}
			JsonObject o = StandInServer.ok(null);
			o.addProperty("token", s.newToken(u));
			for (String k : new String[] { "usermold", "account", "userid", "name", "nname", "sex", "head", "tp" }) {
				o.add(k, u.get(k));
			}
			JsonObject school = s.state.getAsJsonObject("school");
			JsonObject info = new JsonObject();
			info.add("sid", school.get("sid"));
			info.add("sname", school.get("sname"));
			info.add("position", u.get("position"));
			info.add("class", classesOf(s, u));
			JsonArray hx = new JsonArray();
			JsonObject chat = new JsonObject();
			chat.addProperty("role", u.get("usermold").getAsInt());
			chat.addProperty("uuid", "hx" + u.get("userid").getAsString());
			chat.addProperty("user", "hx" + u.get("userid").getAsString());
			chat.addProperty("pwd", u.get("account").getAsString());
			hx.add(chat);
			info.add("hx", hx);
			o.add("uinfo", info);
			return o;
		});
		s.on(HttpConstants.USER_LOGOUT, true, req -> {
			s.tokens.remove(req.get("Token"));
			return StandInServer.ok(null);
		});
		s.on(HttpConstants.SCHOOL_LEVEL_URL_POST, true,
				req -> StandInServer.ok(s.state.getAsJsonObject("school").get("level")));
		s.on(HttpConstants.REGISTDATA_URL_POST, true, req -> {
			JsonObject reg = new JsonObject();
			reg.addProperty("userid", req.user.get("userid").getAsLong());
			for (String k : req.fields.keySet()) {
				if (!"Token".equals(k)) {
					reg.addProperty(k, req.fields.get(k));
				}
			}
			s.list("pushRegistrations").add(reg);
			return StandInServer.ok(null);
		});
		s.on(HttpConstants.GET_JPUSH_TAG, true, req -> {
			JsonArray tags = new JsonArray();
			tags.add("school_" + s.state.getAsJsonObject("school").get("sid").getAsString());
			for (JsonElement c : classesOf(s, req.user)) {
				tags.add("class_" + c.getAsJsonObject().get("cid").getAsString());
			}
			return StandInServer.ok(tags);
		});
		// result 1 with the offer when the state's version is newer than the app's "ver", else 0
		s.on(HttpConstants.GETLASTVERSIONFROMSERVER_URL, false, req -> {
			JsonObject o = StandInServer.ok(null);
			JsonObject v = s.state.getAsJsonObject("version");
			for (String k : v.keySet()) {
				o.add(k, v.get(k));
			}
			o.addProperty("link", StandInServer.url("download/app.apk"));
			o.addProperty("result", newer(v.get("version").getAsString(), req.get("ver", "0")) ? 1 : 0);
			return o;
		});
		// the mobile and email bound to the account
		s.on(HttpConstants.BINDING_URL_POST, true, req -> {
			JsonObject q = new JsonObject();
			q.add("mobile", req.user.get("mobile"));
			q.add("email", req.user.get("email"));
			return StandInServer.ok(q);
		});
		s.on(HttpConstants.CRASHLOG_URL_POST, true, req -> {
			for (byte[] f : req.files.values()) {
				JsonObject log = new JsonObject();
				log.addProperty("userid", req.user.get("userid").getAsLong());
				log.addProperty("text", new String(f, StandardCharsets.UTF_8));
				s.list("crashLogs").add(log);
			}
			return req.files.isEmpty() ? StandInServer.fail(1, "no file") : StandInServer.ok(null);
		});
		// the groups of the address book: each class of the user, then the school's staff
		s.on(HttpConstants.ADDRESSBOOK_GROUP, true, req -> {
			JsonArray groups = new JsonArray();
			String sid = s.state.getAsJsonObject("school").get("sid").getAsString();
			for (JsonElement c : classesOf(s, req.user)) {
				String cid = c.getAsJsonObject().get("cid").getAsString();
				groups.add(group(sid, cid, "2", c.getAsJsonObject().get("cname").getAsString(),
						memberIds(s, cid, false)));
			}
			groups.add(group(sid, "0", "1", "老师", memberIds(s, null, true)));
			return StandInServer.ok(groups.toString());
		});
		// the users whose ids the app sends ("ids", comma separated, as a group's memberIDs gives them)
		s.on(HttpConstants.ADDRESSBOOK_MEMBER, true, req -> {
			List<String> ids = Arrays.asList(req.get("ids", "").split(","));
			JsonArray members = new JsonArray();
			for (JsonElement e : s.list("users")) {
				JsonObject u = e.getAsJsonObject();
				if (ids.contains(u.get("userid").getAsString())) {
					JsonObject m = new JsonObject();
					m.add("id", u.get("userid"));
					m.add("name", u.get("name"));
					m.addProperty("position", NoticeEndpoints.positionCode(u));
					m.add("url", u.get("head"));
					m.addProperty("PostName", NoticeEndpoints.isTeacher(u) ? "老师" : "家长");
					members.add(m);
				}
			}
			return StandInServer.ok(members);
		});
		// the classes of a teacher (or a parent) with their children, for choosing recipients
		s.on(HttpConstants.TEACHER_SELECT_STUDENT, true, req -> {
			JsonArray classes = new JsonArray();
			for (JsonElement c : classesOf(s, req.user)) {
				String cid = c.getAsJsonObject().get("cid").getAsString();
				JsonObject o = new JsonObject();
				o.addProperty("ClassId", cid);
				o.add("ClassName", c.getAsJsonObject().get("cname"));
				JsonArray memb = new JsonArray();
				for (JsonElement ch : s.list("children")) {
					JsonObject child = ch.getAsJsonObject();
					if (cid.equals(child.get("cid").getAsString())) {
						JsonObject m = new JsonObject();
						m.add("sRealName", child.get("name"));
						m.addProperty("sUserId", child.get("id").getAsString());
						m.addProperty("sHeadUrl", "");
						memb.add(m);
					}
				}
				o.add("ClassMemb", memb);
				classes.add(o);
			}
			return StandInServer.ok(classes);
		});
	}

	/** Whether version a (dotted numbers) is later than b. */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	private static int num(String t) {
		String d = t.replaceAll("\\D.*", "");
		return d.isEmpty() ? 0 : Integer.parseInt(d);
	}

	/** The user's classes as {cid, cname}. */
	static JsonArray classesOf(StandInServer s, JsonObject user) {
		JsonArray out = new JsonArray();
		for (JsonElement id : user.getAsJsonArray("classes")) {
			JsonObject c = s.find("classes", "cid", id.getAsString());
			if (c != null) {
				out.add(c.deepCopy());
			}
		}
		return out;
	}

	private static JsonObject group(String sid, String cid, String gtype, String cname, String memberIds) {
		JsonObject g = new JsonObject();
		g.addProperty("sid", sid);
		g.addProperty("cid", cid);
		g.addProperty("gtype", gtype);
		g.addProperty("cname", cname);
		g.addProperty("memberIDs", memberIds);
		return g;
	}

	/** Ids of the teachers (staff) or of the users in a class, comma separated. */
	private static String memberIds(StandInServer s, String cid, boolean staff) {
		StringBuilder b = new StringBuilder();
		for (JsonElement e : s.list("users")) {
			JsonObject u = e.getAsJsonObject();
			boolean teacher = u.get("usermold").getAsInt() == 2;
			boolean inClass = false;
			for (JsonElement c : u.getAsJsonArray("classes")) {
				inClass |= c.getAsString().equals(cid);
			}
			if (staff ? teacher : inClass) {
				b.append(b.length() > 0 ? "," : "").append(u.get("userid").getAsString());
			}
		}
		return b.toString();
	}
}
