/*
 * Shows the details of one task taken from the launching intent, lets a logged-in user grab it,
 * and opens report, comment, user and image screens from the page. The intent's task is drawn at
 * once, then a details request goes to the task controller, and its reply comes back as a message
 * to a shared handler that redraws the page through refreshData. A successful grab sets the task
 * state locally and sends a local state-changed broadcast. This activity's own receiver also hears
 * that broadcast, so a matching task is re-fetched. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.belmemex.paoke.ui.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.NewsController;
import com.belmemex.paoke.controller.TaskController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.ui.customviews.RoundedImageView;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.ShowToast;
import com.belmemex.paoke.utils.TimeFormat;
import com.belmemex.paoke.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class TaskDetailsForHomeActivity extends TitleActivity implements
		View.OnClickListener {

	/**
	 * The what values tag each controller request so handleMessage can tell apart the replies that
	 * arrive on the one shared handler.
	 */
	private static final int HANDLER_WHAT_SHARE_TASK = 60637;
	private static final int HANDLER_WHAT_RECEIVE_TASK = 65473;
	private static final int HANDLER_WHAT_GET_TASK_DETAILS = 203;

	/**
	 * Current task shown on the page. It is replaced by every refreshData call, including with
	 * null when a details request returns no task object.
	 */
	private Task mTask;

	private ViewGroup receivedTaskContainer;
	private ImageView ivPublishTaskUserHeader, ivPublishTaskUserIsAuthd,
			ivReceivedTaskUserGrade, ivReceivedTaskUserHeader,
			ivReceivedTaskUserIsAuthed, ivPublishTaskUserLavel, ivShare;
	private TextView tvPublishTaskUserNmae, tvGrab;
	private TextView tvReceivedTaskUserName;
	private TextView tvTaskMoney;
	private TextView tvTaskTitle, tvTaskDetailsState, tvTaskState, tvViewComents;
	private TextView tvTaskContent;
	private TextView tvTaskStartAddress, tvTaskDistance, tvTaskTargetAddress;

	private TextView tvReport; // 举报

	private TaskController mTaskController;
	private NewsController mNewsController;

	private HandlerCallBack mHandler;

	private TaskStateChangedReceiver mTaskStateChangedReceiver;

	private LinearLayout llImgContainer;

	/**
	 * The order matters: initViews creates tvReport through initRightTitle before initListener
	 * sets its click listener. initData draws the intent's task before the receiver starts
	 * listening.
	 */
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		mTask = (Task) getIntent().getSerializableExtra(
				Constent.IntentKey.TO_TASK_INFO_ACTIVITY_TASK_KEY);
		setContentView(R.layout.activity_task_details_for_home);
		setTitle(getString(R.string.task_details));
		initViews();
		initListener();
		initData();
		registerTaskChangedReceiver();
	}

	/**
	 * Builds the report button in code and places it at the end of the title bar. Its id is set
	 * here so onClick can route taps on it.
	 */
	private void initRightTitle() {
		tvReport = new TextView(activity);
		tvReport.setTextColor(getResources().getColor(R.color.white_color));
		tvReport.setId(R.id.task_details_for_home_report);
		tvReport.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.f);
		tvReport.setText(R.string.report);

		int padding = ViewUtils.dp2Pix(10.f);
		tvReport.setPadding(padding, padding, padding, padding);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.END | Gravity.CENTER_VERTICAL);

		addViewToTitleContainer(tvReport, lp);
	}

	@Override
	protected void initViews() {
		receivedTaskContainer = (ViewGroup) findViewById(R.id.rel_activity_task_details_for_home_received_task_user_container);

		ivPublishTaskUserHeader = (ImageView) findViewById(R.id.iv_activity_task_details_for_home_publish_task_user_header_icon);
		ivPublishTaskUserLavel = (ImageView) findViewById(R.id.iv_activity_task_details_for_home_publish_task_user_lavel);
		tvPublishTaskUserNmae = (TextView) findViewById(R.id.tv_activity_task_details_for_home_publish_task_user_username);
		ivPublishTaskUserIsAuthd = (ImageView) findViewById(R.id.iv_activity_task_details_for_home_publish_task_user_certified);
		tvGrab = (TextView) findViewById(R.id.tv_activity_task_details_for_home_grab);

		ivReceivedTaskUserHeader = (ImageView) findViewById(R.id.iv_activity_task_details_for_home_received_task_user_header_icon);
		tvReceivedTaskUserName = (TextView) findViewById(R.id.tv_activity_task_details_for_home_received_task_username);
		ivReceivedTaskUserGrade = (ImageView) findViewById(R.id.iv_activity_task_details_for_home_received_task_user_lavel);
		ivReceivedTaskUserIsAuthed = (ImageView) findViewById(R.id.iv_activity_task_details_for_home_received_task_user_certified);

		tvTaskMoney = (TextView) findViewById(R.id.tv_activity_task_details_for_home_task_money);
		tvTaskTitle = (TextView) findViewById(R.id.tv_activity_task_details_for_home_task_title);
		tvTaskContent = (TextView) findViewById(R.id.tv_activity_task_details_for_home_task_content);
		tvTaskStartAddress = (TextView) findViewById(R.id.tv_activity_task_details_for_home_task_start_address);
		tvTaskTargetAddress = (TextView) findViewById(R.id.tv_activity_task_details_for_home_task_target_address);
		tvTaskDistance = (TextView) findViewById(R.id.tv_activity_task_details_for_home_task_distance);
		tvTaskState = (TextView) findViewById(R.id.tv_activity_task_details_for_home_task_state);
		tvTaskDetailsState = (TextView) findViewById(R.id.tv_activity_task_details_for_home_task_details_state);
		tvViewComents = (TextView) findViewById(R.id.tv_activity_task_details_for_home_view_comments);
		llImgContainer = (LinearLayout) findViewById(R.id.ll_activity_task_details_for_home_task_imgs_container);

		initRightTitle();
	}

	/**
	 * Clearing first keeps a second refresh from adding the images again. Each image loads
	 * asynchronously and gets a listener holding its index and the full address list, so tapping
	 * the third image calls showPictures(list, 2).
	 */
	private void displayTaskImages() {
		llImgContainer.removeAllViews();
		ArrayList<String> taskImgAddress = mTask.getImgs();
		final int count = taskImgAddress.size();
		for (int i = 0; i < count; i++) {
			String address = taskImgAddress.get(i);
			ImageView iv = createImageView();
			llImgContainer.addView(iv);
			ImageLoader.getInstance().displayImage(address, iv);
			iv.setOnClickListener(new OnTaskImageClickedListener(i,
					taskImgAddress));
		}
	}

	/**
	 * Each thumbnail is an 80dp square with rounded 8dp corners. It has 10dp margins on the left,
	 * top and bottom but none on the right, so in a row the left margins alone space the images.
	 */
	private ImageView createImageView() {
		RoundedImageView iv = new RoundedImageView(this);
		int margin = ViewUtils.dp2Pix(10.f);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewUtils.dp2Pix(80.f), ViewUtils.dp2Pix(80.f));
		lp.leftMargin = margin;
		lp.topMargin = margin;
		lp.bottomMargin = margin;
		iv.setCornerRadius(ViewUtils.dp2Pix(8.f) * 1.f);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setLayoutParams(lp);
		return iv;
	}

	@Override
	protected void initSetting() {
	}

	@Override
	protected void initListener() {
		tvGrab.setOnClickListener(this);
		tvViewComents.setOnClickListener(this);
		tvReport.setOnClickListener(this);
		ivPublishTaskUserHeader.setOnClickListener(this);
		ivReceivedTaskUserHeader.setOnClickListener(this);
	}

	/**
	 * Listens only on the app's local broadcast manager, and only for the task-state-changed
	 * action. onDestroy removes the same receiver instance.
	 */
	private void registerTaskChangedReceiver() {
		mTaskStateChangedReceiver = new TaskStateChangedReceiver(this);
		IntentFilter filter = new IntentFilter(Constent.BroadCastReceiverAction.ACTION_TASK_STATE_CHANGED);
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mTaskStateChangedReceiver, filter);
	}

	private void unregisterTaskChangedReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mTaskStateChangedReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterTaskChangedReceiver();
	}

	/**
	 * A null task shows a data-error toast and closes the screen. Otherwise every field is filled
	 * from the task. Money is held in hundredths and shown with two decimals, so 1250 becomes
	 * 12.50.
	 */
	private void refreshData(Task task) {
		mTask = task;
		if (task == null) {
			showToast(getString(R.string.data_exception));
			finish();
		} else {
			User publishTaskUser = task.getUser();
			User receivedTaskUser = task.getFinallyReceivedTaskUser();
			// adjustViews may make the grab button visible. The state check below runs afterward,
			// so it still hides the button for any state other than 2.
			adjustViews(receivedTaskUser);
			ImageLoader.getInstance().displayImage(
					publishTaskUser.getUserIcon(), ivPublishTaskUserHeader);
			tvPublishTaskUserNmae.setText(publishTaskUser.getUserName());
			ivPublishTaskUserLavel.setImageResource(getGradeResId(publishTaskUser.getGrade()));
			ivPublishTaskUserIsAuthd.setEnabled(publishTaskUser.isUserAuth());
			tvTaskMoney.setText(String.format("%.2f", task.getMoney() / 100.f));
			tvTaskStartAddress.setText(task.getTaskStartAddress().location);
			tvTaskTargetAddress.setText(task.getTaskDestinationAddress().location);
			tvTaskTitle.setText(task.getTaskName());
			tvTaskContent.setText(task.getTaskText());
			tvTaskState.setText(task.getDescriptState());
			tvTaskDetailsState.setText(TimeFormat.taskDisplayTimeFormat(task));
			String distance;
			// Below 1000 the distance is formatted with the metre string. From 1000 up it is
			// divided by 1000 for the kilometre string, so 2500 is passed as 2500 / 1000.
			if (task.getDistanceOfPublishTaskPointAndReceivedUser() < 1000) {
				distance = String.format(Locale.CHINA,
						getString(R.string.distance_m),
						task.getDistanceOfPublishTaskPointAndReceivedUser());
			} else {
				distance = String.format(Locale.CHINA,
						getString(R.string.distance_km),
						task.getDistanceOfPublishTaskPointAndReceivedUser() / 1000);
			}
			tvTaskDistance.setText(distance);
			// 2: task is open for grabbing
			if (task.getTaskState() != 2) {
				tvGrab.setVisibility(View.GONE);
			}
			displayTaskImages();
		}
	}

	/**
	 * Also re-run by the state-changed receiver. The first refreshData draws the task the page
	 * already holds, and when that is null it returns early, because refreshData has already
	 * finished the activity.
	 */
	@Override
	protected void initData() {
		refreshData(mTask);
		if (mTask == null) {
			return;
		}

		initHandlerAndTaskControllerIfNeed();

		showProgressCircle();
		// A user id of -1 is sent when nobody is logged in, so details can still be fetched for
		// guests. The progress circle is dismissed when the reply reaches the handler.
		mTaskController.getTaskDetails(
				PaokeApplication.getCurrentUser() == null ? -1
						: PaokeApplication.getCurrentUser().getUserId(),
				mTask.getTaskId(), HANDLER_WHAT_GET_TASK_DETAILS);
	}

	/**
	 * Creates the handler and both controllers at most once and gives both controllers the same
	 * handler. It is called both from initData and before a grab request.
	 */
	private void initHandlerAndTaskControllerIfNeed() {
		if (mHandler == null) {
			mHandler = new HandlerCallBack(this);
		}

		if (mTaskController == null) {
			mTaskController = new TaskController(this, mHandler);
		}

		if (mNewsController == null) {
			mNewsController = new NewsController(this, mHandler);
		}

	}

	/**
	 * Static and holding only a weak reference, so queued replies do not keep a destroyed activity
	 * alive. Messages arriving after the activity has been collected are dropped.
	 */
	private static class HandlerCallBack extends Handler {

		private WeakReference<TaskDetailsForHomeActivity> outClassRef;

		public HandlerCallBack(TaskDetailsForHomeActivity activity) {
			outClassRef = new WeakReference<TaskDetailsForHomeActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TaskDetailsForHomeActivity activity = outClassRef.get();
			if (activity != null) {
				// Every reply is expected to carry a Response in obj. Anything else is only
				// logged.
				if (msg.obj instanceof Response) {
					Response res = (Response) msg.obj;
					switch (msg.what) {
					case HANDLER_WHAT_GET_TASK_DETAILS:
						activity.dismissProgressCircle();
						if (res.isSuccessful) {
							// The reply's obj replaces mTask. If it is null, refreshData shows an
							// error toast and closes the page.
							activity.refreshData((Task) res.obj);
						} else {
							ShowToast.showShort(activity,
									activity.getString(R.string.get_task_details_failure));
						}
						break;
					case HANDLER_WHAT_SHARE_TASK:
						activity.dismissProgressCircle();
						if (res.isSuccessful) {
							activity.onShareSuccessful();
						} else {
							ShowToast.showShort(activity, String.format(
									activity.getString(R.string.share_failure),
									BaseController.codeToString(activity,
											res.errorCode)));
						}
						break;
					case HANDLER_WHAT_RECEIVE_TASK:
						activity.dismissProgressCircle();
						if (res.isSuccessful) {
							activity.onTaskReceived((Task) res.obj);
						} else {
							// Error code 10002 shows the cannot-grab-own-task toast, and 10003
							// opens the certification prompt. Any other code is turned into a
							// message by BaseController.codeToString.
							switch (res.errorCode) {
							case 10002: {
								ShowToast.showShort(
										activity,
										activity.getString(R.string.dont_receive_self_task));
							}
								break;
							case 10003:
								activity.alertAuth();
								break;
							default:
								ShowToast.showShort(activity,
										BaseController.codeToString(activity,
												res.errorCode));
								break;
							}
						}
						break;
					}
				} else {
					Log.e(TAG, "invalidate handler message " + msg.obj);
				}
			}
		}
	}

	/**
	 * With no receiving user, the grab button is shown and the receiver block is hidden. Otherwise
	 * the receiver's name, icon, grade and auth flag are filled in, and the comments link appears
	 * only in state 4.
	 */
	private void adjustViews(User receivedTaskUser) {
		if (receivedTaskUser == null) { // 任务未有接取
			tvGrab.setVisibility(View.VISIBLE);
			receivedTaskContainer.setVisibility(View.GONE);
		} else {
			ivReceivedTaskUserGrade.setImageResource(getGradeResId(receivedTaskUser.getGrade()));
			ivReceivedTaskUserIsAuthed.setEnabled(receivedTaskUser.isUserAuth());
			tvGrab.setVisibility(View.GONE);
			receivedTaskContainer.setVisibility(View.VISIBLE);
			tvReceivedTaskUserName.setText(receivedTaskUser.getUserName());
			ImageLoader.getInstance().displayImage(
					receivedTaskUser.getUserIcon(), ivReceivedTaskUserHeader);
			switch (mTask.getTaskState()) {
			case 4: // task finished
				tvViewComents.setVisibility(View.VISIBLE);
				break;
			default:
				tvViewComents.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Routes taps by view id. The report id is the one assigned in initRightTitle, and the two
	 * header icons open the publisher or the final receiver through onUserHeaderClicked.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_details_for_home_report:
			onReportClicked();
			break;
		case R.id.iv_activity_task_details_for_home_publish_task_user_header_icon: { // 发布任务用户头像
			onUserHeaderClicked(mTask.getUser());
		}
			break;
		case R.id.tv_activity_task_details_for_home_view_comments: {
			onViewCommentClicked();
		}
			break;
		case R.id.iv_activity_task_details_for_home_received_task_user_header_icon: { // 接收任务用户头像
			onUserHeaderClicked(mTask.getFinallyReceivedTaskUser());
		}
			break;
		case R.id.tv_activity_task_details_for_home_grab: // 抢
			onGrabClicked();
			break;
		}
	}

	private void onReportClicked() {
		Intent intent = new Intent(this, ReportActivity.class);
		intent.putExtra(Constent.IntentKey.TO_REPORT_ACTIVITY_TASK_KEY, (Serializable) mTask);
		startActivity(intent);
	}

	private void onViewCommentClicked() {
		Intent intent = new Intent(this, ViewTaskCommentActivity.class);
		intent.putExtra(Constent.IntentKey.TO_VIEW_TASK_COMMENTS_ACTIVITY_TASK_KEY, (Serializable) mTask);
		startActivity(intent);
	}

	/**
	 * Grabbing needs a logged-in user. Without one, a toast is shown and the user is sent to the
	 * login screen instead of sending a request.
	 */
	private void onGrabClicked() {
		if (PaokeApplication.isLogind()) {
			initHandlerAndTaskControllerIfNeed();
			showProgressCircle();
			mTaskController.receiveTask(PaokeApplication.getCurrentUser()
					.getUserId(), mTask, HANDLER_WHAT_RECEIVE_TASK);
		} else {
			Log.e(TAG, "you don't have to login.");
			showToast(this.getString(R.string.not_login));
			PaokeApplication.returnToLogin(this, null, false, true);
		}
	}

	private void onShareSuccessful() {
		ShowToast.showShort(this, getString(R.string.share_succesful));
	}

	/**
	 * Handles a successful grab reply. The returned task is set to state 3 before the broadcast
	 * goes out, so other listeners get the new state.
	 */
	private void onTaskReceived(Task task) {
		Log.e(TAG, "任务接收成功");
		tvGrab.setVisibility(View.GONE);
		ShowToast.showShort(this, getString(R.string.receivedTask));
		// 3: task received
		task.setTaskState(3);
		tvTaskState.setText(task.getDescriptState());

		// This activity's own receiver also gets this broadcast. If the task equals mTask, it
		// copies the state and calls initData, which fetches the details again.
		Intent modifyTaskStateIntent = new Intent(
				Constent.BroadCastReceiverAction.ACTION_TASK_STATE_CHANGED);
		modifyTaskStateIntent.putExtra(Constent.BroadCastReceiverAction.DataKey.TASK_KEY, (Serializable) task);
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				modifyTaskStateIntent);
		Log.e(TAG, "send task changed broadcast");

		Intent intent = new Intent(this, GrabSuccessfulActivity.class);
		startActivity(intent);
	}

	/**
	 * Shown when a grab fails with code 10003. Cancel only closes the dialog, and confirm closes
	 * it and opens the certification screen.
	 */
	private void alertAuth() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.alert))
				.setMessage(getString(R.string.not_certification))
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						})
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								// 跳转到认证
								Intent intent = new Intent(activity,
										MyActivityMenuCertification.class);
								startActivity(intent);
							}
						}).create().show();
	}

	/**
	 * Keeps the index of one image and the whole address list, so the picture viewer can open at
	 * that image and still page through the others.
	 */
	private class OnTaskImageClickedListener implements View.OnClickListener {

		private final int mPosition;
		private final ArrayList<String> mAddress;

		public OnTaskImageClickedListener(int position,
				ArrayList<String> address) {
			mPosition = position;
			mAddress = address;
		}

		@Override
		public void onClick(View v) {
			showPictures(mAddress, mPosition);
		}

	}

	/**
	 * Holds the activity only weakly and checks the action again before acting. It acts only on
	 * broadcasts whose task equals the one on this page, as decided by Task.equals.
	 */
	private class TaskStateChangedReceiver extends BroadcastReceiver {

		private final WeakReference<TaskDetailsForHomeActivity> outClassRef;

		public TaskStateChangedReceiver(TaskDetailsForHomeActivity outClassObj) {
			outClassRef = new WeakReference<TaskDetailsForHomeActivity>(
					outClassObj);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constent.BroadCastReceiverAction.ACTION_TASK_STATE_CHANGED.equals(intent.getAction())) {
				TaskDetailsForHomeActivity outObj = outClassRef.get();
				if (outObj != null) {
					Task task = (Task) intent
							.getSerializableExtra(Constent.BroadCastReceiverAction.DataKey.TASK_KEY);
					Log.e(TAG, "received task changed broadcast >>> " + task);
					if (task != null && task.equals(outObj.mTask)) {
						// Only the state is copied into mTask; other fields are refreshed by the
						// request that initData sends next.
						outObj.mTask.setTaskState(task.getTaskState());
						outObj.initData();
					}
				}
			}
		}
	}
}
