/*
 * Drives the app's task screens end to end under Robolectric against the stub server. Each test
 * seeds SERVER.store with accounts and tasks through task(...), places the device with fix(...),
 * opens screens and plays user input. It then checks both what the screens show and what the store
 * recorded. Every read or write of store records synchronizes on SERVER.store, because the app's
 * requests reach it off the main thread. settle(), idle() and Backend.waitFor pace the tests so
 * that assertions run after requests and timers finish, and noCity clears the work city after
 * every test so one test's city choice doesn't leak into the next.
 */
package com.belmemex.paoke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmemex.paoke.AppTest;
import com.belmemex.paoke.Backend;
import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.HomeListAdapter;
import com.belmemex.paoke.adapter.PublishedTaskWithMeAdapter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.TaskController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.entities.TaskIndent;
import com.belmemex.paoke.ui.activities.CategoryActivity;
import com.belmemex.paoke.ui.activities.ChoicePayMethodActivity;
import com.belmemex.paoke.ui.activities.CitySelectActivity;
import com.belmemex.paoke.ui.activities.GrabSuccessfulActivity;
import com.belmemex.paoke.ui.activities.MainActivity;
import com.belmemex.paoke.ui.activities.MyActivityIssue;
import com.belmemex.paoke.ui.activities.MyActivityMenuCertification;
import com.belmemex.paoke.ui.activities.MyActivityPush;
import com.belmemex.paoke.ui.activities.PublishedTaskWithMeActivity;
import com.belmemex.paoke.ui.activities.ReceivedTaskWithMeActivity;
import com.belmemex.paoke.ui.activities.ReportActivity;
import com.belmemex.paoke.ui.activities.TaskDetailsForHomeActivity;
import com.belmemex.paoke.ui.activities.TaskDetailsForMePublishTaskActivity;
import com.belmemex.paoke.ui.customviews.NumberScroller;
import com.belmemex.paoke.utils.LocationService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import stubserver.NewsApi;
import stubserver.PaokeServer;
import stubserver.Store;
import stubserver.TaskApi;

/** Jobs 30-35: the home feed, publishing and paying, a task's details and grabbing it, reporting, my published tasks. */
public class TasksAJobsTest extends AppTest {

	/** A task of owner's as the server keeps it, in city. */
	private static Store.TaskRec task(Store.UserRec owner, String title, String city, int state) {
		// The lock makes nextId and the put one step, so a request served meanwhile never sees a
		// half-built record or a reused id.
		synchronized (SERVER.store) {
			Store.TaskRec t = new Store.TaskRec();
			t.id = SERVER.store.nextId();
			t.uid = owner.uid;
			t.title = title;
			t.text = "详情";
			t.start = "起点";
			t.destination = "终点";
			t.city = city;
			t.phone = owner.phone;
			t.state = state;
			// Money is kept in hundredths: 800 shows as "8.00" on the details screen, and a typed
			// "12.98" is stored as 1298.
			t.money = 800;
			// The task takes its owner's coordinates, so it lies wherever the owner's account was
			// placed.
			t.lat = owner.lat;
			t.lng = owner.lng;
			// Times are in seconds, the current millisecond clock divided by 1000, and all three
			// start out equal.
			t.createtime = t.tasktime = t.paidtime = System.currentTimeMillis() / 1000;
			SERVER.store.tasks.put(t.id, t);
			return t;
		}
	}

	/** the app whose location service runs (each test starts the app anew) */
	private static Object located;

