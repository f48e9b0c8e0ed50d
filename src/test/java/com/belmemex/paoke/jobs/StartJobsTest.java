/*
 * Exercises app start-up and the parts that run in the background: the launch guide, what the
 * application sets up, the auto-login and location services, pushes from the server, the update
 * download and install, and the drawer's header, share panel, QR card and settings. Robolectric
 * only records requested services, so startService replays a recorded intent of the wanted class
 * to build and start the service. Location fixes reach the app through the shadow LocationManager
 * after the clock is advanced. call posts forms to the server directly, acting as another client
 * or reaching state the UI can't change. Store reads and writes are done under the store's lock.
 */
package com.belmemex.paoke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.belmemex.paoke.AppTest;
import com.belmemex.paoke.Backend;
import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.UserController;
import com.belmemex.paoke.entities.City;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.entities.WorkCityInfo;
import com.belmemex.paoke.ui.activities.GuideActivity;
import com.belmemex.paoke.ui.activities.InstallActivity;
import com.belmemex.paoke.ui.activities.MainActivity;
import com.belmemex.paoke.ui.activities.MyActivityLogin;
import com.belmemex.paoke.ui.activities.MyActivityMenuSet;
import com.belmemex.paoke.ui.activities.MyActivityPaokeXieyi;
import com.belmemex.paoke.ui.activities.MyActivitySetAboutUs;
import com.belmemex.paoke.utils.LocationService;
import com.belmemex.paoke.utils.autologinservice.LoginReceiver;
import com.belmemex.paoke.utils.autologinservice.LoginService;
import com.belmemex.paoke.utils.crashcatcher.CrashHandler;
import com.belmemex.paoke.utils.version.Downloader;
import com.easemob.chat.EMChatManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zxing.GenerateQrActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import stubserver.Store;

/** The start and what runs in the background; the drawer's header, share, QR card and settings. */
public class StartJobsTest extends AppTest {
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A task of the owner's as the server keeps it. */
	private static Store.TaskRec task(Store.UserRec owner, String title, int state) {
		synchronized (SERVER.store) {
			Store.TaskRec t = new Store.TaskRec();
			t.id = SERVER.store.nextId();
			t.uid = owner.uid;
			t.title = title;
			// The chained assignment sets the text, start and destination all to the empty string.
			t.text = t.start = t.destination = "";
			// The task sits at its owner's city and coordinates, so it counts as nearby for a user
			// in the same place.
			t.city = owner.city;
			t.lat = owner.lat;
			t.lng = owner.lng;
			t.state = state;
			t.money = 800;
			t.createtime = t.paidtime = System.currentTimeMillis() / 1000;
			SERVER.store.tasks.put(t.id, t);
			return t;
		}
	}

	/** A form posted to the server stand-in, as another client would; the reply's array. */
	private static JSONArray call(String path, String... kv) throws Exception {
		// The reply body must be a JSON array; any other reply makes JSONArray throw.
		return new JSONArray(Backend.post(path, kv));
	}

	/** Starts the service the app asked for last with startService, as the system would. */
	private static <T extends Service> T startService(Class<T> type) {
		// Takes recorded start requests in queue order, discarding the ones for other classes;
		// each taken intent is gone from the queue.
		for (Intent i = shadowOf(app()).getNextStartedService(); i != null; i = shadowOf(app()).getNextStartedService())
			if (type.getName().equals(i.getComponent().getClassName()))
				return Robolectric.buildService(type, i).create().startCommand(0, 1).get();
		// Fails the test if no request for this class was recorded.
		throw new AssertionError(type.getSimpleName() + " was not started");
	}

