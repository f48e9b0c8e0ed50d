/*
 * Requests are built with TaskController.args and sent with TaskController.send, and the server's
 * JSON array is turned into entities by parseNews, parseAboutMe and parseComment. Single-item
 * calls read the entity from the reply's first object through a TaskController.Reply. Paged calls
 * go through page, which reads every object but the last as an item and the last as the code.
 * ConversationController calls page with MESSAGES for its message lists. parseNews also backs
 * publish, praise, forward and the about-me parsing, so a change to the news fields reaches all of
 * them.
 */
package com.belmemex.paoke.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.entities.AboutMeNews;
import com.belmemex.paoke.entities.Comment;
import com.belmemex.paoke.entities.News;
import com.belmemex.paoke.entities.NewsComment;
import com.belmemex.paoke.entities.P2PComment;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.TaskNews;
import com.belmemex.paoke.entities.TextAndImgNews;
import com.belmemex.paoke.entities.TextNews;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * News: the feed and a user's posts, posts about me, publish, delete, praise, forward, comments and
 * replies. The request and reply fields are listed in stubserver.NewsApi. Every call sends one
 * Response. A paged call gives addtinal the page, obj a list (never null) and errorCode the server's
 * code: 10000 for a page of items, 10008 for an empty page (the end); both are a success.
 */
public class NewsController extends BaseController {
	public static final String TAG = "NewsController";

	public NewsController(Context context, Handler handler) {
		super(context, handler);
	}

	/** The feed: the posts of uid and of uid's friends, newest first; obj ArrayList of News. */
	public void getNews(int uid, int page, int what) {
		// myuid is the same uid here, and flag 1 is sent only by this call.
		page(mHandler, what, page, NEWS, Constent.Urls.GET_NEWS, "uid", uid, "myuid", uid, "page", page, "flag", 1);
	}

	/** The posts of uid, as the current user sees them; obj ArrayList of News. */
	public void getMyNews(String uid, int page, int what) {
		// myuid is the signed-in user from TaskController.currentUid, while uid may be anyone's.
		page(mHandler, what, page, NEWS, Constent.Urls.GET_MY_NEWS, "uid", uid, "myuid", TaskController.currentUid(), "page", page);
	}

	/** What others did on uid's posts; obj ArrayList of AboutMeNews. */
	public void getAboutMeNews(int uid, int page, int what) {
		page(mHandler, what, page, ABOUT, Constent.Urls.GET_ABOUT_ME_NEWS_URL, "uid", uid, "page", page);
	}

	/** obj ArrayList of Comment, newest first: a NewsComment, or a P2PComment for a reply. */
	public void getCommentsByNewsId(String newsId, int uid, int page, int what) {
		page(mHandler, what, page, COMMENTS, Constent.Urls.GET_COMMENTS_URL, "newsid", newsId, "uid", uid, "page", page);
	}

	/**
	 * Publishes a text, text-and-images (images uploaded before) or task news; obj the server's News,
	 * which also goes out as ACTION_ADD_NEWS_SUCCESSFUL_NEWS.
	 */
	public void publishNews(News news, int what) {
		// toParamArray's result is cast to Object[] so it becomes the whole varargs array of args
		// rather than a single element; the broadcast is sent while the reply is parsed, before
		// data() returns the news as obj.
		TaskController.send(mHandler, what, new Response(), new TaskController.Reply() {
			@Override
			Object data(JSONArray ja) throws JSONException {
				News published = parseNews(ja.getJSONObject(0));
				Intent intent = new Intent(Constent.BroadCastReceiverAction.ACTION_ADD_NEWS_SUCCESSFUL_NEWS);
				intent.putExtra(Constent.BroadCastReceiverAction.DataKey.NEWS_KEY, published);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				return published;
			}
		}, Constent.Urls.PUBLISH_NEWS_URL, TaskController.args((Object[]) news.toParamArray()));
	}

	/** Deletes one of uid's posts; obj the news. 10007 another's post. */
	public void deleteNews(int uid, final News news, int what) {
		TaskController.send(mHandler, what, new Response(), new TaskController.Reply() {
			@Override
			Object data(JSONArray ja) {
				// obj is the caller's own news object; the reply's items are not read.
				return news;
			}
		}, Constent.Urls.DELETE_NEWS_URL, TaskController.args("uid", uid, "newsid", news.getNewsId()));
	}

	/** obj the news as the server has it now (praised). 10002 praised before. */
	public void addPraise(int uid, News news, int what) {
		newsCall(Constent.Urls.ADD_NEWS_PRAISE_URL, what, "uid", uid, "newsid", news.getNewsId());
	}

	/** obj the forwarder's new post, a copy of the news. */
	public void forwardNews(int uid, News news, String text, int what) {
		newsCall(Constent.Urls.FORWARD_NEWS_URL, what, "uid", uid, "newsid", news.getNewsId(), "text", text);
	}

	/** A comment on the news, or with parentCommentId a reply to that comment; obj the Comment. */
	public void comment(int uid, String newsId, String text, String parentCommentId, int what) {
		// A null parentCommentId picks the news-comment URL; commentid is still passed to args, as
		// null.
		TaskController.send(mHandler, what, new Response(), new TaskController.Reply() {
			@Override
			Object data(JSONArray ja) throws JSONException {
				return parseComment(ja.getJSONObject(0));
			}
		}, parentCommentId == null ? Constent.Urls.COMMENT_NEWS_URL : Constent.Urls.REPLY_COMMENT_URL,
				TaskController.args("uid", uid, "newsid", newsId, "text", text, "commentid", parentCommentId));
	}

