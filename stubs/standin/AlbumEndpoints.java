/*
 * Part of the server stand-in (see StandInServer): class and school albums and their photos (a photo
 * sent from an album to the growth record goes to GrowthEndpoints' SEND_GROWUPRECORD_URL_POST).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.calririo.http.HttpConstants;

class AlbumEndpoints {

	static void register(final StandInServer s) {
		// the classes whose albums the user may see: {cid, cname}
		s.on(HttpConstants.URL_ALBUM_GETCLASSALBUMS_POST, true,
				req -> StandInServer.ok(AccountEndpoints.classesOf(s, req.user)));
		// one class's albums (the user's own classes only), newest first; page is 1-based
		s.on(HttpConstants.URL_ALBUM_GETALBUMS_POST, true, req -> {
			String cid = req.get("cid", "");
			if (!req.user.getAsJsonArray("classes").contains(new JsonPrimitive(cid))) {
				return StandInServer.fail(1, "不是您的班级");
			}
			return StandInServer.ok(page(albums(s, cid, req.user), req, a -> album(s, a)));
		});
		// the albums of all the user's classes
		s.on(HttpConstants.URL_ALBUM_GETSCHOOLALBUMS_POST, true,
				req -> StandInServer.ok(page(albums(s, null, req.user), req, a -> album(s, a))));
		// a teacher creates an album in one of their classes; the reply is its id
		s.on(HttpConstants.URL_ALBUM_CREATEALBUM_POST, true, req -> {
			String name = req.get("name", "").trim(), cid = req.get("cid", "");
			if (!NoticeEndpoints.isTeacher(req.user) || !req.user.getAsJsonArray("classes").contains(
					new JsonPrimitive(cid))) {
				return StandInServer.fail(1, "只有班级老师可以创建相册");
			}
			if (name.isEmpty()) {
				return StandInServer.fail(1, "相册名称不能为空");
			}
			JsonObject a = new JsonObject();
			a.addProperty("id", String.valueOf(s.nextId("albumId")));
			a.addProperty("name", name);
			a.addProperty("cid", cid);
			a.add("uid", req.user.get("userid"));
			a.addProperty("cdate", today());
			a.addProperty("udate", today());
			a.add("photos", new JsonArray());
			s.list("albums").add(a);
			return StandInServer.ok(a.get("id").getAsString());
		});
		s.on(HttpConstants.URL_ALBUM_MODIFYALBUM_POST, true, req -> {
			JsonObject a = editable(s, req);
			String name = req.get("aname", "").trim();
			if (a == null || name.isEmpty()) {
				return StandInServer.fail(1, a == null ? "不能修改这个相册" : "相册名称不能为空");
			}
			a.addProperty("name", name);
			return StandInServer.ok(null);
		});
		s.on(HttpConstants.URL_ALBUM_DELAlbum_POST, true, req -> {
			JsonObject a = editable(s, req);
			if (a == null) {
				return StandInServer.fail(1, "不能删除这个相册");
			}
			s.list("albums").remove(a);
			return StandInServer.ok(null);
		});
		// an album's photos, newest first
		s.on(HttpConstants.URL_ALBUM_GETPHOTOS_POST, true, req -> {
			JsonObject a = visibleAlbum(s, req);
			if (a == null) {
				return StandInServer.fail(1, "相册不存在");
			}
			List<JsonObject> photos = new ArrayList<JsonObject>();
			for (JsonElement p : a.getAsJsonArray("photos")) {
				photos.add(0, p.getAsJsonObject());
			}
			return StandInServer.ok(page(photos, req, p -> photo(a, p)));
		});
		// pfiles: uploaded picture addresses, comma separated; the reply is the new photos' ids
		s.on(HttpConstants.URL_ALBUM_ADDPHOTOS_POST, true, req -> {
			JsonObject a = visibleAlbum(s, req);
			if (a == null || !NoticeEndpoints.isTeacher(req.user)) {
				return StandInServer.fail(1, "不能向这个相册上传照片");
			}
			JsonArray ids = new JsonArray();
			for (String url : req.get("pfiles", "").split(",")) {
				if (!url.trim().isEmpty()) {
					JsonObject p = new JsonObject();
					p.addProperty("id", String.valueOf(s.nextId("photoId")));
					p.addProperty("url", url.trim());
					p.add("uid", req.user.get("userid"));
					p.addProperty("cdate", today());
					a.getAsJsonArray("photos").add(p);
					ids.add(p.get("id"));
				}
			}
			if (ids.size() == 0) {
				return StandInServer.fail(1, "没有照片");
			}
			a.addProperty("udate", today());
			return StandInServer.ok(ids);
		});
		// ids: photo ids, comma separated
		s.on(HttpConstants.URL_ALBUM_DELPHOTOS_POST, true, req -> {
			JsonObject a = editable(s, req);
			if (a == null) {
				return StandInServer.fail(1, "不能删除这些照片");
			}
			List<String> ids = Arrays.asList(req.get("ids", "").split(","));
			JsonArray left = new JsonArray();
			for (JsonElement p : a.getAsJsonArray("photos")) {
				if (!ids.contains(p.getAsJsonObject().get("id").getAsString())) {
					left.add(p);
				}
			}
			if (left.size() == a.getAsJsonArray("photos").size()) {
				return StandInServer.fail(1, "照片不存在");
			}
			a.add("photos", left);
			return StandInServer.ok(null);
		});
	}

	private interface Item {
		JsonObject of(JsonObject o);
	}

	/** Rows page*pcount-pcount .. page*pcount-1 of the list (page 1-based). */
	private static JsonArray page(List<JsonObject> list, StandInServer.Req req, Item item) {
		int pcount = Math.max(1, req.getInt("pcount", 16)), from = (Math.max(1, req.getInt("page", 1)) - 1) * pcount;
		JsonArray out = new JsonArray();
		for (int i = from; i < from + pcount && i < list.size(); i++) {
			out.add(item.of(list.get(i)));
		}
		return out;
	}

	/** Albums of one class, or of all the user's classes, last updated first. */
	private static List<JsonObject> albums(StandInServer s, String cid, JsonObject user) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("albums")) {
			JsonObject a = e.getAsJsonObject();
			if (cid != null ? cid.equals(a.get("cid").getAsString()) : user.getAsJsonArray("classes").contains(a.get("cid"))) {
				out.add(a);
			}
		}
		out.sort((x, y) -> y.get("udate").getAsString().compareTo(x.get("udate").getAsString()) != 0
				? y.get("udate").getAsString().compareTo(x.get("udate").getAsString())
				: Long.compare(y.get("id").getAsLong(), x.get("id").getAsLong()));
		return out;
	}

	/** An album of one of the user's classes. */
	private static JsonObject visibleAlbum(StandInServer s, StandInServer.Req req) {
		JsonObject a = s.find("albums", "id", req.get("aid", ""));
		return a != null && req.user.getAsJsonArray("classes").contains(a.get("cid")) ? a : null;
	}

	/** An album a teacher of its class may change. */
	private static JsonObject editable(StandInServer s, StandInServer.Req req) {
		JsonObject a = visibleAlbum(s, req);
		return a != null && NoticeEndpoints.isTeacher(req.user) ? a : null;
	}

	/** An album as AlbumInfoEntity reads it; its cover is its newest photo. */
	private static JsonObject album(StandInServer s, JsonObject a) {
		JsonObject o = new JsonObject();
		JsonArray photos = a.getAsJsonArray("photos");
		o.add("id", a.get("id"));
		o.add("name", a.get("name"));
		o.addProperty("logo", photos.size() == 0 ? ""
				: NoticeEndpoints.abs(photos.get(photos.size() - 1).getAsJsonObject().get("url").getAsString()));
		o.addProperty("count", photos.size());
		o.add("sid", s.state.getAsJsonObject("school").get("sid"));
		o.add("cid", a.get("cid"));
		o.addProperty("uid", a.get("uid").getAsString());
		JsonObject owner = s.find("users", "userid", a.get("uid").getAsString());
		o.add("uname", owner == null ? null : owner.get("name"));
		o.add("cdate", a.get("cdate"));
		o.add("udate", a.get("udate"));
		return o;
	}

	/** A photo as PhotoInfoEntity reads it. */
	private static JsonObject photo(JsonObject a, JsonObject p) {
		JsonObject o = p.deepCopy();
		o.addProperty("url", NoticeEndpoints.abs(p.get("url").getAsString()));
		o.addProperty("uid", p.get("uid").getAsString());
		o.add("aid", a.get("id"));
		return o;
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
