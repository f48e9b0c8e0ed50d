/*
 * Tests NewsController publishing, feeds, praise, comments, forwards and deletion against the
 * shared test server. publish posts a TextNews with id "-1" and returns the News the server sends
 * back, and later calls use that object as the handle for the post. Users are signed in per test,
 * then linked or named by writing to server.store under its lock. The page helper checks the
 * common shape of list replies: success, the page echoed in addtinal, and the expected code.
 */
package com.belmemex.paoke.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmemex.paoke.Backend;
import com.belmemex.paoke.controller.AccountControllersTest.Inbox;
import com.belmemex.paoke.entities.AboutMeNews;
import com.belmemex.paoke.entities.Comment;
import com.belmemex.paoke.entities.News;
import com.belmemex.paoke.entities.NewsComment;
import com.belmemex.paoke.entities.P2PComment;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.entities.TaskNews;
import com.belmemex.paoke.entities.TextAndImgNews;
import com.belmemex.paoke.entities.TextNews;
import com.belmemex.paoke.entities.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.PaokeServer;
import stubserver.Store;

/** The news controller against the server stand-in, as its screens get the replies. */
@RunWith(RobolectricTestRunner.class)
public class NewsControllerTest {
	/** read per test: JUnitCore initializes the test class outside the sandbox too */
	private final PaokeServer server = Backend.SERVER;
	private final Inbox inbox = new Inbox();
	private final NewsController news = new NewsController(RuntimeEnvironment.getApplication(), inbox);

	/**
	 * Only the uid is set; replies come back with the author's server data, such as the nickname,
	 * filled in.
	 */
	static User user(Store.UserRec u) {
		User user = new User();
		user.setUserId(u.uid);
		return user;
	}

	private News publish(Store.UserRec u, String text, int what) {
		news.publishNews(new TextNews("-1", -1, user(u), 0, false, false, 0, 0, 0, text), what);
		return (News) inbox.await(what).obj;
	}

	/**
	 * Returns the list after checking the reply. For a page past the end, the code is 10008 while
	 * isSuccessful still holds.
	 */
	private List<?> page(Response res, int page, int code) {
		assertTrue(res.isSuccessful);
		assertEquals(page, res.addtinal);
		assertEquals(code, res.errorCode);
		return (List<?>) res.obj;
	}

	@Test
	public void publishedPostsReachTheFeedOfFriends() {
		Store.UserRec me = AccountControllersTest.signIn(), friend = AccountControllersTest.signIn(),
				stranger = AccountControllersTest.signIn();
		synchronized (server.store) {
			// Because me lists friend, me's feed holds friend's image post, me's text post and
			// me's task post, three in all, and not the stranger's.
			me.friends.add(friend.uid);
		}
		ArrayList<String> imgs = new ArrayList<String>(Arrays.asList("http://127.0.0.1/a.png", "http://127.0.0.1/b.png"));
		news.publishNews(new TextAndImgNews("-1", -1, user(friend), 0, false, false, 0, 0, 0, imgs, "看图"), 1);
		TextAndImgNews withImgs = (TextAndImgNews) inbox.await(1).obj;
		assertEquals(imgs, withImgs.getImgs());
		assertEquals(friend.uid, withImgs.getUser().getUserId());
		News mine = publish(me, "我的", 2);
		publish(stranger, "陌生人的", 3);
		// The task record is written straight to the store. The TaskNews carries only its id, and
		// the reply comes back with the task's name filled in.
		Store.TaskRec t = TaskControllerTest.task(me, "代送鲜花", "", 2);
		TaskNews taskNews = new TaskNews("-1", -1, user(me), 0, false, false, 0, 0, 0, null);
		taskNews.setTask(new Task());
		taskNews.getTask().setTaskId(t.id);
		news.publishNews(taskNews, 4);
		assertEquals("代送鲜花", ((TaskNews) inbox.await(4).obj).getTask().getTaskName());

		news.getNews(me.uid, 0, 5);
		List<?> feed = page(inbox.await(5), 0, 10000);
		assertEquals(3, feed.size());
		assertTrue(feed.contains(mine) && feed.contains(withImgs));
		assertEquals(withImgs, feed.get(2)); // newest first

		// Text of a single space is refused with 10009.
		publish(me, " ", 6);
		assertEquals(10009, inbox.await(6).errorCode);
	}

	@Test
	public void myPostsPageToTheEnd() {
		Store.UserRec me = AccountControllersTest.signIn();
		// Twelve posts: page 0 has 10, starting with the last one published (第11条), page 1 has the
		// other 2, and page 2 is empty with 10008.
		for (int i = 0; i < 12; i++)
			publish(me, "第" + i + "条", 100 + i);
		news.getMyNews(String.valueOf(me.uid), 0, 1);
		List<?> first = page(inbox.await(1), 0, 10000);
		assertEquals(10, first.size());
		assertEquals("第11条", ((TextNews) first.get(0)).getText());
		news.getMyNews(String.valueOf(me.uid), 1, 2);
		assertEquals(2, page(inbox.await(2), 1, 10000).size());
		news.getMyNews(String.valueOf(me.uid), 2, 3);
		assertTrue(page(inbox.await(3), 2, 10008).isEmpty());
	}

