/*
 * Part of the server stand-in (see StandInServer): parent-child videos (categories, paged lists
 * and the video files themselves, served for the video hosts), and the class cameras: the school's
 * list of cameras with its camera-platform account, and the camera platform's own service that
 * the camera SDK stand-in (TGClientSDK) asks at login and tells of switches ("tg/...").
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.calririo.http.HttpConstants;

class VideoEndpoints {

	static void register(final StandInServer s) {
		s.on(HttpConstants.GET_BABY_CATEGROY_LIST, true, req -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : s.list("babyCategories")) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				c.addProperty("bgimg", StandInServer.url(c.get("bgimg").getAsString()));
				out.add(c);
			}
			return StandInServer.ok(out);
		});
		// page from 1, limit rows a page
		s.on(HttpConstants.GET_BABY_VIDEO_LIST, true, req -> {
			int cid = req.getInt("cid", 0), page = Math.max(1, req.getInt("page", 1)), limit = Math.max(1, req.getInt("limit", 20));
			JsonArray out = new JsonArray();
			int row = 0;
			for (JsonElement e : s.list("babyVideos")) {
				JsonObject v = e.getAsJsonObject();
				if (v.get("cid").getAsInt() == cid && row++ >= (page - 1) * limit && out.size() < limit) {
					JsonObject o = new JsonObject();
					o.add("name", v.get("name"));
					o.addProperty("playurl", "http://video.example/" + v.get("file").getAsString());
					out.add(o);
				}
			}
			return StandInServer.ok(out);
		});
		// the cameras of the user's classes and the school's camera-platform account
		s.on(HttpConstants.GET_TG_VIDEO_LIST, true, req -> {
			JsonObject video = s.state.getAsJsonObject("video");
			if (video.get("closed").getAsBoolean()) {
				return StandInServer.fail(-6, "视频服务已关闭");
			}
			if (!video.has("paidUntil")) {
				return StandInServer.fail(-4, "未付费");
			}
			if (video.get("paidUntil").getAsString().compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) {
				return StandInServer.fail(-5, "付费已到期");
			}
			JsonArray cameras = new JsonArray();
			JsonArray classes = req.user.getAsJsonArray("classes");
			for (JsonElement e : s.list("cameras")) {
				JsonObject c = e.getAsJsonObject();
				if (classes.contains(c.get("class"))) {
					JsonObject o = new JsonObject();
					o.add("camera_id", c.get("camera_id"));
					o.add("device_name", c.get("name"));
					o.add("device_id", c.get("nid"));
					o.add("school_class_id", c.get("class"));
					o.add("school_id", s.state.getAsJsonObject("school").get("sid"));
					cameras.add(o);
				}
			}
			JsonObject q = new JsonObject();
			q.add("cameras", cameras);
			q.add("stime", video.get("stime"));
			q.add("etime", video.get("etime"));
			q.add("tgaccount", video.get("tgaccount"));
			q.add("tgpwd", video.get("tgpwd"));
			q.addProperty("ip", "127.0.0.1");
			q.addProperty("port", String.valueOf(StandInServer.PORT));
			return StandInServer.ok(q);
		});
		// camera platform: an account's cameras with their state and cloud recordings
		s.on("tg/login", false, req -> {
			if (!account(s, req)) {
				return StandInServer.fail(1, "账号或密码错误");
			}
			JsonArray ipc = new JsonArray();
			int n = 0;
			for (JsonElement e : s.list("cameras")) {
				JsonObject c = e.getAsJsonObject();
				JsonObject o = new JsonObject();
				n++;
				o.add("nid", c.get("nid"));
				o.add("online", c.get("online"));
				o.add("devicestatus", c.get("devicestatus"));
				o.add("cloud", c.get("cloud"));
				JsonArray files = new JsonArray();
				int i = 0;
				for (JsonElement r : c.getAsJsonArray("recordings")) {
					files.add(file(r.getAsJsonObject(), n * 100 + ++i));
				}
				o.add("files", files);
				ipc.add(o);
			}
			JsonObject q = new JsonObject();
			q.add("ipc", ipc);
			return StandInServer.ok(q);
		});
		// camera platform: a camera switched on/off (devicestatus) or its cloud recording (cloud)
		s.on("tg/switch", false, req -> {
			JsonObject c = s.find("cameras", "nid", req.get("nid", ""));
			if (!account(s, req) || c == null) {
				return StandInServer.fail(1, "没有这个摄像头");
			}
			for (String key : new String[] { "devicestatus", "cloud" }) {
				if (req.get(key) != null) {
					c.addProperty(key, req.getInt(key, 0));
				}
			}
			return StandInServer.ok(null);
		});
	}

	private static boolean account(StandInServer s, StandInServer.Req req) {
		JsonObject video = s.state.getAsJsonObject("video");
		return video.get("tgaccount").getAsString().equals(req.get("user"))
				&& video.get("tgpwd").getAsString().equals(req.get("pwd"));
	}

	/** A recording {"daysAgo","from","to"} as the platform lists it, dated from today. */
	private static JsonObject file(JsonObject r, int id) throws Exception {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -r.get("daysAgo").getAsInt());
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JsonObject o = new JsonObject();
		o.addProperty("fileid", id);
		o.addProperty("recordtype", 1);
		o.addProperty("starttime", date + " " + r.get("from").getAsString());
		o.addProperty("endtime", date + " " + r.get("to").getAsString());
		long seconds = (f.parse(o.get("endtime").getAsString()).getTime() - f.parse(o.get("starttime").getAsString()).getTime()) / 1000;
		o.addProperty("filesize", seconds * 64);
		return o;
	}

	/** A parent-child video file by its name (a GET on a video host), or null when there is none. */
	static byte[] video(StandInServer s, String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		JsonObject v = s.find("babyVideos", "file", name);
		if (v == null) {
			return null;
		}
		byte[] b = new byte[v.get("kb").getAsInt() * 1024];
		byte[] head = ("\0\0\0\u0018ftypmp42" + v.get("name").getAsString()).getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++) {
			b[i] = i < head.length ? head[i] : (byte) (name.hashCode() + i);
		}
		return b;
	}
}
