/*
 * Shows a task to the user who received it, lets them refresh it, call or text its publisher, open
 * its pictures, and cancel, delete or report it through a slide-up menu. onCreate reads the Task
 * from the launching intent, then initViews binds the layout and the overlay menu, initData copies
 * the task into the views, and initListener wires clicks and the pull-to-refresh handler. Each
 * refresh asks TaskController for fresh details, and its replies come back as WeakHandler messages
 * keyed by the HANDLER_ constants, which rebind the page through initData. The task state (3, 4 or
 * 5) picks the title, the menu's first action and what the date row does, and cancel or delete
 * results are announced to other pages with LocalBroadcastManager.
 */
package com.belmemex.paoke.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.TaskController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.ui.customviews.RoundedImageView;
import com.belmemex.paoke.utils.AlphaEvaluator;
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
 * Acts as its own PtrHandler and as the one click listener for the title button, the overlay menu,
 * the publisher row and the date row. onClick tells these apart by view id.
 */
public class TaskDetailsForMeReceivedTaskActivity extends TitleActivity implements PtrHandler, View.OnClickListener {
    //  标题右侧的 `更多`的TextView的id
    private static final int    TITLE_RIGHT_TEXT_ID             = 837889;
    /**
     * Message codes passed with each TaskController request and matched again in
     * WeakHandler.handleMessage. Only their distinctness matters.
     */
    private static final int    HANDLER_GET_TASK_DETAILS        = 52436;
    private static final int    HANDLER_WHAT_CANCEL_TASK        = 1024 * 34 + 118;
    private static final int    HANDLER_WHAT_DELETE_TASK        = 13420928;
    private static final int    HANDLER_WHAT_REPORT_TASK        = 1024 + 869;

    /***********************     View组件相关       ************************************/
    /**
     * 发布用户头像
     */
    private ImageView ivPublishUserHeaderIcon;
    /**
     * 发布用户姓名
     */
    private TextView tvPublishUserName;
    /**
     * 发布用户是否认证
     */
    private ImageView ivPublishUserIsAuthed;
    /**
     * 发布用户等级
     */
    private ImageView ivPublishUserLevel;
    /**
     * 打电话
     */
    private ImageView ivCallPhone;
    /**
     * 发消息
     */
    private ImageView ivSendMessage;
    /**
     * 任务状态
     */
    private TextView tvState;
    /**
     * 发布任务的日期
     */
    private TextView tvTaskDateDetails;
    /**
     * 任务标题
     */
    private TextView tvTaskTitle;
    /**
     * 任务内容
     */
    private TextView tvTaskContent;
    /**
     * 做任务的起点
     */
    private TextView tvTaskStartAddress;
    /**
     * 做任务的终点
     */
    private TextView tvTaskTargetAddress;
    /**
     * 任务距离
     */
    private TextView tvTaskDistance;
    /**
     * 存放任务图片的容器
     */
    private LinearLayout llImgContainer;
    /**
     * 更多 的View容器
     */
    private View vgMore;
    /**
     * `更多`的背景
     */
    private View moreBackground;
    /**
     * `更多`的内容容器
     */
    private LinearLayout moreContentContainer;
    /**
     * `更多->`的取消订单
     */
    private TextView tvMoreCancelTask;
    /**
     * `更多->`的举报任务
     */
    private TextView tvReportTask;
    /**
     * `更多->`的取消
     */
    private TextView tvCancel;
    /**
     * 下拉刷新控件
     */
    private PtrFrameLayout refreshLayout;
    /**
     * 包含详细信息的ScrollView，需用在其确定能否下拉刷新
     */
    private ScrollView scrollViewContainer;
    /**
     * 右侧的 `更多`的TextView
     */
    private TextView tvRightText;
    /***********************   end   View组件相关       ************************************/
    /**
     * 要显示在该页面的Task对象
     */
    private Task mTask;
    /**
     * 负责和任务相关的服务器交互
     */
    private TaskController mTaskController;
    /**
     * 处理本类的消息的Handler
     */
    private WeakHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The task must be put in the intent as a Serializable under this key. Without it the
        // activity closes before any layout is set, so no later step ever sees a null mTask.
        mTask = (Task) getIntent().getSerializableExtra(Constent.IntentKey.TO_TASK_INFO_ACTIVITY_TASK_KEY);
        if (mTask == null) {
            Log.e(TAG, "task is null .");
            finish();
            return;
        }
        setContentView(R.layout.activity_task_details_for_me_received_task);