	/** A network fix, half a minute after the last one (the app asks for one each 30 s). */
	private static Location fix(double lat, double lng) {
		// Advances the clock one second past the update interval, so the service treats the fix as
		// due and does not drop it as too soon.
		idleFor(LocationService.UPDATE_LOCATION_INTERVAL + 1000);
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(20);
		// Wall time and elapsed time both match the advanced clock, so the fix reads as fresh.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	/** The home tab, opened from the launcher as a fresh start does (no work city chosen yet). */
	private static MainActivity start() {
		// Clearing the work city makes this look like a first start.
		PaokeApplication.setWorkCity(null);
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// The launcher entry is the guide, not the main screen.
		assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
		GuideActivity guide = open(GuideActivity.class, launch);
		// The guide finishes itself and opens the main screen, which next() then picks up.
		Backend.waitFor(guide::isFinishing);
		return next(guide, MainActivity.class);
	}

	@Test
	public void theGuideOpensMainWithItsTabs() {
		Store.UserRec owner = account("发布者");
		// A task in state 2 appears on the home tab for a visitor who isn't signed in.
		task(owner, "帮我取快递", 2);
		MainActivity main = start();
		Backend.waitFor(() -> shown(main).contains("帮我取快递"));
		String s = shown(main);
		// The tab labels and the drawer's sign-in and settings entries are all on screen at once.
		for (String tab : new String[] { "首页", "附近", "动态", "消息", "点击登录", "设置" })
			assertTrue(tab + " in " + s, s.contains(tab));
		// what PaokeApplication.onCreate set up
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		assertTrue(ImageLoader.getInstance().isInited());
		assertFalse(JPushInterface.getRegistrationID(app()).isEmpty());
		// Proves the location service was requested at start; it also consumes that request.
		assertNotNull(startService(LocationService.class));
		click(main, R.id.ct_activity_main_news);
		// The tabs are exclusive: checking news unchecks home.
		assertTrue(((CheckedTextView) main.findViewById(R.id.ct_activity_main_news)).isChecked());
		assertFalse(((CheckedTextView) main.findViewById(R.id.ct_activity_main_home)).isChecked());
	}

	@Test
	public void autoLoginSignsInTheLastStoredUser() {
		Store.UserRec me = account("自动登录");
		User last = login(me);
		// an earlier run stored the signed-in user in this app's database, as setUser does
		new UserController(app(), null).serializationUserAsync(last, 0);
		// Waits for the asynchronous write so the stored user exists before the broadcast.
		Backend.awaitIdle();
		// this start: nobody signed in yet
		PaokeApplication.setUser(null);
		// Signs out of the chat manager as well, so nothing remains from the login above.
		EMChatManager.getInstance().logout();
		// The receiver answers the broadcast by requesting the login service, started on the next
		// lines.
		app().sendBroadcast(new Intent(LoginReceiver.ACTION_AUTO_LOGIN));
		idle();
		LoginService service = startService(LoginService.class);
		// Sign-in completes asynchronously, using only the stored record.
		Backend.waitFor(PaokeApplication::isLogind);
		assertEquals(me.uid, PaokeApplication.getCurrentUser().getUserId());
		assertEquals("自动登录", PaokeApplication.getCurrentUser().getUserName());
		// its task lives in memory only: a killed process doesn't bring it back without one
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 2));
	}

	@Test
	public void aFixIsStoredAndPast500mUploaded() {
		Store.UserRec me = account("定位");
		login(me);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The network provider must be enabled or the service's location request has nothing to
		// listen to.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		startService(LocationService.class);
		shadowOf(lm).simulateLocation(fix(39.990, 116.300));
		idle();
		// The first fix always becomes the user's location.
		assertEquals(39.990, PaokeApplication.getCurrentUser().getLocation().lat, 1e-4);
		// 200 m on: kept as it is, nothing uploaded
		shadowOf(lm).simulateLocation(fix(39.9918, 116.300));
		idle();
		assertEquals(39.990, PaokeApplication.getCurrentUser().getLocation().lat, 1e-4);
		// Shanghai: the new fix is the user's location, here and on the server
		shadowOf(lm).simulateLocation(fix(31.230, 121.473));
		// Waits until the upload has reached the server's record of the user.
		Backend.waitFor(() -> {
			synchronized (SERVER.store) {
				return Math.abs(me.lat - 31.230) < 1e-3;
			}
		});
		synchronized (SERVER.store) {
			assertEquals(121.473, me.lng, 1e-3);
			// The server derives the city name from the uploaded coordinates.
			assertEquals("上海市", me.city);
		}
		assertEquals(31.230, PaokeApplication.getCurrentUser().getLocation().lat, 1e-3);
	}

	@Test
	public void theServersPushesReachTheirHandlers() throws Exception {
		Store.UserRec me = account("推送"), runner = account("跑客");
		Store.TaskRec t = task(me, "帮我排队挂号", Task.STATE_RUNNING);
		synchronized (SERVER.store) {
			t.receiver = runner.uid;
		}
		login(me);
		WorkCityInfo beijing = new WorkCityInfo(); // chosen by hand: the home tab keeps to it
		beijing.isAutoCity = false;
		beijing.city = new City(-1, "北京市", -1);
		PaokeApplication.setWorkCity(beijing);
		MainActivity main = open(MainActivity.class);
		// Home shows the task's title with its running state on the next line.
		Backend.waitFor(() -> shown(main).contains("帮我排队挂号\n正在跑腿"));
		// The messages tab must be open so its unread count is shown when the push arrives.
		click(main, R.id.ct_activity_main_message);
		idleFor(500);
		// Lets pending loads finish so the push is the only change that follows.
		Backend.awaitIdle();
		// the runner cancels on their device: the server pushes the new state (300) and the message's record (11)
		call("/runners/sendTaskAction!ReceiveUsercancelTask.action", "uid", String.valueOf(runner.uid), "task_num", String.valueOf(t.id));
		// One unread system message after the push.
		Backend.waitFor(() -> shown(main).contains("1\n系统消息"));
		click(main, R.id.ct_activity_main_home);
		// Home then shows the task's new state without a reload.
		assertTrue(shown(main), shown(main).contains("帮我排队挂号\n跑客已取消"));
	}

	@Test
	public void aboutUsChecksDownloadsAndInstallsTheNewVersion() throws Exception {
		MyActivitySetAboutUs about = open(MyActivitySetAboutUs.class);
		click(about, R.id.ll_activity_about_us_version_update);
		// The version check runs asynchronously, so the dialog is waited for.
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("开始下载", toast());
		// Confirming asks for the download service, which is started here as the system would.
		startService(Downloader.class);
		// After the download, the service opens the install screen with the saved file's path.
		Backend.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent toInstall = shadowOf(app()).getNextStartedActivity();
		assertEquals(InstallActivity.class.getName(), toInstall.getComponent().getClassName());
		String path = toInstall.getStringExtra("path");
		// The saved file holds exactly what the server serves at the package address.
		assertEquals("stand-in package of version 1.1\n", new String(Files.readAllBytes(new java.io.File(path).toPath()), "UTF-8"));
		InstallActivity install = open(InstallActivity.class, toInstall);
		// The install screen hands the file to the system installer by its package-archive MIME
		// type, then finishes itself.
		Intent installer = shadowOf(install).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(path, installer.getData().getPath());
		assertTrue(install.isFinishing());
		// a retry through the installer starts the download service again on the same address and file
		new java.io.File(path).delete();
		Intent retry = new Intent(app(), InstallActivity.class);
		retry.putExtra(InstallActivity.TYPE_KEY, InstallActivity.TYPE_RETRY);
		retry.putExtra("address", SERVER.baseUrl() + "/images/paoke-1.1.apk");
		retry.putExtra("path", path);
		open(InstallActivity.class, retry);
		startService(Downloader.class);
		Backend.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(path, shadowOf(app()).getNextStartedActivity().getStringExtra("path"));
		assertEquals("stand-in package of version 1.1\n", new String(Files.readAllBytes(new java.io.File(path).toPath()), "UTF-8"));
	}

	@Test
	public void theDrawerHeaderShowsTheUser() throws Exception {
		Store.UserRec me = account("小明");
		synchronized (SERVER.store) {
			me.age = 25;
			me.sex = 1;
			me.money = 12.5;
		}
		// Submits a certification request for the user as another client would.
		call("/runners/userCertifiAction!certification.action", "uid", "" + me.uid, "type", "1", "name", "王小明",
				"idcardnum", "110101199001011234", "auth_cer_pic1", "a", "auth_cer_pic2", "b", "auth_cer_pic3", "c");
		// Reads back the request's auth_id so the next call can approve it.
		int cert = call("/runners/userInfoAction!myAuthInfo.action", "uid", "" + me.uid, "atid", "1").getJSONObject(0).getInt("auth_id");
		// Approves the request on the server, so the header shows the certified badge.
		call("/stub/reviewCertification", "id", "" + cert, "pass", "1");
		login(me);
		MainActivity main = open(MainActivity.class);
		// Money is shown with two decimals: 12.5 becomes "￥12.50".
		Backend.waitFor(() -> shown(main).contains("￥12.50"));
		String s = shown(main);
		int grade;
		synchronized (SERVER.store) {
			// The grade is read from the store because the server sets it, not the test.
			grade = me.grade;
		}
		for (String part : new String[] { "小明", "25岁", "等级\n" + grade, "男" })
			assertTrue(part + " in " + s, s.contains(part));
		assertFalse(s, s.contains("点击登录"));
		ImageView badge = (ImageView) main.findViewById(R.id.img_menu_certification);
		// Compares by the resource the shown drawable came from.
		assertEquals(R.drawable.img_yirenzheng, shadowOf(badge.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void shareTheAppFromTheDrawer() throws Exception {
		Store.UserRec me = account("分享者");
		login(me);
		MainActivity main = open(MainActivity.class);
		View panel = main.findViewById(R.id.lin_main_tuijianhaoyou);
		click(main, R.id.lin_menu_tuijian_btn);
		assertEquals(View.VISIBLE, panel.getVisibility());
		Backend.awaitIdle(); // the share's title, image and url have arrived
		int before;
		synchronized (SERVER.store) {
			before = me.integral;
		}
		// The share prints what it would post to standard output; this captures it as UTF-8.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			click(main, R.id.lin_main_share_qq);
			Backend.waitFor(() -> panel.getVisibility() == View.GONE);
		} finally {
			// Restored in finally, so a failed wait doesn't leave standard output redirected for
			// later tests.
			System.setOut(console);
		}
		// the share stand-in prints what it would post
		assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").contains("Share to QQ: title=发布需求，身边的跑客帮你办；接单跑腿，赚取佣金。, text=null, image="
				+ SERVER.baseUrl() + "/images/share.png, url=" + SERVER.baseUrl() + "/images/"));
		synchronized (SERVER.store) {
			// Sharing earns 5 integral points on the server.
			assertEquals(before + 5, me.integral);
		}
		// the other platforms share through the same stand-in
		for (int platform : new int[] { R.id.lin_main_share_qqkong, R.id.lin_main_share_sina, R.id.lin_main_share_weixin }) {
			click(main, R.id.lin_menu_tuijian_btn);
			click(main, platform);
		}
	}

	@Test
	public void myQrCardHoldsMyId() throws Exception {
		Store.UserRec me = account("二维码");
		login(me);
		MainActivity main = open(MainActivity.class);
		click(main, R.id.ll_me_qr);
		GenerateQrActivity card = next(main, GenerateQrActivity.class);
		ImageView qr = (ImageView) card.findViewById(R.id.iv_activity_generate_qr);
		// The QR bitmap is generated asynchronously, so the test waits for a BitmapDrawable.
		Backend.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
		assertTrue(shown(card), shown(card).contains("二维码"));
		Bitmap bm = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		// Copies the pixels into an int array so ZXing can read luminance from them, binarize and
		// decode the code.
		int[] pixels = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), pixels)))).getText();
		// The decoded text is JSON whose uid is the user's id as a string.
		assertEquals(String.valueOf(me.uid), new JSONObject(text).getString("uid"));
		// The whole text equals the QR format constant filled with the uid.
		assertEquals(String.format(Constent.QR.VIEW_PERSON_DATA, me.uid), text);
	}

	@Test
	public void settingsAboutUsAndChangeUser() {
		MainActivity main = open(MainActivity.class);
		click(main, R.id.lin_menu_set_btn);
		MyActivityMenuSet set = next(main, MyActivityMenuSet.class);
		// logged out: the account entries lead to the login screen
		click(set, R.id.lin_set_alter_password);
		assertEquals("当前尚未登录", toast());
		next(set, MyActivityLogin.class);
		click(set, R.id.lin_set_aboutus);
		MyActivitySetAboutUs about = next(set, MyActivitySetAboutUs.class);
		// The about screen uses the same id for its introduction entry.
		click(about, R.id.lin_set_aboutus);
		MyActivityPaokeXieyi intro = next(about, MyActivityPaokeXieyi.class);
		assertTrue(shown(intro), shown(intro).contains("公司介绍"));
		assertTrue(shown(intro).contains("注册用户可以通过软件发布自己的需求"));
		click(set, R.id.btn_menu_set_changeuser);
		MyActivityLogin login = next(set, MyActivityLogin.class);
		// the register panel's agreement link
		click(login, R.id.lin_login_stratregister);
		click(login, R.id.tv_register_agreement);
		MyActivityPaokeXieyi agreement = next(login, MyActivityPaokeXieyi.class);
		// The agreement starts with its title followed by its opening sentence.
		assertTrue(shown(agreement), shown(agreement).contains("用户协议\n亲爱的用户，在您使用优跑信息服务平台的服务前"));
	}
}
