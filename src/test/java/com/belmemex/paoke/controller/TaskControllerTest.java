/*
 * Tests the task flow through TaskController, NearbyController and two older controllers:
 * publishing, paying, grabbing, confirming, rating, cancelling, listing, reporting and the nearby
 * searches. The static helpers set up state. user places a signed-in user at a position, task
 * writes a task record straight into the store, current switches the app's user, and certify
 * passes identity certification by calling the server's own HTTP paths. Store balances are in
 * whole units while Task money is a hundred times larger, so a task of 1250 takes 12.5 from a
 * balance.
 */
package com.belmemex.paoke.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.belmemex.paoke.Backend;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.AccountControllersTest.Inbox;
import com.belmemex.paoke.entities.Latlng;
import com.belmemex.paoke.entities.RecipientMessage;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.entities.TaskIndent;
import com.belmemex.paoke.entities.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stubserver.PaokeServer;
import stubserver.Store;
import stubserver.TaskApi;

/** The task controllers against the server stand-in, as their screens get the replies. */
@RunWith(RobolectricTestRunner.class)
public class TaskControllerTest {
	/**
	 * The same server as AccountControllersTest, so users and tasks from every controller test
	 * share one store.
	 */
	static final PaokeServer SERVER = AccountControllersTest.SERVER;
	private final Inbox inbox = new Inbox();
	private final TaskController tasks = new TaskController(RuntimeEnvironment.getApplication(), inbox);

	/** A signed-in user at (lat, lng). */
	static Store.UserRec user(double lat, double lng, int sex) {
		// Position and sex are set after signIn; the nearby searches below go by them.
		Store.UserRec u = AccountControllersTest.signIn();
		synchronized (SERVER.store) {
			u.lat = lat;
			u.lng = lng;
			u.sex = sex;
		}
		return u;
	}

	/** u is the app's current user. */
	static void current(Store.UserRec u) {
		User user = new User();
		user.setUserId(u.uid);
		PaokeApplication.setUser(user);
		Backend.awaitIdle();
	}

	/** A task of u's at u's place in the state given. */
	static Store.TaskRec task(Store.UserRec u, String title, String city, int state) {
		synchronized (SERVER.store) {
			Store.TaskRec t = new Store.TaskRec();
			// The id comes from the store's own counter, so it cannot clash with ids the server
			// assigns.
			t.id = SERVER.store.nextId();
			t.uid = u.uid;
			t.title = title;
			t.text = "";
			t.city = city;
			t.state = state;
			// A record of 800 pays 8 to the runner on confirmation and refunds 8 to the publisher
			// on cancellation in the tests below.
			t.money = 800;
			t.lat = u.lat;
			t.lng = u.lng;
			// Store times are in seconds. The publish test shows the conversion, with 1700000000
			// coming back as 1700000000000.
			t.createtime = t.paidtime = System.currentTimeMillis() / 1000;
			SERVER.store.tasks.put(t.id, t);
			return t;
		}
	}

	/** Passes u's identity certification through the stand-in's own endpoints and review desk. */
	static void certify(Store.UserRec u) throws Exception {
		// Submits certification, reads auth_id from the first element of myAuthInfo, then settles
		// it with pass=1 through the /stub path. receiveTask only succeeds for a user after this.
		http("/runners/userCertifiAction!certification.action?type=1&name=n&idcardnum=1&auth_cer_pic1=a&auth_cer_pic2=b&auth_cer_pic3=c&uid=" + u.uid);
		String id = new JSONArray(http("/runners/userInfoAction!myAuthInfo.action?atid=1&uid=" + u.uid)).getJSONObject(0).getString("auth_id");
		http("/stub/reviewCertification?pass=1&id=" + id);
	}

	static String http(String path) throws IOException {
		try (Scanner in = new Scanner(new URL(SERVER.baseUrl() + path).openStream(), "UTF-8")) {
			// The \A delimiter makes next() return the whole body as one token, and
			// try-with-resources closes the stream.
			return in.useDelimiter("\\A").next();
		}
	}

