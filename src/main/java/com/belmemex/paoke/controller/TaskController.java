/*
 * Wraps the task endpoints. Each method builds its form fields with args, makes or presets a
 * Response, and posts through send, which feeds the reply text to a ProcessResult and always sends
 * one message what to the handler. Replies are JSON arrays with the data elements first and a
 * status record last. Reply and its subclasses take the code from that record and build obj only
 * on success, while ListReply parses every element before it. parseTask and parseUser turn seconds
 * into ms and read missing fields as 0, empty text or a -1 phone. Other controllers of the package
 * reuse send, args, Reply and RAW.
 */
package com.belmemex.paoke.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.entities.Latlng;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.entities.TaskIndent;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.utils.HttpTools;
import com.belmemex.paoke.utils.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tasks: the home feed, categories, publish and pay, details, grab, confirm, cancel, delete, report
 * and rating. The request and reply fields are listed in stubserver.TaskApi. Every call sends one
 * Response; errorCode is the server's code also on success, and the lists are never null.
 */
public class TaskController extends BaseController {
	public static final String TAG = "TaskController";
	/** PAY_TASK_MONEY_URL's channel for paying from the user's balance */
	public static final String CHANNEL_BALANCE = "balance";

	public TaskController(Context context, Handler handler) {
		super(context, handler);
	}

	/** obj ArrayList of Task, addtinal the page; errorCode 10000 for a page of tasks, 10008 for an empty page (the end). */
	public void getHomeTaskData(int page, String city, int what) {
		// paged presets the page and an empty list, so the handler gets both even when the call
		// fails; here 10008 leaves isSuccessful false.
		send(mHandler, what, paged(page), new ListReply(false), Constent.Urls.GET_HOME_TASK_URL,
				args("uid", currentUid(), "page", page, "city", city));
	}

	/** obj Object[]{ArrayList of Task, page}, addtinal the type (2 recent, 4 done); a later page's 10008 (the end) is a success. */
	public void getCategoryTaskData(int wordCode, int type, final int page, int what) {
		// obj is preset in the success shape, so a failure or an empty page still casts to
		// Object[]{list, page}.
		Response res = new Response();
		res.addtinal = type;
		res.obj = new Object[]{new ArrayList<Task>(), page};
		send(mHandler, what, res, new ListReply(false) {
			@Override
			public void onResult(Response reply, String result) throws Exception {
				super.onResult(reply, result);
				// an empty later page ends the paging: the rows shown stay
				reply.isSuccessful |= page > 0 && reply.errorCode == STATE_CODE_FAILURE_NOT_DATA;
			}

			@Override
			Object data(ArrayList<Object> list) {
				return new Object[]{list, page};
			}
		}, Constent.Urls.CATEGORY_SEARCH_URL, args("word", wordCode, "type", type, "page", page, "uid", currentUid()));
	}

