/*
 * Both calls go through TaskController.send with a paged Response and a ListReply, differing only
 * in the URL, the ListReply flag (true for users, false for tasks) and the sex filter.
 */
package com.belmemex.paoke.controller;

import android.content.Context;
import android.os.Handler;

import com.belmemex.paoke.constent.Constent;

/**
 * Runners and tasks near the user's stored location, nearest first, a page at a time. obj is an
 * ArrayList (empty when there is nothing), addtinal the page, errorCode 10000 for a page of items
 * and 10008 for an empty page (the end).
 */
public class NearbyController extends BaseController {
	public static final String TAG = "NearbyController";

	public NearbyController(Context context, Handler handler) {
		super(context, handler);
	}

	/** Users; sex -1 all, 1 men, 2 women. */
	public void getNearyByUsers(int uid, int page, int sex, int what) {
		// sex is sent as given; values other than -1, 1 and 2 are not checked here.
		TaskController.send(mHandler, what, TaskController.paged(page), new TaskController.ListReply(true),
				Constent.Urls.GET_NEARY_BY_USERS_URL, TaskController.args("uid", uid, "page", page, "sex", sex));
	}

	/** Tasks waiting for a runner. */
	public void getNearyByTasks(int uid, int page, int what) {
		// paged(page) makes the Response carry the page, so a caller can tell a reply to an older
		// request from the latest one.
		TaskController.send(mHandler, what, TaskController.paged(page), new TaskController.ListReply(false),
				Constent.Urls.GET_NEARY_BY_TASKS_URL, TaskController.args("uid", uid, "page", page));
	}
}