	@Test
	public void publishThenPayFromTheBalance() {
		Store.UserRec runner = user(30.0, 120.0, 1), me = user(30.001, 120.001, 2);
		Task task = new Task();
		User publisher = new User();
		publisher.setUserId(me.uid);
		task.setUser(publisher);
		task.setTaskName("帮我送文件");
		task.setTaskText("到示例大厦");
		task.setMoney(1250);
		task.setPublishTaskTime(1700000000L);
		task.setPublishTaskAddress(new Latlng(30.001, 120.001, "示例省"));
		task.setTaskStartAddress(new Latlng(0, 0, "A"));
		task.setTaskDestinationAddress(new Latlng(0, 0, "B"));
		// With null as its first argument, savedTaskImages still replies with the task, and that
		// task is what gets published.
		tasks.savedTaskImages(null, task, 1);
		tasks.publishTask((Task) inbox.await(1).obj, 2);
		Task published = (Task) inbox.await(2).obj;
		assertEquals(1, published.getTaskState());
		// The publish time given in seconds comes back multiplied by 1000.
		assertEquals(1700000000000L, published.getPublishTaskTime());

		tasks.payTask(published.getTaskId(), 3);
		// The new publisher has no balance, so paying fails with 10002. With a balance of 20, the
		// 1250 task costs 12.5, leaving 7.5, and the task moves to state 2.
		assertEquals(10002, inbox.await(3).errorCode);
		synchronized (SERVER.store) {
			me.money = 20;
		}
		tasks.payTask(published.getTaskId(), 4);
		Response res = inbox.await(4);
		assertEquals(published.getTaskId(), ((TaskIndent) res.obj).getTaskNum());
		assertTrue(res.addtinal >= 1); // the runner near it was told
		synchronized (SERVER.store) {
			assertEquals(7.5, me.money, 1e-9);
			assertEquals(2, SERVER.store.tasks.get(published.getTaskId()).state);
		}
		tasks.getTaskIndent(published.getTaskId(), 5);
		// The order fetched by task id has the same order number as the one payment returned.
		assertEquals(((TaskIndent) res.obj).getIndentNum(), ((TaskIndent) inbox.await(5).obj).getIndentNum());
	}

	@Test
	public void chargeStaysUnpaidUntilThePaymentServiceSettlesIt() throws Exception {
		Store.UserRec me = user(31, 121, 1);
		Store.TaskRec t = task(me, "排队挂号", "", 1);
		// The charge starts unpaid and the task stays in state 1. Only after TaskApi.settleCharge
		// marks it paid does the task read state 2.
		tasks.charge(t.id, Constent.PingPlus.CHANNEL_ALIPAY, 1);
		String charge = (String) inbox.await(1).obj;
		assertFalse(new JSONObject(charge).getBoolean("paid"));
		tasks.getTaskDetails(me.uid, t.id, 2);
		assertEquals(1, ((Task) inbox.await(2).obj).getTaskState());
		assertTrue(TaskApi.settleCharge(SERVER, new JSONObject(charge).getString("id")));
		tasks.getTaskDetails(me.uid, t.id, 3);
		assertEquals(2, ((Task) inbox.await(3).obj).getTaskState());

		// A second charge on a paid task gets 10007, and task id -1 gets 10008.
		tasks.charge(t.id, "cash", 4);
		assertEquals(10007, inbox.await(4).errorCode); // paid already
		tasks.getTaskDetails(me.uid, -1, 5);
		assertEquals(10008, inbox.await(5).errorCode);
	}

	@Test
	public void homeFeedPagesToTheEnd() {
		Store.UserRec me = user(32, 122, 1);
		for (int i = 0; i < 12; i++)
			task(me, "陪我逛街" + i, "分页省", 2);
		// Each row holds the expected list size and code for pages 0 to 2: twelve tasks give 10,
		// then 2, then an empty page marked unsuccessful.
		int[][] expect = {{10, 10000}, {2, 10000}, {0, 10008}};
		for (int page = 0; page < 3; page++) {
			// Codes 10 + page keep the three replies apart, so page 0 can still be read from
			// inbox.got after the loop.
			tasks.getHomeTaskData(page, "分页省", 10 + page);
			Response res = inbox.await(10 + page);
			assertEquals(page, res.addtinal);
			assertEquals(expect[page][0], ((List<?>) res.obj).size());
			assertEquals(expect[page][1], res.errorCode);
			assertEquals(page < 2, res.isSuccessful);
		}
		// Page 0 begins with the last task created, 陪我逛街11.
		assertEquals("陪我逛街11", ((List<Task>) inbox.got.get(10).obj).get(0).getTaskName());

		tasks.getCategoryTaskData(1, 2, 1, 20); // 贩卖时间, waiting ones, page 1
		Response res = inbox.await(20);
		// Here addtinal echoes the second argument, 2, while the page, 1, sits in the second slot
		// of an Object array beside the list.
		assertEquals(2, res.addtinal);
		assertEquals(1, ((Object[]) res.obj)[1]);
		// The store is shared across tests, so the list can hold more than this test's own tasks.
		assertTrue(((List<?>) ((Object[]) res.obj)[0]).size() >= 2);
		tasks.getCategoryTaskData(1, 4, 0, 21); // none done
		assertEquals(10008, inbox.await(21).errorCode);
	}

