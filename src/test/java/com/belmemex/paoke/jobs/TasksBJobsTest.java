/*
 * Runs the app's task screens in Robolectric against the stub server. Each test seeds accounts and
 * task records directly into the shared Store, signs in, opens a screen and acts as a user would.
 * It then checks both what the screens show and what the server's records hold. The helpers chain
 * together: task() seeds a record, rows() waits for a list's first load, tap() and details() open
 * a task from that list, and settle() lets the opened screen finish its refresh. started()
 * consumes the next launched intent, so intents must be read in the order they were started.
 */
package com.belmemex.paoke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmemex.paoke.AppTest;
import com.belmemex.paoke.Backend;
import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.ui.activities.ChoicePayMethodActivity;
import com.belmemex.paoke.ui.activities.MainActivity;
import com.belmemex.paoke.ui.activities.PublishCommentTaskActivity;
import com.belmemex.paoke.ui.activities.PublishedTaskWithFriendsActivity;
import com.belmemex.paoke.ui.activities.PublishedTaskWithMeActivity;
import com.belmemex.paoke.ui.activities.ReceivedTaskAlertActivity;
import com.belmemex.paoke.ui.activities.ReceivedTaskWithFriendsActivity;
import com.belmemex.paoke.ui.activities.ReceivedTaskWithMeActivity;
import com.belmemex.paoke.ui.activities.ReportActivity;
import com.belmemex.paoke.ui.activities.TaskDetailsForHomeActivity;
import com.belmemex.paoke.ui.activities.TaskDetailsForMePublishTaskActivity;
import com.belmemex.paoke.ui.activities.TaskDetailsForMeReceivedTaskActivity;
import com.belmemex.paoke.ui.activities.ViewTaskCommentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** Jobs 36-42: a published and a received task's life, rating, a friend's tasks, the received alert, nearby. */
public class TasksBJobsTest extends AppTest {

	/** A task of owner's as the server keeps it, grabbed by runner unless that is null. */
	private static Store.TaskRec task(Store.UserRec owner, String title, int state, Store.UserRec runner) {
		// The whole record is built and put under the store's monitor, so no other access holding
		// the same lock sees a half-filled task. City, phone and position are copied from the
		// owner, so the task appears where its owner is.
		synchronized (SERVER.store) {
			Store.TaskRec t = new Store.TaskRec();
			t.id = SERVER.store.nextId();
			t.uid = owner.uid;
			t.title = title;
			t.text = "详情";
			t.start = "起点";
			t.destination = "终点";
			t.city = owner.city;
			t.phone = owner.phone;
			t.state = state;
			// The screens show 800 as 8.00. Paying it from a balance of 50 leaves 42, and
			// finishing it gives the runner 8.
			t.money = 800;
			t.lat = owner.lat;
			t.lng = owner.lng;
			// The current time in whole seconds goes into all three timestamps at once.
			t.createtime = t.tasktime = t.paidtime = System.currentTimeMillis() / 1000;
			// With a null runner the receiver stays unset, which is how the waiting and unpaid
			// tasks are seeded.
			if (runner != null) t.receiver = runner.uid;
			SERVER.store.tasks.put(t.id, t);
			return t;
		}
	}

	/** The list's adapter once it holds n rows (the first load starts 200 ms after setup). */
	private static Adapter rows(Activity a, int listId, int n) {
		// 300 ms outlasts the 200 ms delay before the first load. The wait then holds until the
		// count is exactly n, so a list that loads more or fewer rows never satisfies it.
		idleFor(300);
		// The adapter is fetched once, and the wait polls the count of that one adapter object.
		final Adapter rows = rowsOf((ListView) a.findViewById(listId));
		Backend.waitFor(() -> rows.getCount() == n);
		return rows;
	}

