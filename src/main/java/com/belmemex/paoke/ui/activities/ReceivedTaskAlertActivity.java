/*
 * Shows a dialog-style screen for a received task, given a task number and a receiving user id as
 * intent extras. It shows a progress circle, asks TaskController for the task details and fills
 * the views when the Response reaches HandlerCallBack. The "view task" button opens
 * TaskDetailsForMePublishTaskActivity only after details have loaded. A new intent delivered to a
 * running instance replaces both ids and loads the details again through the same controller and
 * handler.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.TaskController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.utils.Log;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class ReceivedTaskAlertActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Message.what code sent with the details request and matched in HandlerCallBack.
     */
    public static final int HANDLER_WHAT_GET_TASK_DETAILS = 0x0000ffc1;
    private String mReceivedUserId; // 接收用户编号
    private String mTaskNum; // 任务编号
    private ImageView ivUserHeader;
    private ImageView ivIsAuthed;
    private ImageView ivLevel;
    private TextView tvUserName;
    private TextView tvTaskTitle;
    private TextView tvTaskStartAddress;
    private TextView tvTaskTargetAddress;
    private TextView tvDistance;
    private TextView tvTaskContent;
    private TextView tvTaskMoney;
    private TextView btnViewTask;
    private TaskController mTaskController;
    private Handler mHandler;
    private Task mTask;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        mTaskNum = getIntent().getStringExtra(Constent.IntentKey.TO_RECEIVED_TASK_ALERT_ACTIVITY_TASK_ID);
        mReceivedUserId = getIntent().getStringExtra(Constent.IntentKey.TO_RECEIVED_TASK_ALERT_ACTIVITY_USER_ID);
        // Without a task number there is nothing to fetch, so the activity closes before any
        // layout is set.
        if (mTaskNum == null){
            Log.e(TAG, "don't display the dialog.because not got task." );
            finish();
            return;
        }
        // Shown before the request starts; HandlerCallBack dismisses it whenever the details
        // response arrives, success or not.
        showProgressCircle();
        setContentView(R.layout.dialog_received_task_alert);
        initViews();
        initListener();
        initData();
    }

    @Override
    protected void initViews() {
        ivUserHeader = (ImageView) findViewById(R.id.iv_dialog_received_task_alert_user_header_icon);
        ivIsAuthed = (ImageView) findViewById(R.id.iv_dialog_received_task_alert_user_iasuthed);
        ivLevel = (ImageView) findViewById(R.id.iv_dialog_received_task_alert_user_lavel);
        tvUserName = (TextView) findViewById(R.id.tv_dialog_received_task_alert_user_name);
        tvTaskTitle = (TextView) findViewById(R.id.tv_dialog_received_task_alert_title);
        tvTaskStartAddress = (TextView) findViewById(R.id.tv_dialog_received_task_alert_start_address);
        tvTaskTargetAddress = (TextView) findViewById(R.id.tv_dialog_received_task_alert_targetaddress);
        tvTaskContent = (TextView) findViewById(R.id.tv_dialog_received_task_alert_view_task_content);
        tvTaskMoney = (TextView) findViewById(R.id.tv_dialog_received_task_alert_view_task_money);
        tvDistance = (TextView) findViewById(R.id.tv_dialog_received_task_alert_view_task_distance);
        btnViewTask = (TextView) findViewById(R.id.tv_dialog_received_task_alert_view_task);
    }

    @Override
    protected void initSetting() {

    }

    @Override
    protected void initListener() {
        btnViewTask.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        initHandlerAndControllerIfNeed();
        // Both extras are strings that Integer.parseInt must turn into ints; a non-numeric value
        // or null makes it throw NumberFormatException.
        mTaskController.getTaskDetails(Integer.parseInt(mReceivedUserId), Integer.parseInt(mTaskNum), HANDLER_WHAT_GET_TASK_DETAILS);
    }

    private void initHandlerAndControllerIfNeed(){
        // Created once and reused, so repeated loads from onNewIntent share the same handler and
        // controller.
        if(mHandler==null)
            mHandler = new HandlerCallBack(this);

        if(mTaskController==null)
            mTaskController = new TaskController(this,mHandler);
    }

    /**
     * onNewIntent传进新的任务编号时重新获取任务详情
     * @param intent 新的Intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent"+mTaskNum);
        // Both ids are replaced from the new intent; with no task number in it, no new request is
        // made.
        mTaskNum = intent.getStringExtra(Constent.IntentKey.TO_RECEIVED_TASK_ALERT_ACTIVITY_TASK_ID);
        mReceivedUserId = intent.getStringExtra(Constent.IntentKey.TO_RECEIVED_TASK_ALERT_ACTIVITY_USER_ID);
        if (mTaskNum != null)
        initData();
    }

    @Override
    protected boolean addTaskMessageListener() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_dialog_received_task_alert_view_task:
                onViewTaskClicked();
                break;
        }
    }

    /**
     * 查看任务按钮点击
     */
    private void onViewTaskClicked() {
        // mTask stays null until the first successful details response.
        if(mTask == null){
            showToast(getString(R.string.not_get_task_details_do_not_view));
        }else{
            Intent intent = new Intent(this, TaskDetailsForMePublishTaskActivity.class);
            intent.putExtra(Constent.IntentKey.TO_TASK_INFO_ACTIVITY_TASK_KEY, (Serializable) mTask);
            startActivity(intent);
        }
    }



    private void onTaskDetailsGetted (Task task){
        this.mTask = task;
        tvTaskContent.setText(task.getTaskText());
        tvTaskTitle.setText(task.getTaskName());
        // The amount is divided by 100 and shown with two decimals, so 1234 shows as "12.34".
        tvTaskMoney.setText(String.format("%.2f", task.getMoney() / 100F));
        // Start address, destination address and receiving user are read without null checks, so
        // the response must contain all of them.
        tvTaskStartAddress.setText(task.getTaskStartAddress().location);
        tvTaskTargetAddress.setText(task.getTaskDestinationAddress().location);
        tvUserName.setText(task.getFinallyReceivedTaskUser().getUserName());
        ImageLoader.getInstance().displayImage(task.getFinallyReceivedTaskUser().getUserIcon(), ivUserHeader);
        String distance;
        // Metres below 1000, else kilometres: 850 uses distance_m, 1500 uses distance_km as 1.5.
        if (task.getDistanceOfPublishTaskPointAndReceivedUser() < 1000) {
            distance = String.format(getString(R.string.distance_m), task.getDistanceOfPublishTaskPointAndReceivedUser());
        } else {
            distance = String.format(getString(R.string.distance_km), task.getDistanceOfPublishTaskPointAndReceivedUser() / 1000);
        }
        tvDistance.setText(distance);


    }

    private static class HandlerCallBack extends Handler {
        /**
         * Held weakly, so a response that arrives after the activity is gone is dropped.
         */
        WeakReference<ReceivedTaskAlertActivity> outClassRef;

        public  HandlerCallBack (ReceivedTaskAlertActivity outClassObj){
            this.outClassRef = new WeakReference<>(outClassObj);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ReceivedTaskAlertActivity outClassObj = outClassRef.get();
            if (outClassObj != null){
                // On failure only a log line is written; the views keep whatever they showed
                // before.
                if(msg.obj instanceof Response){
                    Response res = (Response) msg.obj;
                    switch (msg.what){
                        case HANDLER_WHAT_GET_TASK_DETAILS:
                            outClassObj.dismissProgressCircle();
                            if (res.isSuccessful){
                                outClassObj.onTaskDetailsGetted((Task)res.obj);
                            }else {
                                Log.e(TAG, "获取失败");
                            }

                    }
                }
            }
        }
    }
}
