/*
 * Shows the details of a task the current user published and offers the actions that fit its
 * numeric state: pay, confirm and comment, view comments, cancel, delete or publish again. The
 * task arrives as an intent extra and is drawn at once, then an automatic pull-to-refresh asks
 * TaskController for fresh details and redraws everything when TaskHandler delivers them. Each
 * server action shows a progress circle and creates the handler and controller on first use. The
 * controller reports back through TaskHandler using a message code, and most outcomes update mTask
 * and send a local broadcast so other screens can follow the change.
 */
package com.belmemex.paoke.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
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

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as the click listener for every tappable view here, branching on view id, and as the
 * pull-to-refresh handler for refreshLayout.
 */
public class TaskDetailsForMePublishTaskActivity extends TitleActivity implements
		View.OnClickListener, PtrHandler {
	
	/**
	 * Bottom action button. adjustViews sets its label and visibility per task state, and onClick
	 * picks its action from the same state.
	 */
	private TextView tvConfirm;
	/**
	 * Read from the launching intent in onCreate and replaced by the server copy after each
	 * refresh; initTaskData dereferences it without a null check, so the intent must carry a task.
	 */
	private Task mTask;
	/**
	 * 任务支付
	 */
	private static final int REQUEST_CODE_PAY = 0xff98;
	/**
	 * 评论任务
	 */
	private static final int REQUEST_CODE_COMMENT_TASK = 0x65;
	/**
	 * Top user bar; adjustViews shows it only in states 3, 4 and 5.
	 */
	private ViewGroup vgPublishUserBar;
	private TaskController mTaskController;
	/**
	 * Both are created lazily by initHandlerAndTaskController, so only one pair exists per
	 * activity.
	 */
	private TaskHandler mHandler;
	private LinearLayout llImgContainer;
	private TextView tvRightText;
	/**
	 * Used as the view id of the title-bar text created in code, so onClick can match it alongside
	 * the layout ids.
	 */
	private static final int TITLE_RIGHT_TEXT_ID = 0xcc992;
	/**
	 * 取消发布的 任务
	 */
	private static final int HANDLER_WHAT_CANCEL_TASK_WITH_ME_PUBLISHED = 0xff78;
	/**
	 * 删除任务
	 */
	private static final int HANDLER_WHAT_DELETE_TASK = 0xffcd;
	/**
	 * Its refresh callback is the only path that fetches task details from the server.
	 */
	private PtrFrameLayout refreshLayout;
	private ScrollView scrollViewContainer;
	/**
	 * 点击完成按钮 回调
	 */
	private static final int HANDLER_CONFIRM_TASK_AND_COMMENT = 0x87;
	/**
	 * Message code for the publish-again request sent from onRetryClicked.
	 */
	private static final int HANDLER_WHAT_OVER_TASK = 0xffed;
	private TextView tvDone;
	private View viewStateContainerTopLine;
	private TextView tvTaskMoney;
	private ViewGroup vgReceivedTaskUserContainer;
	private ImageView ivReceivedUserIcon;
	private ImageView ivReceivedUserIsAuthed;
	private ImageView ivReceivedUserLevel;
	private TextView tvReceivedUserName;
	/**
	 * 查看评论相关
	 */
	private TextView tvComments;
	/**
	 * Message code for the detail fetch started by onRefreshBegin.
	 */
	private static final int HANDLER_WHAT_GET_TASK_DETAILS = 0xcc9;
	private ImageView ivPublishUserIcon;
	private TextView tvPublishUserName;
	private ImageView ivPublishUserIsAuth;
	private ImageView ivPublishUserLevel;
	private ImageView ivSendMessage;
	private ImageView ivCallPhone;
	private TextView tvPublishTaskTimeDay;
	private TextView tvMinute;
	private TextView tvTaskName;
	private TextView tvTaskContent;
	private TextView tvStartAddress;
	private TextView tvTargetAddress;
	private TextView tvTaskDistance;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// Read before setContentView because initData, called just below, needs the task to fill
		// the views.
		mTask = (Task) getIntent().getSerializableExtra(
				Constent.IntentKey.TO_TASK_INFO_ACTIVITY_TASK_KEY);
		setContentView(R.layout.activity_task_details_for_me_publish_task);
		setTitle(getString(R.string.task_details));
		// The order matters: initData writes to views that initViews looks up, and initListener
		// attaches listeners to views that both create.
		initViews();
		initData();
		initListener();
	}
	
	private void callPhone(){
		User user = mTask.getFinallyReceivedTaskUser();
		// Builds a tel: URI from the receiver's phone number and starts a direct call; when no
		// receiver is set, the number 0 is used.
		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+(user==null?0L:user.getPhone())));
		startActivity(intent);
	}
	

	private void sendMessage(){
		User user = mTask.getFinallyReceivedTaskUser();
		// Same number rule as callPhone, but opens the messaging app with an smsto: URI.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+(user==null?0L:user.getPhone())));
		startActivity(intent);
	}
	
	@Override
	protected void initViews() {
		ivPublishUserIcon = (ImageView) findViewById(R.id.iv_activity_task_details_for_me_published_publish_task_user_header_icon);
		tvPublishUserName = (TextView) findViewById(R.id.tv_activity_task_details_for_me_published_publish_task_user_name);
		ivPublishUserIsAuth = (ImageView) findViewById(R.id.iv_activity_task_details_for_me_published_publish_task_user_is_authed);
		ivPublishUserLevel = (ImageView) findViewById(R.id.iv_activity_task_details_for_me_published_publish_task_user_level);
		ivCallPhone=(ImageView) findViewById(R.id.iv_activity_task_details_for_me_published_call_phone);
		ivSendMessage=(ImageView) findViewById(R.id.iv_activity_task_details_for_me_published_send_message);
		tvPublishTaskTimeDay = (TextView) findViewById(R.id.tv_activity_task_details_for_me_published_publish_time_day);
		tvMinute = (TextView) findViewById(R.id.tv_activity_task_details_for_me_published_publish_time_minute);
		tvTaskMoney=(TextView) findViewById(R.id.tv_activity_task_details_for_me_published_publish_task_money);
		tvTaskName = (TextView) findViewById(R.id.tv_activity_task_details_for_me_published_publish_task_title);
		tvTaskContent = (TextView) findViewById(R.id.tv_activity_task_details_for_me_published_publish_task_content);
		tvStartAddress = (TextView) findViewById(R.id.tv_activity_task_details_for_me_published_publish_task_start_address);
		tvTargetAddress = (TextView) findViewById(R.id.tv_activity_task_details_for_me_published_publish_task_target_address);
		tvTaskDistance = (TextView) findViewById(R.id.tv_activity_task_details_for_me_published_publish_task_distance);
		tvConfirm = (TextView) findViewById(R.id.tv_activity_task_details_for_me_published_publish_task_confirm);
		vgReceivedTaskUserContainer = (ViewGroup) findViewById(R.id.rel_activity_task_details_for_me_publishedreceived_task_user_container);
		ivReceivedUserIcon = (ImageView) findViewById(R.id.iv_activity_task_details_for_me_publishedreceived_task_user_header_icon);
		ivReceivedUserIsAuthed = (ImageView) findViewById(R.id.iv_activity_task_details_for_me_publishedreceived_task_user_certified);
		ivReceivedUserLevel = (ImageView) findViewById(R.id.iv_activity_task_details_for_me_publishedreceived_task_user_lavel);
		tvReceivedUserName = (TextView) findViewById(R.id.tv_activity_task_details_for_me_publishedreceived_task_username);
		tvComments = (TextView) findViewById(R.id.tv_activity_task_details_for_me_publishedview_comments);
		vgPublishUserBar = (ViewGroup) findViewById(R.id.rel_activity_task_details_for_me_published_publish_user_bar);
		llImgContainer = (LinearLayout) findViewById(R.id.ll_activity_task_details_for_me_published_publish_task_imgs_container);
		refreshLayout = (PtrFrameLayout) findViewById(R.id.refresh_activity_task_details_for_me_published_ptr);
		scrollViewContainer = (ScrollView) findViewById(R.id.scroll_activity_task_details_for_me);
		tvDone = (TextView) findViewById(R.id.tv_activity_task_details_for_me_published_task_state);
		viewStateContainerTopLine = (View) findViewById(R.id.view_activity_task_details_for_me_published_task_state_container_top_line);
		// Both helpers need the views found above, so they run last.
		initTitleRightText();
		initRefreshLayout();
	}
	
	

	private void initRefreshLayout() {
		StoreHouseHeader header = new StoreHouseHeader(activity);
		// Header settings: text colour as ARGB, 15dp vertical padding, and a 1500 ms minimum both
		// for the loading phase and for closing the header.
		header.setTextColor(0xffe50150);
		header.setPadding(0, ViewUtils.dp2Pix(15), 0, ViewUtils.dp2Pix(15));
		header.initWithString("YOU PAO");
		refreshLayout.setHeaderView(header);
		refreshLayout.addPtrUIHandler(header);
		refreshLayout.setDurationToCloseHeader(1500);
		refreshLayout.setLoadingMinTime(1500);
		// The refresh is posted 200 ms later, so it runs after onCreate has finished and
		// initListener has set this activity as the PtrHandler that onRefreshBegin needs.
		refreshLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshLayout.autoRefresh(true);
			}
		}, 200);
	}

	private void initTitleRightText() {
		// The title-bar text created in code; its text and visibility here are only starting
		// values, since adjustViews sets both for each task state.
		tvRightText = new TextView(this);
		tvRightText.setTextColor(Color.WHITE);
		tvRightText.setText(R.string.cancel);
		tvRightText.setId(TITLE_RIGHT_TEXT_ID);
		tvRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvRightText.setText(R.string.publish);
		int padding = ViewUtils.dp2Pix(10);
		tvRightText.setPadding(padding, padding, padding, padding);
		// Placed at the end of the title container and centred vertically.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.END | Gravity.CENTER_VERTICAL);
		addViewToTitleContainer(tvRightText, lp);
	}

	@Override
	protected void initSetting() {

	}

	@Override
	protected void initListener() {
		tvConfirm.setOnClickListener(this);
		tvRightText.setOnClickListener(this);
		// Routes refresh callbacks to checkCanDoRefresh and onRefreshBegin.
		refreshLayout.setPtrHandler(this);
		ivCallPhone.setOnClickListener(this);
		ivSendMessage.setOnClickListener(this);
		ivPublishUserIcon.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		initTaskData();
	}

	/**
	 * Fills every task field from mTask. It runs in onCreate and again after each successful
	 * refresh, so each step must be safe to repeat.
	 */
	private void initTaskData() {
		tvPublishTaskTimeDay.setText(TimeFormat.formatToDayOnlyMonth(mTask
				.getStartTaskTime()));
		tvMinute.setText(TimeFormat.formatToMinute(mTask.getStartTaskTime()));
		tvTaskMoney.setText(mTask.getDisplayMoney());
		tvTaskName.setText(mTask.getTaskName());
		tvTaskContent.setText(mTask.getTaskText());
		tvStartAddress.setText(mTask.getTaskStartAddress().location);
		tvTargetAddress.setText(mTask.getTaskDestinationAddress().location);
		double meters = mTask
				.getDistanceOfPublishTaskPointAndReceivedUser();
		String distance;
		// Below 1000 the raw metre value is formatted; otherwise it is divided into kilometres, so
		// 1500.0 metres passes 1.5 to the km format string.
		if (meters < 1000)
			distance = String.format(getString(R.string.distance_m),
					meters);
		else
			distance = String.format(getString(R.string.distance_km),
					meters / 1000.0);
		tvTaskDistance.setText(distance);
		// These three steps depend only on mTask, so a refreshed task redraws the receiver bar,
		// the state-dependent views and the images.
		triedDisplayReceiverUser();
		adjustViews();
		displayTaskImages();
	}

	/**
	 * Called before every controller request and at each refresh, so the handler and controller
	 * are built only on first use.
	 */
	private void initHandlerAndTaskController() {
		if (mHandler == null)
			mHandler = new TaskHandler(this);
		if (mTaskController == null)
			mTaskController = new TaskController(this, mHandler);
	}

	private void triedDisplayReceiverUser() {
		// The top user bar is filled with the receiver's name, icon, auth flag and grade only when
		// a receiver exists and the state is neither 1 nor 2; otherwise those views keep their
		// current content.
		if (mTask != null && mTask.getFinallyReceivedTaskUser() != null
				&& mTask.getTaskState() != 1
				&& mTask.getTaskState() != 2) {
			User user = mTask.getFinallyReceivedTaskUser();
			tvPublishUserName.setText(user.getUserName());
			ImageLoader.getInstance().displayImage(user.getUserIcon(),
					ivPublishUserIcon);
			ivPublishUserIsAuth.setEnabled(user.isUserIsAuthed());
			ivPublishUserLevel.setImageResource(getGradeResId(user.getGrade()));
		}
	}

	private void displayTaskImages() {
		// Clearing first keeps a repeated call after a refresh from stacking a second set of
		// images.
		llImgContainer.removeAllViews();
		ArrayList<String> address = mTask.getImgs();
		// getImgs must not return null, since size is called on it directly; an empty list leaves
		// the container empty.
		int count = address.size();
		for (int i = 0; i < count; i++) {
			String addrs = address.get(i);
			ImageView iv = createImageView();
			llImgContainer.addView(iv);
			ImageLoader.getInstance().displayImage(addrs, iv);
			// Each image gets its own index plus the whole list, so the viewer opens at the
			// picture that was tapped.
			iv.setOnClickListener(new OnTaskImageClickedListener(i, address));
		}
	}

	/**
	 * Holds the tapped position and the full address list for showPictures.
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

	private ImageView createImageView() {
		RoundedImageView iv = new RoundedImageView(this);
		int margin = ViewUtils.dp2Pix(10);
		// An 80dp square with 10dp margins on the left, top and bottom, and 8dp rounded corners.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewUtils.dp2Pix(80), ViewUtils.dp2Pix(80));
		lp.leftMargin = margin;
		lp.topMargin = margin;
		lp.bottomMargin = margin;
		iv.setCornerRadius(1.0f * ViewUtils.dp2Pix(8));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setLayoutParams(lp);
		return iv;
	}

	/**
	 * 调整view显示
	 */
	private void adjustViews() {
		// States it handles: 1 awaiting payment, 2 awaiting a runner, 3 running, 4 done, 5
		// cancelled by the receiver, 8 out of date and 9 cancelled by the publisher. For any other
		// value nothing here changes, so the views keep their earlier settings.
		switch (mTask.getTaskState()) {
		case 1:
			// 待支付状态
			vgPublishUserBar.setVisibility(View.GONE);
			// 待支付状态 任务无接收人
			viewStateContainerTopLine.setVisibility(View.GONE);
			tvComments.setVisibility(View.GONE);
			tvDone.setVisibility(View.GONE);
			setTitle(R.string.waiting_pay);
			tvRightText.setVisibility(View.VISIBLE);
			tvConfirm.setText(R.string.to_pay);
			tvRightText.setText(R.string.delete);
			break;
		case 2:
			vgPublishUserBar.setVisibility(View.GONE);
			tvComments.setVisibility(View.VISIBLE);
			viewStateContainerTopLine.setVisibility(View.VISIBLE);
			tvDone.setVisibility(View.GONE);
			tvComments.setGravity(Gravity.CENTER);
			tvComments.setText(R.string.waiting_paoke);
			tvComments.setTextColor(getResources()
					.getColor(R.color.main_color));
			setTitle(getString(R.string.waiting_paoke));
			tvRightText.setVisibility(View.GONE);
			// The text is set even though the view is hidden, so it is ready if another state
			// shows it.
			tvRightText.setText(R.string.cancel);
			tvConfirm.setVisibility(View.GONE);
			break;
		case 3:
			// 正在跑腿
			vgPublishUserBar.setVisibility(View.VISIBLE);
			setTitle(R.string.paoke_running);
			tvRightText.setVisibility(View.GONE);
			tvConfirm.setVisibility(View.VISIBLE);
			tvConfirm.setText(R.string.confirm_and_comment);
			tvDone.setVisibility(View.GONE);
			tvComments.setTextColor(0xff656565);
			tvComments.setGravity(Gravity.CENTER);
			viewStateContainerTopLine.setVisibility(View.VISIBLE);
			tvComments.setVisibility(View.VISIBLE);
			tvComments.setText(R.string.paoke_running);
			break;
		case 4:
			// 已完成
			vgPublishUserBar.setVisibility(View.VISIBLE);
			setTitle(R.string.doned);
			tvRightText.setText(R.string.delete);
			tvRightText.setVisibility(View.VISIBLE);
			tvComments.setVisibility(View.VISIBLE);
			viewStateContainerTopLine.setVisibility(View.VISIBLE);
			// For a done task the comments row shows a time text built from the task instead of a
			// status label.
			tvComments.setText(TimeFormat.taskDisplayTimeFormat(mTask));
			tvComments.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			tvComments.setTextColor(0xffeb6100);
			tvDone.setVisibility(View.VISIBLE);
			tvConfirm.setVisibility(View.VISIBLE);
			// The label follows the comment flag, and onClick checks the same flag, so the label
			// and the screen it opens stay in step.
			tvConfirm
					.setText(getString(mTask.isComment() ? R.string.view_comment
							: R.string.comment));
			break;
		case 5:
			// 被接受人取消
			vgPublishUserBar.setVisibility(View.VISIBLE);
			Log.e(TAG, "被接受人取消");
			setTitle(R.string.canceled_with_received_user);
			tvRightText.setVisibility(View.GONE);
			tvRightText.setText(R.string.cancel);
			tvDone.setVisibility(View.GONE);
			tvComments.setVisibility(View.VISIBLE);
			tvComments.setText(R.string.canceled_with_received_user);
			tvComments.setTextColor(0xff656565);
			tvComments.setGravity(Gravity.CENTER);
			viewStateContainerTopLine.setVisibility(View.VISIBLE);
			tvConfirm.setVisibility(View.VISIBLE);
			tvConfirm.setText(R.string.retry_publish_task);
			break;
		case 8:
			// 过期
			vgPublishUserBar.setVisibility(View.GONE);
			Log.e(TAG, "过期");
			setTitle(R.string.out_of_date);
			tvRightText.setVisibility(View.VISIBLE);
			tvRightText.setText(R.string.cancel);
			tvDone.setVisibility(View.GONE);
			tvComments.setVisibility(View.VISIBLE);
			tvComments.setText(R.string.out_of_date);
			tvComments.setTextColor(0xff656565);
			tvComments.setGravity(Gravity.CENTER);
			viewStateContainerTopLine.setVisibility(View.VISIBLE);
			tvConfirm.setVisibility(View.VISIBLE);
			tvConfirm.setText(R.string.retry_publish_task);
			break;
		case 9:
			// 被发布人取消
			vgPublishUserBar.setVisibility(View.GONE);
			setTitle(R.string.canceled_with_published_user);
			tvRightText.setText(R.string.delete);
			tvRightText.setVisibility(View.VISIBLE);
			tvComments.setVisibility(View.VISIBLE);
			viewStateContainerTopLine.setVisibility(View.VISIBLE);
			tvComments.setText(R.string.canceled_with_published_user);
			tvComments.setGravity(Gravity.CENTER);
			tvComments.setTextColor(0xff656565);
			tvDone.setVisibility(View.GONE);
			tvConfirm.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_activity_task_details_for_me_published_publish_task_user_header_icon:
			onUserHeaderClicked(mTask.getFinallyReceivedTaskUser());
			break;
		case R.id.iv_activity_task_details_for_me_published_call_phone:
			callPhone();
			break;
		case R.id.iv_activity_task_details_for_me_published_send_message:
			sendMessage();
			break;
		case R.id.tv_activity_task_details_for_me_published_publish_task_confirm:
			// Only states 1, 3, 4, 5 and 8 act on a tap; in states 2 and 9 adjustViews hides this
			// button.
			switch (mTask.getTaskState()) {
			case 1:
				// 是支付
				toPay();
				break;
			case 3:
				// 正在跑腿 点击完成并评论
				onDoneAndComment();
				break;
			case 4:
				// 判断是否进入 评论页面 还是查看评论
				if (mTask.isComment())
					onViewCommentsClicked();
				else
					onCommentsClicked();
				break;
			case 5:
			case 8:
				// 重新发布
				onRetryClicked();
				break;
			}
			break;
		case TITLE_RIGHT_TEXT_ID:
			// Delete is offered in states 1, 4 and 9 and cancel in states 2 and 8; in states 3 and
			// 5 the title text is hidden.
			switch (mTask.getTaskState()) {
			case 1:
			case 4:
			case 9:
				onDeleteTaskClicked();
				break;
			case 2:
				onCancelClicked();
				break;
			case 8:
				onCancelClicked();
				break;
			}
			break;
		}
	}

	/**
	 * 重新发布
	 */
	private void onRetryClicked() {
		showProgressCircle();
		initHandlerAndTaskController();
		// Calls the controller's overTask with the current user and task ids; a successful result
		// leads to onTaskOverPublished through the handler.
		mTaskController.overTask(PaokeApplication.getCurrentUser().getUserId(), mTask.getTaskId(),
				HANDLER_WHAT_OVER_TASK);
	}

	/**
	 * 完成并评论
	 */
	private void onDoneAndComment() {
		showProgressCircle();
		initHandlerAndTaskController();
		// A successful confirm reaches onDone, which marks the task done and then opens the
		// comment screen.
		mTaskController.confirmTask(PaokeApplication.getCurrentUser().getUserId(), mTask.getTaskId(),
				HANDLER_CONFIRM_TASK_AND_COMMENT);
	}

	/**
	 * 去评论
	 */
	private void onCommentsClicked() {
		Intent intent = new Intent(this, PublishCommentTaskActivity.class);
		intent.putExtra(Constent.IntentKey.TO_PUBLISH_COMMENT_TASK_TASK_KEY,
				(Serializable) mTask);
		// Shares its request code with viewing comments, so both return through onCommentDone when
		// the result is OK.
		startActivityForResult(intent, REQUEST_CODE_COMMENT_TASK);
	}

	/**
	 * 查看评论
	 */
	private void onViewCommentsClicked() {
		Intent intent = new Intent(this, ViewTaskCommentActivity.class);
		intent.putExtra(Constent.IntentKey.TO_VIEW_TASK_COMMENTS_ACTIVITY_TASK_KEY,
				(Serializable) mTask);
		startActivityForResult(intent, REQUEST_CODE_COMMENT_TASK);
	}

	/**
	 * 被发布者 删除 任务
	 */
	private void onDeleteTaskClicked() {
		showProgressCircle();
		initHandlerAndTaskController();
		// The meaning of the first argument lies in TaskController; on success the handler passes
		// the server's deleted task to onDeleteTaskSuccessful.
		mTaskController.deleteTask(2, mTask, HANDLER_WHAT_DELETE_TASK);
	}

	/**
	 * 被发布者 取消
	 */
	private void onCancelClicked() {
		showProgressCircle();
		initHandlerAndTaskController();
		mTaskController.cancelTaskWithMePublishedTask(PaokeApplication.getCurrentUser().getUserId(),
				mTask.getTaskId(), HANDLER_WHAT_CANCEL_TASK_WITH_ME_PUBLISHED);
	}

	/**
	 * 去支付
	 */
	private void toPay() {
		Intent intent = new Intent(this, ChoicePayMethodActivity.class);
		// The pay screen reads these two keys as string literals rather than Constent keys, so
		// they must match what that screen expects.
		intent.putExtra("to.pay.method.choice.activity.key", (Parcelable) mTask);
		intent.putExtra("to.pay.method.choice.activity.is.pay.key", true);
		startActivityForResult(intent, REQUEST_CODE_PAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a cancelled payment or comment leaves this
		// screen unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_PAY:
				onPayDone();
				break;
			case REQUEST_CODE_COMMENT_TASK:
				onCommentDone();
				break;
			}
		}
	}

	/**
	 * 评论完成
	 */
	private void onCommentDone() {
		Intent intent = new Intent(Constent.BroadCastReceiverAction.ACTION_TASK_STATE_CHANGED);
		intent.putExtra(Constent.BroadCastReceiverAction.DataKey.TASK_KEY, (Serializable) mTask);
		mTask.setIsComment(true);
		// After the broadcast, a refresh reloads the task so the button shows the view-comment
		// label.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		if (refreshLayout != null) {
			refreshLayout.autoRefresh(true);
		}
	}

	/**
	 * 支付完成
	 */
	private void onPayDone() {
		// After payment the task waits for a runner (state 2). The list screens are notified,
		// and this screen closes rather than reloading.
		Intent intent = new Intent(Constent.BroadCastReceiverAction.ACTION_TASK_STATE_CHANGED);
		intent.putExtra(Constent.BroadCastReceiverAction.DataKey.TASK_KEY, (Serializable) mTask);
		mTask.setTaskState(2);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}

	private void onTaskDetailsObtained(Task task) {
		// Replaces the intent's task with the server copy, so later clicks and broadcasts use the
		// fresh state.
		mTask = task;
		initTaskData();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {
		// Checks the scroll view, not the content view passed in, so a pull only starts a refresh
		// once the details are scrolled to the top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame,
				scrollViewContainer, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		initHandlerAndTaskController();
		User current = PaokeApplication.getCurrentUser();
		// With no signed-in user nothing is requested, and the header is closed at once so it does
		// not spin forever.
		if (current != null) {
			mTaskController.getTaskDetails(current.getUserId(),
					mTask.getTaskId(), HANDLER_WHAT_GET_TASK_DETAILS);
		} else
			frame.refreshComplete();
	}

	/**
	 * 取消被发布的任务成功
	 */
	private void onMePublishedTaskCanceled() {
		// The refresh later replaces mTask with the server copy, but the broadcast uses a local
		// copy already set to state 9 so list screens update at once.
		refreshLayout.autoRefresh(true);
		Intent intent = new Intent(Constent.BroadCastReceiverAction.ACTION_TASK_STATE_CHANGED);
		mTask.setTaskState(9);
		intent.putExtra(Constent.BroadCastReceiverAction.DataKey.TASK_KEY, (Serializable) mTask);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * 重新发布 成功
	 */
	private void onTaskOverPublished() {
		refreshLayout.autoRefresh(true);
		Intent intent = new Intent(Constent.BroadCastReceiverAction.ACTION_TASK_STATE_CHANGED);
		// Publishing again puts the task back into state 2, awaiting a runner, for the broadcast.
		mTask.setTaskState(2);
		intent.putExtra(Constent.BroadCastReceiverAction.DataKey.TASK_KEY, (Serializable) mTask);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * 任务完成
	 */
	private void onDone() {
		refreshLayout.autoRefresh(true);
		Intent intent = new Intent(Constent.BroadCastReceiverAction.ACTION_TASK_STATE_CHANGED);
		// Sets state 4 locally for the broadcast before opening the comment screen.
		mTask.setTaskState(4);
		intent.putExtra(Constent.BroadCastReceiverAction.DataKey.TASK_KEY, (Serializable) mTask);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		// 直接去评论页面
		onCommentsClicked();
	}

	/**
	 * 删除任务成功
	 */
	private void onDeleteTaskSuccessful(Task deletedTask) {
		// Uses the delete action instead of the state-changed one and sends the task object the
		// server returned, then closes the screen because the task no longer exists.
		Intent intent = new Intent(Constent.BroadCastReceiverAction.ACTION_PUBLISHED_TASK_FOR_ME_DELETE_TASK);
		intent.putExtra(Constent.BroadCastReceiverAction.DataKey.TASK_KEY, (Serializable) deletedTask);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}

	/**
	 * Static and holding only a weak reference, so pending controller messages do not keep a
	 * finished activity alive; messages that arrive after the activity is collected, or that carry
	 * no Response, are dropped.
	 */
	private static final class TaskHandler extends Handler {
		WeakReference<TaskDetailsForMePublishTaskActivity> outerClassRef;

		public TaskHandler(TaskDetailsForMePublishTaskActivity taskActivity) {
			outerClassRef = new WeakReference<TaskDetailsForMePublishTaskActivity>(
					taskActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			TaskDetailsForMePublishTaskActivity outClassObj = outerClassRef
					.get();
			// Every controller reply is expected to carry a Response in msg.obj.
			if (outClassObj != null && msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				switch (msg.what) {
				case HANDLER_WHAT_OVER_TASK:
					// Each action case first dismisses the progress circle its starting method
					// showed, whether or not the request worked.
					outClassObj.dismissProgressCircle();
					if (res.isSuccessful) {
						// 成功
						outClassObj.onTaskOverPublished();
					} else
						ShowToast.showShort(
								outClassObj,
								outClassObj.getString(R.string.handle_failure));
					break;
				case HANDLER_WHAT_DELETE_TASK:
					outClassObj.dismissProgressCircle();
					if (res.isSuccessful) {
						// 成功
						outClassObj.onDeleteTaskSuccessful((Task) res.obj);
					} else
						outClassObj.showToast(outClassObj
								.getString(R.string.delete_failure));
					break;
				case HANDLER_WHAT_CANCEL_TASK_WITH_ME_PUBLISHED:
					outClassObj.dismissProgressCircle();
					if (res.isSuccessful) {
						// On a successful cancel, only error codes 10002 and 10000 pick a toast.
						// 10000 cancelled it, so the task is refreshed and broadcast; 10002 only
						// passed the request on to the platform and the runner.
						switch (res.errorCode) {
						// Only a toast, with no refresh or broadcast, because the task state has
						// not changed yet.
						case 10002:
							ShowToast
									.showShort(
											outClassObj,
											outClassObj
													.getString(R.string.request_successful_with_platform));
							break;
						case BaseController.STATE_CODE_SUCCESSFUL:
							ShowToast
									.showShort(
											outClassObj,
											outClassObj
													.getString(R.string.request_successful));
							outClassObj.onMePublishedTaskCanceled();
							break;
						}
					} else
						ShowToast.showShort(outClassObj,
								outClassObj.getString(R.string.handle_failure));
					break;
				case HANDLER_CONFIRM_TASK_AND_COMMENT:
					outClassObj.dismissProgressCircle();
					if (res.isSuccessful) {
						// 成功
						outClassObj.onDone();
					} else
						ShowToast.showShort(
								outClassObj,
								outClassObj.getString(R.string.handle_failure));
					break;
				case HANDLER_WHAT_GET_TASK_DETAILS:
					// The detail fetch came from a pull-to-refresh, so it closes the header rather
					// than a progress circle, even on failure.
					if (outClassObj.refreshLayout != null) {
						outClassObj.refreshLayout.refreshComplete();
					}
					if (res.isSuccessful) {
						outClassObj.onTaskDetailsObtained((Task) res.obj);
					} else {
						outClassObj
								.showToast(outClassObj
										.getString(R.string.get_task_details_failure));
					}
					break;
				}
			}
		}

	}

}
