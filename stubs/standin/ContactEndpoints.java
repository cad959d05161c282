/*
 * Part of the server stand-in (see StandInServer): contacts, profiles and chat support.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import net.calririo.http.HttpConstants;

class ContactEndpoints {

	static void register(final StandInServer s) {
		// the profile of a user, or of a child (with its parent's phone and chat account), by "uid"
		s.on(HttpConstants.OTHERCONCERNLIST_URL_POST, true, req -> {
			String uid = req.get("uid", req.user.get("userid").getAsString());
			JsonObject u = s.find("users", "userid", uid);
			JsonObject child = s.find("children", "id", uid);
			if (u != null && !req.get("pid", "").isEmpty()) {
				// a user's baby by pid: "0" the first (default) child, else the child of that id
				JsonArray kids = u.has("children") ? u.getAsJsonArray("children") : new JsonArray();
				String id = "0".equals(req.get("pid")) && kids.size() > 0 ? kids.get(0).getAsString() : req.get("pid");
				child = null;
				for (JsonElement k : kids) {
					child = k.getAsString().equals(id) ? s.find("children", "id", id) : child;
				}
				if (child == null) {
					return StandInServer.fail(1, "没有这个宝宝");
				}
				JsonObject c = s.find("classes", "cid", child.get("cid").getAsString());
				JsonObject b = new JsonObject();
				b.add("pid", child.get("id"));
				b.addProperty("uid", uid);
				b.addProperty("type", kids.get(0).getAsString().equals(id) ? "0" : "9");
				b.add("name", child.get("name"));
				b.add("cname", c == null ? null : c.get("cname"));
				b.add("sex", child.get("sex"));
				b.addProperty("hurl", child.has("head") ? NoticeEndpoints.abs(child.get("head").getAsString()) : "");
				b.addProperty("background", "");
				b.add("birthday", child.get("birthday"));
				b.addProperty("position", 0);
				return StandInServer.ok(b);
			}
			if (u == null && child == null) {
				return StandInServer.fail(1, "用户不存在");
			}
			JsonObject p = new JsonObject();
			p.addProperty("uid", uid);
			p.addProperty("background", "");
			JsonArray pics = new JsonArray();
			if (u != null) {
				StringBuilder cname = new StringBuilder();
				for (JsonElement c : AccountEndpoints.classesOf(s, u)) {
					cname.append(cname.length() > 0 ? "," : "").append(c.getAsJsonObject().get("cname").getAsString());
				}
				p.addProperty("pid", "");
				p.add("name", u.get("name"));
				p.addProperty("cname", cname.toString());
				p.add("sex", u.get("sex"));
				p.addProperty("hurl", head(u));
				p.addProperty("birthday", u.has("birthday") ? u.get("birthday").getAsString() : "");
				p.addProperty("position", NoticeEndpoints.positionCode(u));
				p.add("mobile", u.get("mobile"));
				p.addProperty("groupid", u.getAsJsonArray("classes").size() > 0 ? u.getAsJsonArray("classes").get(0).getAsString() : "");
				p.addProperty("huser", chatUser(u));
				family(s, u, p);
				// the pictures of the notices the user sent, newest first
				List<JsonObject> sent = NoticeEndpoints.visible(s, u);
				sent.sort((a, b) -> Long.compare(b.get("ct").getAsLong(), a.get("ct").getAsLong()));
				for (JsonObject n : sent) {
					if (n.get("uid").getAsString().equals(uid)) {
						for (JsonElement pic : n.getAsJsonArray("pics")) {
							pics.add(NoticeEndpoints.abs(pic.getAsString()));
						}
					}
				}
			} else {
				JsonObject parent = parentOf(s, child.get("id"));
				JsonObject c = s.find("classes", "cid", child.get("cid").getAsString());
				p.addProperty("pid", parent == null ? "" : parent.get("userid").getAsString());
				p.add("name", child.get("name"));
				p.add("cname", c == null ? null : c.get("cname"));
				p.add("sex", child.get("sex"));
				p.addProperty("hurl", "");
				p.add("birthday", child.get("birthday"));
				p.addProperty("position", 0);
				p.add("mobile", parent == null ? null : parent.get("mobile"));
				p.add("groupid", child.get("cid"));
				p.addProperty("huser", parent == null ? "" : chatUser(parent));
			}
			p.add("notepics", pics);
			return StandInServer.ok(p);
		});
		// the name and head of a chat account ("huser") or of a class's group chat ("groupid")
		s.on(HttpConstants.HX_USER_INFO, true, req -> {
			JsonObject q = new JsonObject();
			for (JsonElement e : s.list("users")) {
				JsonObject u = e.getAsJsonObject();
				if (chatUser(u).equals(req.get("huser"))) {
					q.addProperty("hurl", head(u));
					q.add("name", u.get("name"));
					return StandInServer.ok(q);
				}
			}
			JsonObject c = s.find("classes", "cid", req.get("groupid", ""));
			if (c == null) {
				return StandInServer.fail(1, "用户不存在");
			}
			q.addProperty("hurl", "");
			q.add("name", c.get("cname"));
			return StandInServer.ok(q);
		});
	}

	/** The chat account the login hands out for a user. */
	static String chatUser(JsonObject u) {
		return "hx" + u.get("userid").getAsString();
	}

	private static String head(JsonObject u) {
		String head = u.get("head").getAsString();
		return head.isEmpty() ? "" : NoticeEndpoints.abs(head);
	}

	/**
	 * A parent's family as FamilyInfoActivity reads it: "father" and "mother" (an empty object for
	 * one without an account), "parent_list" and "baby_list" (the family's children, its first
	 * one of type "0", uid the family's account and pid the child's id).
	 */
	private static void family(StandInServer s, JsonObject u, JsonObject p) {
		if (!u.has("children") || u.getAsJsonArray("children").size() == 0) {
			return;
		}
		JsonArray parents = new JsonArray(), babies = new JsonArray();
		p.add("father", new JsonObject());
		p.add("mother", new JsonObject());
		for (JsonElement e : s.list("users")) {
			JsonObject m = e.getAsJsonObject();
			boolean shares = false;
			for (JsonElement c : u.getAsJsonArray("children")) {
				shares |= m.has("children") && m.getAsJsonArray("children").contains(c);
			}
			if (shares) {
				boolean father = m.get("sex").getAsInt() == 0;
				JsonObject o = member(m.get("userid").getAsString(), "", father ? "1" : "2", m.get("name"), m.get("sex"), null);
				o.addProperty("hurl", head(m));
				o.add("mobile", m.get("mobile"));
				o.addProperty("huser", chatUser(m));
				parents.add(o);
				p.add(father ? "father" : "mother", o);
			}
		}
		for (JsonElement c : u.getAsJsonArray("children")) {
			JsonObject child = s.find("children", "id", c.getAsString());
			JsonObject cl = s.find("classes", "cid", child.get("cid").getAsString());
			JsonObject o = member(u.get("userid").getAsString(), c.getAsString(), babies.size() == 0 ? "0" : "9",
					child.get("name"), child.get("sex"), child.get("birthday"));
			o.add("cname", cl == null ? null : cl.get("cname"));
			o.add("groupid", child.get("cid"));
			babies.add(o);
		}
		p.add("parent_list", parents);
		p.add("baby_list", babies);
	}

	private static JsonObject member(String uid, String pid, String type, JsonElement name, JsonElement sex, JsonElement birthday) {
		JsonObject o = new JsonObject();
		o.addProperty("uid", uid);
		o.addProperty("pid", pid);
		o.addProperty("type", type);
		o.add("name", name);
		o.add("sex", sex);
		o.add("birthday", birthday);
		o.addProperty("position", 0);
		return o;
	}

	private static JsonObject parentOf(StandInServer s, JsonElement childId) {
		for (JsonElement e : s.list("users")) {
			JsonObject u = e.getAsJsonObject();
			if (u.has("children") && u.getAsJsonArray("children").contains(childId)) {
				return u;
			}
		}
		return null;
	}
}
