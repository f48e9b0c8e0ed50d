/*
 * STAND-IN part of the backend server stand-in (PaokeServer): image upload, sharing and the version file.
 *
 * endpoint (Constent.Urls)  | request fields                                  | reply data             | codes
 * UPLOAD_IMG_URL            | multipart: imgtype (headimg/auth/dynamic/taskimg), files under any part name (the app: "upload") | {ImgPath: [URL, ...]} in file order, served back under /images/ | 10000, 10009 no file
 * SHARE_CONTENT_URL         | uid                                             | {text, img (URL), url (the download)} | 10000
 * SHARE_URL                 | uid                                             | {integral}             | 10000 (5 points), 10009
 * GET_LAST_VERSION_URL (GET)| -                                               | XML <version> versionNumber, versionName, downloadAddress, message (read by utils.version.VersionController) | -
 * The download (/images/paoke-1.1.apk) is a small stand-in file.
 */
package stubserver;

import stubserver.Store.UserRec;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static stubserver.AccountApi.map;
import static stubserver.PaokeServer.OK;
import static stubserver.PaokeServer.BAD_ARGS;
import static stubserver.PaokeServer.reply;

class MiscApi {
	static final int VERSION_NUMBER = 2;
	static final String VERSION_NAME = "1.1", APK = "paoke-" + VERSION_NAME + ".apk";

	MiscApi(final PaokeServer server) {
		final Store s = server.store;
		server.putFile(APK, ("stand-in package of version " + VERSION_NAME + "\n").getBytes(StandardCharsets.UTF_8));
		BufferedImage logo = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64 * 64; i++)
			logo.setRGB(i % 64, i / 64, 0xff8c1a);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(logo, "png", png);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.putFile("share.png", png.toByteArray());
		server.route("/runners/upImage!upImage.action", r -> {
			List<String> paths = new ArrayList<>();
			for (List<byte[]> files : r.files.values())
				for (byte[] f : files)
					paths.add(server.putFile(r.get("imgtype", "img") + "-" + s.nextId() + ".png", f));
			return paths.isEmpty() ? reply(BAD_ARGS) : reply(OK, map("ImgPath", paths));
		});
		server.route("/runners/threeBindingAction!threeShare.action", r -> reply(OK, map("text",
				"发布需求，身边的跑客帮你办；接单跑腿，赚取佣金。", "img", server.baseUrl() + "/images/share.png",
				"url", server.baseUrl() + "/images/" + APK)));
		server.route("/runners/threeBindingAction!threeShareSuccess.action", r -> {
			UserRec u = s.user(r.getInt("uid", -1));
			if (u == null) return reply(BAD_ARGS);
			WalletApi.addPoints(s, u, 5, "分享APP");
			return reply(OK, map("integral", u.integral));
		});
		server.route("/runners/version/version_msg.xml", r -> "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<version>\n"
				+ "\t<versionNumber>" + VERSION_NUMBER + "</versionNumber>\n\t<versionName>" + VERSION_NAME + "</versionName>\n"
				+ "\t<downloadAddress>" + server.baseUrl() + "/images/" + APK + "</downloadAddress>\n"
				+ "\t<message>修复了一些问题，体验更顺畅。</message>\n</version>\n");
	}
}