	/**
	 * Shared by praise and forward: obj is the news parsed from the reply's first object.
	 */
	private void newsCall(String url, int what, Object... kv) {
		TaskController.send(mHandler, what, new Response(), new TaskController.Reply() {
			@Override
			Object data(JSONArray ja) throws JSONException {
				return parseNews(ja.getJSONObject(0));
			}
		}, url, TaskController.args(kv));
	}

	/**
	 * Kinds for page; any value other than 1 to 3 parses as a message.
	 */
	static final int NEWS = 1, ABOUT = 2, COMMENTS = 3, MESSAGES = 4;

	/**
	 * A paged list call: addtinal the page, obj the items parsed as kind (MESSAGES through
	 * ConversationController), a success on 10000 and on 10008.
	 */
	static void page(Handler handler, int what, int page, final int kind, String url, Object... kv) {
		TaskController.send(handler, what, TaskController.paged(page), new ProcessResult() {
			@Override
			public void onResult(Response res, String result) throws Exception {
				JSONArray ja = new JSONArray(result);
				ArrayList<Object> list = new ArrayList<Object>();
				// Every object but the last is an item: a reply of [a, b, {code}] gives two items.
				for (int i = 0; i < ja.length() - 1; i++) {
					JSONObject o = ja.getJSONObject(i);
					list.add(kind == NEWS ? parseNews(o) : kind == ABOUT ? parseAboutMe(o)
							: kind == COMMENTS ? parseComment(o) : ConversationController.parseMessage(o));
				}
				res.errorCode = ja.getJSONObject(ja.length() - 1).getInt(CODE_KEY);
				res.isSuccessful = res.errorCode == STATE_CODE_SUCCESSFUL || res.errorCode == STATE_CODE_FAILURE_NOT_DATA;
				// obj is set only for the two success codes, and it may be an empty list on 10008.
				if (res.isSuccessful) res.obj = list;
			}
		}, url, TaskController.args(kv));
	}

	/** A post of the server's reply (seconds become ms), as TextNews, TaskNews or TextAndImgNews. */
	static News parseNews(JSONObject o) throws JSONException {
		News news;
		// Unknown types fall through to default and parse as TextNews.
		switch (o.getInt("type")) {
		case News.TYPE_TASK_NEWS:
			TaskNews taskNews = new TaskNews();
			taskNews.setTask(TaskController.parseTask(o.getJSONObject("task")));
			news = taskNews;
			break;
		case News.TYPE_TEXT_AND_IMG_NEWS:
			TextAndImgNews imgNews = new TextAndImgNews();
			imgNews.setText(o.optString("text"));
			// imgs is required for this type; getJSONArray throws if it is missing.
			JSONArray imgs = o.getJSONArray("imgs");
			for (int i = 0; i < imgs.length(); i++)
				imgNews.getImgs().add(imgs.getString(i));
			news = imgNews;
			break;
		default:
			TextNews textNews = new TextNews();
			textNews.setText(o.optString("text"));
			news = textNews;
			break;
		}
		// newsid is read both as a number and as the string id.
		news.setId(o.getInt("newsid"));
		news.setNewsId(o.getString("newsid"));
		news.setUser(TaskController.parseUser(o.getJSONObject("user")));
		news.setPublishTime(o.optLong("time") * 1000);
		// The counts and flags are optional and default to 0 or false when absent.
		news.setBrowserRecord(o.optInt("browser"));
		news.setPraiseNumber(o.optInt("praisenum"));
		news.setCommentNumber(o.optInt("commentnum"));
		news.setForwardNumber(o.optInt("forwardnum"));
		news.setPraise(o.optBoolean("ispraise"));
		news.setForward(o.optBoolean("isforward"));
		news.setIsForwardNews(o.optBoolean("forward"));
		return news;
	}

	static AboutMeNews parseAboutMe(JSONObject o) throws JSONException {
		AboutMeNews about = new AboutMeNews();
		about.setId(o.getString("id"));
		about.setType(o.getInt("type"));
		about.setUser(TaskController.parseUser(o.getJSONObject("user")));
		about.setContent(o.optString("content"));
		about.setTime(o.optLong("time") * 1000);
		// The nested news is required and goes through the same parseNews as the feed.
		about.setParentNews(parseNews(o.getJSONObject("news")));
		return about;
	}

	/** A reply's author is the P2PComment's replyUser, the answered user its commentUser (as CommentAdapter draws them). */
	static Comment parseComment(JSONObject o) throws JSONException {
		Comment comment;
		// The presence of replyuser alone picks the subtype; user is required for both subtypes.
		if (o.has("replyuser")) {
			P2PComment reply = new P2PComment();
			reply.setReplyUser(TaskController.parseUser(o.getJSONObject("user")));
			reply.setCommentUser(TaskController.parseUser(o.getJSONObject("replyuser")));
			comment = reply;
		} else {
			NewsComment newsComment = new NewsComment();
			newsComment.setCommentUser(TaskController.parseUser(o.getJSONObject("user")));
			comment = newsComment;
		}
		// commentid is required; text and time are optional, defaulting to an empty string and 0.
		comment.setCommentId(o.getString("commentid"));
		comment.setContent(o.optString("text"));
		comment.setCommentTime(o.optLong("time") * 1000);
		return comment;
	}
}
