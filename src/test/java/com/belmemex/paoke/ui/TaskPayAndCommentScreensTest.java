/*
 * Covers the pay screen for a new task, with and without a successful charge, and the rating
 * screen of a finished task, all against the stub server and the stub payment service. signIn
 * creates a phone-less account and makes it the app's user. task writes a task record straight
 * into the store. newTask builds the Intent the pay screen takes, and taskOf finds the stored
 * record for a user's task. PaymentService.payWith decides whether charges get paid. The @After
 * method resets it, so a payer set in one test never carries into the next.
 */
package com.belmemex.paoke.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belmemex.paoke.Backend;
import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.entities.Latlng;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.entities.TaskIndent;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.ui.activities.ChoicePayMethodActivity;
import com.belmemex.paoke.ui.activities.MyActivityPush;
import com.belmemex.paoke.ui.activities.ViewTaskCommentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;

import stubpay.PaymentService;
import stubserver.Store;

/** Paying for a task, reading its rating, and a category's task opening its details. */
@RunWith(RobolectricTestRunner.class)
public class TaskPayAndCommentScreensTest {
	/** A new account, signed in on the app. */
	static Store.UserRec signIn(String nickname) {
		// The first awaitIdle keeps earlier app work from overwriting setUser. The second lets the
		// work started by setUser finish before the test goes on.
		Backend.awaitIdle();
		Store.UserRec u;
		synchronized (Backend.SERVER.store) {
			u = Backend.SERVER.store.newUser(null);
			u.nickname = nickname;
		}
		User user = new User();
		user.setUserId(u.uid);
		PaokeApplication.setUser(user);
		Backend.awaitIdle();
		return u;
	}

	/** A task of u's as the server keeps it. */
	static Store.TaskRec task(Store.UserRec u, String title, int state) {
		synchronized (Backend.SERVER.store) {
			Store.TaskRec t = new Store.TaskRec();
			// nextId supplies the record's id, which is also the key the record is stored under in
			// tasks.
			t.id = Backend.SERVER.store.nextId();
			t.uid = u.uid;
			t.title = title;
			t.text = t.start = t.destination = t.city = "";
			t.state = state;
			t.money = 800;
			// Both times are in seconds since the epoch, the same unit newTask uses for the
			// publish time.
			t.createtime = t.paidtime = System.currentTimeMillis() / 1000;
			Backend.SERVER.store.tasks.put(t.id, t);
			return t;
		}
	}

	/** What MyActivityIssue hands on: a new task of u's, not yet on the server. */
	static Intent newTask(Store.UserRec u) {
		Task task = new Task();
		User publisher = new User();
		publisher.setUserId(u.uid);
		task.setUser(publisher);
		task.setTaskName("帮我送文件");
		task.setTaskText("到示例大厦");
		// Money is in hundredths: 1250 shows on the pay screen as "12.50".
		task.setMoney(1250);
		task.setPublishTaskTime(System.currentTimeMillis() / 1000);
		task.setPublishTaskAddress(new Latlng(30, 120, "示例市"));
		task.setTaskStartAddress(new Latlng(0, 0, "A"));
		task.setTaskDestinationAddress(new Latlng(0, 0, "B"));
		// The Task travels as a Serializable extra under the key the pay screen reads.
		return new Intent(RuntimeEnvironment.getApplication(), ChoicePayMethodActivity.class)
				.putExtra(Constent.IntentKey.TO_PAY_METHOD_CHOICE_ACTIVITY_KEY, (Serializable) task);
	}

	/**
	 * Returns the first stored task whose uid matches, or null. Each test uses a fresh user with
	 * one task, so the first match is that task.
	 */
	static Store.TaskRec taskOf(Store.UserRec u) {
		synchronized (Backend.SERVER.store) {
			for (Store.TaskRec t : Backend.SERVER.store.tasks.values())
				if (t.uid == u.uid) return t;
			return null;
		}
	}

