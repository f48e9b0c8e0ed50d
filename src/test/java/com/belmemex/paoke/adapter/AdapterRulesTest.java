/*
 * Robolectric tests of the list adapters' own bookkeeping. They check how ListAdapter appends and
 * replaces pages, how ConversationAdapter keeps track of a swiped-open row when a row is inserted
 * above it, and how ReceivedTaskWithFriendsAdapter keys its selection by task id. They also check
 * what an HX conversation row shows before any message exists. Each adapter is built directly on
 * the Robolectric application, and no server call is made.
 */
package com.belmemex.paoke.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.entities.Conversation;
import com.belmemex.paoke.entities.HXConversation;
import com.belmemex.paoke.entities.NewsConversation;
import com.belmemex.paoke.entities.OSConversation;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.ui.customviews.LeftScrollMore;
import com.belmemex.paoke.utils.ViewUtils;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {

	/**
	 * Builds a Task carrying only an id, so the selection test can pass fresh instances that share
	 * an id with the listed ones.
	 */
	private static Task task(int id) {
		Task task = new Task();
		task.setTaskId(id);
		return task;
	}

	@Test
	public void pagesAppendAndNullDataLeavesAnEmptyList() {
		// The anonymous subclass exists only to fill in getView, which this test never calls.
		// Starting from null data still gives a count of 0.
		ListAdapter<String> adapter = new ListAdapter<String>(null, RuntimeEnvironment.getApplication()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}
		};
		assertEquals(0, adapter.getCount());
		adapter.setData(new ArrayList<String>(Arrays.asList("a", "b")));
		adapter.addDataToLast(new ArrayList<String>(Arrays.asList("c")));
		// A null page is ignored, so the count stays at 3 with "c" at index 2.
		adapter.addDataToLast(null);
		assertEquals(3, adapter.getCount());
		assertEquals("c", adapter.getItem(2));
		// a refresh (page 0) replaces the pages, and no data leaves an empty list to add to
		adapter.setData(null);
		assertEquals(0, adapter.getCount());
		adapter.addDataToFirst("z");
		assertEquals("z", adapter.getItem(0));
	}

	@Test
	public void aSwipedOpenConversationStaysOpenWhenANewOneComesToTheTop() {
		ConversationAdapter adapter = new ConversationAdapter(new ArrayList<Conversation>(Arrays.asList(new OSConversation())), RuntimeEnvironment.getApplication());
		// The row is measured and laid out at full screen width by 100 pixels, so scrollTo and the
		// touch handling have real bounds to work against.
		LeftScrollMore row = (LeftScrollMore) adapter.getView(0, null, new ListView(RuntimeEnvironment.getApplication()));
		int width = ViewUtils.screenSize()[0];
		row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		row.layout(0, 0, width, 100);
		row.scrollTo(10000, 0); // the user swipes the row open
		// After the row is scrolled far right and released with ACTION_UP, the adapter reports
		// position 0 as the opened row.
		row.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(0, adapter.getFirstOpendItemPosition());
		// Adding a conversation pushes the existing row down one place, so the remembered open
		// position has to move from 0 to 1 with it.
		adapter.triedAdd(new NewsConversation());
		assertEquals(1, adapter.getFirstOpendItemPosition());
	}

	@Test
	public void friendsTasksAreSelectedByTaskId() {
		ReceivedTaskWithFriendsAdapter adapter = new ReceivedTaskWithFriendsAdapter(null, RuntimeEnvironment.getApplication());
		adapter.setData(new ArrayList<Task>(Arrays.asList(task(7), task(9))));
		// A one-element array lets the anonymous listener write back the last all-checked flag it
		// was given.
		final boolean[] allChecked = new boolean[1];
		adapter.setOnCheckedChangedListener(new ReceivedTaskWithFriendsAdapter.OnCheckChangedListener() {
			@Override
			public void onCheckedChecked(Task task, boolean isAllChecked) {
				allChecked[0] = isAllChecked;
			}
		});
		// Selection is exercised in edit mode. Leaving edit mode further down empties the selected
		// map.
		adapter.setEditMode(true);
		// another instance with the same id is the same task
		adapter.setChecked(task(9), true);
		assertTrue(adapter.isChecked(adapter.getItem(1)));
		assertEquals(Boolean.TRUE, adapter.getSelectedTaskList().get(9));
		// With one of two tasks checked, the adapter is not all selected and the listener received
		// false. Checking id 7 as well flips both to true.
		assertFalse(adapter.isAllSelected());
		assertFalse(allChecked[0]);
		adapter.setChecked(task(7), true);
		assertTrue(allChecked[0]);

		adapter.selectedOrCancelAll(false);
		assertFalse(adapter.isChecked(task(7)) || adapter.isChecked(task(9)));
		adapter.selectedOrCancelAll(true);
		assertTrue(adapter.isAllSelected());
		// a deleted task leaves the selection; leaving edit mode clears it
		adapter.delete(task(9));
		assertEquals(1, adapter.getSelectedTaskList().size());
		adapter.setEditMode(false);
		assertEquals(0, adapter.getSelectedTaskList().size());
		// With the data set to null there is nothing to select, and isAllSelected answers false
		// for the empty list.
		adapter.setData(null);
		assertFalse(adapter.isAllSelected());
	}

	@Test
	public void aChatWithNoMessageYetShowsAnEmptyRow() {
		// the chat screen makes the conversation before anything is sent
		ArrayList<Conversation> rows = new ArrayList<Conversation>();
		// EMChatManager hands back a conversation for this id with no messages in it, so the row
		// must build and show an empty content text.
		rows.add(new HXConversation(RuntimeEnvironment.getApplication(), EMChatManager.getInstance().getConversation("easemob8")));
		View row = new ConversationAdapter(rows, RuntimeEnvironment.getApplication()).getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("", ((TextView) row.findViewById(R.id.tv_view_conversation_list_item_content)).getText().toString());
	}
}
