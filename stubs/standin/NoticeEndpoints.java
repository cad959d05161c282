/*
 * Part of the server stand-in (see StandInServer): class notices (write, list, stick, revoke,
 * receipt) and the picture upload they use.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.calririo.http.HttpConstants;

class NoticeEndpoints {

	static void register(final StandInServer s) {
		// the seed notices' attachments, served under their f_file path: a text, or seconds of silent MP3
		for (JsonElement e : s.list("notices")) {
			JsonObject n = e.getAsJsonObject();
			if (n.has("f_text")) {
				s.stored.put(n.get("f_file").getAsString(), n.get("f_text").getAsString().getBytes(StandardCharsets.UTF_8));
			} else if (n.has("f_seconds")) {
				s.stored.put(n.get("f_file").getAsString(), silentMp3(n.get("f_seconds").getAsInt()));
			}
		}
		// an uploaded picture is kept and served under /img/; the reply is its address
		s.on(HttpConstants.UPLOAD_PICTURE_URL_POST, true, req -> {
			if (req.files.isEmpty()) {
				return StandInServer.fail(1, "没有文件");
			}
			String name = req.fileNames.values().iterator().next();
			String ext = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
			String path = "img/u" + s.nextId("uploadId") + ext.toLowerCase();
			s.stored.put(path, req.files.values().iterator().next());
			return StandInServer.ok(StandInServer.url(path));
		});
		// who has read a growth record (list "records": nid, and its readers' userids in "read"), rows from..to
		s.on(HttpConstants.GROUWN_RECEIVED_URL_POST, true, req -> {
			JsonObject r = s.find("records", "nid", req.get("nid", ""));
			if (r == null) {
				return StandInServer.fail(1, "没有这条记录");
			}
			JsonArray read = r.has("read") ? r.getAsJsonArray("read") : new JsonArray(), out = new JsonArray();
			int from = req.getInt("from", 0), to = req.getInt("to", from + 9);
			for (int i = Math.max(0, from); i <= to && i < read.size(); i++) {
				JsonObject u = s.find("users", "userid", read.get(i).getAsString());
				JsonObject o = new JsonObject();
				o.add("uid", u.get("userid"));
				o.add("sname", u.get("name"));
				o.addProperty("hurl", u.get("head").getAsString().isEmpty() ? "" : abs(u.get("head").getAsString()));
				o.addProperty("Position", positionCode(u));
				o.add("SchoolId", s.state.getAsJsonObject("school").get("sid"));
				o.add("UserMold", u.get("usermold"));
				out.add(o);
			}
			return StandInServer.ok(out);
		});
		// the words a notice sent also by SMS may not hold
		s.on(HttpConstants.MESSAGESENSITIVEWORD_URL_POST, true, req -> StandInServer.ok(s.list("sensitiveWords")));
		// the groups a teacher may send a notice to: the whole school and each of the teacher's classes
		s.on(HttpConstants.WRITE_NOTIFY_PERSON_LIST, true, req -> {
			JsonArray groups = new JsonArray();
			if (isTeacher(req.user)) {
				JsonObject school = s.state.getAsJsonObject("school");
				groups.add(group(school.get("sid").getAsString(), "全园家长", "1"));
				for (JsonElement c : AccountEndpoints.classesOf(s, req.user)) {
					JsonObject cl = c.getAsJsonObject();
					groups.add(group(cl.get("cid").getAsString(), cl.get("cname").getAsString(), "2"));
				}
			}
			return StandInServer.ok(groups.toString());
		});
		// sendto: the chosen groups as JSON; uids: chosen children; pics: picture addresses
		s.on(HttpConstants.WRITE_NOTIFY_SEND, true, req -> {
			if (!isTeacher(req.user)) {
				return StandInServer.fail(1, "只有老师可以发通知");
			}
			JsonObject n = new JsonObject();
			JsonArray classes = new JsonArray(), children = new JsonArray(), pics = new JsonArray();
			boolean school = false;
			String sendto = req.get("sendto", "");
			if (!sendto.isEmpty()) {
				for (JsonElement g : JsonParser.parseString(sendto).getAsJsonArray()) {
					JsonObject grp = g.getAsJsonObject();
					if ("1".equals(grp.get("GrpType").getAsString())) {
						school = true;
					} else {
						classes.add(grp.get("GrpId").getAsString());
					}
				}
			}
			for (String id : req.get("uids", "").split(",")) {
				if (!id.trim().isEmpty()) {
					children.add(Long.parseLong(id.trim()));
				}
			}
			for (String p : req.get("pics", "").split(",")) {
				if (!p.trim().isEmpty() && !"null".equals(p.trim())) {
					pics.add(p.trim());
				}
			}
			String content = req.get("content", "");
			if (!school && classes.size() == 0 && children.size() == 0) {
				return StandInServer.fail(1, "请选择接收人");
			}
			if (content.isEmpty() && pics.size() == 0) {
				return StandInServer.fail(1, "内容不能为空");
			}
			n.addProperty("nid", String.valueOf(s.nextId("noticeId")));
			n.add("uid", req.user.get("userid"));
			n.addProperty("content", content);
			n.add("pics", pics);
			n.addProperty("ct", System.currentTimeMillis() / 1000);
			n.addProperty("istop", req.getInt("sticky", 0) == 1 ? 1 : 0);
			n.addProperty("issms", req.getInt("issms", 0) == 1 ? 1 : 0);
			n.addProperty("school", school);
			n.add("classes", classes);
			n.add("children", children);
			n.add("read", new JsonArray());
			s.list("notices").add(n);
			for (JsonObject u : recipients(s, n)) {
				s.outbox.add("push " + u.get("userid").getAsString() + " 通知: " + content);
				if (n.get("issms").getAsInt() == 1) {
					s.outbox.add("sms " + u.get("mobile").getAsString() + " " + content);
				}
			}
			return StandInServer.ok(n.get("nid").getAsString());
		});
		// from/to are row numbers (both included); type 1 the notices I sent, 2 those sent to me, 3 all
		s.on(HttpConstants.NOTIFY_LIST, true, req -> {
			long me = req.user.get("userid").getAsLong();
			int type = req.getInt("type", 3), from = req.getInt("from", 0), to = req.getInt("to", from + 9);
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject n : visible(s, req.user)) {
				boolean mine = n.get("uid").getAsLong() == me;
				if (type == 3 || (type == 1) == mine) {
					list.add(n);
				}
			}
			JsonArray out = new JsonArray();
			for (int i = Math.max(0, from); i <= to && i < list.size(); i++) {
				JsonObject n = list.get(i);
				if (n.get("uid").getAsLong() != me && !n.getAsJsonArray("read").contains(req.user.get("userid"))) {
					n.getAsJsonArray("read").add(me);
				}
				out.add(item(s, n));
			}
			return StandInServer.ok(out);
		});
		s.on(HttpConstants.NOTIFY_STICK, true, req -> setTop(s, req, 1));
		s.on(HttpConstants.NOTIFY_CANCEL_STICK, true, req -> setTop(s, req, 0));
		s.on(HttpConstants.NOTIFY_CANCEL, true, req -> {
			JsonObject n = own(s, req);
			if (n == null) {
				return StandInServer.fail(1, "只能撤销自己发的通知");
			}
			s.list("notices").remove(n);
			return StandInServer.ok(null);
		});
		// who of the notice's recipients has read it (listed it) and who has not, by name
		s.on(HttpConstants.NOTIFY_RECEIPT, true, req -> {
			JsonObject n = own(s, req);
			if (n == null) {
				return StandInServer.fail(1, "只能查看自己发的通知的回执");
			}
			JsonArray read = new JsonArray(), noRead = new JsonArray();
			for (JsonObject u : recipients(s, n)) {
				(n.getAsJsonArray("read").contains(u.get("userid")) ? read : noRead).add(u.get("name"));
			}
			JsonObject o = new JsonObject();
			o.add("Read", read);
			o.add("NoRead", noRead);
			return StandInServer.ok(o);
		});
	}

	static boolean isTeacher(JsonObject user) {
		return user.get("usermold").getAsInt() == 2 && !"0".equals(user.get("position").getAsString());
	}

	/** The notices the user sees (sent by them or to the school, one of their classes or children), top ones first, newest first. */
	static List<JsonObject> visible(StandInServer s, JsonObject user) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		// from the last stored, so that of two notices sent in the same second the later stays first (the sort is stable)
		JsonArray all = s.list("notices");
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject n = all.get(i).getAsJsonObject();
			if (n.get("uid").getAsLong() == user.get("userid").getAsLong() || reaches(n, user)) {
				out.add(n);
			}
		}
		out.sort((a, b) -> a.get("istop").getAsInt() != b.get("istop").getAsInt()
				? b.get("istop").getAsInt() - a.get("istop").getAsInt()
				: Long.compare(b.get("ct").getAsLong(), a.get("ct").getAsLong()));
		return out;
	}

	/** Whether a notice is sent to this user. */
	static boolean reaches(JsonObject n, JsonObject user) {
		if (n.get("school").getAsBoolean()) {
			return true;
		}
		for (JsonElement c : user.getAsJsonArray("classes")) {
			if (n.getAsJsonArray("classes").contains(c)) {
				return true;
			}
		}
		if (user.has("children")) {
			for (JsonElement c : user.getAsJsonArray("children")) {
				if (n.getAsJsonArray("children").contains(c)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The parents a notice is sent to. */
	static List<JsonObject> recipients(StandInServer s, JsonObject n) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("users")) {
			JsonObject u = e.getAsJsonObject();
			if (!isTeacher(u) && u.get("userid").getAsLong() != n.get("uid").getAsLong() && reaches(n, u)) {
				out.add(u);
			}
		}
		return out;
	}

	/** A picture address as the app gets it: stored ones may be paths served by the stand-in. */
	static String abs(String pic) {
		return pic.startsWith("http") ? pic : StandInServer.url(pic);
	}

	/** Position code of a user as the app shows it: 0 family, 1 teacher, 2 doctor, 3 vice principal, 4 principal. */
	static int positionCode(JsonObject u) {
		try {
			return Integer.parseInt(u.get("position").getAsString());
		} catch (NumberFormatException e) {
			return isTeacher(u) ? 1 : 0;
		}
	}

	/** A notice as NotifyList reads it. */
	private static JsonObject item(StandInServer s, JsonObject n) {
		JsonObject o = new JsonObject();
		o.add("nid", n.get("nid"));
		o.add("content", n.get("content"));
		JsonArray pics = new JsonArray();
		for (JsonElement p : n.getAsJsonArray("pics")) {
			pics.add(abs(p.getAsString()));
		}
		o.add("pics", pics);
		o.add("ct", n.get("ct"));
		o.add("istop", n.get("istop"));
		o.add("issms", n.get("issms"));
		if (n.has("f_name")) {
			o.add("f_name", n.get("f_name"));
			o.addProperty("f_file", abs(n.get("f_file").getAsString()));
		}
		JsonObject sender = s.find("users", "userid", n.get("uid").getAsString());
		JsonObject u = new JsonObject();
		u.add("userid", sender.get("userid"));
		u.add("sname", sender.get("name"));
		u.addProperty("schoolid", s.state.getAsJsonObject("school").get("sid").getAsLong());
		u.addProperty("position", positionCode(sender));
		u.addProperty("hurl", sender.get("head").getAsString().isEmpty() ? ""
				: abs(sender.get("head").getAsString()));
		u.add("usermold", sender.get("usermold"));
		o.add("user", u);
		return o;
	}

	private static JsonObject own(StandInServer s, StandInServer.Req req) {
		JsonObject n = s.find("notices", "nid", req.get("nid", ""));
		return n != null && n.get("uid").getAsLong() == req.user.get("userid").getAsLong() ? n : null;
	}

	private static JsonObject setTop(StandInServer s, StandInServer.Req req, int top) {
		JsonObject n = own(s, req);
		if (n == null) {
			return StandInServer.fail(1, "只能置顶自己发的通知");
		}
		n.addProperty("istop", top);
		return StandInServer.ok(null);
	}

	/** MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono) of silence: 1152 samples a frame. */
	static byte[] silentMp3(int seconds) {
		int frames = (seconds * 44100 + 1151) / 1152, size = 144 * 128000 / 44100;
		byte[] mp3 = new byte[frames * size];
		for (int f = 0; f < frames; f++) {
			mp3[f * size] = (byte) 0xFF;
			mp3[f * size + 1] = (byte) 0xFB;
			mp3[f * size + 2] = (byte) 0x90;
			mp3[f * size + 3] = (byte) 0xC0;
		}
		return mp3;
	}

	private static JsonObject group(String id, String name, String type) {
		JsonObject g = new JsonObject();
		g.addProperty("GrpId", id);
		g.addProperty("GrpName", name);
		g.addProperty("GrpType", type);
		return g;
	}
}