	@After
	public void unpaid() {
		// With no payer, charges are left unpaid.
		PaymentService.payWith(null);
	}

	@Test
	public void anUnpaidChargeLeavesTheNewTaskUnpaid() {
		Store.UserRec me = signIn("发布者");
		ChoicePayMethodActivity a = Robolectric.buildActivity(ChoicePayMethodActivity.class, newTask(me)).setup().get();
		// The shown amount is 1250 divided by 100, with two decimals: "12.50".
		assertEquals("12.50", ((TextView) a.findViewById(R.id.tv_activity_choice_pay_method_money)).getText().toString());
		a.findViewById(R.id.btn_activity_choice_pay_method_pay).performClick();
		// The failed charge is reported asynchronously as a toast, so the test polls for one.
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.pay_failure), ShadowToast.getTextOfLatestToast());
		// The task and its charge exist on the server even when unpaid. The task stays in state 1,
		// and the screen stays open.
		assertNotNull(taskOf(me).charge);
		assertEquals(1, taskOf(me).state);
		assertFalse(a.isFinishing());
	}

	@Test
	public void aPaidChargeOpensThePushScreen() {
		Store.UserRec me = signIn("发布者");
		// With the server as payer, the charge is paid.
		PaymentService.payWith(Backend.SERVER);
		ChoicePayMethodActivity a = Robolectric.buildActivity(ChoicePayMethodActivity.class, newTask(me)).setup().get();
		a.findViewById(R.id.btn_activity_choice_pay_method_pay).performClick();
		Backend.waitFor(a::isFinishing);
		// After payment the stored task is in state 2, the screen returns RESULT_OK, and it opens
		// the push screen. The order passed to that screen carries the task's server id.
		assertEquals(2, taskOf(me).state);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent push = shadowOf(a).getNextStartedActivity();
		assertEquals(MyActivityPush.class.getName(), push.getComponent().getClassName());
		TaskIndent indent = (TaskIndent) push.getSerializableExtra(Constent.IntentKey.TO_TASK_PUSH_NUMBER_ACTIVITY_INDENT_KEY);
		assertEquals(taskOf(me).id, indent.getTaskNum());
	}

	@Test
	public void theRatingOfADoneTaskIsShown() {
		// The runner signs in first, so "发布者" ends up as the current user.
		Store.UserRec runner = signIn("跑腿小王"), me = signIn("发布者");
		Store.TaskRec t = task(me, "代送鲜花", Task.STATE_DONE);
		synchronized (Backend.SERVER.store) {
			t.receiver = runner.uid;
			t.level = 1;
			t.comment = "很准时";
			t.commenttime = System.currentTimeMillis() / 1000;
		}
		// Only the id is set. Everything the screen shows has to be fetched from the server for
		// that id.
		Task task = new Task();
		task.setTaskId(t.id);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewTaskCommentActivity.class)
				.putExtra(Constent.IntentKey.TO_VIEW_TASK_COMMENTS_ACTIVITY_TASK_KEY, (Serializable) task);
		ViewTaskCommentActivity a = Robolectric.buildActivity(ViewTaskCommentActivity.class, intent).setup().get();
		TextView text = (TextView) a.findViewById(R.id.tv_activity_view_task_comment_text);
		// The comment arrives asynchronously. Once it is shown, level 1 is expected as the label
		// asserted next, along with the runner's and the publisher's nicknames.
		Backend.waitFor(() -> "很准时".equals(text.getText().toString()));
		assertEquals("好评", ((TextView) a.findViewById(R.id.tv_activity_view_task_comment_level)).getText().toString());
		assertEquals("跑腿小王", ((TextView) a.findViewById(R.id.tv_activity_view_task_comment_user_name)).getText().toString());
		assertEquals("发布者", ((TextView) a.findViewById(R.id.tv_activity_view_task_comment_publish_task_comment_user_name)).getText().toString());
	}
}