	/** The device's network provider gives a fix at (lat, lng), to the location service the app started. */
	private static void fix(double lat, double lng) {
		// A LocationService is built only when the running application differs from the one
		// recorded in located, so repeated calls in one test reuse the service already started.
		if (located != RuntimeEnvironment.getApplication()) Robolectric.buildService(LocationService.class).create();
		located = RuntimeEnvironment.getApplication();
		Location loc = new Location(LocationManager.NETWORK_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setAccuracy(20);
		loc.setTime(System.currentTimeMillis());
		// The shadow LocationManager hands loc to whatever listeners are registered for its
		// provider.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		// Runs the queued main-looper work so the service has taken the location before the caller
		// goes on.
		idle();
	}

	@After
	public void noCity() {
		// Runs after every test, whether it passed or not.
		PaokeApplication.setWorkCity(null);
	}

	@Test
	public void homeFeedFollowsTheCityAndPages() {
		// With no work city set, the home screen has to take its city from the device location.
		PaokeApplication.setWorkCity(null);
		Store.UserRec me = account("发布者");
		// Thirteen tasks go to one province and one to another, so the feed's city filter shows in
		// the counts.
		for (int i = 0; i < 13; i++)
			task(me, "代送文件" + i, "青海省", Task.STATE_WAITING);
		Store.TaskRec tibet = task(me, "陪我逛街", "西藏自治区", Task.STATE_WAITING);
		// the city comes from the device's location
		fix(36.6171, 101.7782);
		MainActivity main = open(MainActivity.class);
		TextView city = (TextView) main.findViewById(R.id.tv_fragment_home_location);
		// The city label is filled asynchronously once the location resolves, so this polls until
		// it shows the province.
		Backend.waitFor(() -> "青海省".equals(city.getText().toString()));
		settle();
		// A pull-down refresh loads the first page for the city now shown.
		pull(main.findViewById(R.id.refresh_fragment_home_ptr));
		settle();
		// the newest 8 fill the header grid, the rest of the page the list; a drag loads the last page
		ListView list = (ListView) main.findViewById(R.id.grid_fragment_home);
		HomeListAdapter rows = (HomeListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals("代送文件12", headerTask(main).getText().toString());
		// The first page holds the 10 newest tasks: 8 fill the header grid, leaving 2 list rows.
		// The drag below adds the remaining 3, giving 5.
		assertEquals(2, rows.getDatas().size());
		drag(list, -300);
		settle();
		assertEquals(5, rows.getDatas().size());
		// The list is newest first, so the oldest task, number 0, comes last.
		assertEquals("代送文件0", rows.getDatas().get(4).getTaskName());
		drag(list, -300); // past the last page nothing more is asked
		settle();
		assertEquals(5, rows.getDatas().size());

		// the user picks a city
		city.performClick();
		CitySelectActivity select = next(main, CitySelectActivity.class);
		type(select, R.id.edit_view_city_select_list_item_search, "西藏");
		ListView cities = (ListView) select.findViewById(R.id.lv_activity_city_select_list);
		assertEquals(1, cities.getAdapter().getCount()); // provinces only, as the work city and the tasks' cities are
		// Choosing the single match closes the picker and writes the province into the home label.
		shadowOf(cities).performItemClick(0);
		assertTrue(select.isFinishing());
		assertEquals("西藏自治区", city.getText().toString());
		// The feed doesn't follow the new city until it is pulled again.
		pull(main.findViewById(R.id.refresh_fragment_home_ptr));
		settle();
		assertEquals(tibet.title, headerTask(main).getText().toString());
		// The one task in that province goes to the header grid, which leaves the list empty.
		assertTrue(rows.getDatas().isEmpty());
		((View) headerTask(main).getParent().getParent()).performClick();
		// Clicking the slot's grandparent opens the details, passing the whole Task under the
		// details key.
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(TaskDetailsForHomeActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(tibet.id, ((Task) details.getSerializableExtra("to.task.info.activity.task.key")).getTaskId());
	}

	@Test
	public void theTaskSearchCoversTheFeedAndLeavesTheOtherTabs() {
		MainActivity main = open(MainActivity.class);
		FragmentManager fm = main.getSupportFragmentManager();
		// The first search leaves an entry on the back stack, which the back press below pops
		// again.
		searchAndBack(main);
		// Switching to the nearby tab and back home sets up the check that a later search leaves
		// that tab alone.
		click(main, R.id.ct_activity_main_nearby);
		Fragment nearby = fm.findFragmentByTag("nearby.fragment.tag");
		click(main, R.id.ct_activity_main_home);
		main.onBackPressed(); // undoes the first search's back-stack entry
		idle();
		searchAndBack(main);
		// After the second search and back, the nearby fragment is still attached but hidden, so
		// the search touches only the home fragment.
		assertTrue(nearby.isAdded() && nearby.isHidden());
	}

	/** The user opens the task search from the feed's header and leaves it with back. */
	private static void searchAndBack(MainActivity main) {
		FragmentManager fm = main.getSupportFragmentManager();
		Fragment home = fm.findFragmentByTag("home.fragment.tag");
		click(main, R.id.tv_view_home_list_header_search);
		idleFor(500); // the top bar slides away first
		// While the search shows, home is hidden rather than removed.
		assertTrue(home.isHidden() && fm.findFragmentByTag("task_search_fragment").isVisible());
		main.onBackPressed();
		idleFor(500);
		// Back takes the search fragment off entirely and shows home again.
		assertTrue(!home.isHidden() && !fm.findFragmentByTag("task_search_fragment").isAdded());
	}

	@Test
	public void aCategoryPagesToItsEndAndOpensATask() throws Exception {
		Store.UserRec me = account("发布者");
		for (int i = 0; i < 12; i++)
			task(me, "快递代送" + i, "北京市", Task.STATE_DONE);
		// The category name travels as an extra and picks which tasks the screen asks for.
		CategoryActivity a = open(CategoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
				.putExtra(Constent.IntentKey.TO_CATEGROY_ACTIVITY_CATEGROY_KEY, "物品代送"));
		settle();
		ListView list = (ListView) a.findViewById(R.id.lv_activity_category_task_list);
		android.widget.Adapter tasks = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Twelve tasks exist, but the first load brings exactly one page of TaskApi.PAGE rows.
		assertEquals(TaskApi.PAGE, tasks.getCount());
		// a later page that fails keeps the rows shown
		Field routes = PaokeServer.class.getDeclaredField("routes");
		routes.setAccessible(true);
		String path = "/runners/homePageAction!FuzzyHomePage";
		PaokeServer.Endpoint pages = ((Map<String, PaokeServer.Endpoint>) routes.get(SERVER)).get(path);
		// Every page request now gets the UNKNOWN error reply.
		SERVER.route(path, r -> PaokeServer.reply(PaokeServer.UNKNOWN));
		try {
			drag(list, -3000);
			settle();
		} finally {
			// Restoring in finally puts the real endpoint back for the drags below even if the
			// drag throws.
			SERVER.route(path, pages);
		}
		assertEquals(TaskApi.PAGE, tasks.getCount());
		// drags to the end load the next pages; the empty page past the last ends it and the rows stay
		for (int before = 0; before != tasks.getCount(); ) {
			before = tasks.getCount();
			drag(list, -3000);
			settle();
		}
		// The message carries the count, so a failure shows how far paging got.
		assertTrue(String.valueOf(tasks.getCount()), tasks.getCount() >= 12);
		// getView builds a fresh row, and clicking it opens that task's details.
		tasks.getView(0, null, list).performClick();
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(TaskDetailsForHomeActivity.class.getName(), details.getComponent().getClassName());
	}

	@Test
	public void publishATaskAndPayItFromTheBalance() {
		Store.UserRec me = account("发布者");
		account("跑客"); // a runner nearby
		synchronized (SERVER.store) {
			// A balance of 20 covers the 12.98 paid below and leaves 7.02.
			me.money = 20;
		}
		login(me);
		// The device is placed in Beijing, so the published task's city is expected to be 北京市.
		fix(39.915, 116.404);
		MainActivity main = open(MainActivity.class);
		click(main, R.id.iv_activity_main_publish_task);
		MyActivityIssue issue = next(main, MyActivityIssue.class);
		fill(issue, "帮我送文件", "12.98");
		String when = ((TextView) issue.findViewById(R.id.txt_issue_startdate)).getText().toString(); // today, now: the picker left alone
		click(issue, R.id.btn_activity_issue_publish);
		// Publishing waits on the server, so this polls until the pay screen's intent is queued.
		Backend.waitFor(() -> shadowOf(issue).peekNextStartedActivity() != null);
		// The intent is kept so the pay screen's result can be handed back to the publish screen
		// later.
		Intent toPay = shadowOf(issue).peekNextStartedActivity();
		ChoicePayMethodActivity pay = next(issue, ChoicePayMethodActivity.class);
		assertEquals("12.98", ((TextView) pay.findViewById(R.id.tv_activity_choice_pay_method_money)).getText().toString());
		click(pay, R.id.cb_activity_choice_pay_method_using_platform);
		click(pay, R.id.btn_activity_choice_pay_method_pay);
		Backend.waitFor(pay::isFinishing);
		Store.TaskRec t = newest(me);
		synchronized (SERVER.store) {
			assertEquals("帮我送文件", t.title);
			assertEquals("北京市", t.city);
			// The typed "12.98" arrives as 1298 hundredths.
			assertEquals(1298, t.money);
			// tasktime is in seconds, so it is multiplied by 1000 before formatting. Only the
			// HH:mm ending of the text shown is compared.
			assertTrue(when, when.endsWith(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(t.tasktime * 1000))));
			assertEquals("13912345678", t.phone); // the contact typed, not the account's phone
			assertEquals(Task.STATE_WAITING, t.state);
			// 20 minus 12.98 is 7.02, compared with a small tolerance because the balance is a
			// floating value.
			assertEquals(7.02, me.money, 1e-9);
			assertTrue(t.pushPerson >= 1); // the runner nearby was told
		}
		// The pay screen's result is delivered to the publish screen by hand, and the publish
		// screen finishes on it.
		shadowOf(issue).receiveResult(toPay, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertTrue(issue.isFinishing());

		// The pay screen itself starts the push screen.
		MyActivityPush push = next(pay, MyActivityPush.class);
		// the server pushes how many runners it told; the wheels show it
		Backend.waitFor(() -> {
			idleFor(200);
			return runnersShown(push) == t.pushPerson;
		});
		// The share panel slides in, hence the 500 ms wait before checking that it is visible.
		click(push, R.id.btn_view_activity_push_shae_to_three);
		idleFor(500);
		assertEquals(View.VISIBLE, push.findViewById(R.id.rel_activity_push_share_container).getVisibility());
		click(push, R.id.iv_activity_push_share_to_weixin);
		// Ticking sync-to-news before done is what makes the post expected below.
		click(push, R.id.tv_view_activity_push_sync_to_news);
		click(push, MyActivityPush.VIEW_ID_DONE);
		assertTrue(push.isFinishing());
		// The post is made in the background, so this polls for one with this user's uid and the
		// task's id.
		Backend.waitFor(() -> {
			synchronized (SERVER.store) {
				for (NewsApi.Post post : SERVER.store.posts.values())
					if (post.uid == me.uid && post.taskId == t.id) return true;
				return false;
			}
		});
	}

	@Test
	public void thePushScreenCountsItsOwnIndentWhileOpen() {
		Store.UserRec me = account("发布者");
		login(me);
		TaskIndent indent = new TaskIndent();
		indent.setIndentNum("P" + me.uid);
		// A push screen is opened with the indent and then torn down, so the check below can show
		// that a destroyed screen stops counting.
		ActivityController<MyActivityPush> closed = Robolectric.buildActivity(MyActivityPush.class, new Intent(RuntimeEnvironment.getApplication(),
				MyActivityPush.class).putExtra(Constent.IntentKey.TO_TASK_PUSH_NUMBER_ACTIVITY_INDENT_KEY, indent)).setup();
		closed.pause().stop().destroy();
		MyActivityPush bare = open(MyActivityPush.class); // opened without an indent
		synchronized (SERVER.store) {
			// The server pushes a message carrying the indent number and a count of 7.
			SERVER.store.push(me.uid, "任务已推送", "indentNumber", indent.getIndentNum(), "pushPerson", 7);
		}
		// The application keeps the pushed count under the indent number, and this waits until it
		// reads 7.
		Backend.waitFor(() -> Integer.valueOf(7).equals(PaokeApplication.getTaskPushNumberByIndentNumber(indent.getIndentNum())));
		idleFor(500);
		assertEquals(0, runnersShown(closed.get())); // the closed screen no longer counts
		click(bare, R.id.tv_view_activity_push_sync_to_news);
		click(bare, MyActivityPush.VIEW_ID_DONE); // no task to sync: it just closes
		assertTrue(bare.isFinishing());
	}

	@Test
	public void publishingRefusesBadInputAndAShortBalance() {
		Store.UserRec me = account("发布者");
		login(me);
		fix(39.915, 116.404);
		MyActivityIssue issue = open(MyActivityIssue.class);
		// Both "0" and "." are refused with the invalid-money toast; the money is the failure
		// message, so it names the input that slipped through.
		for (String money : new String[] { "0", "." }) {
			fill(issue, "帮我送文件", money);
			click(issue, R.id.btn_activity_issue_publish);
			assertEquals(money, issue.getString(R.string.money_inval), toast());
		}
		for (String phone : new String[] { "12345", "021-6234567", "08515812345" }) { // a contact phone is kept as a number
			type(issue, R.id.edit_activity_issue_concat_phone, phone);
			click(issue, R.id.btn_activity_issue_publish);
			assertEquals(phone, issue.getString(R.string.concat_inval), toast());
		}
		// None of the refused attempts opened another screen.
		assertEquals(null, shadowOf(issue).peekNextStartedActivity());

		// 30 yuan with nothing on the account: published, not paid
		fill(issue, "帮我送文件", "30");
		click(issue, R.id.btn_activity_issue_publish);
		Backend.waitFor(() -> shadowOf(issue).peekNextStartedActivity() != null);
		ChoicePayMethodActivity pay = next(issue, ChoicePayMethodActivity.class);
		click(pay, R.id.cb_activity_choice_pay_method_using_platform);
		click(pay, R.id.btn_activity_choice_pay_method_pay);
		// The toast comes after the server's reply, so it is polled for; the pay screen stays
		// open.
		Backend.waitFor(() -> pay.getString(R.string.pay_balance_not_enough).equals(toast()));
		assertFalse(pay.isFinishing());
		synchronized (SERVER.store) {
			// Payment failed, yet the task exists on the server in the not-paid state.
			assertEquals(Task.STATE_NOT_PAID, newest(me).state);
		}

		// four pictures hide the add button; deleting one brings it back
		View addImg = issue.findViewById(R.id.iv_activity_issue_add_img);
		for (int i = 0; i < 4; i++) {
			assertEquals(View.VISIBLE, addImg.getVisibility());
			click(issue, R.id.iv_activity_issue_add_img);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照
			// The camera intent is answered with an 8 by 8 bitmap under "data", and the screen
			// adds it as one picture.
			Intent camera = shadowOf(issue).getNextStartedActivityForResult().intent;
			shadowOf(issue).receiveResult(camera, android.app.Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		}
		// After four pictures the add button is gone.
		assertEquals(View.GONE, addImg.getVisibility());
		// Deleting the first picture asks for confirmation, which the positive button gives.
		issue.findViewById(R.id.iv_view_deletable_img_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(View.VISIBLE, addImg.getVisibility());
	}

	@Test
	public void taskDetailsAndGrabbingATask() throws Exception {
		Store.UserRec owner = account("发布者"), me = account("跑客");
		Store.TaskRec t = task(owner, "代送鲜花", "北京市", Task.STATE_WAITING);
		// The runner is certified so that grabbing is allowed.
		certify(me);
		login(me);
		TaskDetailsForHomeActivity a = details(t);
		// The message shows the whole screen text on failure; the title ends at a line break.
		assertTrue(shown(a), shown(a).contains("代送鲜花\n"));
		// The stored 800 hundredths shows as "8.00".
		assertEquals("8.00", ((TextView) a.findViewById(R.id.tv_activity_task_details_for_home_task_money)).getText().toString());
		assertEquals("发布者", ((TextView) a.findViewById(R.id.tv_activity_task_details_for_home_publish_task_user_username)).getText().toString());
		click(a, R.id.tv_activity_task_details_for_home_grab);
		Backend.waitFor(() -> a.getString(R.string.receivedTask).equals(toast()));
		synchronized (SERVER.store) {
			// The grab is checked on the server as well as on screen: the task is running, with
			// this runner as receiver.
			assertEquals(Task.STATE_RUNNING, t.state);
			assertEquals(me.uid, t.receiver);
		}
		GrabSuccessfulActivity done = next(a, GrabSuccessfulActivity.class);
		click(done, R.id.btn_view_activity_received_task_view_task);
		Intent mine = shadowOf(done).getNextStartedActivity();
		assertEquals(ReceivedTaskWithMeActivity.class.getName(), mine.getComponent().getClassName());
		// The received-tasks screen is opened for this runner's uid.
		assertEquals(me.uid, mine.getIntExtra("to.friends.received.or.published.activity.user.id.key", 0));
	}

	@Test
	public void grabbingRefusesOwnTasksUncertifiedRunnersAndTakenTasks() throws Exception {
		Store.UserRec owner = account("发布者"), me = account("跑客"), other = account("别人");
		Store.TaskRec t = task(owner, "排队挂号", "北京市", Task.STATE_WAITING);
		// The owner is logged in, so the grab is refused with the own-task toast.
		login(owner);
		TaskDetailsForHomeActivity a = details(t);
		click(a, R.id.tv_activity_task_details_for_home_grab);
		Backend.waitFor(() -> a.getString(R.string.dont_receive_self_task).equals(toast()));

		login(me);
		TaskDetailsForHomeActivity b = details(t);
		click(b, R.id.tv_activity_task_details_for_home_grab);
		// An uncertified runner gets a dialog, and its positive button leads to the certification
		// screen.
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		next(b, MyActivityMenuCertification.class);

		// another runner takes it while the details are open
		certify(me);
		certify(other);
		// The details are loaded while the task is still waiting; it is then given to the other
		// runner behind the screen's back.
		TaskDetailsForHomeActivity c = details(t);
		synchronized (SERVER.store) {
			t.state = Task.STATE_RUNNING;
			t.receiver = other.uid;
		}
		click(c, R.id.tv_activity_task_details_for_home_grab);
		// The refusal is shown as the text BaseController gives for server code 10007, and the
		// receiver stays the other runner.
		Backend.waitFor(() -> BaseController.codeToString(c, 10007).equals(toast()));
		synchronized (SERVER.store) {
			assertEquals(other.uid, t.receiver);
		}
	}

	@Test
	public void reportATask() throws Exception {
		Store.UserRec owner = account("发布者"), me = account("路人");
		Store.TaskRec t = task(owner, "委托办理", "北京市", Task.STATE_WAITING);
		login(me);
		TaskDetailsForHomeActivity a = details(t);
		click(a, R.id.task_details_for_home_report);
		ReportActivity report = next(a, ReportActivity.class);
		// The second reason is chosen, and the server is expected to store the text of
		// R.string.ad_info for it.
		shadowOf((ListView) report.findViewById(R.id.lv_activity_report_content_items)).performItemClick(1);
		click(report, R.id.tv_activity_report_commit);
		Backend.waitFor(report::isFinishing);
		assertEquals(report.getString(R.string.report_successful), toast());
		synchronized (SERVER.store) {
			// Reports are kept per reporter uid.
			assertEquals(report.getString(R.string.ad_info), t.reports.get(me.uid));
		}
	}

	@Test
	public void reportingNeedsAReasonAndSomeoneElsesTask() throws Exception {
		Store.UserRec owner = account("发布者"), me = account("路人");
		Store.TaskRec t = task(owner, "委托办理", "北京市", Task.STATE_WAITING);
		synchronized (SERVER.store) {
			// This user has already reported the task, with a different reason.
			t.reports.put(me.uid, "广告");
		}
		login(owner);
		// The intent is built once, from the task as the app reads it, and reused for both report
		// screens.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("to.report.activity.task.key", (Serializable) asTheAppReadsIt(t));
		ReportActivity report = open(ReportActivity.class, intent);
		// The owner reports their own task: the server refuses it and the screen stays open.
		shadowOf((ListView) report.findViewById(R.id.lv_activity_report_content_items)).performItemClick(0);
		click(report, R.id.tv_activity_report_commit);
		Backend.waitFor(() -> report.getString(R.string.cant_report_self_task).equals(toast()));
		assertFalse(report.isFinishing());

		login(me);
		ReportActivity again = open(ReportActivity.class, intent);
		click(again, R.id.tv_activity_report_commit);
		// With no reason chosen, the toast appears at once, so no wait is needed.
		assertEquals(again.getString(R.string.noting_choice_method), toast());
		shadowOf((ListView) again.findViewById(R.id.lv_activity_report_content_items)).performItemClick(0);
		click(again, R.id.tv_activity_report_commit);
		Backend.waitFor(again::isFinishing); // reported before: taken as done, the first reason stays
		// A repeat report closes the screen with 10002 in the result's error-code extra, and the
		// stored reason stays the first one.
		assertEquals(10002, shadowOf(again).getResultIntent().getIntExtra(ReportActivity.ERROR_CODE, 0));
		synchronized (SERVER.store) {
			assertEquals("广告", t.reports.get(me.uid));
		}
	}

	@Test
	public void myPublishedTasksListSelectAndDelete() {
		Store.UserRec me = account("发布者"), runner = account("跑客");
		Store.TaskRec unpaid = task(me, "排队挂号", "北京市", Task.STATE_NOT_PAID), running = task(me, "代送文件", "北京市", Task.STATE_RUNNING),
				done = task(me, "取快递", "北京市", Task.STATE_DONE);
		// Another user's task must not show up, so the list should hold only this user's three.
		task(runner, "别人的", "北京市", Task.STATE_WAITING);
		synchronized (SERVER.store) {
			// The running and done tasks get a receiver, as the server's tasks in those states
			// have.
			running.receiver = done.receiver = runner.uid;
		}
		login(me);
		MainActivity main = open(MainActivity.class);
		click(main, R.id.lin_menu_publish_task_btn);
		PublishedTaskWithMeActivity a = next(main, PublishedTaskWithMeActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listView_menu_mytask);
		PublishedTaskWithMeAdapter rows = (PublishedTaskWithMeAdapter) list.getAdapter();
		// Gives the screen's delayed first load time to start before polling.
		idleFor(300);
		Backend.waitFor(() -> rows.getCount() == 3);
		assertEquals("取快递", rows.getItem(0).getTaskName()); // newest first
		// Newest first means the order is done, running, unpaid, so row 1 is the running task.
		rows.getView(1, null, list).performClick();
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(TaskDetailsForMePublishTaskActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(running.id, ((Task) details.getSerializableExtra("to.task.info.activity.task.key")).getTaskId());

		// In edit mode a row click toggles its selection instead of opening the task.
		clickText(a, "编辑");
		rows.getView(0, null, list).performClick();
		assertTrue(rows.isChecked(rows.getItem(0)));
		click(a, R.id.tv_activity_published_task_choice_all_or_cancel_all);
		assertTrue(rows.isAllSelected());
		click(a, R.id.tv_activity_published_task_delete);
		// Only unpaid and done go; the running task stays, both on screen and on the server.
		Backend.waitFor(() -> rows.getCount() == 1); // a running task can't go
		assertEquals(running.id, rows.getItem(0).getTaskId());
		synchronized (SERVER.store) {
			assertTrue(unpaid.deletedByPublisher && done.deletedByPublisher);
			assertFalse(running.deletedByPublisher);
		}
	}

	@Test
	public void deletingNeedsADeletableSelectionAndALogin() {
		// Opening the screen without a login shows the not-login toast and closes it.
		PublishedTaskWithMeActivity out = open(PublishedTaskWithMeActivity.class);
		assertEquals(out.getString(R.string.not_login), toast());
		assertTrue(out.isFinishing());

		Store.UserRec me = account("发布者");
		Store.TaskRec running = task(me, "代送文件", "北京市", Task.STATE_RUNNING);
		login(me);
		PublishedTaskWithMeActivity a = open(PublishedTaskWithMeActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listView_menu_mytask);
		PublishedTaskWithMeAdapter rows = (PublishedTaskWithMeAdapter) list.getAdapter();
		idleFor(300);
		Backend.waitFor(() -> rows.getCount() == 1);
		clickText(a, "编辑");
		// Deleting with nothing selected is refused locally with the empty-selection toast.
		click(a, R.id.tv_activity_published_task_delete);
		assertEquals(a.getString(R.string.delete_failure_empty), toast());
		rows.getView(0, null, list).performClick();
		click(a, R.id.tv_activity_published_task_delete);
		// A selection that holds only a running task is refused by the server, and the row stays.
		Backend.waitFor(() -> a.getString(R.string.delete_failure).equals(toast()));
		assertEquals(1, rows.getCount());
		synchronized (SERVER.store) {
			assertFalse(running.deletedByPublisher);
		}
	}

	/** The task as the app reads it from the server (the home feed and lists hand such a task on). */
	private static Task asTheAppReadsIt(Store.TaskRec t) {
		// A one-slot array lets the handler hand the reply back out of the anonymous class.
		final Response[] got = new Response[1];
		// The handler runs on the main looper and keeps the Response it is sent in msg.obj.
		new TaskController(RuntimeEnvironment.getApplication(), new android.os.Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = (Response) msg.obj;
			}
		}).getTaskDetails(-1, t.id, 1);
		Backend.waitFor(() -> got[0] != null);
		// The Response's obj holds the Task the app built from the server's reply.
		return (Task) got[0].obj;
	}

	/** The details of t, opened as the home feed opens them, once the screen has reloaded the task. */
	private static TaskDetailsForHomeActivity details(Store.TaskRec t) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailsForHomeActivity.class)
				.putExtra("to.task.info.activity.task.key", (Serializable) asTheAppReadsIt(t));
		TaskDetailsForHomeActivity a = open(TaskDetailsForHomeActivity.class, intent);
		// The screen reloads the task after opening, so settle waits for that request.
		settle();
		return a;
	}

	/** The user fills the publish form. */
	private static void fill(MyActivityIssue issue, String title, String money) {
		type(issue, R.id.edit_activity_issue_task_start, "示例大厦");
		type(issue, R.id.edit_activity_issue_task_destination, "示例车站");
		// Each call retypes every field, the contact phone included, so a fill undoes earlier bad
		// input.
		type(issue, R.id.edit_activity_issue_concat_phone, "13912345678");
		type(issue, R.id.edit_activity_issue_task_name, title);
		type(issue, R.id.edit_activity_issue_task_content, "请在下午送到");
		type(issue, R.id.edit_activity_issue_money, money);
	}

	/** The account's newest task on the server. */
	private static Store.TaskRec newest(Store.UserRec u) {
		synchronized (SERVER.store) {
			Store.TaskRec found = null;
			// Keeps the last of u's records that the map's iteration yields, so "newest" follows
			// the order of SERVER.store.tasks; null when u has none.
			for (Store.TaskRec t : SERVER.store.tasks.values())
				if (t.uid == u.uid) found = t;
			return found;
		}
	}

	/** The number that MyActivityPush's four digit wheels stand at. */
	private static int runnersShown(MyActivityPush push) {
		int n = 0;
		try {
			// The wheels' private mPosition is read by reflection because the shown digit isn't
			// otherwise reachable.
			Field position = NumberScroller.class.getDeclaredField("mPosition");
			position.setAccessible(true);
			// Wheels run from thousands to ones: positions 0, 0, 1, 2 give 12. Each float position
			// is rounded, so a wheel between digits counts as the nearer one.
			for (int id : new int[]{R.id.numberscroller_push_qian, R.id.numberscroller_push_bai, R.id.numberscroller_push_shi, R.id.numberscroller_push_ge})
				n = n * 10 + Math.round(position.getFloat(push.findViewById(id)));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return n;
	}

	/** The name shown in the first slot of the home header grid. */
	private static TextView headerTask(MainActivity main) {
		// Starts from a view known to sit in slot 0, climbs to the slot and returns the first
		// TextView inside any of its FrameLayouts.
		ViewGroup slot = (ViewGroup) main.findViewById(R.id.tv_view_home_list_item_header_position_zero_state).getParent();
		for (int i = 0; i < slot.getChildCount(); i++)
			if (slot.getChildAt(i) instanceof FrameLayout)
				for (int j = 0; j < ((FrameLayout) slot.getChildAt(i)).getChildCount(); j++)
					if (((FrameLayout) slot.getChildAt(i)).getChildAt(j) instanceof TextView)
						return (TextView) ((FrameLayout) slot.getChildAt(i)).getChildAt(j);
		throw new AssertionError("no name in the header");
	}

	/** Waits for the app's requests and replies to land, and for the screens' timers. */
	private static void settle() {
		idleFor(300); // the screens start their first load after a short delay
		Backend.awaitIdle();
		// The 2000 ms lets the screens' timers fire, and the second wait covers the requests those
		// timers or replies start.
		idleFor(2000);
		Backend.awaitIdle(); // and what a reply or a timer asked for in the meantime
	}

	/** The user pulls the view down (dy > 0) or up, from its middle, and lets go. */
	private static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// The gesture starts at the view's centre.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 20 ms apart cover dy in equal steps: with dy -300 each step is -30, ending 300
		// px up.
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		// Lifting at t+1000 makes the whole gesture last one second.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
		idle();
	}

	private static void pull(View refresh) {
		// Three times the view's height is far enough to pass the top of the list and trigger the
		// refresh.
		drag(refresh, refresh.getHeight() * 3); // back to the list's top, then on
	}
}