	/**
	 * Uploads the task's bitmaps (task.bms) and puts their URLs into its image slots; obj is the task.
	 * A task without bitmaps comes back at once. The bitmaps go through the cache (cacheDir).
	 */
	public void savedTaskImages(File cacheDir, final Task task, final int what) {
		// Null and recycled bitmaps are dropped; if none are left, the task goes back at once as a
		// success with its image slots untouched.
		ArrayList<Bitmap> bms = new ArrayList<Bitmap>();
		if (task.bms != null)
			for (Bitmap bm : task.bms)
				if (bm != null && !bm.isRecycled()) bms.add(bm);
		if (bms.isEmpty()) {
			Response res = new Response();
			res.isSuccessful = true;
			res.obj = task;
			mHandler.obtainMessage(what, res).sendToTarget();
			return;
		}
		// A throwaway BaseController on a main-looper handler catches the upload's message, swaps
		// its URL list for the task, and passes the Response on to mHandler under the same what; a
		// failed upload is passed on unchanged.
		new BaseController(mContext, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Response res = (Response) msg.obj;
				if (res.isSuccessful) {
					// res.obj is taken as the uploaded URL list here, so setImgs must run before
					// obj is overwritten with the task.
					task.setImgs((ArrayList<String>) res.obj);
					res.obj = task;
				}
				mHandler.obtainMessage(what, res).sendToTarget();
			}
		}) {
		}.upload(UPLOAD_IMG_TYPE_TASK, bms, what);
	}

	/** Publishes a task (its images already uploaded); obj the server's Task, in state 1 (to pay). */
	public void publishTask(Task task, int what) {
		// A null publish address sends lat, lng and city empty, and a missing contact or a -1
		// phone sends phone empty; start and destination addresses must be set, because they are
		// read without a check.
		Latlng at = task.getPublishTaskAddress();
		User concat = task.getConcatUser();
		send(mHandler, what, new Response(), new TaskReply(), Constent.Urls.PULISH_TASK_URL,
				args("uid", task.getUser().getUserId(), "title", task.getTaskName(), "text", task.getTaskText(),
						"money", task.getMoney(), "tasktime", task.getPublishTaskTime(),
						"lat", at == null ? null : at.lat, "lng", at == null ? null : at.lng, "city", at == null ? null : at.location,
						"start", task.getTaskStartAddress().location, "destination", task.getTaskDestinationAddress().location,
						"phone", concat == null || concat.getPhone() < 0 ? null : concat.getPhone(),
						"imgs", new JSONArray(task.getImgs()), "repeat", task.isRepeat()));
	}

	/** Pays an unpaid task from the balance; obj the TaskIndent, addtinal the runners notified. 10002 balance too low. */
	public void payTask(int taskId, int what) {
		// Uses the same URL as charge, told apart by the balance channel; 10002 is not among the
		// accepted codes, so a low balance is a failure with obj null.
		send(mHandler, what, new Response(), new IndentReply(), Constent.Urls.PAY_TASK_MONEY_URL,
				args("uid", currentUid(), "task_num", taskId, "channel", CHANNEL_BALANCE));
	}

	/**
	 * A charge for an outside channel (Constent.PingPlus); obj the charge's JSON text, for the payment
	 * service. It stays unpaid until that service settles it.
	 */
	public void charge(int taskId, String channel, int what) {
		send(mHandler, what, new Response(), new Reply() {
			@Override
			Object data(JSONArray ja) throws JSONException {
				// Only the charge object is kept, as JSON text.
				return ja.getJSONObject(0).getJSONObject("charge").toString();
			}
		}, Constent.Urls.PAY_TASK_MONEY_URL, args("uid", currentUid(), "task_num", taskId, "channel", channel));
	}

	/** obj the TaskIndent (order number) of a task, addtinal the runners notified. */
	public void getTaskIndent(int taskId, int what) {
		send(mHandler, what, new Response(), new IndentReply(), Constent.Urls.GET_TASK_INDENT_NUMBER_BY_TASK_ID_URL,
				args("task_num", taskId));
	}

	/** obj the TaskComment of a task; 10008 when it is not rated. */
	public void getTaskComment(int taskId, int what) {
		send(mHandler, what, new Response(), new Reply() {
			@Override
			Object data(JSONArray ja) throws JSONException {
				JSONObject o = ja.getJSONObject(0);
				TaskComment c = new TaskComment();
				c.taskId = o.getInt("task_num");
				c.level = o.getInt("level");
				// str gives empty text for a missing or null text; time turns from seconds into ms
				// and is 0 when absent.
				c.text = str(o, "text");
				c.time = o.optLong("time") * 1000;
				// user and receiver are required objects: a missing one throws, and the call fails
				// as a client exception.
				c.user = parseUser(o.getJSONObject("user"));
				c.receiver = parseUser(o.getJSONObject("receiver"));
				return c;
			}
		}, Constent.Urls.GET_TASK_COMMENT, args("task_num", taskId));
	}

	/** obj ArrayList of the tasks the user published; 10008 none. */
	public void getPublishedTask(int uid, int what) {
		// tasks always asks for page 0 and parses every data element as a Task.
		tasks(Constent.Urls.PUBLISHED_TASK_URL, what, "uid", uid);
	}

	/** obj ArrayList of the tasks the user grabbed; 10008 none. */
	public void getReceivedTask(int uid, int what) {
		tasks(Constent.Urls.RECEIVINGTASK_URL, what, "uid", uid);
	}

	/** As getPublishedTask, seen by the current user: no unpaid ones. */
	public void getFriendsPublishedTask(int uid, int what) {
		tasks(Constent.Urls.SENDTASK_URL, what, "uid", uid, "viewer", currentUid());
	}

	public void getFriendsReceivedTask(int uid, int what) {
		tasks(Constent.Urls.RECEIVINGTASK_URL, what, "uid", uid, "viewer", currentUid());
	}

	/** obj the Task; its distance is from uid's location. 10008 no such task. */
	public void getTaskDetails(int uid, int taskId, int what) {
		taskCall(Constent.Urls.GET_TASK_DETAILS_URL, what, uid, taskId);
	}

	/** Grabs the task; obj the Task. 10002 own task, 10003 not certified, 10007 already taken. */
	public void receiveTask(int uid, Task task, int what) {
		taskCall(Constent.Urls.RECEIVE_TASK_URL, what, uid, task.getTaskId());
	}

	/** The publisher confirms it done: the reward goes to the runner's balance. */
	public void confirmTask(int uid, int taskId, int what) {
		taskCall(Constent.Urls.CONFIRM_TASK_DONE, what, uid, taskId);
	}

	/** Publishes again a task the runner cancelled or that went out of date. */
	public void overTask(int uid, int taskId, int what) {
		taskCall(Constent.Urls.OVER_PUBLISH_TASK, what, uid, taskId);
	}

	/** A success with errorCode 10000 (cancelled, money back) or 10002 (running: handed to the platform). */
	public void cancelTaskWithMePublishedTask(int uid, int taskId, int what) {
		// The extra accepted code lets the running case also build obj through TaskReply from the
		// first element.
		send(mHandler, what, new Response(), new TaskReply(STATE_CODE_ALREADY_ADD_PRAISE),
				Constent.Urls.CANCEL_TASK_WITH_ME_PUBLISHED_TASK, args("uid", uid, "task_num", taskId));
	}

	public void cancelMyReceivedTask(int uid, int taskId, int what) {
		taskCall(Constent.Urls.CANCEL_TASK_WITH_ME_RECEIVED_TASK, what, uid, taskId);
	}

	/** kind 1 received, 2 published; obj the task once deleted. */
	public void deleteTask(int kind, Task task, int what) {
		// Setting one to true makes obj the deleted Task itself instead of a list.
		ArrayList<Task> one = new ArrayList<Task>();
		one.add(task);
		delete(kind, one, true, what);
	}

	/** obj the ArrayList of the tasks deleted (those whose state allows it); 10007 none. */
	public void deleteTask(int kind, ArrayList<Task> tasks, int what) {
		delete(kind, tasks, false, what);
	}

	/** A success with errorCode 10000, or 10002 when this user reported it before. 10003 own task, 10008 no task. */
	public void reportTask(int uid, String reason, int taskId, int what) {
		send(mHandler, what, new Response(), new Reply(STATE_CODE_ALREADY_ADD_PRAISE) {
			@Override
			Object data(JSONArray ja) {
				// No data is read, so obj stays null on success.
				return null;
			}
		}, Constent.Urls.HANDLER_REPORT_TASK_URL, args("uid", uid, "reason", reason, "task_num", taskId));
	}

	/** The current user (the publisher) rates a done task: level 1 good, 2 mid, 3 low; obj the Task. 10002 rated before. */
	public void publishTaskComment(int taskId, int level, String text, int what) {
		send(mHandler, what, new Response(), new TaskReply(), Constent.Urls.PUBLISH_TASK_COMMENT_URL,
				args("uid", currentUid(), "task_num", taskId, "level", level, "text", text));
	}

	private void delete(int kind, final ArrayList<Task> tasks, final boolean one, int what) {
		StringBuilder ids = new StringBuilder();
		// Ids are joined by commas: tasks 5 and 9 send task_num "5,9", and an empty list sends an
		// empty value.
		for (Task task : tasks)
			ids.append(ids.length() == 0 ? "" : ",").append(task.getTaskId());
		send(mHandler, what, new Response(), new Reply() {
			@Override
			Object data(JSONArray ja) throws JSONException {
				// The server's list of deleted ids is matched back to the given tasks, so obj
				// holds the caller's Task objects in the server's order and drops any id it was
				// not given.
				JSONArray deleted = ja.getJSONObject(0).getJSONArray("task_num");
				ArrayList<Task> done = new ArrayList<Task>();
				for (int i = 0; i < deleted.length(); i++)
					for (Task task : tasks)
						if (task.getTaskId() == deleted.getInt(i)) done.add(task);
				return one ? done.get(0) : done;
			}
		}, Constent.Urls.DELETE_TASK_URL, args("uid", currentUid(), "type", kind, "task_num", ids));
	}

	private void tasks(String url, int what, Object... kv) {
		send(mHandler, what, paged(0), new ListReply(false), url, args(kv));
	}

	private void taskCall(String url, int what, int uid, int taskId) {
		send(mHandler, what, new Response(), new TaskReply(), url, args("uid", uid, "task_num", taskId));
	}

	/** A Response for a list call: addtinal the page, obj an empty list until the reply fills it. */
	static Response paged(int page) {
		Response res = new Response();
		res.addtinal = page;
		res.obj = new ArrayList<Object>();
		return res;
	}

	/** The current user's id, "0" without one. */
	static String currentUid() {
		User user = PaokeApplication.getCurrentUser();
		return String.valueOf(user == null ? 0 : user.getUserId());
	}

	/** Form fields as HttpTools takes them: key, value, ...; a null value is sent empty. */
	static String[] args(Object... kv) {
		String[] out = new String[kv.length];
		for (int i = 0; i < kv.length; i++)
			out[i] = kv[i] == null ? "" : String.valueOf(kv[i]);
		return out;
	}

	/**
	 * As BaseController.process, with the Response made by the caller, so that a failure still
	 * carries what the caller set in it (the page, an empty list). Exactly one message per call.
	 */
	static void send(final Handler handler, final int what, final Response res, final ProcessResult pr, String url,
			String... args) {
		// res is the caller's object and is filled in place, so presets survive in any field the
		// ProcessResult does not set.
		HttpTools.post(new HttpTools.HttpResultCallbak() {
			@Override
			public void onResult(String result) {
				try {
					Log.e(TAG, result);
					// Any exception a ProcessResult throws, such as a JSONException on a missing
					// field, marks the call a client-exception failure with the exception's
					// message.
					pr.onResult(res, result);
				} catch (Exception e) {
					res.isSuccessful = false;
					res.errorCode = STATE_CODE_FAILURE_CLIENT_EXCEPTION;
					res.errorMsg = e.getMessage();
					Log.e(TAG, e);
				} finally {
					// finally sends the message whether pr returned or threw, so the handler hears
					// back exactly once.
					handler.obtainMessage(what, res).sendToTarget();
				}
			}

			@Override
			public void onException(Throwable e) {
				// A failed request gets the same client-exception fields, and obj keeps the
				// caller's preset.
				Log.e(TAG, e);
				res.isSuccessful = false;
				res.errorCode = STATE_CODE_FAILURE_CLIENT_EXCEPTION;
				res.errorMsg = e.getMessage();
				handler.obtainMessage(what, res).sendToTarget();
			}
		}, url, args);
	}

	/** The reply text, unparsed, as obj: a success once a reply came. */
	static final ProcessResult RAW = new ProcessResult() {
		@Override
		public void onResult(Response res, String result) {
			// No code is read: any reply text at all counts as a success.
			res.isSuccessful = true;
			res.obj = result;
		}
	};

	/** A reply whose data becomes res.obj through data(); a success on 10000 and on the codes given. */
	abstract static class Reply implements ProcessResult {
		/**
		 * These are the codes besides 10000 that also count as success; an empty array means only
		 * 10000 does.
		 */
		private final int[] okCodes;

		Reply(int... okCodes) {
			this.okCodes = okCodes;
		}

		@Override
		public void onResult(Response res, String result) throws Exception {
			JSONArray ja = new JSONArray(result);
			// The code sits in the last element's CODE_KEY: for [{task}, {code 10000}], errorCode
			// is 10000 and data reads index 0. An empty array throws at index -1.
			res.errorCode = ja.getJSONObject(ja.length() - 1).getInt(CODE_KEY);
			res.isSuccessful = res.errorCode == STATE_CODE_SUCCESSFUL;
			for (int code : okCodes)
				res.isSuccessful |= res.errorCode == code;
			// data runs only on success, so a failure keeps obj as the caller preset it.
			if (res.isSuccessful) res.obj = data(ja);
		}

		abstract Object data(JSONArray ja) throws Exception;
	}

	/** The first element as a Task. */
	static class TaskReply extends Reply {
		TaskReply(int... okCodes) {
			super(okCodes);
		}

		@Override
		Object data(JSONArray ja) throws JSONException {
			return parseTask(ja.getJSONObject(0));
		}
	}

	/** The first element as a TaskIndent; addtinal the runners notified (pushPerson). */
	static class IndentReply extends Reply {
		@Override
		public void onResult(Response res, String result) throws Exception {
			super.onResult(res, result);
			// The reply is parsed again to read pushPerson from the first element, giving 0 when
			// it is absent.
			if (res.isSuccessful) res.addtinal = new JSONArray(result).getJSONObject(0).optInt(Constent.PUSH_PERSON_KEY);
		}

		@Override
		Object data(JSONArray ja) throws JSONException {
			JSONObject o = ja.getJSONObject(0);
			TaskIndent indent = new TaskIndent();
			indent.setTaskNum(o.getInt("task_num"));
			indent.setIndentNum(str(o, "indent"));
			indent.setUser(parseUser(o.getJSONObject("user")));
			return indent;
		}
	}

	/** Every data element as a Task (or a User); a success when there is any, obj never null. */
	static class ListReply implements ProcessResult {
		private final boolean users;

		ListReply(boolean users) {
			this.users = users;
		}

		@Override
		public void onResult(Response res, String result) throws Exception {
			JSONArray ja = new JSONArray(result);
			ArrayList<Object> list = new ArrayList<Object>();
			// The last element is the status record and is skipped: three elements give two items.
			for (int i = 0; i < ja.length() - 1; i++)
				list.add(users ? parseUser(ja.getJSONObject(i)) : parseTask(ja.getJSONObject(i)));
			res.errorCode = ja.getJSONObject(ja.length() - 1).getInt(CODE_KEY);
			// Success follows the rows, not the code: a 10000 with no rows fails, and errorCode is
			// still set for the caller to check.
			res.isSuccessful = !list.isEmpty();
			// obj is set on failure too, through data, which subclasses override to reshape it.
			res.obj = data(list);
		}

		Object data(ArrayList<Object> list) {
			return list;
		}
	}

	/** A task of the server's reply (seconds become ms). */
	public static Task parseTask(JSONObject o) throws JSONException {
		Task task = new Task();
		// task_num and user are required, since getInt and getJSONObject throw; the other fields
		// read as 0, false or empty text when absent.
		task.setTaskId(o.getInt("task_num"));
		task.setTaskName(str(o, "title"));
		task.setTaskText(str(o, "text"));
		task.setMoney(o.optLong("money"));
		task.setTaskState(o.optInt("state"));
		// Times come as seconds: a tasktime of 1500 becomes 1500000 ms.
		task.setPublishTaskTime(o.optLong("tasktime") * 1000);
		task.setStartTaskTime(o.optLong("createtime") * 1000);
		task.setDoneTaskTime(o.optLong("donetime") * 1000);
		// Only the publish point carries coordinates; start and destination are text with 0, 0.
		task.setPublishTaskAddress(new Latlng(o.optDouble("lat", 0), o.optDouble("lng", 0), str(o, "city")));
		task.setTaskStartAddress(new Latlng(0, 0, str(o, "start")));
		task.setTaskDestinationAddress(new Latlng(0, 0, str(o, "destination")));
		User user = parseUser(o.getJSONObject("user"));
		task.setUser(user);
		// The contact is the publisher's id and name with the task's own phone, which is -1 when
		// missing or not a number.
		User concat = new User();
		concat.setUserId(user.getUserId());
		concat.setUserName(user.getUserName());
		concat.setPhone(phone(str(o, "phone")));
		task.setConcatUser(concat);
		// receiver is set only when present, so an unaccepted task keeps Task's default.
		if (o.has("receiver")) task.setFinallyReceivedTaskUser(parseUser(o.getJSONObject("receiver")));
		ArrayList<String> imgs = new ArrayList<String>();
		JSONArray ja = o.optJSONArray("imgs");
		for (int i = 0; ja != null && i < ja.length(); i++)
			imgs.add(ja.getString(i));
		task.setImgs(imgs);
		task.setIsComment(o.optBoolean("iscomment"));
		task.setRepeat(o.optBoolean("repeat"));
		// distance reads as 0 when the server sends none.
		task.setDistanceOfPublishTaskPointAndReceivedUser(o.optDouble("distance", 0));
		return task;
	}

	/** A user inside a task or a nearby list (the account side's names). */
	public static User parseUser(JSONObject o) {
		User user = new User();
		// Every field is optional here: a missing uid reads 0, missing text reads empty and a
		// missing phone reads -1, unlike PersonaldataController.parseUser, which throws on
		// required fields.
		user.setUserId(o.optInt("uid"));
		user.setUserName(str(o, "nickname"));
		user.setRealName(str(o, "realname"));
		user.setUserIcon(str(o, "headaddress"));
		user.setSex(o.optInt("sex"));
		user.setAge(o.optInt("age"));
		user.setGrade(o.optInt("grade"));
		user.setIntegral(o.optInt("integral"));
		user.setPhone(phone(str(o, "phonenum")));
		user.setLocation(new Latlng(o.optDouble("lat", 0), o.optDouble("lng", 0), str(o, "city")));
		user.setUserAuth(o.optBoolean("isuserauth"));
		user.setFriend(o.optBoolean("isfriend"));
		return user;
	}

	private static String str(JSONObject o, String key) {
		// isNull is true both for a missing key and for JSON null, so neither comes back as the
		// text "null".
		return o.isNull(key) ? "" : o.optString(key);
	}

	private static long phone(String phone) {
		try {
			// Leading and trailing spaces are trimmed; empty or non-digit text gives -1.
			return Long.parseLong(phone.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The rating of a task: level 1 good, 2 mid, 3 low; time in ms; user rated receiver. */
	public static class TaskComment implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * getTaskComment fills these public fields; user and receiver come through the lenient
		 * parseUser.
		 */
		public int taskId, level;
		public String text;
		public long time;
		public User user, receiver;
	}
}
