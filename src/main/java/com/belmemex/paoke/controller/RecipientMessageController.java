/*
 * Posts task_num and uid; when the last element's code is 10000, the first element is turned back
 * into JSON text for GsonRecipientMessage.gsonRec, whose result becomes obj.
 */
package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.mygson.GsonRecipientMessage;

import org.json.JSONArray;

/**
 * A task's information for its receiver (RECIPIENTMESSAGE_URL): obj the RecipientMessage read from
 * the task of the reply (stubserver.TaskApi's task fields); 10008 no such task.
 */
public class RecipientMessageController {
	public static final String TAG = "RecipientMessageController";

	public void recipientController(Handler handler, int what, String taskNum, String uid, String path) {
		TaskController.send(handler, what, new Response(), new TaskController.Reply() {
			@Override
			Object data(JSONArray ja) throws Exception {
				return GsonRecipientMessage.gsonRec(ja.getJSONObject(0).toString());
			}
		}, path, TaskController.args("task_num", taskNum, "uid", uid));
	}
}