	/** Taps the row of task t, as the user does. */
	private static void tap(Activity a, int listId, Store.TaskRec t) {
		ListView list = (ListView) a.findViewById(listId);
		Adapter rows = rowsOf(list);
		// Rows are matched by task id rather than by position, so the order the list comes back in
		// does not matter. A missing row fails the test and names the task's title.
		for (int i = 0; i < rows.getCount(); i++)
			if (((Task) rows.getItem(i)).getTaskId() == t.id) {
				// A fresh row view is built and clicked itself, so the row's own click listener
				// runs rather than the ListView's item click. idle() then runs whatever that click
				// posted.
				rows.getView(i, null, list).performClick();
				idle();
				return;
			}
		throw new AssertionError("no row of " + t.title);
	}

	private static void clickText(Activity a, int stringId) {
		// The resource is resolved to its text first, because the click is found by the displayed
		// text.
		clickText(a, a.getString(stringId));
	}

	/** Opens the "more" sheet of a received task and taps one of its items. */
	private static void more(Activity a, int itemId) {
		// The sheet needs time to show before its item can be found, and the item's action needs
		// time afterwards, so each step gets 500 ms.
		clickText(a, R.string.more);
		idleFor(500);
		click(a, itemId);
		idleFor(500);
	}

	/** The rows of a list with or without header and footer views. */
	private static Adapter rowsOf(ListView list) {
		Adapter rows = list.getAdapter();
		// With header or footer views the ListView wraps its adapter, which shifts positions.
		// Unwrapping makes position i line up with getItem(i)'s task.
		return rows instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) rows).getWrappedAdapter() : rows;
	}

	private static Intent started(Activity a) {
		// Robolectric removes the intent it returns, so each call yields the next launch, and null
		// once none is left.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The details' call and text buttons dial and text the other side's phone. */
	private static void callsAndTexts(Activity a, int callButton, int textButton, String phone) {
		// Order matters here: the call intent must be taken before the text button is clicked,
		// since started() hands back the oldest unread launch.
		click(a, callButton);
		Intent call = started(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Both the dial and the message go to the same number, built into tel: and smsto: URIs.
		assertEquals(Uri.parse("tel:" + phone), call.getData());
		click(a, textButton);
		Intent sms = started(a);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:" + phone), sms.getData());
	}

	/** Taps task t in my published or received list and opens its details, refreshed from the server. */
	private static <T extends Activity> T details(Activity list, Store.TaskRec t, Class<T> type) {
		tap(list, R.id.listView_menu_mytask, t);
		// next() takes the details screen launched by the tap, and settle() lets its server
		// refresh end before the test reads it.
		T a = next(list, type);
		settle();
		return a;
	}

	/** Lets a screen's posted refresh ask the server, take the reply, hold it 1.5 s and close. */
	private static void settle() {
		// 300 ms lets the posted refresh start, and awaitIdle waits for the server exchange. The
		// 4000 ms then covers the hold and the close with room to spare.
		idleFor(300);
		Backend.awaitIdle();
		idleFor(4000);
	}

	private static int state(Store.TaskRec t) {
		// The lambdas passed to waitFor call this repeatedly while the state changes through the
		// server, so every read takes the lock.
		synchronized (SERVER.store) {
			return t.state;
		}
	}

	@Test
	public void aPublishedTaskIsPaidDoneRepublishedCancelledAndDeleted() {
		// Four tasks in four states give four rows. me gets a balance of 50 so the 8.00 unpaid
		// task can be paid from it.
		Store.UserRec me = account("发布者"), runner = account("跑客小李");
		Store.TaskRec unpaid = task(me, "排队挂号", Task.STATE_NOT_PAID, null), running = task(me, "代送文件", Task.STATE_RUNNING, runner),
				dropped = task(me, "取快递", Task.STATE_CANCELED_BY_RECEIVER, runner), stale = task(me, "陪逛街", Task.STATE_OUT_OF_DATE, null);
		synchronized (SERVER.store) {
			me.money = 50;
		}
		login(me);
		PublishedTaskWithMeActivity list = open(PublishedTaskWithMeActivity.class);
		rows(list, R.id.listView_menu_mytask, 4);
		// One button id serves every state, and its label follows the task: to_pay,
		// confirm_and_comment, and in the rating test comment and then view_comment.
		int confirm = R.id.tv_activity_task_details_for_me_published_publish_task_confirm;

		// unpaid: pay it from the balance
		TaskDetailsForMePublishTaskActivity a = details(list, unpaid, TaskDetailsForMePublishTaskActivity.class);
		assertEquals(a.getString(R.string.to_pay), ((TextView) a.findViewById(confirm)).getText().toString());
		click(a, confirm);
		Intent toPay = started(a);
		ChoicePayMethodActivity pay = open(ChoicePayMethodActivity.class, toPay);
		// Choosing the platform balance and paying finishes the pay screen once the server has
		// taken the money: 50 − 8 = 42, and the task moves to waiting.
		click(pay, R.id.cb_activity_choice_pay_method_using_platform);
		click(pay, R.id.btn_activity_choice_pay_method_pay);
		Backend.waitFor(pay::isFinishing);
		assertEquals(Task.STATE_WAITING, state(unpaid));
		synchronized (SERVER.store) {
			assertEquals(42, me.money, 1e-9);
		}
		// The pay screen's result is not delivered automatically, so it is handed to the details
		// screen, which finishes on it. idle() then lets the list redraw its row.
		shadowOf(a).receiveResult(toPay, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
		assertTrue(a.isFinishing());
		idle();
		Adapter rows = rowsOf((ListView) list.findViewById(R.id.listView_menu_mytask));
		// The paid task's row must now describe its state as 等待跑客.
		for (int i = 0; i < rows.getCount(); i++)
			if (((Task) rows.getItem(i)).getTaskId() == unpaid.id) assertEquals("等待跑客", ((Task) rows.getItem(i)).getDescriptState());

		// running: call or text the runner, then confirm it done, which opens the rating
		a = details(list, running, TaskDetailsForMePublishTaskActivity.class);
		assertTrue(shown(a).contains("跑客小李"));
		callsAndTexts(a, R.id.iv_activity_task_details_for_me_published_call_phone,
				R.id.iv_activity_task_details_for_me_published_send_message, runner.phone);
		click(a, R.id.iv_activity_task_details_for_me_published_publish_task_user_header_icon); // the runner shown
		// The header icon opens the user details with the runner's uid under this key; 0 is only
		// the default when the extra is absent.
		assertEquals(runner.uid, started(a).getIntExtra("to.user.details.activity.user.id.key", 0));
		assertEquals(a.getString(R.string.confirm_and_comment), ((TextView) a.findViewById(confirm)).getText().toString());
		click(a, confirm);
		final TaskDetailsForMePublishTaskActivity done = a;
		// Confirming waits on the server, so the rating screen's launch is polled with peek.
		// Peeking leaves the intent in place for started() below.
		Backend.waitFor(() -> shadowOf(done).peekNextStartedActivity() != null);
		assertEquals(PublishCommentTaskActivity.class.getName(), started(a).getComponent().getClassName());
		assertEquals(Task.STATE_DONE, state(running));
		synchronized (SERVER.store) {
			// A balance of exactly 8 matches the 800 reward shown as 8.00.
			assertEquals(8, runner.money, 1e-9);
		}

		// cancelled by the runner: publish it again
		a = details(list, dropped, TaskDetailsForMePublishTaskActivity.class);
		clickText(a, R.string.retry_publish_task);
		// Republishing a task that its runner cancelled returns it to waiting.
		Backend.waitFor(() -> state(dropped) == Task.STATE_WAITING);

		// out of date: cancel it (the reward comes back); the screen and my list follow, then delete it
		a = details(list, stale, TaskDetailsForMePublishTaskActivity.class);
		clickText(a, R.string.cancel);
		// The state and the refund are checked only once the success toast has shown.
		Backend.waitFor(() -> list.getString(R.string.request_successful).equals(toast()));
		assertEquals(Task.STATE_CANCELED_BY_PUBLISHER, state(stale));
		synchronized (SERVER.store) {
			// Cancelling returns the 8, so the balance goes from 42 back to 50.
			assertEquals(50, me.money, 1e-9);
		}
		// After settle(), the adapter taken earlier must carry the cancelled state in stale's row.
		settle();
		for (int i = 0; i < rows.getCount(); i++)
			if (((Task) rows.getItem(i)).getTaskId() == stale.id) assertEquals(Task.STATE_CANCELED_BY_PUBLISHER, ((Task) rows.getItem(i)).getTaskState());
		// Deleting finishes the screen and sets the publisher's deletion flag on the record, which
		// stays in the store.
		clickText(a, R.string.delete);
		final TaskDetailsForMePublishTaskActivity cancelled = a;
		Backend.waitFor(cancelled::isFinishing);
		synchronized (SERVER.store) {
			assertTrue(stale.deletedByPublisher);
		}
	}

	@Test
	public void rateADoneTaskAndReadTheRating() {
		Store.UserRec me = account("发布者"), runner = account("跑客小王");
		// The task is seeded as already done, so the details button starts at comment and opens
		// the rating.
		Store.TaskRec t = task(me, "代送鲜花", Task.STATE_DONE, runner);
		login(me);
		PublishedTaskWithMeActivity list = open(PublishedTaskWithMeActivity.class);
		rows(list, R.id.listView_menu_mytask, 1);
		TaskDetailsForMePublishTaskActivity a = details(list, t, TaskDetailsForMePublishTaskActivity.class);
		TextView confirm = (TextView) a.findViewById(R.id.tv_activity_task_details_for_me_published_publish_task_confirm);
		assertEquals(a.getString(R.string.comment), confirm.getText().toString());
		confirm.performClick();
		Intent toRate = started(a);
		PublishCommentTaskActivity rate = open(PublishCommentTaskActivity.class, toRate);
		int send = R.id.btn_activity_publish_task_comment_comment;
		// Sending checks the level first, then the text. With neither, the level toast shows; with
		// only the level, the content toast shows.
		click(rate, send);
		assertEquals(rate.getString(R.string.comment_level_can_be_null), toast());
		click(rate, R.id.tv_activity_publish_task_comment_level_good);
		click(rate, send);
		assertEquals(rate.getString(R.string.comment_content_can_be_null), toast());
		type(rate, R.id.edit_activity_publish_task_comment_comment_content, "很准时");
		click(rate, send);
		Backend.waitFor(rate::isFinishing);
		assertEquals(rate.getString(R.string.comment_successful), toast());
		synchronized (SERVER.store) {
			assertEquals("很准时", t.comment);
			// The good level is stored as 1, next to the text.
			assertEquals(1, t.level);
		}
		// Relaying the rating screen's result and settling refreshes the details, after which the
		// same button offers to view the comment.
		shadowOf(a).receiveResult(toRate, Activity.RESULT_OK, shadowOf(rate).getResultIntent());
		settle();
		assertEquals(a.getString(R.string.view_comment), confirm.getText().toString());
		confirm.performClick();
		ViewTaskCommentActivity view = open(ViewTaskCommentActivity.class, started(a));
		// The viewer loads the comment from the server, so its text is awaited.
		Backend.waitFor(() -> shown(view).contains("很准时"));
	}

	@Test
	public void myReceivedTasksAreListedSelectedAndDeleted() {
		Store.UserRec boss = account("发布者"), me = account("跑客");
		// All three tasks were grabbed by me, and dropped is created last.
		Store.TaskRec running = task(boss, "代买早餐", Task.STATE_RUNNING, me), done = task(boss, "送礼物", Task.STATE_DONE, me),
				dropped = task(boss, "排队挂号", Task.STATE_CANCELED_BY_RECEIVER, me);
		login(me);
		ReceivedTaskWithMeActivity a = open(ReceivedTaskWithMeActivity.class);
		Adapter rows = rows(a, R.id.listView_menu_mytask, 3);
		assertTrue(shown(a).contains("排队挂号")); // newest first
		tap(a, R.id.listView_menu_mytask, running);
		// Outside edit mode, a tap opens the received-task details, with the task serialized under
		// the task key.
		Intent details = started(a);
		assertEquals(TaskDetailsForMeReceivedTaskActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(running.id, ((Task) details.getSerializableExtra("to.task.info.activity.task.key")).getTaskId());

		// In edit mode, taps select rows instead of opening them.
		clickText(a, "编辑");
		click(a, R.id.tv_activity_received_task_delete);
		// Deleting with nothing selected is refused with a toast.
		assertEquals(a.getString(R.string.delete_failure_empty), toast());
		click(a, R.id.tv_activity_received_task_choice_all_or_cancel_all);
		TextView all = (TextView) a.findViewById(R.id.tv_activity_received_task_choice_all_or_cancel_all);
		assertEquals(a.getString(R.string.cancel_all), all.getText().toString());
		// After select all, tapping one row deselects it. The label flips back because not every
		// row is selected, and the delete then covers the other two.
		tap(a, R.id.listView_menu_mytask, running); // unselects it
		assertEquals(a.getString(R.string.select_all), all.getText().toString());
		click(a, R.id.tv_activity_received_task_delete);
		// Deleted rows leave the same adapter, and the one left must be running, whose flag the
		// store keeps unset.
		Backend.waitFor(() -> rows.getCount() == 1);
		assertEquals(running.id, ((Task) rows.getItem(0)).getTaskId());
		synchronized (SERVER.store) {
			assertTrue(done.deletedByReceiver && dropped.deletedByReceiver);
			assertFalse(running.deletedByReceiver);
		}
	}

	@Test
	public void aReceivedTaskIsReportedCancelledAndDeleted() {
		Store.UserRec boss = account("发布者老张"), me = account("跑客");
		Store.TaskRec running = task(boss, "代买早餐", Task.STATE_RUNNING, me), done = task(boss, "送礼物", Task.STATE_DONE, me);
		login(me);
		ReceivedTaskWithMeActivity list = open(ReceivedTaskWithMeActivity.class);
		rows(list, R.id.listView_menu_mytask, 2);
		TaskDetailsForMeReceivedTaskActivity a = details(list, running, TaskDetailsForMeReceivedTaskActivity.class);
		assertTrue(shown(a).contains("发布者老张"));
		callsAndTexts(a, R.id.iv_activity_task_details_for_me_received_task_call_phone,
				R.id.iv_activity_task_details_for_me_received_task_send_message, boss.phone);

		more(a, R.id.tv_view_received_task_more_report_task);
		ReportActivity report = open(ReportActivity.class, started(a));
		ListView reasons = (ListView) report.findViewById(R.id.lv_activity_report_content_items);
		// The view of position 1 picks the second reason. Its text must be what the store keeps
		// for this reporter's uid, the ad_info string.
		reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
		click(report, R.id.tv_activity_report_commit);
		Backend.waitFor(report::isFinishing);
		synchronized (SERVER.store) {
			assertEquals(report.getString(R.string.ad_info), running.reports.get(me.uid));
		}

		// On a running task, the sheet's cancel item cancels it on the server, and the details'
		// date view then reads canceled.
		more(a, R.id.tv_view_received_task_more_cancel_task);
		Backend.waitFor(() -> state(running) == Task.STATE_CANCELED_BY_RECEIVER);
		final TaskDetailsForMeReceivedTaskActivity cancelled = a;
		Backend.waitFor(() -> cancelled.getString(R.string.canceled).equals(((TextView) cancelled
				.findViewById(R.id.tv_activity_task_details_for_me_received_task_details_date)).getText().toString()));

		// a done one: not rated yet; delete it
		a = details(list, done, TaskDetailsForMeReceivedTaskActivity.class);
		// For a done task that has not been rated, the date field answers with a toast.
		click(a, R.id.tv_activity_task_details_for_me_received_task_details_date);
		assertEquals(a.getString(R.string.task_not_comment), toast());
		// On a done task the same cancel item deletes it instead: the screen finishes and the
		// receiver's deletion flag is set.
		more(a, R.id.tv_view_received_task_more_cancel_task);
		Backend.waitFor(a::isFinishing);
		synchronized (SERVER.store) {
			assertTrue(done.deletedByReceiver);
		}
	}

	@Test
	public void aFriendsPublishedAndReceivedTasks() {
		Store.UserRec me = account("我"), friend = account("好友"), other = account("别人");
		// This unpaid task exists only to prove it is hidden, so the published list must hold just
		// waiting.
		task(friend, "还没付钱", Task.STATE_NOT_PAID, null);
		Store.TaskRec waiting = task(friend, "陪聊天", Task.STATE_WAITING, null), grabbed = task(other, "送文件", Task.STATE_RUNNING, friend);
		login(me);
		// The friend's uid rides under the Constent key, and setClass below reuses this intent,
		// extra included, for the received list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishedTaskWithFriendsActivity.class)
				.putExtra(Constent.IntentKey.TO_FRIENDS_RECEIVED_OR_PUBLISHED_ACTIVITY_USER_ID_KEY, friend.uid);
		PublishedTaskWithFriendsActivity published = open(PublishedTaskWithFriendsActivity.class, intent);
		rows(published, R.id.lv_activity_published_task_with_friends, 1); // an unpaid task is not shown to others
		tap(published, R.id.lv_activity_published_task_with_friends, waiting);
		Intent details = started(published);
		// Both friend lists open the public task details, not the owner's.
		assertEquals(TaskDetailsForHomeActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(waiting.id, ((Task) details.getSerializableExtra("to.task.info.activity.task.key")).getTaskId());

		ReceivedTaskWithFriendsActivity received = open(ReceivedTaskWithFriendsActivity.class,
				intent.setClass(RuntimeEnvironment.getApplication(), ReceivedTaskWithFriendsActivity.class));
		rows(received, R.id.listView_menu_mytask, 1);
		// The received list shows what the friend grabbed from another account, here other's 送文件.
		assertTrue(shown(received).contains("送文件"));
		tap(received, R.id.listView_menu_mytask, grabbed);
		details = started(received);
		assertEquals(TaskDetailsForHomeActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(grabbed.id, ((Task) details.getSerializableExtra("to.task.info.activity.task.key")).getTaskId());
	}

	@Test
	public void aGrabOfMyTaskOpensTheAlertOrANotification() throws Exception {
		Store.UserRec me = account("发布者"), runner = account("跑客");
		Store.TaskRec t = task(me, "代取快递", Task.STATE_WAITING, null), later = task(me, "代买早餐", Task.STATE_WAITING, null);
		synchronized (SERVER.store) {
			runner.lat += 0.02; // about 2 km from the task
		}
		certify(runner);
		login(me);
		MainActivity main = open(MainActivity.class);
		// the runner grabs it through the server, from another device
		http("/runners/receiveTaskAction!receiveTask.action?uid=" + runner.uid + "&task_num=" + t.id);
		// The grab reaches the app while main is in front, which launches the alert. peek leaves
		// that intent for next().
		Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		ReceivedTaskAlertActivity alert = next(main, ReceivedTaskAlertActivity.class);
		final TextView title = (TextView) alert.findViewById(R.id.tv_dialog_received_task_alert_title);
		// The alert fills its fields after loading the task, so the title is awaited before
		// anything else is read.
		Backend.waitFor(() -> "代取快递".equals(title.getText().toString()));
		// The 800 reward shows as 8.00, and the name shown is the runner's.
		assertEquals("8.00", ((TextView) alert.findViewById(R.id.tv_dialog_received_task_alert_view_task_money)).getText().toString());
		assertEquals("跑客", ((TextView) alert.findViewById(R.id.tv_dialog_received_task_alert_user_name)).getText().toString());
		// The expected text uses the store's own distance function on the task's position and the
		// runner's moved one, divided by 1000 and formatted with the same string, so rounding
		// matches exactly.
		assertEquals(String.format(alert.getString(R.string.distance_km), Store.distance(t.lat, t.lng, runner.lat, runner.lng) / 1000),
				((TextView) alert.findViewById(R.id.tv_dialog_received_task_alert_view_task_distance)).getText().toString());
		click(alert, R.id.tv_dialog_received_task_alert_view_task);
		Intent details = started(alert);
		assertEquals(TaskDetailsForMePublishTaskActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(t.id, ((Task) details.getSerializableExtra("to.task.info.activity.task.key")).getTaskId());
		// with the app in the background the grab is a notification
		main.finish();
		alert.finish();
		onTop("com.android.launcher", "Launcher");
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		http("/runners/receiveTaskAction!receiveTask.action?uid=" + runner.uid + "&task_num=" + later.id);
		Backend.waitFor(() -> shadowOf(notifications).getNotification(100) != null);
		// The text is the runner's name, a fixed phrase and the task's title.
		assertEquals("跑客 接了你的任务 代买早餐", shadowOf(notifications).getNotification(100).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void nearbyRunnersBySexAndNearbyTasks() {
		Store.UserRec me = account("我"), man = account("男跑客"), woman = account("女跑客");
		synchronized (SERVER.store) { // a place of their own, away from the other tests' accounts
			for (Store.UserRec u : new Store.UserRec[]{me, man, woman}) {
				// The east offset uses only the last two digits of the uid, so for example uid
				// 1234 adds 34 × 1e-4 = 0.0034°. The three accounts end up at most 0.0099° apart.
				u.lat = 45.75;
				u.lng = 126.63 + u.uid % 100 * 1e-4;
			}
			// The only-woman filter must keep just the account with sex 2.
			me.sex = man.sex = 1;
			woman.sex = 2;
		}
		Store.TaskRec t = task(woman, "陪聊天", Task.STATE_WAITING, null);
		login(me);
		MainActivity main = open(MainActivity.class);
		click(main, R.id.ct_activity_main_nearby);
		settle();
		// The runner list settles at two rows, and the man must be among them.
		Adapter runners = rows(main, R.id.lv_fragment_paoke_list, 2);
		assertTrue(shown(main).contains("男跑客"));
		click(main, R.id.tv_fragment_near_filter);
		PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The filter sheet is the latest popup. Its only-woman item reloads the list and closes
		// the sheet.
		filter.getContentView().findViewById(R.id.tv_view_filter_only_woman).performClick();
		Backend.waitFor(() -> runners.getCount() == 1);
		assertEquals("女跑客", ((com.belmemex.paoke.entities.User) runners.getItem(0)).getUserName());
		assertFalse(filter.isShowing());

		click(main, R.id.rb_fragment_nearby_task_list);
		settle();
		ListView tasks = (ListView) main.findViewById(R.id.lv_fragment_task_list);
		Adapter rows = rows(main, R.id.lv_fragment_task_list, 1);
		// Unlike tap(), the task list opens details through the ListView's item click.
		tasks.performItemClick(rows.getView(0, null, tasks), 0, 0);
		Intent details = started(main);
		assertEquals(TaskDetailsForHomeActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(t.id, ((Task) details.getSerializableExtra("to.task.info.activity.task.key")).getTaskId());
	}
}
