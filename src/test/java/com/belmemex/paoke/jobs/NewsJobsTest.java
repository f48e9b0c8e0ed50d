/*
 * Drives the news screens end to end under Robolectric against an in-process server whose store
 * the tests share. Helpers seed posts and comments straight into SERVER.store, and the tests then
 * open activities, click views and wait for both the shown text and the store to reach the
 * expected state. Every read or write of the store happens inside synchronized(SERVER.store),
 * because the app's requests change the same objects while a test runs. Rows are found by
 * searching the view tree for a TextView with the given text, so a row must be laid out before it
 * can be found.
 */
package com.belmemex.paoke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmemex.paoke.AppTest;
import com.belmemex.paoke.Backend;
import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.RecyclerHeaderAndFooterViewAdapter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.ui.activities.AboutMeNewsActivity;
import com.belmemex.paoke.ui.activities.CommentActivity;
import com.belmemex.paoke.ui.activities.ForwardActivity;
import com.belmemex.paoke.ui.activities.MainActivity;
import com.belmemex.paoke.ui.activities.MyNewsActivity;
import com.belmemex.paoke.ui.activities.PublishNewsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubserver.NewsApi;
import stubserver.Store;

/** The news jobs (43 to 48) through their screens; posts not under test are made on the server. */
public class NewsJobsTest extends AppTest {
	/** A text post made directly on the server. */
	private static NewsApi.Post post(Store.UserRec by, String text) {
		// The lock makes taking the id, filling the fields and inserting the post one step with
		// respect to the app's requests, so a feed load never sees a half-built post.
		synchronized (SERVER.store) {
			NewsApi.Post p = new NewsApi.Post();
			p.id = SERVER.store.nextId();
			p.uid = by.uid;
			p.type = 1;
			p.text = text;
			// Post times are whole seconds: 1700000000123 ms becomes 1700000000.
			p.time = System.currentTimeMillis() / 1000;
			SERVER.store.posts.put(p.id, p);
			return p;
		}
	}

