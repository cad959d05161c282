/*
 * Part of the server stand-in (see StandInServer): growth records: feeds, details, likes, comments,
 * new-message counts, sharing, timelines, backgrounds, personal pages and teacher comments; writing
 * a record (also from an album), its voice and video files, and the children a teacher may pick.
 *
 * Stored shape (state "records", a list; newest is the one with the largest ct, then nid):
 *   { "nid": 5001,                 record id (new ones: s.nextId("recordId"))
 *     "uid": 1001,                 author's userid
 *     "content": "text",
 *     "ct": 1717113600,            time in seconds
 *     "pics": ["img/r5001.png"],   picture paths served by the stand-in, or full addresses
 *     "audio": {"url", "size", "timelen"},            optional
 *     "video": {"url", "size", "timelen", "picurl"},  optional
 *     "classes": ["11"],           class ids it is sent to
 *     "children": [3001],          child ids it is sent to
 *     "zans": [{"uid": 2001, "ptype": 2, "seq": 7}],
 *     "comments": [{"nid": 10000, "uid": 2001, "ptype": 2, "content": "...", "ct": 1717113700, "seq": 8}] }
 * ptype of a user as the app sends and reads it: 0 teacher, 1 father, 2 mother. "seq" (from
 * s.nextId("growthSeq")) orders likes and comments; state "growthSeen" {userid: seq} is how far
 * a user has read the likes and comments on their own records.
 * State "teacherComments": [{"id", "from": teacher userid, "to": parent userid, "content", "ct", "read"}].
 * A child's timeline background is the child's "background"; a user's own is the user's "background".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calririo.http.HttpConstants;

class GrowthEndpoints {

	static void register(final StandInServer s) {
		// a parent's feed (type 3), a child's (pid) or an author's records (uid); rows from..to
		s.on(HttpConstants.GROUWN_URL_POST, true, req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			String pid = req.get("pid", "-1"), author = req.get("uid", "");
			for (JsonObject r : visible(s, req.user)) {
				if ((author.isEmpty() || r.get("uid").getAsString().equals(author))
						&& (pid.equals("-1") || pid.equals("0") || aboutChild(s, r, pid))) {
					out.add(r);
				}
			}
			return page(s, req, out);
		});
		// a class's records; a negative cid (the school) gives all records the teacher sees
		s.on(HttpConstants.GROUWN_CLASS_URL_POST, true, req -> {
			String cid = req.get("cid", "0");
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject r : visible(s, req.user)) {
				if (cid.startsWith("-") || inClass(s, r, cid)) {
					out.add(r);
				}
			}
			return page(s, req, out);
		});
		// a parent's baby timeline: the records about the user's children and the user's own
		s.on(HttpConstants.GROUWN_BABYTIMELINE_URL_POST, true, req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject r : visible(s, req.user)) {
				boolean mine = r.get("uid").equals(req.user.get("userid"));
				boolean child = false;
				for (JsonElement c : children(req.user)) {
					child |= aboutChild(s, r, c.getAsString());
				}
				if (mine || child) {
					out.add(r);
				}
			}
			return page(s, req, out);
		});
		s.on(HttpConstants.GROWUP_DETAIL_URL_POST, true, req -> {
			JsonObject r = seen(s, req);
			return r == null ? StandInServer.fail(1, "记录不存在") : StandInServer.ok(item(s, r, req.user));
		});
		// toggles the user's like; query 1 when it is now liked, 0 when taken back
		s.on(HttpConstants.ZANOPERATE_URL_POST, true, req -> {
			JsonObject r = seen(s, req);
			if (r == null) {
				return StandInServer.fail(1, "记录不存在");
			}
			JsonArray zans = r.getAsJsonArray("zans");
			for (JsonElement z : zans) {
				if (z.getAsJsonObject().get("uid").equals(req.user.get("userid"))) {
					zans.remove(z);
					return StandInServer.ok(0);
				}
			}
			JsonObject z = new JsonObject();
			z.add("uid", req.user.get("userid"));
			z.addProperty("ptype", ptype(req.user));
			z.addProperty("seq", s.nextId("growthSeq"));
			zans.add(z);
			return StandInServer.ok(1);
		});
		s.on(HttpConstants.GROWUP_SEND_COMMENTS_URL_POST, true, req -> {
			JsonObject r = seen(s, req);
			String content = req.get("content", "").trim();
			if (r == null) {
				return StandInServer.fail(1, "记录不存在");
			}
			if (content.isEmpty()) {
				return StandInServer.fail(1, "评论内容不能为空");
			}
			JsonObject c = new JsonObject();
			c.addProperty("nid", s.nextId("commentId"));
			c.add("uid", req.user.get("userid"));
			c.addProperty("ptype", ptype(req.user));
			c.addProperty("content", content);
			c.addProperty("ct", System.currentTimeMillis() / 1000);
			c.addProperty("seq", s.nextId("growthSeq"));
			r.getAsJsonArray("comments").add(c);
			JsonObject q = new JsonObject();
			q.add("nid", c.get("nid"));
			q.add("tid", r.get("nid"));
			return StandInServer.ok(q);
		});
		// only the author deletes (parent side) or revokes (class side) a record
		StandInServer.Endpoint delete = req -> {
			JsonObject r = s.find("records", "nid", req.get("nid", ""));
			if (r == null || !r.get("uid").equals(req.user.get("userid"))) {
				return StandInServer.fail(1, "只能删除自己发的记录");
			}
			s.list("records").remove(r);
			return StandInServer.ok(null);
		};
		s.on(HttpConstants.GROWUP_DELETE_OR_REVOKE_URL_POST, true, delete);
		s.on(HttpConstants.GROWUP_DELETE_OR_REVOKE_CLASS_URL_POST, true, delete);
		// the address of the record's share page (a stand-in page)
		s.on(HttpConstants.GETSHARE_URL_POST, true, req -> {
			JsonObject r = seen(s, req);
			return r == null ? StandInServer.fail(1, "记录不存在")
					: StandInServer.ok(StandInServer.url("h5/growth/" + r.get("nid").getAsString()));
		});
		// unread likes and comments on the user's own records, with the newest one's head picture
		s.on(HttpConstants.GET_NO_READ_COMMENT_NUM, true, req -> {
			List<JsonObject[]> news = unread(s, req.user);
			JsonObject q = new JsonObject();
			q.addProperty("num", news.size());
			q.addProperty("headUrl", news.isEmpty() ? "" : head(s, news.get(0)[1].get("uid").getAsString()));
			return StandInServer.ok(q);
		});
		// [comments, likes, all] unread
		s.on(HttpConstants.COMMEN_ZAN_NEW_MESSAGE_COUNT_URL_POST, true, req -> {
			int comments = 0, all = 0;
			for (JsonObject[] n : unread(s, req.user)) {
				all++;
				comments += n[1].has("content") ? 1 : 0;
			}
			JsonArray q = new JsonArray();
			q.add(comments);
			q.add(all - comments);
			q.add(all);
			return StandInServer.ok(q);
		});
		// the unread likes (type 1) and comments (type 2), newest first; listing them reads them
		s.on(HttpConstants.COMMEN_ZAN_NEW_MESSAGE_LIST_URL_POST, true, req -> {
			JsonArray out = new JsonArray();
			long last = 0;
			for (JsonObject[] n : unread(s, req.user)) {
				JsonObject rec = item(s, n[0], req.user), m;
				JsonObject from = user(s, n[1].get("uid").getAsString());
				if (n[1].has("content")) {
					m = new JsonObject();
					m.add("nid", n[1].get("nid"));
					m.add("tid", n[0].get("nid"));
					m.addProperty("ct", time(n[1].get("ct").getAsLong()));
					m.addProperty("type", 2);
					m.add("content", n[1].get("content"));
					m.add("user", from);
					m.add("fromfeedid", rec);
				} else {
					m = rec;
					m.addProperty("type", 1);
					m.add("fromfeedid", from);
				}
				out.add(m);
				last = Math.max(last, n[1].get("seq").getAsLong());
			}
			if (last > 0) {
				seenState(s).addProperty(req.user.get("userid").getAsString(), last);
			}
			return StandInServer.ok(out);
		});
		// the timeline background of a child (pid) or of the user
		s.on(HttpConstants.UPLOAD_BACKGROUND_URL_POST, true, req -> {
			String url = req.get("url", "");
			if (url.isEmpty()) {
				return StandInServer.fail(1, "没有图片");
			}
			JsonObject target = req.user;
			if (!req.get("pid", "").isEmpty()) {
				target = s.find("children", "id", req.get("pid"));
				if (target == null || !children(req.user).contains(target.get("id"))) {
					return StandInServer.fail(1, "不是你的孩子");
				}
			}
			target.addProperty("background", url);
			return StandInServer.ok(null);
		});
		// teacher comments: those a teacher wrote, or those written to a parent; from is the page, to its size
		s.on(HttpConstants.GET_COMMENT, true, req -> {
			int page = req.getInt("from", 0), size = req.getInt("to", 20);
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonElement e : s.list("teacherComments")) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("from").equals(req.user.get("userid")) || c.get("to").equals(req.user.get("userid"))) {
					mine.add(c);
				}
			}
			mine.sort((a, b) -> Long.compare(b.get("ct").getAsLong(), a.get("ct").getAsLong()));
			JsonArray out = new JsonArray();
			for (int i = page * size; i < (page + 1) * size && i < mine.size(); i++) {
				JsonObject c = mine.get(i), o = new JsonObject();
				o.addProperty("Id", c.get("id").getAsString());
				o.addProperty("CreaTime", time(c.get("ct").getAsLong()));
				o.addProperty("SendId", c.get("from").getAsString());
				o.addProperty("ReceiveId", c.get("to").getAsString());
				o.add("Content", c.get("content"));
				o.addProperty("IfRead", c.get("to").equals(req.user.get("userid")) || c.get("read").getAsBoolean() ? "1" : "0");
				o.addProperty("SchoolId", s.state.getAsJsonObject("school").get("sid").getAsString());
				o.add("sendInfo", info(s, c.get("from").getAsString()));
				o.add("receiveInfo", info(s, c.get("to").getAsString()));
				if (c.get("to").equals(req.user.get("userid"))) {
					c.addProperty("read", true);
				}
				out.add(o);
			}
			return StandInServer.ok(out);
		});
		// a new record. A teacher (utype 2) sends it to the children in uids; a parent to their
		// children in pid ("0" or none: all of them), and with type 3 also to the classes in cids.
		// pic: picture addresses, comma separated; audio, video: ids from UPLOAD_VOICE_URL_POST
		// with timelen, size and videopic. The reply: {nid, tid}.
		s.on(HttpConstants.SEND_GROWUPRECORD_URL_POST, true, req -> {
			JsonObject r = new JsonObject();
			JsonArray classes = new JsonArray(), children = new JsonArray(), pics = new JsonArray();
			boolean teacher = "2".equals(req.get("utype", ""));
			for (String id : req.get(teacher ? "uids" : "pid", "").split(",")) {
				if (!id.trim().isEmpty() && !"0".equals(id.trim())) {
					children.add(Long.parseLong(id.trim()));
				}
			}
			if (!teacher && children.size() == 0) {
				children = children(req.user).deepCopy();
			}
			if (!teacher && "3".equals(req.get("type", ""))) {
				for (String c : req.get("cids", "").split(",")) {
					if (!c.trim().isEmpty() && !c.trim().startsWith("-")) {
						classes.add(c.trim());
					}
				}
			}
			for (String p : req.get("pic", "").split(",")) {
				if (!p.trim().isEmpty()) {
					pics.add(p.trim());
				}
			}
			for (String media : new String[] { "audio", "video" }) {
				if (!req.get(media, "").isEmpty()) {
					JsonElement url = media(s).get(req.get(media));
					if (url == null) {
						return StandInServer.fail(1, "文件不存在");
					}
					JsonObject m = new JsonObject();
					m.add("url", url);
					m.addProperty("size", req.get("size", "0"));
					m.addProperty("timelen", req.get("timelen", "0"));
					if ("video".equals(media)) {
						m.addProperty("picurl", req.get("videopic", ""));
					}
					r.add(media, m);
				}
			}
			if (teacher && children.size() == 0) {
				return StandInServer.fail(1, "请选择接收人");
			}
			if (req.get("content", "").trim().isEmpty() && pics.size() == 0 && !r.has("audio") && !r.has("video")) {
				return StandInServer.fail(1, "内容不能为空");
			}
			r.addProperty("nid", s.nextId("recordId"));
			r.add("uid", req.user.get("userid"));
			r.addProperty("content", req.get("content", ""));
			r.addProperty("ct", System.currentTimeMillis() / 1000);
			r.add("pics", pics);
			r.add("classes", classes);
			r.add("children", children);
			r.add("zans", new JsonArray());
			r.add("comments", new JsonArray());
			s.list("records").add(r);
			JsonObject q = new JsonObject();
			q.add("nid", r.get("nid"));
			q.add("tid", r.get("nid"));
			return StandInServer.ok(q);
		});
		// a voice or video file (multipart "Filed"): kept and served under /img/; the reply is its id
		s.on(HttpConstants.UPLOAD_VOICE_URL_POST, true, req -> {
			if (req.files.isEmpty()) {
				return StandInServer.fail(1, "没有文件");
			}
			String name = req.fileNames.values().iterator().next();
			String ext = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase()
					: "1".equals(req.get("isvideo")) ? ".mp4" : ".mp3";
			String id = String.valueOf(s.nextId("mediaId"));
			s.stored.put("img/m" + id + ext, req.files.values().iterator().next());
			media(s).addProperty(id, "img/m" + id + ext);
			return StandInServer.ok(id);
		});
		// the people a teacher may pick: each of the teacher's classes with its children
		// (AllGrp: GroupId, GroupName, GroupType, GroupMemb = indexes into AllMemb)
		s.on(HttpConstants.SELECT_STUDENT_TEACHER, true, req -> {
			JsonArray groups = new JsonArray(), members = new JsonArray();
			for (JsonElement c : AccountEndpoints.classesOf(s, req.user)) {
				JsonObject g = new JsonObject(), cl = c.getAsJsonObject();
				JsonArray memb = new JsonArray();
				for (JsonElement e : s.list("children")) {
					JsonObject child = e.getAsJsonObject();
					if (child.get("cid").equals(cl.get("cid"))) {
						JsonObject m = new JsonObject();
						m.add("UserId", child.get("id"));
						m.add("RealName", child.get("name"));
						m.addProperty("Position", 0);
						m.addProperty("HeadUrl", "");
						memb.add(members.size());
						members.add(m);
					}
				}
				g.addProperty("GroupId", cl.get("cid").getAsInt());
				g.add("GroupName", cl.get("cname"));
				g.addProperty("GroupType", 2);
				g.add("GroupMemb", memb);
				groups.add(g);
			}
			JsonObject q = new JsonObject();
			q.add("AllGrp", groups);
			q.add("AllMemb", members);
			return StandInServer.ok(q);
		});
	}

	/** State "media": {file id: served path} of the uploaded voice and video files. */
	private static JsonObject media(StandInServer s) {
		if (!s.state.has("media")) {
			s.state.add("media", new JsonObject());
		}
		return s.state.getAsJsonObject("media");
	}

	/** 0 teacher, 1 father, 2 mother. */
	static int ptype(JsonObject u) {
		return NoticeEndpoints.isTeacher(u) ? 0 : u.get("sex").getAsInt() == 0 ? 1 : 2;
	}

	private static JsonArray children(JsonObject u) {
		return u.has("children") ? u.getAsJsonArray("children") : new JsonArray();
	}

	/** Whether a record is sent to the class (directly or through one of its children). */
	private static boolean inClass(StandInServer s, JsonObject r, String cid) {
		if (r.getAsJsonArray("classes").contains(new com.google.gson.JsonPrimitive(cid))) {
			return true;
		}
		for (JsonElement c : r.getAsJsonArray("children")) {
			JsonObject child = s.find("children", "id", c.getAsString());
			if (child != null && child.get("cid").getAsString().equals(cid)) {
				return true;
			}
		}
		return false;
	}

	/** Whether a record is about the child: sent to it or to its class. */
	private static boolean aboutChild(StandInServer s, JsonObject r, String childId) {
		JsonObject child = s.find("children", "id", childId);
		if (child == null) {
			return false;
		}
		for (JsonElement c : r.getAsJsonArray("children")) {
			if (c.getAsString().equals(childId)) {
				return true;
			}
		}
		return r.getAsJsonArray("classes").contains(child.get("cid"));
	}

	/** The records a user sees (own ones, and those sent to their classes or children), newest first. */
	static List<JsonObject> visible(StandInServer s, JsonObject user) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("records")) {
			JsonObject r = e.getAsJsonObject();
			boolean sees = r.get("uid").equals(user.get("userid"));
			for (JsonElement c : children(user)) {
				sees |= aboutChild(s, r, c.getAsString());
			}
			if (NoticeEndpoints.isTeacher(user)) {
				for (JsonElement c : user.getAsJsonArray("classes")) {
					sees |= inClass(s, r, c.getAsString());
				}
			}
			if (sees) {
				out.add(r);
			}
		}
		out.sort((a, b) -> a.get("ct").getAsLong() != b.get("ct").getAsLong()
				? Long.compare(b.get("ct").getAsLong(), a.get("ct").getAsLong())
				: Long.compare(b.get("nid").getAsLong(), a.get("nid").getAsLong()));
		return out;
	}

	/** The record named by "nid" when the user sees it. */
	private static JsonObject seen(StandInServer s, StandInServer.Req req) {
		JsonObject r = s.find("records", "nid", req.get("nid", ""));
		return r != null && visible(s, req.user).contains(r) ? r : null;
	}

	/** Rows from..to (both included) of the list, as the app reads them. */
	private static JsonObject page(StandInServer s, StandInServer.Req req, List<JsonObject> list) {
		int from = req.getInt("from", 0), to = req.getInt("to", from + 7);
		JsonArray out = new JsonArray();
		for (int i = Math.max(0, from); i <= to && i < list.size(); i++) {
			out.add(item(s, list.get(i), req.user));
		}
		return StandInServer.ok(out);
	}

	static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	private static String head(StandInServer s, String uid) {
		JsonObject u = s.find("users", "userid", uid);
		return u == null || u.get("head").getAsString().isEmpty() ? "" : NoticeEndpoints.abs(u.get("head").getAsString());
	}

	/** A user as UserEntity and ZanEntity read it. */
	private static JsonObject user(StandInServer s, String uid) {
		JsonObject u = s.find("users", "userid", uid), o = new JsonObject();
		o.addProperty("uid", uid);
		o.addProperty("sname", u == null ? "" : u.get("name").getAsString());
		o.addProperty("hurl", head(s, uid));
		o.addProperty("ptype", u == null ? 0 : ptype(u));
		return o;
	}

	private static JsonObject info(StandInServer s, String uid) {
		JsonObject u = s.find("users", "userid", uid), o = new JsonObject();
		o.addProperty("RealName", u == null ? "" : u.get("name").getAsString());
		o.addProperty("HeadUrl", head(s, uid));
		o.addProperty("UserId", uid);
		return o;
	}

	/** A record as GrowthRecordEntity reads it, seen by the user (iszan). */
	static JsonObject item(StandInServer s, JsonObject r, JsonObject me) {
		markRead(r, me);
		JsonObject o = new JsonObject();
		o.add("nid", r.get("nid"));
		o.add("tid", r.get("nid"));
		o.addProperty("ct", time(r.get("ct").getAsLong()));
		o.add("content", r.get("content"));
		JsonObject author = user(s, r.get("uid").getAsString());
		o.add("ptype", author.get("ptype"));
		o.add("user", author);
		JsonObject expand = new JsonObject();
		JsonArray pics = new JsonArray();
		for (JsonElement p : r.has("pics") ? r.getAsJsonArray("pics") : new JsonArray()) {
			pics.add(NoticeEndpoints.abs(p.getAsString()));
		}
		expand.add("pics", pics);
		for (String media : new String[] { "audio", "video" }) {
			if (r.has(media)) {
				JsonObject m = r.getAsJsonObject(media).deepCopy();
				for (String k : new String[] { "url", "picurl" }) {
					if (m.has(k)) {
						m.addProperty(k, NoticeEndpoints.abs(m.get(k).getAsString()));
					}
				}
				expand.add(media, m);
			}
		}
		o.add("expand", expand);
		o.addProperty("type", pics.size() > 0 ? 1 : 0);
		JsonArray from = new JsonArray();
		for (JsonElement e : s.list("children")) {
			JsonObject c = e.getAsJsonObject();
			if (r.getAsJsonArray("children").contains(c.get("id")) || r.getAsJsonArray("classes").contains(c.get("cid"))) {
				JsonObject f = new JsonObject();
				f.addProperty("uid", c.get("id").getAsString());
				f.add("sname", c.get("name"));
				f.addProperty("ptype", 1);
				from.add(f);
			}
		}
		o.add("fromuid", from);
		o.addProperty("size", from.size());
		JsonArray zans = new JsonArray(), comments = new JsonArray();
		int iszan = 0;
		for (JsonElement z : r.getAsJsonArray("zans")) {
			zans.add(user(s, z.getAsJsonObject().get("uid").getAsString()));
			iszan |= z.getAsJsonObject().get("uid").equals(me.get("userid")) ? 1 : 0;
		}
		for (JsonElement e : r.getAsJsonArray("comments")) {
			JsonObject c = e.getAsJsonObject(), co = new JsonObject();
			co.add("nid", c.get("nid"));
			co.add("tid", r.get("nid"));
			co.add("content", c.get("content"));
			co.addProperty("ct", time(c.get("ct").getAsLong()));
			co.add("user", user(s, c.get("uid").getAsString()));
			comments.add(co);
		}
		o.add("zans", zans);
		o.add("comments", comments);
		o.addProperty("znum", zans.size());
		o.addProperty("cnum", comments.size());
		o.addProperty("iszan", iszan);
		return o;
	}

	private static JsonObject seenState(StandInServer s) {
		if (!s.state.has("growthSeen")) {
			s.state.add("growthSeen", new JsonObject());
		}
		return s.state.getAsJsonObject("growthSeen");
	}

	/** Unread {record, like or comment} by others on the user's own records, newest first. */
	private static List<JsonObject[]> unread(StandInServer s, JsonObject user) {
		String me = user.get("userid").getAsString();
		long seen = seenState(s).has(me) ? seenState(s).get(me).getAsLong() : 0;
		List<JsonObject[]> out = new ArrayList<JsonObject[]>();
		for (JsonElement e : s.list("records")) {
			JsonObject r = e.getAsJsonObject();
			if (!r.get("uid").getAsString().equals(me)) {
				continue;
			}
			for (String kind : new String[] { "zans", "comments" }) {
				for (JsonElement x : r.getAsJsonArray(kind)) {
					JsonObject n = x.getAsJsonObject();
					if (!n.get("uid").getAsString().equals(me) && n.get("seq").getAsLong() > seen) {
						out.add(new JsonObject[] { r, n });
					}
				}
			}
		}
		out.sort((a, b) -> Long.compare(b[1].get("seq").getAsLong(), a[1].get("seq").getAsLong()));
		return out;
	}

	// ---- who has read a record ----

	/** A record listed or opened by someone other than its author is read by them ("read": userids). */
	private static void markRead(JsonObject r, JsonObject me) {
		if (!r.has("read")) {
			r.add("read", new JsonArray());
		}
		if (!r.get("uid").equals(me.get("userid")) && !r.getAsJsonArray("read").contains(me.get("userid"))) {
			r.getAsJsonArray("read").add(me.get("userid"));
		}
	}
}
