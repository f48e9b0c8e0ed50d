/*
 * STAND-IN part of the backend server stand-in (PaokeServer): the news endpoints (posts, comments,
 * praise, forward, posts about me). NewsController parses these replies.
 *
 * Contract (path after HOST_URL <- Constent.Urls name: request fields -> reply data -> codes).
 * Every reply is [data..., {"code":N}]; a list gives one element per item, newest first, paged as
 * TaskApi.page: PAGE items a page, 10000 when it holds items, 10008 when it is empty.
 *  /runners/dynamicAction!sendDynamic.action <- PUBLISH_NEWS_URL: uid dy_text [dy_img {"imgs":[URLs]}: type 3] | uid task_num (type 2)
 *      -> post (+3 points) -> 10000, 10008 no such task, 10009 no user, nothing to post or a bad dy_img
 *  /runners/dynamicAction!myDynamic.action <- GET_NEWS = GET_MY_NEWS: uid page [flag 1: the posts of uid and uid's friends,
 *      else uid's own] [myuid: the viewer, uid when absent] -> posts -> paged
 *  /runners/dynamicAction!withMeDynamic.action <- GET_ABOUT_ME_NEWS_URL: uid page -> abouts (uid's news messages are read then) -> paged
 *  /runners/dynamicReplyAction!getReplay.action <- GET_COMMENTS_URL: newsid uid page -> comments (page 0 counts a view) -> paged, 10008 no post
 *  /runners/dynamicReplyAction!sendReplay.action <- COMMENT_NEWS_URL: uid newsid text -> comment -> 10000, 10008 no post, 10009
 *  /runners/dynamicReplyAction!sendReplayToo.action <- REPLY_COMMENT_URL: uid newsid commentid text -> comment with replyuser
 *      -> 10000, 10008 no post or comment, 10009
 *  /runners/dynamicAction!SendPraise.action <- ADD_NEWS_PRAISE_URL: uid newsid -> post -> 10000, 10002 praised before, 10008, 10009
 *  /runners/dynamicAction!forwardDynamic.action <- FORWARD_NEWS_URL: uid newsid text -> the forwarder's copy (forward true) -> 10000, 10008, 10009
 *  /runners/dynamicAction!deleteDynamic.action <- DELETE_NEWS_URL: uid newsid -> - -> 10000, 10007 not uid's post, 10008
 * post:    {newsid, type (1 text, 2 task, 3 text and images), user, time (s), text, imgs[], task (type 2, TaskApi's task),
 *           browser (views), praisenum, commentnum, forwardnum, ispraise, isforward (by the viewer), forward (a forwarded copy)}
 * comment: {commentid, newsid, text, time (s), user (who wrote it), replyuser (a reply: whom it answers)}
 * about:   {id, type (1 comment, 2 reply, 3 praise, 4 forward), user (who did it), content, time (s), news (the post)}
 * user:    TaskApi.userJson
 * Messages (Store.addMessage, PushReceiver's types) go to the post's owner or to the answered user, never to oneself:
 * comment 3, praise 4, forward 5 (its text), reply 6. Posts about me are these messages, of the posts still there.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.PaokeServer.Req;
import stubserver.Store.UserRec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static stubserver.PaokeServer.ALREADY;
import static stubserver.PaokeServer.BAD_ARGS;
import static stubserver.PaokeServer.NO_DATA;
import static stubserver.PaokeServer.OK;
import static stubserver.PaokeServer.reply;

public class NewsApi {
	/** A post; tests may add one to Store.posts under a Store.nextId() id. */
	public static class Post {
		public int id, uid, type, taskId, browser, forwards;
		public String text = "";
		public long time;
		public boolean forward;
		public final List<String> imgs = new ArrayList<>();
		public final Set<Integer> praises = new HashSet<>(), forwarders = new HashSet<>();
		public final List<Cmt> comments = new ArrayList<>();
	}

	public static class Cmt {
		public int id, uid, replyTo;
		public String text;
		public long time;
	}

	/** the about-me type of the message types 3 to 6 */
	private static final int[] ABOUT = {0, 0, 0, 1, 3, 4, 2};
	private final Store s;

	NewsApi(PaokeServer server) {
		s = server.store;
		server.route("/runners/dynamicAction!sendDynamic.action", this::publish);
		server.route("/runners/dynamicAction!myDynamic.action", this::posts);
		server.route("/runners/dynamicAction!withMeDynamic.action", this::aboutMe);
		server.route("/runners/dynamicReplyAction!getReplay.action", this::comments);
		server.route("/runners/dynamicReplyAction!sendReplay.action", r -> comment(r, false));
		server.route("/runners/dynamicReplyAction!sendReplayToo.action", r -> comment(r, true));
		server.route("/runners/dynamicAction!SendPraise.action", this::praise);
		server.route("/runners/dynamicAction!forwardDynamic.action", this::forward);
		server.route("/runners/dynamicAction!deleteDynamic.action", this::delete);
	}

	private Object publish(Req r) {
		UserRec u = s.user(r.getInt("uid", -1));
		if (u == null) return reply(BAD_ARGS);
		Post p = new Post();
		p.text = r.get("dy_text", "").trim();
		if (r.get("task_num") != null) {
			Store.TaskRec t = s.tasks.get(r.getInt("task_num", -1));
			if (t == null) return reply(NO_DATA);
			p.type = 2;
			p.taskId = t.id;
		} else {
			p.type = r.get("dy_img") == null ? 1 : 3;
			try {
				if (p.type == 3)
					for (JsonElement e : new JsonParser().parse(r.get("dy_img")).getAsJsonObject().getAsJsonArray("imgs"))
						p.imgs.add(e.getAsString());
			} catch (RuntimeException e) {
				return reply(BAD_ARGS);
			}
			if (p.text.isEmpty() && p.imgs.isEmpty()) return reply(BAD_ARGS);
		}
		add(p, u);
		WalletApi.addPoints(s, u, 3, "发布动态");
		return reply(OK, json(p, u.uid));
	}

	private Object posts(Req r) {
		int uid = r.getInt("uid", -1), viewer = r.getInt("myuid", uid);
		UserRec u = s.user(uid);
		boolean feed = "1".equals(r.get("flag"));
		List<JsonObject> items = new ArrayList<>();
		for (Post p : s.posts.values())
			if (u != null && (p.uid == uid || feed && u.friends.contains(p.uid))) items.add(0, json(p, viewer));
		return TaskApi.page(r, items);
	}

	private Object aboutMe(Req r) {
		int uid = r.getInt("uid", -1);
		List<JsonObject> items = new ArrayList<>();
		for (Store.SysMsg m : s.messages) {
			if (m.uid != uid || !FriendApi.NEWS.contains(m.type)) continue;
			m.read = true;
			Post p = m.newsId == null ? null : s.posts.get(m.newsId);
			if (p == null || m.type > 6) continue;
			JsonObject o = new JsonObject();
			o.addProperty("id", m.id);
			o.addProperty("type", ABOUT[m.type]);
			o.add("user", TaskApi.userJson(s, s.user(m.fromUid), uid));
			o.addProperty("content", m.text);
			o.addProperty("time", m.time);
			o.add("news", json(p, uid));
			items.add(0, o);
		}
		return TaskApi.page(r, items);
	}

	private Object comments(Req r) {
		Post p = s.posts.get(r.getInt("newsid", -1));
		if (p == null) return reply(NO_DATA);
		if (r.getInt("page", 0) == 0) p.browser++;
		List<JsonObject> items = new ArrayList<>();
		for (Cmt c : p.comments)
			items.add(0, json(p, c, r.getInt("uid", -1)));
		return TaskApi.page(r, items);
	}

	private Object comment(Req r, boolean isReply) {
		UserRec u = s.user(r.getInt("uid", -1));
		String text = r.get("text", "").trim();
		if (u == null || text.isEmpty()) return reply(BAD_ARGS);
		Post p = s.posts.get(r.getInt("newsid", -1));
		Cmt parent = null;
		for (Cmt c : p == null || !isReply ? new ArrayList<Cmt>() : p.comments)
			if (c.id == r.getInt("commentid", -1)) parent = c;
		if (p == null || isReply && parent == null) return reply(NO_DATA);
		Cmt c = new Cmt();
		c.id = s.nextId();
		c.uid = u.uid;
		c.replyTo = parent == null ? 0 : parent.uid;
		c.text = text;
		c.time = now();
		p.comments.add(c);
		tell(parent == null ? p.uid : parent.uid, parent == null ? 3 : 6, u, p, text);
		return reply(OK, json(p, c, u.uid));
	}

	private Object praise(Req r) {
		UserRec u = s.user(r.getInt("uid", -1));
		Post p = s.posts.get(r.getInt("newsid", -1));
		if (u == null) return reply(BAD_ARGS);
		if (p == null) return reply(NO_DATA);
		if (!p.praises.add(u.uid)) return reply(ALREADY);
		tell(p.uid, 4, u, p, "赞了你的动态");
		return reply(OK, json(p, u.uid));
	}

	private Object forward(Req r) {
		UserRec u = s.user(r.getInt("uid", -1));
		Post p = s.posts.get(r.getInt("newsid", -1));
		if (u == null) return reply(BAD_ARGS);
		if (p == null) return reply(NO_DATA);
		Post f = new Post();
		f.type = p.type;
		f.text = p.text;
		f.taskId = p.taskId;
		f.imgs.addAll(p.imgs);
		f.forward = true;
		add(f, u);
		p.forwards++;
		p.forwarders.add(u.uid);
		tell(p.uid, 5, u, p, r.get("text", "").trim());
		return reply(OK, json(f, u.uid));
	}

	private Object delete(Req r) {
		Post p = s.posts.get(r.getInt("newsid", -1));
		if (p == null) return reply(NO_DATA);
		if (p.uid != r.getInt("uid", -1)) return reply(TaskApi.DENIED);
		s.posts.remove(p.id);
		return reply(OK);
	}

	private void add(Post p, UserRec u) {
		p.id = s.nextId();
		p.uid = u.uid;
		p.time = now();
		s.posts.put(p.id, p);
	}

	private void tell(int to, int type, UserRec from, Post p, String text) {
		if (to != from.uid) s.addMessage(to, type, from.uid, null, p.id, text);
	}

	private JsonObject json(Post p, int viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("newsid", p.id);
		o.addProperty("type", p.type);
		o.add("user", TaskApi.userJson(s, s.user(p.uid), viewer));
		o.addProperty("time", p.time);
		o.addProperty("text", p.text);
		o.add("imgs", PaokeServer.GSON.toJsonTree(p.imgs));
		if (p.type == 2) o.add("task", TaskApi.taskJson(s, s.tasks.get(p.taskId), viewer));
		o.addProperty("browser", p.browser);
		o.addProperty("praisenum", p.praises.size());
		o.addProperty("commentnum", p.comments.size());
		o.addProperty("forwardnum", p.forwards);
		o.addProperty("ispraise", p.praises.contains(viewer));
		o.addProperty("isforward", p.forwarders.contains(viewer));
		o.addProperty("forward", p.forward);
		return o;
	}

	private JsonObject json(Post p, Cmt c, int viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("commentid", c.id);
		o.addProperty("newsid", p.id);
		o.addProperty("text", c.text);
		o.addProperty("time", c.time);
		o.add("user", TaskApi.userJson(s, s.user(c.uid), viewer));
		if (c.replyTo != 0) o.add("replyuser", TaskApi.userJson(s, s.user(c.replyTo), viewer));
		return o;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
