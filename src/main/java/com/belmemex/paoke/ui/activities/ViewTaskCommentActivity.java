/*
 * Loads the task's rating once, at start. initData shows the progress circle and asks
 * TaskController for the comment of mTask's id. The Handler callback then either fills the two
 * user panels through onCommentObtained or writes into tvEmpty why there is nothing to show. The
 * loaded comment is kept in mComment so that a click on either avatar can open that person through
 * onUserHeaderClicked. initViews must run before initListener and initData, because both use the
 * views it finds.
 */
package com.belmemex.paoke.ui.activities;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.TaskController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.utils.Handler;
import com.belmemex.paoke.utils.TimeFormat;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The rating of the task passed in the "to.view.task.comments.activity.task.key" extra: who rated
 * (the publisher), the level and text, and who was rated (the runner). Once a rating is shown the
 * result is RESULT_OK, so a caller waiting for it knows the task is rated.
 */
public class ViewTaskCommentActivity extends TitleActivity implements View.OnClickListener {
	/**
	 * The what code sent with the comment request. The callback below handles every message it
	 * gets the same way and never checks this code.
	 */
	private static final int HANDLER_WHAT_GET_COMMENT = 0x5201;
	private Task mTask;
	private TaskController.TaskComment mComment;
	private View vComment;
	private TextView tvEmpty, tvLevel, tvText, tvTime, tvUserName, tvReceiverName;
	private ImageView ivUserIcon, ivUserLevel, ivUserAuth, ivReceiverIcon, ivReceiverLevel, ivReceiverAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setContentView, because initData needs the task id.
		mTask = (Task) getIntent().getSerializableExtra(Constent.IntentKey.TO_VIEW_TASK_COMMENTS_ACTIVITY_TASK_KEY);
		// Goes through TitleActivity's override, so the layout lands under the title bar.
		setContentView(R.layout.activity_view_task_comment);
		setTitle(getString(R.string.view_comment));
		initViews();
		initListener();
		initData();
	}

	@Override
	protected void initViews() {
		vComment = findViewById(R.id.ll_activity_view_task_comment_content);
		tvEmpty = (TextView) findViewById(R.id.tv_activity_view_task_comment_empty);
		tvLevel = (TextView) findViewById(R.id.tv_activity_view_task_comment_level);
		tvText = (TextView) findViewById(R.id.tv_activity_view_task_comment_text);
		tvTime = (TextView) findViewById(R.id.tv_activity_view_task_comment_time);
		tvUserName = (TextView) findViewById(R.id.tv_activity_view_task_comment_publish_task_comment_user_name);
		ivUserIcon = (ImageView) findViewById(R.id.iv_activity_view_task_comment_publish_task_comment_user_icon);
		ivUserLevel = (ImageView) findViewById(R.id.iv_activity_view_task_comment_publish_task_comment_user_level);
		ivUserAuth = (ImageView) findViewById(R.id.iv_activity_view_task_comment_publish_task_publish_user_auth);
		tvReceiverName = (TextView) findViewById(R.id.tv_activity_view_task_comment_user_name);
		ivReceiverIcon = (ImageView) findViewById(R.id.iv_activity_view_task_comment_user_icon);
		ivReceiverLevel = (ImageView) findViewById(R.id.iv_activity_view_task_comment_user_level);
		ivReceiverAuth = (ImageView) findViewById(R.id.iv_activity_view_task_comment_user_auth);
	}

	@Override
	protected void initSetting() {
	}

	@Override
	protected void initListener() {
		ivUserIcon.setOnClickListener(this);
		ivReceiverIcon.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		showProgressCircle();
		new TaskController(this, new Handler(this, new android.os.Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// The progress circle is dismissed first in every outcome, success or failure.
				dismissProgressCircle();
				Response res = (Response) msg.obj;
				if (res.isSuccessful) {
					onCommentObtained((TaskController.TaskComment) res.obj);
				} else if (res.errorCode == BaseController.STATE_CODE_FAILURE_NOT_DATA) {
					tvEmpty.setText(R.string.task_not_comment);
				} else {
					// Any other error code is turned into text by BaseController.codeToString.
					tvEmpty.setText(BaseController.codeToString(activity, res.errorCode));
				}
				return true;
			}
		})).getTaskComment(mTask.getTaskId(), HANDLER_WHAT_GET_COMMENT);
	}

	private void onCommentObtained(TaskController.TaskComment comment) {
		// Kept for onClick, which reads the user and the receiver from it.
		mComment = comment;
		// Swaps the empty text for the content panel, which stays hidden until a rating arrives. A
		// level other than 1 or 2, such as 0 or 4, falls through to the low text below.
		tvEmpty.setVisibility(View.GONE);
		vComment.setVisibility(View.VISIBLE);
		// level: 1 good, 2 mid, 3 low
		tvLevel.setText(comment.level == 1 ? R.string.comment_level_good
				: comment.level == 2 ? R.string.comment_level_mid : R.string.comment_level_low);
		tvText.setText(comment.text);
		tvTime.setText(TimeFormat.formatToMonth(comment.time));
		// comment.user fills the publisher panel and comment.receiver fills the runner panel; the
		// same helper fills both.
		showUser(comment.user, tvUserName, ivUserIcon, ivUserLevel, ivUserAuth);
		showUser(comment.receiver, tvReceiverName, ivReceiverIcon, ivReceiverLevel, ivReceiverAuth);
		// A result is set only here, after a rating was obtained; the failure branches set none.
		setResult(RESULT_OK);
	}

	private void showUser(User user, TextView tvName, ImageView ivIcon, ImageView ivLevel, ImageView ivAuth) {
		tvName.setText(user.getUserName());
		ImageLoader.getInstance().displayImage(user.getUserIcon(), ivIcon);
		// The grade icon comes from TitleActivity.getGradeResId. The badge below picks one of two
		// drawables by isUserAuth.
		ivLevel.setImageResource(getGradeResId(user.getGrade()));
		ivAuth.setImageResource(user.isUserAuth() ? R.drawable.img_yirenzheng : R.drawable.img_weirenzheng);
	}

	@Override
	public void onClick(View v) {
		// Both avatars read mComment, which is set only by onCommentObtained.
		switch (v.getId()) {
		case R.id.iv_activity_view_task_comment_publish_task_comment_user_icon:
			onUserHeaderClicked(mComment.user);
			break;
		case R.id.iv_activity_view_task_comment_user_icon:
			onUserHeaderClicked(mComment.receiver);
			break;
		}
	}
}