	@Test
	public void aGrabbedTaskCantBeGrabbedAgainAndDoneMovesTheReward() throws Exception {
		Store.UserRec me = user(33, 123, 1), runner = user(33.01, 123, 1), late = user(33.02, 123, 2);
		Task task = new Task();
		task.setTaskId(task(me, "送鲜花", "", 2).id);
		// The publisher cannot grab its own task (10002), and an uncertified runner gets 10003.
		// Once the task is grabbed, a certified latecomer gets 10007.
		tasks.receiveTask(me.uid, task, 1);
		assertEquals(10002, inbox.await(1).errorCode);
		tasks.receiveTask(runner.uid, task, 2);
		assertEquals(10003, inbox.await(2).errorCode);
		certify(runner);
		certify(late);
		tasks.receiveTask(runner.uid, task, 3);
		Task grabbed = (Task) inbox.await(3).obj;
		assertEquals(runner.uid, grabbed.getFinallyReceivedTaskUser().getUserId());
		assertTrue(grabbed.getFinallyReceivedTaskUser().isUserAuth());
		tasks.receiveTask(late.uid, task, 4);
		assertEquals(10007, inbox.await(4).errorCode);

		// Only the publisher can confirm. The runner gets 10007, while the publisher's
		// confirmation moves the task to state 4 and pays the runner 8 from the record's 800.
		tasks.confirmTask(runner.uid, task.getTaskId(), 5);
		assertEquals(10007, inbox.await(5).errorCode);
		tasks.confirmTask(me.uid, task.getTaskId(), 6);
		assertEquals(4, ((Task) inbox.await(6).obj).getTaskState());
		synchronized (SERVER.store) {
			assertEquals(8, runner.money, 1e-9);
		}
		current(me); // the rating is the current user's
		// One rating per task: a second gets 10002, and the stored comment keeps the first text
		// and names the runner as receiver.
		tasks.publishTaskComment(task.getTaskId(), 1, "很快", 7);
		assertTrue(((Task) inbox.await(7).obj).isComment());
		tasks.publishTaskComment(task.getTaskId(), 3, "再评", 8);
		assertEquals(10002, inbox.await(8).errorCode);
		tasks.getTaskComment(task.getTaskId(), 9);
		TaskController.TaskComment comment = (TaskController.TaskComment) inbox.await(9).obj;
		assertEquals("很快", comment.text);
		assertEquals(runner.uid, comment.receiver.getUserId());
	}

	@Test
	public void cancelByEitherSideAndPublishAgain() {
		Store.UserRec me = user(34, 124, 1), runner = user(34, 124.01, 1);
		Store.TaskRec t = task(me, "取快递", "", 3);
		synchronized (SERVER.store) {
			t.receiver = runner.uid;
		}
		// With a receiver set on this state 3 task, the publisher's cancel still succeeds, but
		// with 10002 instead of 10000.
		tasks.cancelTaskWithMePublishedTask(me.uid, t.id, 1);
		Response res = inbox.await(1);
		assertTrue(res.isSuccessful);
		assertEquals(10002, res.errorCode); // running: handed to the platform
		// Only the receiver can drop a received task. The publisher gets 10007, the runner's drop
		// sets state 5, and the publisher's overTask then returns the task to state 2.
		tasks.cancelMyReceivedTask(me.uid, t.id, 2);
		assertEquals(10007, inbox.await(2).errorCode);
		tasks.cancelMyReceivedTask(runner.uid, t.id, 3);
		assertEquals(5, ((Task) inbox.await(3).obj).getTaskState());
		tasks.overTask(me.uid, t.id, 4);
		assertEquals(2, ((Task) inbox.await(4).obj).getTaskState());
		// Without a receiver, the publisher's cancel ends in 10000, state 9 and the 800 refunded
		// as 8.
		tasks.cancelTaskWithMePublishedTask(me.uid, t.id, 5);
		assertEquals(10000, inbox.await(5).errorCode);
		synchronized (SERVER.store) {
			assertEquals(9, t.state);
			assertEquals(8, me.money, 1e-9); // paid back
		}
	}

