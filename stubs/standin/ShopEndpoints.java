/*
 * Part of the server stand-in (see StandInServer): the local-services shop (O2O), the Api_7xx
 * endpoints that net.calririo.o2o.utils.O2ODaoImpl posts to. Seed: o2oCity, o2oCategories,
 * o2oShops, o2oItems (each sold by one or more shops), o2oComments; orders, favourites and coupons
 * are kept in o2oOrders, o2oFavorites, o2oCoupons.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class ShopEndpoints {

	static void register(final StandInServer s) {
		// categories
		s.on("Api_702.app", true, req -> {
			JsonArray q = new JsonArray();
			for (JsonElement e : s.list("o2oCategories")) {
				q.add(e.deepCopy());
			}
			return StandInServer.ok(q);
		});
		// items of a city (cid, 0 all) and category (tid, 0 all, a parent takes its children), newest first
		s.on("Api_703.app", true, req -> {
			int city = req.getInt("cid", 0);
			int category = req.getInt("tid", 0);
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject item : objects(s, "o2oItems")) {
				if (inCity(s, item, city) && inCategory(s, item, category)) {
					found.add(item);
				}
			}
			Collections.sort(found, (a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
			return StandInServer.ok(listed(s, page(found, req)));
		});
		// search by name in a city (cityid, 0 all)
		s.on("Api_716.app", true, req -> {
			String name = req.get("pname", "");
			int city = req.getInt("cityid", 0);
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject item : objects(s, "o2oItems")) {
				if (item.get("name").getAsString().contains(name) && inCity(s, item, city)) {
					found.add(item);
				}
			}
			return StandInServer.ok(listed(s, page(found, req)));
		});
		// one item as sold by shop sid
		s.on("Api_704.app", true, req -> {
			JsonObject item = s.find("o2oItems", "id", req.get("pid", ""));
			if (item == null) {
				return StandInServer.fail(1, "商品不存在");
			}
			JsonObject shop = shopOf(s, item, req.getInt("sid", 0));
			JsonObject q = new JsonObject();
			q.add("pid", item.get("id"));
			q.add("name", item.get("name"));
			q.add("intro", item.get("intro"));
			q.add("oprice", item.get("oprice"));
			q.add("nprice", item.get("nprice"));
			q.addProperty("star", star(s, item));
			q.add("lng", shop.get("lng"));
			q.add("lat", shop.get("lat"));
			JsonArray imgs = item.getAsJsonArray("imgs");
			q.addProperty("img", NoticeEndpoints.abs(imgs.get(0).getAsString()));
			StringBuilder list = new StringBuilder();
			for (JsonElement e : imgs) {
				list.append(list.length() == 0 ? "" : ",").append(NoticeEndpoints.abs(e.getAsString()));
			}
			q.addProperty("imglist", list.toString());
			q.add("start", item.get("start"));
			q.add("end", item.get("end"));
			q.add("refund", item.get("refund"));
			q.add("service", item.get("service"));
			q.add("notice", item.get("notice"));
			q.addProperty("isfavorite", favorite(s, req.user, item.get("id").getAsInt()) == null ? 0 : 1);
			q.addProperty("scount", item.getAsJsonArray("shops").size());
			q.add("sid", shop.get("id"));
			return StandInServer.ok(q);
		});
		// the shops selling item pid, shop sid first
		s.on("Api_718.app", true, req -> {
			JsonObject item = s.find("o2oItems", "id", req.get("pid", ""));
			JsonArray q = new JsonArray();
			if (item != null) {
				q.add(shop(s, shopOf(s, item, req.getInt("sid", 0))));
				for (JsonElement id : item.getAsJsonArray("shops")) {
					if (id.getAsInt() != q.get(0).getAsJsonObject().get("id").getAsInt()) {
						q.add(shop(s, s.find("o2oShops", "id", id.getAsString())));
					}
				}
			}
			return StandInServer.ok(q);
		});
		// the services (items) of shop sid; pcount 0 gives all
		s.on("Api_709.app", true, req -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject item : objects(s, "o2oItems")) {
				if (item.getAsJsonArray("shops").contains(new com.google.gson.JsonPrimitive(req.getInt("sid", 0)))) {
					found.add(item);
				}
			}
			JsonArray q = new JsonArray();
			for (JsonObject item : page(found, req)) {
				JsonObject o = brief(s, item);
				o.add("pid", item.get("id"));
				o.addProperty("sid", req.getInt("sid", 0));
				q.add(o);
			}
			return StandInServer.ok(q);
		});
		// comments on an item (Api_706, pid is the item) or on a shop (Api_711, pid is the shop), newest first
		s.on("Api_706.app", true, req -> comments(s, req, "pid"));
		s.on("Api_711.app", true, req -> comments(s, req, "sid"));
		// places an unpaid order for count of item pid at shop sid
		s.on("Api_705.app", true, req -> {
			JsonObject item = s.find("o2oItems", "id", req.get("pid", ""));
			int count = req.getInt("count", 1);
			if (item == null || count < 1) {
				return StandInServer.fail(1, "商品不存在");
			}
			long id = s.nextId("o2oOrderSeq");
			JsonObject o = new JsonObject();
			o.addProperty("id", id);
			o.addProperty("no", "O" + id);
			o.add("userid", req.user.get("userid"));
			o.add("pid", item.get("id"));
			o.add("sid", shopOf(s, item, req.getInt("sid", 0)).get("id"));
			o.addProperty("count", count);
			o.addProperty("price", item.get("nprice").getAsFloat() * count);
			o.addProperty("paid", false);
			o.addProperty("time", now());
			s.list("o2oOrders").add(o);
			JsonObject q = new JsonObject();
			q.add("number", o.get("no"));
			return StandInServer.ok(q);
		});
		// pays the user's unpaid order orderno: the order turns paid and a coupon is issued
		s.on("Api_707.app", true, req -> {
			JsonObject o = order(s, req.user, "no", req.get("orderno", ""));
			if (o == null) {
				return StandInServer.fail(1, "订单不存在");
			}
			if (o.get("paid").getAsBoolean()) {
				return StandInServer.fail(1, "订单已付款");
			}
			long id = s.nextId("o2oCouponSeq");
			JsonObject c = new JsonObject();
			c.addProperty("id", id);
			c.addProperty("cno", String.format("%012d", id * 7919 % 1000000000000L));
			c.add("userid", o.get("userid"));
			c.add("oid", o.get("id"));
			c.add("pid", o.get("pid"));
			c.add("sid", o.get("sid"));
			c.addProperty("status", 0);
			c.addProperty("time", now());
			s.list("o2oCoupons").add(c);
			o.addProperty("paid", true);
			o.addProperty("realPaid", req.get("realPaid", ""));
			o.add("coupon", c.get("id"));
			JsonObject q = new JsonObject();
			q.add("number", c.get("cno"));
			return StandInServer.ok(q);
		});
		// the user's orders: type 0 paid, 1 unpaid; newest first
		s.on("Api_710.app", true, req -> {
			boolean paid = req.getInt("type", 1) == 0;
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject o : objects(s, "o2oOrders")) {
				if (o.get("userid").equals(req.user.get("userid")) && o.get("paid").getAsBoolean() == paid) {
					found.add(0, o);
				}
			}
			JsonArray q = new JsonArray();
			for (JsonObject o : page(found, req)) {
				JsonObject item = s.find("o2oItems", "id", o.get("pid").getAsString());
				JsonObject r = new JsonObject();
				r.add("id", o.get("id"));
				r.add("no", o.get("no"));
				r.add("sid", o.get("sid"));
				r.addProperty("cid", o.has("coupon") ? o.get("coupon").getAsString() : "");
				r.add("name", item.get("name"));
				r.add("itemid", item.get("id"));
				r.add("price", o.get("price"));
				r.addProperty("thumb", NoticeEndpoints.abs(item.getAsJsonArray("imgs").get(0).getAsString()));
				r.add("time", o.get("time"));
				r.addProperty("iscomment", commentOn(s, o) == null ? 0 : 1);
				r.add("intro", item.get("intro"));
				q.add(r);
			}
			return StandInServer.ok(q);
		});
		// the user's coupons, newest first
		s.on("Api_719.app", true, req -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject c : objects(s, "o2oCoupons")) {
				if (c.get("userid").equals(req.user.get("userid"))) {
					found.add(0, c);
				}
			}
			JsonArray q = new JsonArray();
			for (JsonObject c : page(found, req)) {
				JsonObject item = s.find("o2oItems", "id", c.get("pid").getAsString());
				JsonObject r = new JsonObject();
				r.add("id", c.get("id"));
				r.add("cno", c.get("cno"));
				r.add("name", item.get("name"));
				r.addProperty("thumb", NoticeEndpoints.abs(item.getAsJsonArray("imgs").get(0).getAsString()));
				r.add("time", c.get("time"));
				r.add("status", c.get("status"));
				r.add("pid", c.get("pid"));
				r.add("intro", item.get("intro"));
				q.add(r);
			}
			return StandInServer.ok(q);
		});
		// writes (commentid 0) or rewrites (commentid 1) the user's comment on the paid order of coupon cid
		s.on("Api_712.app", true, req -> {
			JsonObject coupon = s.find("o2oCoupons", "id", req.get("cid", ""));
			if (coupon == null || !coupon.get("userid").equals(req.user.get("userid"))) {
				return StandInServer.fail(1, "没有可评价的订单");
			}
			String content = req.get("content", "").trim();
			if (content.isEmpty()) {
				return StandInServer.fail(1, "评价内容不能为空");
			}
			JsonObject order = s.find("o2oOrders", "id", coupon.get("oid").getAsString());
			JsonObject c = commentOn(s, order);
			if (c == null) {
				c = new JsonObject();
				c.addProperty("id", s.nextId("o2oCommentSeq"));
				c.add("pid", order.get("pid"));
				c.add("sid", order.get("sid"));
				c.add("userid", order.get("userid"));
				c.add("oid", order.get("id"));
				s.list("o2oComments").add(c);
			}
			c.addProperty("content", content);
			c.addProperty("score", Float.parseFloat(req.get("star", "0")));
			c.addProperty("time", now());
			return StandInServer.ok(null);
		});
		// the user's comment on order oid
		s.on("Api_729.app", true, req -> {
			JsonObject order = order(s, req.user, "id", req.get("oid", ""));
			JsonObject c = order == null ? null : commentOn(s, order);
			if (c == null) {
				return StandInServer.ok("");
			}
			JsonObject q = new JsonObject();
			q.add("id", c.get("id"));
			q.add("content", c.get("content"));
			q.add("score", c.get("score"));
			return StandInServer.ok(q);
		});
		// favourites: add (pid at sid), remove (pid), list
		s.on("Api_713.app", true, req -> {
			JsonObject item = s.find("o2oItems", "id", req.get("pid", ""));
			if (item == null) {
				return StandInServer.fail(1, "商品不存在");
			}
			if (favorite(s, req.user, item.get("id").getAsInt()) == null) {
				JsonObject f = new JsonObject();
				f.add("userid", req.user.get("userid"));
				f.add("pid", item.get("id"));
				f.add("sid", shopOf(s, item, req.getInt("sid", 0)).get("id"));
				s.list("o2oFavorites").add(f);
			}
			return StandInServer.ok(null);
		});
		s.on("Api_714.app", true, req -> {
			JsonObject f = favorite(s, req.user, req.getInt("pid", 0));
			if (f == null) {
				return StandInServer.fail(1, "未收藏");
			}
			s.list("o2oFavorites").remove(f);
			return StandInServer.ok(null);
		});
		s.on("Api_715.app", true, req -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject f : objects(s, "o2oFavorites")) {
				if (f.get("userid").equals(req.user.get("userid"))) {
					found.add(0, f);
				}
			}
			JsonArray q = new JsonArray();
			for (JsonObject f : page(found, req)) {
				JsonObject o = brief(s, s.find("o2oItems", "id", f.get("pid").getAsString()));
				o.add("sid", f.get("sid"));
				q.add(o);
			}
			return StandInServer.ok(q);
		});
	}

	private static List<JsonObject> objects(StandInServer s, String list) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.list(list)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	/** Page "page" (from 1) of "pcount" entries; a pcount of 0 or less gives all. */
	private static List<JsonObject> page(List<JsonObject> all, StandInServer.Req req) {
		int count = req.getInt("pcount", 0);
		if (count <= 0) {
			return all;
		}
		int from = (Math.max(req.getInt("page", 1), 1) - 1) * count;
		return from >= all.size() ? new ArrayList<JsonObject>() : all.subList(from, Math.min(all.size(), from + count));
	}

	/** Whether one of the item's shops is in the city (0: any city). */
	private static boolean inCity(StandInServer s, JsonObject item, int city) {
		for (JsonElement id : item.getAsJsonArray("shops")) {
			if (city == 0 || s.find("o2oShops", "id", id.getAsString()).get("city").getAsInt() == city) {
				return true;
			}
		}
		return false;
	}

	private static boolean inCategory(StandInServer s, JsonObject item, int category) {
		if (category == 0 || item.get("cid").getAsInt() == category) {
			return true;
		}
		JsonObject c = s.find("o2oCategories", "id", item.get("cid").getAsString());
		return c != null && c.get("pid").getAsInt() == category;
	}

	/** The shop sid if it sells the item, else the item's first shop. */
	private static JsonObject shopOf(StandInServer s, JsonObject item, int sid) {
		JsonArray shops = item.getAsJsonArray("shops");
		String id = shops.contains(new com.google.gson.JsonPrimitive(sid)) ? String.valueOf(sid) : shops.get(0).getAsString();
		return s.find("o2oShops", "id", id);
	}

	/** The item's star: the average of its comments' scores (out of 10) on five stars, else the seeded one. */
	private static float star(StandInServer s, JsonObject item) {
		float sum = 0;
		int n = 0;
		for (JsonObject c : objects(s, "o2oComments")) {
			if (c.get("pid").equals(item.get("id"))) {
				sum += c.get("score").getAsFloat();
				n++;
			}
		}
		return n == 0 ? item.get("star").getAsFloat() : Math.round(sum / n * 5) / 10f;
	}

	/** An item as the item lists read it. */
	private static JsonObject brief(StandInServer s, JsonObject item) {
		JsonObject o = new JsonObject();
		o.add("id", item.get("id"));
		o.add("name", item.get("name"));
		o.add("intro", item.get("intro"));
		o.add("oprice", item.get("oprice"));
		o.add("nprice", item.get("nprice"));
		o.addProperty("star", star(s, item));
		o.add("sale", item.get("sale"));
		o.addProperty("thumb", NoticeEndpoints.abs(item.getAsJsonArray("imgs").get(0).getAsString()));
		return o;
	}

	/** Items as Api_703 and Api_716 read them; no distance, as no location is sent. */
	private static JsonArray listed(StandInServer s, List<JsonObject> items) {
		JsonArray q = new JsonArray();
		for (JsonObject item : items) {
			JsonObject shop = shopOf(s, item, 0);
			JsonObject o = brief(s, item);
			o.add("lng", shop.get("lng"));
			o.add("lat", shop.get("lat"));
			o.addProperty("dis", "");
			o.add("time", item.get("time"));
			o.add("sid", shop.get("id"));
			q.add(o);
		}
		return q;
	}

	private static JsonObject shop(StandInServer s, JsonObject shop) {
		JsonObject o = new JsonObject();
		o.add("id", shop.get("id"));
		o.add("name", shop.get("name"));
		float sum = 0;
		int n = 0;
		for (JsonObject c : objects(s, "o2oComments")) {
			if (c.get("sid").equals(shop.get("id"))) {
				sum += c.get("score").getAsFloat();
				n++;
			}
		}
		o.addProperty("star", n == 0 ? 0 : Math.round(sum / n * 5) / 10f);
		o.add("addr", shop.get("addr"));
		o.add("phone", shop.get("phone"));
		o.add("intro", shop.get("intro"));
		o.addProperty("img", NoticeEndpoints.abs(shop.get("img").getAsString()));
		o.add("lat", shop.get("lat"));
		o.add("lng", shop.get("lng"));
		return o;
	}

	private static JsonObject comments(StandInServer s, StandInServer.Req req, String key) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject c : objects(s, "o2oComments")) {
			if (c.get(key).getAsString().equals(req.get("pid", ""))) {
				found.add(c);
			}
		}
		Collections.sort(found, (a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
		JsonArray q = new JsonArray();
		for (JsonObject c : page(found, req)) {
			JsonObject u = s.find("users", "userid", c.get("userid").getAsString());
			JsonObject o = new JsonObject();
			o.add("name", u.get("nname"));
			o.add("content", c.get("content"));
			o.add("score", c.get("score"));
			o.addProperty("icon", u.get("head").getAsString().isEmpty() ? "" : NoticeEndpoints.abs(u.get("head").getAsString()));
			o.add("time", c.get("time"));
			q.add(o);
		}
		return StandInServer.ok(q);
	}

	private static JsonObject order(StandInServer s, JsonObject user, String key, String value) {
		JsonObject o = s.find("o2oOrders", key, value);
		return o != null && o.get("userid").equals(user.get("userid")) ? o : null;
	}

	private static JsonObject commentOn(StandInServer s, JsonObject order) {
		return order == null ? null : s.find("o2oComments", "oid", order.get("id").getAsString());
	}

	private static JsonObject favorite(StandInServer s, JsonObject user, int pid) {
		for (JsonObject f : objects(s, "o2oFavorites")) {
			if (f.get("userid").equals(user.get("userid")) && f.get("pid").getAsInt() == pid) {
				return f;
			}
		}
		return null;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