	@Test
	public void praiseOncePerUser() {
		Store.UserRec owner = AccountControllersTest.signIn(), fan = AccountControllersTest.signIn();
		News post = publish(owner, "点赞我", 1);
		// A praise returns the updated post with isPraise set and a count of 1. Praising again
		// fails with 10002.
		news.addPraise(fan.uid, post, 2);
		News praised = (News) inbox.await(2).obj;
		assertTrue(praised.isPraise());
		assertEquals(1, praised.getPraiseNumber());
		news.addPraise(fan.uid, post, 3);
		Response again = inbox.await(3);
		assertFalse(again.isSuccessful);
		assertEquals(10002, again.errorCode);
		synchronized (server.store) {
			// The last system message in the store is one of type 4 addressed to the post's owner.
			Store.SysMsg m = server.store.messages.get(server.store.messages.size() - 1);
			assertEquals(owner.uid, m.uid);
			assertEquals(4, m.type);
		}
	}

	@Test
	public void commentsRepliesAndForwardsAreAboutTheirOwner() {
		Store.UserRec owner = AccountControllersTest.signIn(), a = AccountControllersTest.signIn(), b = AccountControllersTest.signIn();
		synchronized (server.store) {
			a.nickname = "甲";
			b.nickname = "乙";
		}
		News post = publish(owner, "说点什么", 1);
		// A null reply-to id makes a NewsComment on the post. Passing a comment id instead makes a
		// P2PComment naming both the replier and the comment's author.
		news.comment(a.uid, post.getNewsId(), "沙发", null, 2);
		NewsComment comment = (NewsComment) inbox.await(2).obj;
		assertEquals("甲", comment.getCommentUser().getUserName());
		news.comment(b.uid, post.getNewsId(), "回复甲", comment.getCommentId(), 3);
		P2PComment reply = (P2PComment) inbox.await(3).obj;
		assertEquals("乙", reply.getReplyUser().getUserName());
		assertEquals("甲", reply.getCommentUser().getUserName());
		// An id that no post has gets 10008.
		news.comment(a.uid, "-5", "没有这条", null, 4);
		assertEquals(10008, inbox.await(4).errorCode);

		news.getCommentsByNewsId(post.getNewsId(), owner.uid, 0, 5);
		List<?> comments = page(inbox.await(5), 0, 10000);
		// Comments come back newest first: the reply, then the first comment.
		assertEquals(Arrays.asList("回复甲", "沙发"), Arrays.asList(((Comment) comments.get(0)).getContent(), ((Comment) comments.get(1)).getContent()));

		// A forward is a new News, owned by the forwarder and flagged as forwarded.
		news.forwardNews(b.uid, post, "转给大家", 6);
		News copy = (News) inbox.await(6).obj;
		assertTrue(copy.isForwardNews());
		assertEquals(b.uid, copy.getUser().getUserId());
		news.getAboutMeNews(owner.uid, 0, 7);
		List<?> about = page(inbox.await(7), 0, 10000);
		assertEquals(2, about.size()); // the comment and the forward; the reply went to 甲
		// The forward comes first, with type 4 and its own text. The comment after it points back
		// to the post.
		assertEquals(4, ((AboutMeNews) about.get(0)).getType());
		assertEquals("转给大家", ((AboutMeNews) about.get(0)).getContent());
		assertEquals(post, ((AboutMeNews) about.get(1)).getParentNews());
		// 甲's second comment is another comment: removing it leaves the first
		news.comment(a.uid, post.getNewsId(), "板凳", null, 8);
		List<Comment> both = new ArrayList<Comment>(Arrays.asList(comment, (Comment) inbox.await(8).obj));
		// remove(Object) drops the first element equal to its argument, so this check fails if two
		// comments by one user on one post compare equal.
		both.remove(both.get(1));
		assertEquals("沙发", both.get(0).getContent());
	}

	@Test
	public void onlyTheOwnerDeletes() {
		Store.UserRec owner = AccountControllersTest.signIn(), other = AccountControllersTest.signIn();
		News post = publish(owner, "删掉我", 1);
		// A user who does not own the post gets 10007, and the post stays.
		news.deleteNews(other.uid, post, 2);
		assertEquals(10007, inbox.await(2).errorCode);
		news.deleteNews(owner.uid, post, 3);
		// The reply carries the very News object passed in, so callers can remove it from their
		// lists by identity.
		assertTrue(post == inbox.await(3).obj);
		news.getMyNews(String.valueOf(owner.uid), 0, 4);
		// With the only post deleted, page 0 is an empty list with 10008.
		assertEquals(Collections.emptyList(), page(inbox.await(4), 0, 10008));
	}
}
