package com.belmemex.paoke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmemex.paoke.AppTest;
import com.belmemex.paoke.Backend;
import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.ui.activities.ChoicePayMethodActivity;
import com.belmemex.paoke.ui.activities.PublishCommentTaskActivity;
import com.belmemex.paoke.ui.activities.PublishedTaskWithFriendsActivity;
import com.belmemex.paoke.ui.activities.PublishedTaskWithMeActivity;
import com.belmemex.paoke.ui.activities.ReceivedTaskWithFriendsActivity;
import com.belmemex.paoke.ui.activities.ReceivedTaskWithMeActivity;
import com.belmemex.paoke.ui.activities.ReportActivity;
import com.belmemex.paoke.ui.activities.TaskDetailsForHomeActivity;
import com.belmemex.paoke.ui.activities.TaskDetailsForMePublishTaskActivity;
import com.belmemex.paoke.ui.activities.TaskDetailsForMeReceivedTaskActivity;
import com.belmemex.paoke.ui.activities.ViewTaskCommentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import in.srain.cube.views.ptr.PtrFrameLayout;
import stubserver.Store;

/** Jobs 36-42: a published and a received task's life, rating, a friend's tasks, the received alert, nearby. */
public class TasksBJobsTest extends AppTest {

	/** A task of owner's as the server keeps it, grabbed by runner unless that is null. */
	private static Store.TaskRec task(Store.UserRec owner, String title, int state, Store.UserRec runner) {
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
			t.money = 800;
			t.lat = owner.lat;
			t.lng = owner.lng;
			t.createtime = t.tasktime = t.paidtime = System.currentTimeMillis() / 1000;
			if (runner != null) t.receiver = runner.uid;
			SERVER.store.tasks.put(t.id, t);
			return t;
		}
	}

	/** The list's adapter once it holds n rows (the first load starts 200 ms after setup). */
	private static Adapter rows(Activity a, int listId, int n) {
		idleFor(300);
		final Adapter rows = ((ListView) a.findViewById(listId)).getAdapter();
		Backend.waitFor(() -> rows.getCount() == n);
		return rows;
	}

	/** Taps the row of task t, as the user does. */
	private static void tap(Activity a, int listId, Store.TaskRec t) {
		ListView list = (ListView) a.findViewById(listId);
		Adapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			if (((Task) rows.getItem(i)).getTaskId() == t.id) {
				rows.getView(i, null, list).performClick();
				idle();
				return;
			}
		throw new AssertionError("no row of " + t.title);
	}

	/** The visible text view showing text (title-bar texts have no resource id). */
	private static TextView text(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = text(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	private static void clickText(Activity a, int stringId) {
		TextView v = text(a.getWindow().getDecorView(), a.getString(stringId));
		if (v == null) throw new AssertionError("not shown: " + a.getString(stringId) + "\n" + shown(a));
		v.performClick();
		idle();
	}

	private static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static <T extends Activity> T details(Activity list, Store.TaskRec t, Class<T> type) {
		tap(list, R.id.listView_menu_mytask, t);
		T a = next(list, type);
		final TextView title = (TextView) a.findViewById(type == TaskDetailsForMePublishTaskActivity.class
				? R.id.tv_activity_task_details_for_me_published_publish_task_title : R.id.tv_activity_details_for_me_received_task_title);
		Backend.waitFor(() -> t.title.equals(title.getText().toString()));
		idleFor(300); // the posted first refresh
		return a;
	}

	private static int state(Store.TaskRec t) {
		synchronized (SERVER.store) {
			return t.state;
		}
	}

	@Test
	public void aPublishedTaskIsPaidDoneRepublishedCancelledAndDeleted() {
		Store.UserRec me = account("发布者"), runner = account("跑客小李");
		Store.TaskRec unpaid = task(me, "排队挂号", Task.STATE_NOT_PAID, null), running = task(me, "代送文件", Task.STATE_RUNNING, runner),
				dropped = task(me, "取快递", Task.STATE_CANCELED_BY_RECEIVER, runner), stale = task(me, "陪逛街", Task.STATE_OUT_OF_DATE, null);
		synchronized (SERVER.store) {
			me.money = 50;
		}
		login(me);
		PublishedTaskWithMeActivity list = open(PublishedTaskWithMeActivity.class);
		rows(list, R.id.listView_menu_mytask, 4);
		int confirm = R.id.tv_activity_task_details_for_me_published_publish_task_confirm;

		// unpaid: pay it from the balance
		TaskDetailsForMePublishTaskActivity a = details(list, unpaid, TaskDetailsForMePublishTaskActivity.class);
		assertEquals(a.getString(R.string.to_pay), ((TextView) a.findViewById(confirm)).getText().toString());
		click(a, confirm);
		Intent toPay = started(a);
		ChoicePayMethodActivity pay = open(ChoicePayMethodActivity.class, toPay);
		click(pay, R.id.cb_activity_choice_pay_method_using_platform);
		click(pay, R.id.btn_activity_choice_pay_method_pay);
		Backend.waitFor(pay::isFinishing);
		assertEquals(Task.STATE_WAITING, state(unpaid));
		synchronized (SERVER.store) {
			assertEquals(42, me.money, 1e-9);
		}
		shadowOf(a).receiveResult(toPay, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
		assertTrue(a.isFinishing());

		// running: call or text the runner, then confirm it done, which opens the rating
		a = details(list, running, TaskDetailsForMePublishTaskActivity.class);
		assertTrue(shown(a).contains("跑客小李"));
		click(a, R.id.iv_activity_task_details_for_me_published_call_phone);
		Intent call = started(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:" + runner.phone), call.getData());
		click(a, R.id.iv_activity_task_details_for_me_published_send_message);
		Intent sms = started(a);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:" + runner.phone), sms.getData());
		assertEquals(a.getString(R.string.confirm_and_comment), ((TextView) a.findViewById(confirm)).getText().toString());
		click(a, confirm);
		final TaskDetailsForMePublishTaskActivity done = a;
		Backend.waitFor(() -> shadowOf(done).peekNextStartedActivity() != null);
		assertEquals(PublishCommentTaskActivity.class.getName(), started(a).getComponent().getClassName());
		assertEquals(Task.STATE_DONE, state(running));
		synchronized (SERVER.store) {
			assertEquals(8, runner.money, 1e-9);
		}

		// cancelled by the runner: publish it again
		a = details(list, dropped, TaskDetailsForMePublishTaskActivity.class);
		clickText(a, R.string.retry_publish_task);
		Backend.waitFor(() -> state(dropped) == Task.STATE_WAITING);

		// out of date: cancel it (the reward comes back), pull to refresh, then delete it
		a = details(list, stale, TaskDetailsForMePublishTaskActivity.class);
		clickText(a, R.string.cancel);
		Backend.waitFor(() -> list.getString(R.string.request_successful).equals(toast()));
		assertEquals(Task.STATE_CANCELED_BY_PUBLISHER, state(stale));
		synchronized (SERVER.store) {
			assertEquals(50, me.money, 1e-9);
		}
		((PtrFrameLayout) a.findViewById(R.id.refresh_activity_task_details_for_me_published_ptr)).autoRefresh(true);
		final TaskDetailsForMePublishTaskActivity cancelled = a;
		Backend.waitFor(() -> text(cancelled.getWindow().getDecorView(), cancelled.getString(R.string.delete)) != null);
		clickText(a, R.string.delete);
		Backend.waitFor(cancelled::isFinishing);
		synchronized (SERVER.store) {
			assertTrue(stale.deletedByPublisher);
		}
	}
}
