/*
 * Part of the server stand-in (see StandInServer): the files it serves by GET that are made from
 * the state: pictures under /img/, the update package under /download/, web pages under /h5.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class ServedFiles {

	/** What a user's QR code holds; the app's scanner knows this scheme. */
	static String qrText(String uid) {
		return "qpeduid://qrcodeid=" + uid;
	}

	/** img/qr/<uid>.png is the user's QR code; any other name a small picture coloured by its name. */
	static byte[] png(String path) throws Exception {
		BufferedImage img;
		String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.[^.]*$", "");
		if (path.startsWith("img/qr/")) {
			BitMatrix m = new QRCodeWriter().encode(qrText(name), BarcodeFormat.QR_CODE, 200, 200);
			img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < m.getWidth(); x++) {
				for (int y = 0; y < m.getHeight(); y++) {
					img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
				}
			}
		} else {
			int h = path.hashCode();
			Color c = new Color(80 + (h & 0x7F), 80 + ((h >> 8) & 0x7F), 80 + ((h >> 16) & 0x7F));
			img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++) {
					img.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? c.getRGB() : c.darker().getRGB());
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The update package: a zip holding the version the state offers. */
	static byte[] update(StandInServer s, String path) throws Exception {
		JsonObject v = s.state.getAsJsonObject("version");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(("version=" + v.get("version").getAsString() + "\nkeyver=" + v.get("keyver").getAsString()
					+ "\ndesc=" + v.get("desc").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/** The school's web pages (news column, activities, snap-up): a plain list of the school's news. */
	static String page(StandInServer s, String path) {
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
				.append(s.state.getAsJsonObject("school").get("sname").getAsString())
				.append("</title></head><body><h3>").append(path).append("</h3><ul>");
		for (JsonElement e : s.list("news")) {
			JsonObject n = e.getAsJsonObject();
			b.append("<li><b>").append(esc(n.get("title").getAsString())).append("</b> ")
					.append(esc(n.get("content").getAsString())).append("</li>");
		}
		return b.append("</ul></body></html>").toString();
	}

	private static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
