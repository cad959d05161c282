/*
 * Part of the server stand-in (see StandInServer): login, the session and the address book; the
 * password (change, recovery by a code), binding a mobile or email by a code, the head picture,
 * profile data and inviting parents. Codes are kept in the state ("vcodes") and written to the
 * outbox, as the phone or mailbox would receive them.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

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
		// otype 1: a code by SMS to the mobile, 2: by mail; the account is the one bound to it
		s.on(HttpConstants.SEND_PHONE_OR_EMAIL_GET_VCODE_URL_POST, false, req -> {
			boolean mobile = !"2".equals(req.get("otype"));
			String to = mobile ? req.get("mobile", "") : req.get("mail", "");
			JsonObject u = to.isEmpty() ? null : s.find("users", mobile ? "mobile" : "email", to);
			if (u == null) {
				return StandInServer.fail(1, mobile ? "该手机号未绑定账号" : "该邮箱未绑定账号");
			}
			sendCode(s, u, "reset" + (mobile ? 1 : 2), to, mobile);
			return StandInServer.ok(null);
		});
		s.on(HttpConstants.SEND_VCODE_RESET_PWD_URL_POST, false, req -> {
			JsonObject code = takeCode(s, null, "reset" + req.get("type", "1"), req.get("vcode", ""), null);
			if (code == null) {
				return StandInServer.fail(1, "验证码错误");
			}
			s.find("users", "userid", code.get("userid").getAsString()).addProperty("password", req.get("pwd", ""));
			return StandInServer.ok(null);
		});
		s.on(HttpConstants.UPDATEPWD_URL_POST, true, req -> {
			if (!req.user.get("password").getAsString().equals(req.get("op"))) {
				return StandInServer.fail(1, "原密码错误");
			}
			req.user.addProperty("password", req.get("np", ""));
			return StandInServer.ok(null);
		});
		// binding: a code to the new mobile or email, then the code binds it; unbinding: a code to
		// the bound one, then the code clears it
		s.on(HttpConstants.SEND_MOBILE_BIND_SMS_URL_POST, true, req -> bindCode(s, req, "mobile", "mobile", true));
		s.on(HttpConstants.SEND_EMAIL_BIND_MSG_URL_POST, true, req -> bindCode(s, req, "email", "mail", true));
		s.on(HttpConstants.SEND_MOBILE_UNBIND_SMS_URL_POST, true, req -> bindCode(s, req, "mobile", "mobile", false));
		s.on(HttpConstants.SEND_EMAIL_UNBIND_MSG_URL_POST, true, req -> bindCode(s, req, "email", "mail", false));
		s.on(HttpConstants.SEND_VCODE_BIND_MOBILE_URL_POST, true, req -> bind(s, req, "mobile", true));
		s.on(HttpConstants.SEND_VCODE_BIND_EMAIL_URL_POST, true, req -> bind(s, req, "email", true));
		s.on(HttpConstants.SEND_VCODE_UNBIND_MOBILE_URL_POST, true, req -> bind(s, req, "mobile", false));
		s.on(HttpConstants.SEND_VCODE_UNBIND_EMAIL_URL_POST, true, req -> bind(s, req, "email", false));
		// a head picture is kept and served under /img/; the reply is its address
		s.on(HttpConstants.UPLOAD_HEAD_URL_POST, true, req -> {
			if (req.files.isEmpty()) {
				return StandInServer.fail(1, "没有文件");
			}
			String path = "img/head" + s.nextId("uploadId") + req.get("extend", ".jpg");
			s.stored.put(path, req.files.values().iterator().next());
			return StandInServer.ok(StandInServer.url(path));
		});
		// a child's pid (utype 3 or 1): that child's head; else (utype 2 or none) the user's own head
		s.on(HttpConstants.USERHEADER_URL_POST, true, req -> {
			boolean own = "2".equals(req.get("utype", "2")) || req.get("pid", "").isEmpty();
			JsonObject who = own ? req.user : child(s, req.user, req.get("pid"));
			if (who == null) {
				return StandInServer.fail(1, "没有这个成员");
			}
			who.addProperty("head", req.get("url", ""));
			return StandInServer.ok(null);
		});
		s.on(HttpConstants.MODIY_USER_INFO_URL_POST, true, req -> {
			if (req.get("realname", "").trim().isEmpty()) {
				return StandInServer.fail(1, "姓名不能为空");
			}
			req.user.addProperty("name", req.get("realname"));
			if (!req.get("nickname", "").isEmpty()) {
				req.user.addProperty("nname", req.get("nickname"));
			}
			req.user.addProperty("sex", req.getInt("sex", 0));
			req.user.addProperty("birthday", req.get("birthday", ""));
			return StandInServer.ok(null);
		});
		// type 1: a child of the user (pid, name, sex, brithday); 2: the user's own name
		s.on(HttpConstants.UPDATEOWN_DETAIL_URL_POST, true, req -> {
			JsonObject who = "1".equals(req.get("type")) ? child(s, req.user, req.get("pid", "")) : req.user;
			if (who == null || req.get("name", "").trim().isEmpty()) {
				return StandInServer.fail(1, "资料不完整");
			}
			who.addProperty("name", req.get("name"));
			if ("1".equals(req.get("type"))) {
				who.addProperty("sex", req.getInt("sex", 0));
				who.addProperty("birthday", req.get("brithday", ""));
			}
			return StandInServer.ok(null);
		});
		// an invitation by SMS to the other parent's mobile
		s.on(HttpConstants.INVITE_PARENT, true, req -> {
			String mobile = req.get("mobile", "");
			if (!mobile.matches("1\\d{10}")) {
				return StandInServer.fail(1, "手机号码不正确");
			}
			JsonObject inv = new JsonObject();
			inv.add("from", req.user.get("userid"));
			inv.addProperty("mobile", mobile);
			s.list("invites").add(inv);
			s.outbox.add("sms " + mobile + " " + req.user.get("name").getAsString() + "邀请您加入"
					+ s.state.getAsJsonObject("school").get("sname").getAsString());
			return StandInServer.ok(null);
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

	/** Issues a code for the user's purpose (a newer one replaces the older) and "sends" it. */
	static void sendCode(StandInServer s, JsonObject u, String purpose, String to, boolean sms) {
		takeCode(s, u.get("userid").getAsString(), purpose, null, null);
		JsonObject c = new JsonObject();
		c.add("userid", u.get("userid"));
		c.addProperty("purpose", purpose);
		c.addProperty("to", to);
		c.addProperty("code", String.format("%06d", new Random().nextInt(1000000)));
		s.list("vcodes").add(c);
		s.outbox.add((sms ? "sms " : "mail ") + to + " 验证码 " + c.get("code").getAsString());
	}

	/** Removes and returns the code matching the purpose and the given user, code and target (null: any). */
	static JsonObject takeCode(StandInServer s, String userid, String purpose, String code, String to) {
		for (int i = 0; i < s.list("vcodes").size(); i++) {
			JsonObject c = s.list("vcodes").get(i).getAsJsonObject();
			if (c.get("purpose").getAsString().equals(purpose)
					&& (userid == null || c.get("userid").getAsString().equals(userid))
					&& (code == null || c.get("code").getAsString().equals(code))
					&& (to == null || c.get("to").getAsString().equals(to))) {
				s.list("vcodes").remove(i);
				return c;
			}
		}
		return null;
	}

	/** A code to bind a new mobile/email (not another account's) or to unbind the bound one. */
	private static JsonObject bindCode(StandInServer s, StandInServer.Req req, String key, String field, boolean bind) {
		String to = req.get(field, "").trim();
		String bound = req.user.has(key) ? req.user.get(key).getAsString() : "";
		if (to.isEmpty()) {
			return StandInServer.fail(1, "号码不能为空");
		}
		if (bind && s.find("users", key, to) != null) {
			return StandInServer.fail(1, "已被其他账号绑定");
		}
		if (!bind && !to.equals(bound)) {
			return StandInServer.fail(1, "未绑定此号码");
		}
		sendCode(s, req.user, (bind ? "bind_" : "unbind_") + key, to, "mobile".equals(key));
		return StandInServer.ok(null);
	}

	private static JsonObject bind(StandInServer s, StandInServer.Req req, String key, boolean bind) {
		JsonObject c = takeCode(s, req.user.get("userid").getAsString(), (bind ? "bind_" : "unbind_") + key,
				req.get("vcode", ""), "mobile".equals(key) ? req.get("mobile") : null);
		if (c == null) {
			return StandInServer.fail(1, "验证码错误");
		}
		req.user.addProperty(key, bind ? c.get("to").getAsString() : "");
		return StandInServer.ok(null);
	}

	/** The user's child with this id, or null. */
	private static JsonObject child(StandInServer s, JsonObject user, String id) {
		for (JsonElement c : user.has("children") ? user.getAsJsonArray("children") : new JsonArray()) {
			if (c.getAsString().equals(id)) {
				return s.find("children", "id", id);
			}
		}
		return null;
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
			boolean teacher = NoticeEndpoints.isTeacher(u);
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