	@Test
	public void listsDeleteAndReport() {
		Store.UserRec me = user(35, 125, 1), friend = user(35, 125, 2);
		Store.TaskRec unpaid = task(me, "a", "", 1), running = task(me, "b", "", 3);
		// The publisher's own list holds both tasks. Another user viewing them, after the signIn
		// below, gets only the running one.
		tasks.getPublishedTask(me.uid, 1);
		assertEquals(2, ((List<?>) inbox.await(1).obj).size());
		AccountControllersTest.signIn(); // someone else looks
		tasks.getFriendsPublishedTask(me.uid, 2);
		assertEquals(running.id, ((List<Task>) inbox.await(2).obj).get(0).getTaskId());
		// A user with no received tasks gets 10008 with an empty list.
		tasks.getFriendsReceivedTask(friend.uid, 3);
		Response none = inbox.await(3);
		assertEquals(10008, none.errorCode);
		assertTrue(((List<?>) none.obj).isEmpty());

		ArrayList<Task> both = new ArrayList<Task>();
		for (Store.TaskRec t : new Store.TaskRec[]{unpaid, running}) {
			Task task = new Task();
			task.setTaskId(t.id);
			both.add(task);
		}
		current(me);
		// Deleting a list returns the tasks actually removed: the unpaid one goes and the running
		// one stays. Deleting the running one alone gets 10007.
		tasks.deleteTask(2, both, 4);
		assertEquals(both.subList(0, 1), inbox.await(4).obj); // a running task stays
		tasks.deleteTask(2, both.get(1), 5);
		assertEquals(10007, inbox.await(5).errorCode);

		// Reporting one's own task gets 10003, another user's report succeeds, and an unknown id
		// gets 10008.
		tasks.reportTask(me.uid, "虚假", running.id, 6);
		assertEquals(10003, inbox.await(6).errorCode);
		tasks.reportTask(friend.uid, "虚假", running.id, 7);
		assertTrue(inbox.await(7).isSuccessful);
		tasks.reportTask(friend.uid, "虚假", -1, 8);
		assertEquals(10008, inbox.await(8).errorCode);
	}

	@Test
	public void taskImagesAreUploaded() {
		Task task = new Task();
		task.bms = new ArrayList<Bitmap>();
		// A single 4x4 bitmap is enough to upload, and afterwards the task's image address points
		// at the test server.
		task.bms.add(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		tasks.savedTaskImages(null, task, 1);
		Response res = inbox.await(1);
		assertTrue(res.isSuccessful);
		assertTrue(task.getTaskImageMan().startsWith(SERVER.baseUrl()));
	}

	@Test
	public void nearbyRunnersAndTasks() {
		Store.UserRec me = user(36, 126, 1), woman = user(36.01, 126, 2);
		task(woman, "陪聊天", "", 2);
		NearbyController nearby = new NearbyController(RuntimeEnvironment.getApplication(), inbox);
		// With a filter of 2, the search finds the nearby woman, and a filter of 0 finds nobody.
		nearby.getNearyByUsers(me.uid, 0, 2, 1);
		List<User> users = (List<User>) inbox.await(1).obj;
		assertEquals(woman.uid, users.get(0).getUserId());
		nearby.getNearyByUsers(me.uid, 0, 0, 2); // nobody of "sex 0"
		Response res = inbox.await(2);
		assertEquals(10008, res.errorCode);
		assertTrue(((List<?>) res.obj).isEmpty());
		nearby.getNearyByTasks(me.uid, 0, 3);
		assertEquals("陪聊天", ((List<Task>) inbox.await(3).obj).get(0).getTaskName());
		// A uid of -1 makes the nearby task search fail.
		nearby.getNearyByTasks(-1, 0, 4);
		assertFalse(inbox.await(4).isSuccessful);
	}

	@Test
	public void receiverScreensOfTheOldStyle() {
		Store.UserRec me = user(37, 127, 1);
		Store.TaskRec t = task(me, "c", "", 3);
		synchronized (SERVER.store) {
			t.receiver = me.uid;
		}
		// The receiver details for the task come back as a RecipientMessage. A null task id gets
		// 10008.
		new RecipientMessageController().recipientController(inbox, 1, "" + t.id, "" + me.uid, Constent.Urls.RECIPIENTMESSAGE_URL);
		assertTrue(inbox.await(1).obj instanceof RecipientMessage);
		new RecipientMessageController().recipientController(inbox, 2, null, "" + me.uid, Constent.Urls.RECIPIENTMESSAGE_URL);
		assertEquals(10008, inbox.await(2).errorCode);
		new ReceivingtaskController().receivingtaskConroller(inbox, 3, "" + me.uid, Constent.Urls.RECEIVINGTASK_URL);
		assertEquals(2, ((List<?>) inbox.await(3).obj).size()); // the task and the status record
		// A uid of -1 has no received tasks and gets 10008.
		new ReceivingtaskController().receivingtaskConroller(inbox, 4, "-1", Constent.Urls.RECEIVINGTASK_URL);
		assertEquals(10008, inbox.await(4).errorCode);
	}
}