	/** The shown child of list that holds a TextView with this text (blanks trimmed). */
	private static View row(ViewGroup list, String text) {
		// Depth-first search over the children that are currently attached; rows a RecyclerView or
		// ListView has recycled away are not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString().trim())) return list;
			if (child instanceof ViewGroup && row((ViewGroup) child, text) != null) return child;
		}
		// No match anywhere gives null, and callers then fail with a NullPointerException on
		// findViewById.
		return null;
	}

	/** A finger drawn up the view by dy pixels, slowly, then lifted. */
	private static void drag(View v, int dy) {
		// Every event shares the down time t while the event time grows, so the gesture reads as
		// one continuous drag.
		long t = SystemClock.uptimeMillis();
		// Starts at the view's bottom pixel, centred horizontally; coordinates are view-relative,
		// so y - dy may go far above the top.
		int x = v.getWidth() / 2, y = v.getHeight() - 1;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Each move advances 50 px in 100 ms. For dy = 3000 that is 60 moves, from y down to y -
		// 2950.
		for (int moved = 0; moved < dy; moved += 50)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, MotionEvent.ACTION_MOVE, x, y - moved, 0));
		// The last move reaches y - dy only after a 500 ms pause, and the lift follows another 500
		// ms later, keeping the final speed near zero so the release does not fling.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t += 500, MotionEvent.ACTION_MOVE, x, y - dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t += 500, MotionEvent.ACTION_UP, x, y - dy, 0));
		// Lets the scroll, layout and any load-more listener run before the caller checks the
		// adapter.
		idle();
	}

	/** Waits until the server's state meets the condition. */
	private static void onServer(BooleanSupplier condition) {
		// The condition is evaluated under the store's lock each time it is checked, so it never
		// sees a request's half-applied change.
		Backend.waitFor(() -> {
			synchronized (SERVER.store) {
				return condition.getAsBoolean();
			}
		});
	}

	/** A new MainActivity on its news tab. */
	private static MainActivity newsTab() {
		MainActivity main = open(MainActivity.class);
		click(main, R.id.ct_activity_main_news);
		return main;
	}

	@Test
	public void newsFeedPagesAndPraises() {
		// Only a friend's posts are seeded, so the feed depends on the friendship made on the next
		// line.
		Store.UserRec me = account("读者"), friend = account("好友");
		befriend(me, friend);
		NewsApi.Post newest = null;
		for (int i = 0; i < 12; i++)
			newest = post(friend, "第" + i + "条");
		login(me);
		MainActivity main = newsTab();
		RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
		RecyclerHeaderAndFooterViewAdapter<?> feed = (RecyclerHeaderAndFooterViewAdapter<?>) list.getAdapter();
		// "第11条" is the last and newest post, so its appearance means the first page has arrived.
		Backend.waitFor(() -> shown(main).contains("第11条"));
		// 12 posts exist but one page holds 10.
		assertEquals(10, feed.getDataCount());
		// Dragging 3000 px reaches the list's end, which requests the next page and brings the
		// count to all 12.
		drag(list, 3000);
		Backend.waitFor(() -> feed.getDataCount() == 12);

		// Scrolling back re-attaches the newest row, which row() needs to find it.
		list.scrollToPosition(0);
		idle();
		CheckedTextView praise = (CheckedTextView) row(list, "第11条").findViewById(R.id.tv_view_news_item_praise);
		assertFalse(praise.isChecked());
		praise.performClick();
		// The check mark changes only after the server's reply arrives, so the test waits rather
		// than asserting at once.
		Backend.waitFor(praise::isChecked);
		synchronized (SERVER.store) {
			assertTrue(newest.praises.contains(me.uid));
		}
	}

	@Test
	public void publishAPostWithImages() {
		// A fresh account with no posts, so the published one is the only post by this user.
		Store.UserRec me = account("作者");
		login(me);
		MainActivity main = newsTab();
		click(main, R.id.iv_fragment_news_publish_news);
		PublishNewsActivity publish = next(main, PublishNewsActivity.class);
		type(publish, R.id.edit_view_activity_dynamic_publish_content, "今天天气不错");
		View addImg = publish.findViewById(R.id.iv_activity_dynamic_publish_add_img);
		// Five captures with one deletion: after four images the add button hides, one is deleted
		// and a fifth is taken, leaving exactly four.
		for (int i = 0; i < 5; i++) {
			if (i == 4) { // at the limit the user deletes one, and may add another
				assertEquals(View.GONE, addImg.getVisibility());
				publish.findViewById(R.id.iv_view_deletable_img_del).performClick();
				// Deletion goes through a confirmation dialog; without pressing its positive
				// button the image stays.
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				idle();
			}
			assertEquals(View.VISIBLE, addImg.getVisibility());
			addImg.performClick();
			idle();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			idle();
			Intent camera = shadowOf(publish).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			// Each photo gets a different colour (the base value plus i), so the five images have
			// different pixels.
			photo.eraseColor(0xff3366cc + i);
			// The camera's reply carries the picture as the "data" bitmap extra.
			shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
			idle();
		}
		assertEquals(View.GONE, addImg.getVisibility());
		// Clicking the view with this id submits the post; the activity finishing is the sign the
		// request succeeded.
		publish.findViewById(0xffeedd1).performClick();
		Backend.waitFor(publish::isFinishing);
		assertEquals(publish.getString(R.string.publish_news_sucessful), toast());
		synchronized (SERVER.store) {
			// Takes the post with the highest id as the one just published.
			NewsApi.Post posted = SERVER.store.posts.get(Collections.max(SERVER.store.posts.keySet()));
			assertEquals(me.uid, posted.uid);
			assertEquals("今天天气不错", posted.text);
			assertEquals(4, posted.imgs.size());
			// Uploaded images are stored by the server and referenced by URLs under its base
			// address.
			assertTrue(posted.imgs.get(3).startsWith(SERVER.baseUrl()));
		}
		// After publishing, the main feed already shows the new post without any extra wait.
		assertTrue(shown(main).contains("今天天气不错"));
	}

	@Test
	public void myPostsAndAUsersPostsDeleteAndPraise() {
		Store.UserRec me = account("我"), other = account("别人");
		// An older post checks that the list shows more than one of the user's posts.
		post(me, "旧的");
		NewsApi.Post mine = post(me, "要删的"), theirs = post(other, "别人的");
		login(me);
		MainActivity main = newsTab();
		Backend.waitFor(() -> shown(main).contains("要删的"));
		click(main, R.id.tv_view_news_header_my_news);
		MyNewsActivity myNews = next(main, MyNewsActivity.class);
		ListView list = (ListView) myNews.findViewById(R.id.lv_activity_my_news);
		// Gives the activity's scheduled work 200 ms of scheduler time before the wait starts.
		idleFor(200);
		Backend.waitFor(() -> shown(myNews).contains("要删的"));
		assertTrue(shown(myNews).contains("旧的"));
		View delete = row(list, "要删的").findViewById(R.id.tv_view_news_item_time);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Removal from the list follows the server's reply, checked next in the store.
		Backend.waitFor(() -> !shown(myNews).contains("要删的"));
		synchronized (SERVER.store) {
			assertFalse(SERVER.store.posts.containsKey(mine.id));
		}
		// The main feed drops the deleted post too, with no separate refresh.
		assertFalse(shown(main).contains("要删的"));

		// The "myNews" extra carries the uid whose posts the screen lists, here another user's.
		Intent intent = new Intent(main, MyNewsActivity.class).putExtra("myNews", other.uid);
		MyNewsActivity theirNews = open(MyNewsActivity.class, intent);
		ListView theirList = (ListView) theirNews.findViewById(R.id.lv_activity_my_news);
		idleFor(200);
		Backend.waitFor(() -> shown(theirNews).contains("别人的"));
		View row = row(theirList, "别人的");
		assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_view_news_item_time).getVisibility());
		CheckedTextView praise = (CheckedTextView) row.findViewById(R.id.tv_view_news_item_praise);
		praise.performClick();
		Backend.waitFor(praise::isChecked);
		synchronized (SERVER.store) {
			assertTrue(theirs.praises.contains(me.uid));
		}
	}

	/** A comment made directly on the server. */
	private static NewsApi.Cmt comment(NewsApi.Post on, Store.UserRec by, String text) {
		// Comments are appended to the post's list in order, so later index-based assertions
		// follow the order they were made in.
		synchronized (SERVER.store) {
			NewsApi.Cmt c = new NewsApi.Cmt();
			c.id = SERVER.store.nextId();
			c.uid = by.uid;
			c.text = text;
			c.time = System.currentTimeMillis() / 1000;
			on.comments.add(c);
			return c;
		}
	}

	/** Opens the comments of the feed's post with this text, as its comment button does. */
	private static CommentActivity comments(MainActivity main, String text) {
		Backend.waitFor(() -> shown(main).contains(text));
		// Opens the post's comments through the row's comment button, as a user would.
		row((ViewGroup) main.findViewById(R.id.recyclerView), text).findViewById(R.id.tv_view_news_item_comment).performClick();
		CommentActivity comments = next(main, CommentActivity.class);
		// Lets the comment page start its load before the caller waits on it.
		idleFor(200);
		return comments;
	}

	@Test
	public void commentReplyAndDeleteMyPost() {
		Store.UserRec owner = account("楼主"), a = account("甲"), b = account("乙");
		// Only the friend sees the owner's post in the feed; the non-friend's seeded comment still
		// shows on the page.
		befriend(owner, a);
		NewsApi.Post post = post(owner, "说点什么");
		comment(post, b, "沙发");
		login(a);
		CommentActivity page = comments(newsTab(), "说点什么");
		Backend.waitFor(() -> shown(page).contains("沙发"));
		assertTrue(shown(page).contains(page.getString(R.string.forward)));
		type(page, R.id.edit_view_comment_header_reply_content, "板凳");
		click(page, R.id.tv_view_comment_header_reply);
		// The second comment must be on the server before the reply step, or the indexes asserted
		// below would shift.
		onServer(() -> post.comments.size() == 2);
		EditText input = (EditText) page.findViewById(R.id.edit_view_comment_header_reply_content);
		Backend.waitFor(() -> input.getText().length() == 0); // the comment has landed: the field is cleared
		ListView list = (ListView) page.findViewById(R.id.lv_activity_comment);
		// Replying to a comment prefills the input with "回复 " plus that comment author's name and
		// a colon.
		row(list, "沙发").findViewById(R.id.tv_view_news_comment_item_reply).performClick();
		assertEquals("回复 乙:", input.getText().toString());
		input.append("谢谢");
		click(page, R.id.tv_view_comment_header_reply);
		onServer(() -> post.comments.size() == 3);
		synchronized (SERVER.store) {
			// The prefix is not stored: the text is just what was appended, and replyTo holds the
			// answered author's uid, 0 for a plain comment.
			assertEquals("板凳", post.comments.get(1).text);
			assertEquals(0, post.comments.get(1).replyTo);
			assertEquals("谢谢", post.comments.get(2).text);
			assertEquals(b.uid, post.comments.get(2).replyTo);
		}
		Backend.waitFor(() -> input.getText().length() == 0);
		// a reply to that reply answers its author
		idleFor(500);
		row(list, "谢谢").findViewById(R.id.tv_view_news_comment_item_reply).performClick();
		assertEquals("回复 甲:", input.getText().toString());
		input.append("不客气");
		click(page, R.id.tv_view_comment_header_reply);
		onServer(() -> post.comments.size() == 4);
		synchronized (SERVER.store) {
			assertEquals("不客气", post.comments.get(3).text);
			assertEquals(a.uid, post.comments.get(3).replyTo);
		}

		login(owner);
		CommentActivity mine = comments(newsTab(), "说点什么");
		// The view with this numeric id is the owner's delete control, identified by its text on
		// the next line.
		TextView delete = (TextView) mine.findViewById(268362269);
		assertEquals(mine.getString(R.string.delete), delete.getText().toString());
		delete.performClick();
		// Deleting the post from its comment page closes the page once the server has removed it.
		Backend.waitFor(mine::isFinishing);
		synchronized (SERVER.store) {
			assertFalse(SERVER.store.posts.containsKey(post.id));
		}
	}

	@Test
	public void forwardAPost() {
		Store.UserRec owner = account("原作者"), me = account("转发者");
		// The friendship puts the owner's post in the forwarding user's feed.
		befriend(owner, me);
		NewsApi.Post post = post(owner, "值得一看");
		login(me);
		MainActivity main = newsTab();
		Backend.waitFor(() -> shown(main).contains("值得一看"));
		row((ViewGroup) main.findViewById(R.id.recyclerView), "值得一看").findViewById(R.id.tv_view_news_item_forward).performClick();
		ForwardActivity forward = next(main, ForwardActivity.class);
		// The forward screen quotes the original post.
		assertTrue(shown(forward).contains("值得一看"));
		type(forward, R.id.edit_activity_forward_content, "转给大家");
		// Clicking the view with this id sends the forward.
		forward.findViewById(-15536420).performClick();
		Backend.waitFor(forward::isFinishing);
		assertEquals(forward.getString(R.string.forward_successful), toast());
		synchronized (SERVER.store) {
			// The forward is a new post with the highest id, owned by the forwarding user, flagged
			// forward and keeping the original text.
			NewsApi.Post copy = SERVER.store.posts.get(Collections.max(SERVER.store.posts.keySet()));
			assertEquals(me.uid, copy.uid);
			assertTrue(copy.forward);
			assertEquals("值得一看", copy.text);
			assertEquals(1, post.forwards);
			// The owner is told through the newest system message, which carries the forward's
			// note as its text.
			Store.SysMsg told = SERVER.store.messages.get(SERVER.store.messages.size() - 1);
			assertEquals(owner.uid, told.uid);
			assertEquals(5, told.type);
			assertEquals("转给大家", told.text);
		}
	}

	@Test
	public void postsAboutMe() {
		Store.UserRec me = account("博主"), a = account("评论者"), b = account("点赞者");
		NewsApi.Post post = post(me, "我的新鲜事");
		comment(post, a, "写得好");
		synchronized (SERVER.store) {
			// Each action is recorded twice: on the post itself and as a message to its owner, and
			// the about-me list reads the messages.
			SERVER.store.addMessage(me.uid, 3, a.uid, null, post.id, "写得好");
			post.praises.add(b.uid);
			SERVER.store.addMessage(me.uid, 4, b.uid, null, post.id, "赞了你的动态");
		}
		login(me);
		MainActivity main = newsTab();
		click(main, R.id.tv_view_news_header_about_me_news);
		AboutMeNewsActivity about = next(main, AboutMeNewsActivity.class);
		idleFor(200);
		Backend.waitFor(() -> shown(about).contains("评论者"));
		String s = shown(about);
		// Each entry shows the acting user's name with the action on the line below, plus the
		// comment text and the post it concerns.
		assertTrue(s, s.contains("评论者\n评论了你") && s.contains("写得好") && s.contains("点赞者\n赞了你的动态") && s.contains("我的新鲜事"));
		ListView list = (ListView) about.findViewById(R.id.lv_activity_about_me_news_list);
		// Replying from a comment entry opens that post's comment page.
		row(list, "写得好").findViewById(R.id.tv_view_about_me_news_list_item_reply).performClick();
		CommentActivity comments = next(about, CommentActivity.class);
		idleFor(200);
		Backend.waitFor(() -> shown(comments).contains("写得好"));
		assertTrue(shown(comments).contains("我的新鲜事"));
	}

	@Test
	public void blankPostsAndCommentsAndASecondPraiseAreRefused() {
		Store.UserRec me = account("挑剔"), friend = account("朋友");
		befriend(me, friend);
		NewsApi.Post post = post(friend, "赞过了");
		// The praise exists before login, so the feed shows it as already checked.
		synchronized (SERVER.store) {
			post.praises.add(me.uid);
		}
		login(me);
		MainActivity main = newsTab();
		Backend.waitFor(() -> shown(main).contains("赞过了"));
		CheckedTextView praise = (CheckedTextView) row((ViewGroup) main.findViewById(R.id.recyclerView), "赞过了").findViewById(R.id.tv_view_news_item_praise);
		assertTrue(praise.isChecked());
		praise.performClick();
		// A second praise is refused by the server, reported as a failure toast.
		Backend.waitFor(() -> main.getString(R.string.add_paraise_failure).equals(toast()));

		CommentActivity page = comments(main, "赞过了");
		type(page, R.id.edit_view_comment_header_reply_content, "  ");
		click(page, R.id.tv_view_comment_header_reply);
		// A blank comment is refused at once with no wait, before any request goes out.
		assertEquals("评论内容不能为空!", toast());

		click(main, R.id.iv_fragment_news_publish_news);
		PublishNewsActivity publish = next(main, PublishNewsActivity.class);
		type(publish, R.id.edit_view_activity_dynamic_publish_content, " ");
		publish.findViewById(0xffeedd1).performClick();
		// A publish made only of blanks is refused too, and the screen stays open.
		assertEquals(publish.getString(R.string.not_input_content), toast());
		assertFalse(publish.isFinishing());
		// Clears the signed-in user while the comment page is still open.
		PaokeApplication.setUser(null); // signed out while the comments are open
		type(page, R.id.edit_view_comment_header_reply_content, "来晚了");
		click(page, R.id.tv_view_comment_header_reply);
		assertEquals(page.getString(R.string.not_login), toast());
		// Gives any stray request time to land before the store is checked that nothing changed.
		idleFor(500);
		synchronized (SERVER.store) {
			assertEquals(1, post.praises.size());
			assertTrue(post.comments.isEmpty());
			// No post at all was created by this user.
			for (NewsApi.Post p : SERVER.store.posts.values())
				assertTrue(p.uid != me.uid);
		}
	}
}
