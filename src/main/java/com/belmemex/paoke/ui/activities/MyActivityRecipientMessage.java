/*
 * Loads received messages for a task: initViews reads the "taskNum" intent extra, then myData
 * sends it, together with the current user's id, to RecipientMessageController, which answers
 * through mHandler under RECIPIENTMESSAGE_WHAT.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.RecipientMessageController;
import com.belmemex.paoke.entities.RecipientMessage;
import com.belmemex.paoke.entities.Response;

//接收消息

public class MyActivityRecipientMessage extends TitleActivity {
	
	private RecipientMessage mRecModle = new RecipientMessage();
	/**
	 * Message code shared by the request in myData and the switch in mHandler.
	 */
	private final static int RECIPIENTMESSAGE_WHAT =14352402;
	private String mTaskNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_recipientmessage);
		setTitle(getString(R.string.receivxinxi));
		initViews();
		// Must run after initViews, which sets mTaskNum for the request.
		myData();
	}
	
	@Override
	protected void initViews() {
		Intent intent = getIntent();
		mTaskNum = intent.getStringExtra("taskNum");
	}

	@Override
	protected void initSetting() {

	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
	}

	/**
	 * Acts only on Response objects carrying RECIPIENTMESSAGE_WHAT; anything else is dropped.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				switch(msg.what){
				case RECIPIENTMESSAGE_WHAT:
					if(res.isSuccessful){
						
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Passes the task number, the current user's id as a string and the endpoint URL; the
	 * controller reports back through mHandler.
	 */
	public void myData(){
		new RecipientMessageController().recipientController(mHandler, RECIPIENTMESSAGE_WHAT, mTaskNum, PaokeApplication.getCurrentUser().getUserId()+"".trim(),Constent.Urls.RECIPIENTMESSAGE_URL);
	}
}