        // Order matters: initData writes into views that initViews binds, and initListener uses
        // tvRightText, which initViews creates.
        initViews();
        initData();
        initListener();
    }

    /**
     * 初始化标题右边的`更多`
     */
    private void initTitleRightTextView() {
        // Built in code rather than in the layout, so it gets the fixed id TITLE_RIGHT_TEXT_ID.
        // That id is the one onClick matches to open the menu.
        tvRightText = new TextView(this);
        tvRightText.setTextColor(Color.WHITE);
        tvRightText.setText(R.string.more);
        tvRightText.setId(TITLE_RIGHT_TEXT_ID);
        tvRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = ViewUtils.dp2Pix(10);
        tvRightText.setPadding(padding, padding, padding, padding);
        // Placed at the end of the title container and centred vertically. The padding is 10dp on
        // every side to enlarge the touch area.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
        addViewToTitleContainer(tvRightText, lp);
    }

    @Override
    protected void initViews() {
        ivPublishUserHeaderIcon = (ImageView) findViewById(R.id.iv_activity_task_details_for_home_received_task_user_header_icon);
        tvPublishUserName = (TextView) findViewById(R.id.tv_activity_task_details_for_me_received_task_publish_user_name);
        ivPublishUserIsAuthed = (ImageView) findViewById(R.id.iv_activity_task_details_for_me_received_task_publish_user_is_authed);
        ivPublishUserLevel = (ImageView) findViewById(R.id.iv_activity_task_details_for_me_received_task_publish_user_level);
        ivCallPhone = (ImageView) findViewById(R.id.iv_activity_task_details_for_me_received_task_call_phone);
        ivSendMessage = (ImageView) findViewById(R.id.iv_activity_task_details_for_me_received_task_send_message);
        tvState = (TextView) findViewById(R.id.tv_activity_task_details_for_me_received_task_state);
        tvTaskDateDetails = (TextView) findViewById(R.id.tv_activity_task_details_for_me_received_task_details_date);
        tvTaskTitle = (TextView) findViewById(R.id.tv_activity_details_for_me_received_task_title);
        tvTaskContent = (TextView) findViewById(R.id.tv_activity_task_details_for_me_received_task_content);
        tvTaskStartAddress = (TextView) findViewById(R.id.tv_activity_details_for_me_received_task_start_address);
        tvTaskTargetAddress = (TextView) findViewById(R.id.tv_activity_details_for_me_received_task_targetaddress);
        tvTaskDistance = (TextView) findViewById(R.id.tv_activity_details_for_me_received_task_distance2);
        llImgContainer = (LinearLayout) findViewById(R.id.ll_activity_details_for_me_received_task_imgs_container);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.refresh_activity_task_details_for_me_received_ptr);
        scrollViewContainer = (ScrollView) findViewById(R.id.scroll_view_activity_details_for_me_received_task);

        initTitleRightTextView();
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        // Inflated with the decor view as parent only to get the right layout params. It is added
        // to the decor later, so the menu covers the whole window, title bar included. It starts
        // INVISIBLE, so it still gets measured and showMore can read its content height.
        vgMore = getLayoutInflater().inflate(R.layout.view_received_more, decor, false);
        vgMore.setVisibility(View.INVISIBLE);
        moreBackground = vgMore.findViewById(R.id.fl_view_received_task_more_task_background);
        moreContentContainer = (LinearLayout) vgMore.findViewById(R.id.ll_view_received_task_more_content_container);
        tvMoreCancelTask = (TextView) vgMore.findViewById(R.id.tv_view_received_task_more_cancel_task);
        tvReportTask = (TextView) vgMore.findViewById(R.id.tv_view_received_task_more_report_task);
        tvCancel = (TextView) vgMore.findViewById(R.id.tv_view_received_task_more_cancel);
        decor.addView(vgMore);

        // Refresh setup comes last because it needs refreshLayout, bound above.
        initRefreshLayout();
    }

    private void initRefreshLayout() {
        StoreHouseHeader storeHouseHeader = new StoreHouseHeader(activity);
        // The header draws the string set below in this colour, with 15dp of padding above and
        // below.
        storeHouseHeader.setTextColor(0xFFE50150);
        storeHouseHeader.setPadding(0, ViewUtils.dp2Pix(15), 0, ViewUtils.dp2Pix(15));
        storeHouseHeader.initWithString("YOU PAO");

        refreshLayout.setHeaderView(storeHouseHeader);
        refreshLayout.addPtrUIHandler(storeHouseHeader);
        // Keeps the header showing for at least 1500 ms while loading, and takes 1500 ms to close
        // it afterwards, so a fast reply still shows the animation.
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setLoadingMinTime(1500);
        // Starts a refresh 100 ms after setup, which shows the header and calls onRefreshBegin to
        // fetch current details. initListener also calls autoRefresh directly.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        }, 100);
    }

    @Override
    protected void initSetting() {
    }

    @Override
    protected void initListener() {
        refreshLayout.setPtrHandler(this);
        refreshLayout.autoRefresh(true);
        tvRightText.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        moreBackground.setOnClickListener(this);
        tvMoreCancelTask.setOnClickListener(this);
        // Listens for clicks on the image of the publisher and on the date row too. onClick gives
        // the date row an action only in state 4.
        tvCancel.setOnClickListener(this);
        tvReportTask.setOnClickListener(this);
        ivCallPhone.setOnClickListener(this);
        ivSendMessage.setOnClickListener(this);
        ivPublishUserHeaderIcon.setOnClickListener(this);
        tvTaskDateDetails.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Runs on first load and again after every fetch or cancel, so each view here is
        // overwritten and never appended to. The publisher's grade picks an image through
        // getGradeResId, and the auth flag only toggles the badge's enabled state.
        User user = mTask.getUser();

        ImageLoader.getInstance().displayImage(user.getUserIcon(), ivPublishUserHeaderIcon);
        tvPublishUserName.setText(user.getUserName());
        ivPublishUserLevel.setImageResource(getGradeResId(user.getGrade()));
        ivPublishUserIsAuthed.setEnabled(user.isUserIsAuthed());
        tvTaskTitle.setText(mTask.getTaskName());
        tvTaskContent.setText(mTask.getTaskText());
        tvTaskStartAddress.setText(mTask.getTaskStartAddress().location);
        tvTaskTargetAddress.setText(mTask.getTaskDestinationAddress().location);
        double meters = mTask.getDistanceOfPublishTaskPointAndReceivedUser();
        String distance;
        // Under 1000 m the raw metres go to distance_m. Otherwise the value is divided by 1000
        // first, so 2500 m reaches distance_km as 2.5.
        if (meters < 1000) {
            distance = String.format(getString(R.string.distance_m), meters);
        } else {
            distance = String.format(getString(R.string.distance_km), meters / 1000);
        }
        tvTaskDistance.setText(distance);
        tvTaskDateDetails.setText(TimeFormat.taskDisplayTimeFormat(mTask));
        displayTaskImages();
        // Must follow the generic binding, since for states 4 and 5 it overwrites the date row's
        // text, colour and gravity set just above.
        adjustView();
    }

    private void showMore() {
        // The background fades from fully transparent to half-transparent black using
        // AlphaEvaluator. Over the same 400 ms the content slides up from one full content height
        // below its place to its resting position.
        ObjectAnimator backgroungAnim = ObjectAnimator.ofObject(moreBackground, "backgroundColor",
                new AlphaEvaluator(), 0, 0x80000000);
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(moreContentContainer, View.TRANSLATION_Y,
                moreContentContainer.getMeasuredHeight(), 0);

        AnimatorSet animSet = new AnimatorSet().setDuration(400);
        animSet.playTogether(backgroungAnim, translationAnim);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The overlay turns visible only when the animation starts, so the sheet first
                // appears at its off-screen offset.
                vgMore.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animSet.start();
    }

    private void dismissMore() {
        // Mirrors showMore: the background fades back to transparent while the content slides down
        // by its own measured height.
        ObjectAnimator backgroungAnim = ObjectAnimator.ofObject(moreBackground, "backgroundColor",
                new AlphaEvaluator(), 0x80000000, 0);
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(moreContentContainer, View.TRANSLATION_Y,
                0, moreContentContainer.getMeasuredHeight());

        AnimatorSet animSet = new AnimatorSet().setDuration(400);
        animSet.playTogether(backgroungAnim, translationAnim);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden only after the slide-out finishes, so the exit animation stays on screen.
                vgMore.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animSet.start();
    }

    private void displayTaskImages() {
        // initData calls this on every refresh, so old thumbnails are cleared first to avoid
        // duplicates.
        llImgContainer.removeAllViews();
        ArrayList<String> taskImgAddress = mTask.getImgs();
        int count = taskImgAddress.size();
        for (int i = 0; i < count; i++) {
            String address = taskImgAddress.get(i);
            ImageView iv = createImageView();
            llImgContainer.addView(iv);
            ImageLoader.getInstance().displayImage(address, iv);
            // Each listener holds its own index and the whole address list, so showPictures can
            // open the full set at the tapped picture; tapping the third opens at index 2.
            iv.setOnClickListener(new OnTaskImageClickedListener(i, taskImgAddress));
        }
    }

    /**
     * Click handler for one thumbnail. It keeps the position and the list given when the thumbnail
     * was created.
     */
    private class OnTaskImageClickedListener implements View.OnClickListener {
        private final int mPosition;
        private final ArrayList<String> mAddress;

        public OnTaskImageClickedListener(int position, ArrayList<String> address) {
            mPosition = position;
            mAddress = address;
        }

        @Override
        public void onClick(View v) {
            showPictures(mAddress, mPosition);
        }
    }

    private ImageView createImageView() {
        RoundedImageView iv = new RoundedImageView(TaskDetailsForMeReceivedTaskActivity.this);

        int margin = ViewUtils.dp2Pix(10);
        // Thumbnails are 80dp squares with a 10dp gap on the left, top and bottom, and corners
        // rounded by 8dp. CENTER_CROP fills each square without distortion.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewUtils.dp2Pix(80), ViewUtils.dp2Pix(80));
        lp.leftMargin = margin;
        lp.topMargin = margin;
        lp.bottomMargin = margin;
        iv.setCornerRadius(ViewUtils.dp2Pix(8) * 1.0f);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setLayoutParams(lp);

        return iv;
    }

    /**
     * Called after a successful delete with the task from the server reply. Other pages get it
     * under TASK_KEY, then this page closes.
     */
    private void onTaskDeleted(Task task) {
        // 通知其他页面 该任务已经删除
        Intent intent = new Intent(Constent.BroadCastReceiverAction.ACTION_RECEIVED_TASK_FOR_ME_DELETE_TASK);
        intent.putExtra(Constent.BroadCastReceiverAction.DataKey.TASK_KEY, (Serializable) task);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    private void callPhone() {
        User user = mTask.getUser();
        // ACTION_CALL places the call straight away rather than opening the dialer. With no user,
        // the number becomes "0".
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (user == null ? 0L : user.getPhone())));
        startActivity(intent);
    }

    private void sendMessage() {
        User user = mTask.getUser();
        // Opens an SMS composer for the publisher's phone. A missing user gives "0", as in
        // callPhone.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (user == null ? 0L : user.getPhone())));
        startActivity(intent);
    }

    private void adjustView() {
        // States 3, 4 and 5 match the titles paoke_running, doned and canceled. Any other state
        // leaves the title and views as they were. Only states 3 and 4 relabel the first menu
        // item, to cancel and delete, matching the actions onClick takes for it.
        switch (mTask.getTaskState()) {
            case 3 :
                setTitle(R.string.paoke_running);
                tvState.setVisibility(View.VISIBLE);
                // In state 3 the date row is right-aligned in orange and shows the formatted task
                // time, the same text initData already set.
                tvTaskDateDetails.setGravity(Gravity.RIGHT);
                tvTaskDateDetails.setTextColor(0xFFEB6100);
                tvTaskDateDetails.setText(TimeFormat.taskDisplayTimeFormat(mTask));
                tvMoreCancelTask.setText(R.string.cancel);
                break;

            case 4 :
                setTitle(R.string.doned);
                tvMoreCancelTask.setText(R.string.delete);
                tvState.setVisibility(View.GONE);
                tvTaskDateDetails.setGravity(Gravity.CENTER);
                tvTaskDateDetails.setTextColor(getResources().getColor(R.color.main_color));
                // In state 4 the date row becomes a centred link; onClick opens the comments from
                // it when the task has a comment.
                tvTaskDateDetails.setText(R.string.view_comment);

                break;

            case 5 :
                setTitle(R.string.canceled);
                tvState.setVisibility(View.GONE);
                tvTaskDateDetails.setGravity(Gravity.CENTER);
                tvTaskDateDetails.setTextColor(getResources().getColor(R.color.main_color));
                tvTaskDateDetails.setText(R.string.canceled);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Checks the scroll view itself, not the content view the library passes in. A pull starts
        // a refresh only when the details are scrolled to the top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollViewContainer, header);
    }

    private void onTaskDetailsObtained(Task task) {
        // The fetched task replaces the one from the intent, so later clicks, cancels and
        // refreshes use the server copy.
        mTask = task;
        initData();
    }

    private void initHandlerAndTaskController() {
        // Created lazily and reused. The handler has to exist first because the controller is
        // built with it and sends its replies there.
        if (mHandler == null) {
            mHandler = new WeakHandler(TaskDetailsForMeReceivedTaskActivity.this);
        }
        if (mTaskController == null) {
            mTaskController = new TaskController(TaskDetailsForMeReceivedTaskActivity.this, mHandler);
        }
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // If nobody is logged in, the refresh is ended at once so the header does not stay open
        // with no request running. Otherwise the reply comes to HANDLER_GET_TASK_DETAILS, which
        // ends the refresh.
        if (PaokeApplication.isLogind()) {
            initHandlerAndTaskController();

            mTaskController.getTaskDetails(PaokeApplication.getCurrentUser().getUserId(),
                    mTask.getTaskId(), HANDLER_GET_TASK_DETAILS);
        } else {
            frame.refreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case TITLE_RIGHT_TEXT_ID:
                showMore();
                break;

            case R.id.tv_view_received_task_more_cancel:
            case R.id.fl_view_received_task_more_task_background:
                dismissMore();
                break;

            case R.id.tv_view_received_task_more_cancel_task:
                // The menu's first item starts a cancel in state 3 or a delete in state 4, and
                // does nothing in any other state. The menu is dismissed first in every case.
                dismissMore();
                switch (mTask.getTaskState()) {
                    case 3 :
                        onCancelTaskClicked();
                        break;

                    case 4 :
                        onDeleteClicked();
                        break;

                    default:
                        break;
                }
                break;

            case R.id.tv_view_received_task_more_report_task:
                dismissMore();
                onReportClicked();
                break;


            case R.id.iv_activity_task_details_for_home_received_task_user_header_icon:
                onUserHeaderClicked(mTask.getUser());
                break;

            case R.id.iv_activity_task_details_for_me_received_task_call_phone:
                callPhone();
                break;

            case R.id.iv_activity_task_details_for_me_received_task_send_message:
                sendMessage();
                break;

            case R.id.tv_activity_task_details_for_me_received_task_details_date:
                switch (mTask.getTaskState()) {
                    case 4:
                        // Only finished tasks (state 4) react to a tap on the date row, and only
                        // open the comment page when the task has a comment.
                        if (mTask.isComment()) {
                            viewTaskComment();
                        } else {
                            ShowToast.showShort(this, getString(R.string.task_not_comment));
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    private void viewTaskComment() {
        Intent intent = new Intent(this, ViewTaskCommentActivity.class);
        intent.putExtra(Constent.IntentKey.TO_VIEW_TASK_COMMENTS_ACTIVITY_TASK_KEY, (Serializable) mTask);
        startActivity(intent);
    }

    private void onDeleteClicked() {
        // 删除任务
        if (mTask != null) {
            initHandlerAndTaskController();
            // No progress circle is shown for delete, and the handler's delete case does not
            // dismiss one. A success closes the page through onTaskDeleted.
            mTaskController.deleteTask(1, mTask, HANDLER_WHAT_DELETE_TASK);
        }
    }

    private void onCancelTaskClicked() {
        // The progress circle shown here is dismissed by the handler's cancel case on both success
        // and failure.
        showProgressCircle();
        initHandlerAndTaskController();
        mTaskController.cancelMyReceivedTask(PaokeApplication.getCurrentUser().getUserId(),
                mTask.getTaskId(), HANDLER_WHAT_CANCEL_TASK);
    }

    private void onReportClicked() {
        Intent intent = new Intent(this, ReportActivity.class);

        intent.putExtra(Constent.IntentKey.TO_REPORT_ACTIVITY_TASK_KEY, (Serializable) mTask);
        startActivity(intent);
    }

    private void onTaskCanceled() {
        // Starts a fresh fetch, then marks the task as state 5 at once. initData can then switch
        // the page to the canceled view before that reply arrives. When it does arrive,
        // onTaskDetailsObtained replaces mTask again.
        refreshLayout.autoRefresh(true);

        Intent intent = new Intent(Constent.BroadCastReceiverAction.ACTION_TASK_STATE_CHANGED);
        mTask.setTaskState(5);
        initData();
        // Sends the task already set to state 5, so listeners get the new state under TASK_KEY.
        intent.putExtra(Constent.BroadCastReceiverAction.DataKey.TASK_KEY, (Serializable) mTask);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Static, and holds the activity only through a WeakReference, so queued replies do not keep a
     * closed activity alive. Replies that come after the activity is collected are dropped.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<TaskDetailsForMeReceivedTaskActivity> outClassRef;

        public WeakHandler(TaskDetailsForMeReceivedTaskActivity outClassObj) {
            outClassRef = new WeakReference<TaskDetailsForMeReceivedTaskActivity>(outClassObj);
        }

        @Override
        public void handleMessage(Message msg) {
            TaskDetailsForMeReceivedTaskActivity outClassObj = outClassRef.get();
            // Every case reads a Response, so a message whose obj is anything else is ignored.
            if (outClassObj == null || !(msg.obj instanceof Response)) {
                return;
            }

            Response res = (Response) msg.obj;
            switch (msg.what) {
                case HANDLER_GET_TASK_DETAILS:
                    if (outClassObj.refreshLayout != null) {
                        // The refresh is ended before checking success, so a failed fetch still
                        // closes the header. On failure the current data stays on screen.
                        outClassObj.refreshLayout.refreshComplete();
                    }
                    if (res.isSuccessful) {
                        outClassObj.onTaskDetailsObtained((Task) res.obj);
                    }
                    break;

                case HANDLER_WHAT_CANCEL_TASK:
                    outClassObj.dismissProgressCircle();
                    if (res.isSuccessful) {
                        outClassObj.onTaskCanceled();
                    } else {
                        // On failure the task keeps its state and the page is unchanged; only a
                        // toast reports it.
                        outClassObj.showToast(outClassObj.getString(R.string.handle_failure));
                    }
                    break;

                case HANDLER_WHAT_DELETE_TASK:
                    if (res.isSuccessful) {
                        outClassObj.onTaskDeleted((Task) res.obj);
                    } else {
                        Log.e(BaseActivity.TAG, "删除任务失败");
                        outClassObj.showToast(outClassObj.getString(R.string.delete_failure));
                    }
                    break;

                // Dismisses the progress circle and shows a success or failure toast for a report
                // reply.
                case HANDLER_WHAT_REPORT_TASK:
                    outClassObj.dismissProgressCircle();
                    if (res.isSuccessful) {
                        outClassObj.showToast(outClassObj.getString(R.string.handle_successful));
                    } else {
                        outClassObj.showToast(outClassObj.getString(R.string.handle_failure));
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
