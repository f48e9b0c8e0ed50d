/*
 * Lets the user rate and comment on a task that arrives as a Task intent extra. The task and its
 * publisher fill the header views, and the three checkable level views are grouped in a
 * CheckableViewManager. A tap on the comment button checks that a level is picked and text is
 * entered, maps the level to a number and sends it through TaskController. The reply arrives on
 * WeakHandler, which hides the progress circle and, on success, shows a toast, sets RESULT_OK and
 * finishes.
 */
package com.belmemex.paoke.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.TaskController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.utils.CheckableViewManager;
import com.belmemex.paoke.utils.ShowToast;
import com.belmemex.paoke.utils.TimeFormat;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PublishCommentTaskActivity extends TitleActivity implements View.OnClickListener {

    private TextView tvTaskPublishUserName,
            tvTaskPublishUserAgeAndSex,
            tvTaskTitle,
            tvTaskStartAddress,
            tvTaskTargetAddress,
            tvTaskMoney,
            tvPublishTaskTime;

    private ImageView ivPublishUserHeader;

    private ImageView ivPublishUserLevel;

    private Task mTask;

    private EditText editCommentContent;

    private Button btnComment;

    /**
     * Message code for the comment reply; it is the only code WeakHandler acts on.
     */
    private static final int HANDLER_WHAT_COMMENT = 52;

    private CheckedTextView cbxLevelGood, cbxLevelMid, cbxLevelLow;

    /**
     * Made on the first comment tap together with mTaskController, which posts its reply to it.
     */
    private WeakHandler mHandler;

    private TaskController mTaskController;

    /**
     * Groups the three level views; onCommentClicked reads the checked ones from it.
     */
    private CheckableViewManager<CheckedTextView> mCheckableManager;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Read before the views are filled, because initData uses mTask and its addresses without
        // null checks, so the extra must be present.
        mTask = (Task) getIntent().getSerializableExtra(Constent.IntentKey.TO_PUBLISH_COMMENT_TASK_TASK_KEY);
        setContentView(R.layout.activity_publish_task_comment);
        initViews();
        initData();
        initListener();
    }

    @Override
    protected void initViews() {

        // Created first so the level views can be added to it at the end of this method.
        mCheckableManager = new CheckableViewManager<>();

        tvTaskPublishUserName = (TextView) findViewById(R.id.tv_activity_publish_task_comment_user_name);

        tvTaskPublishUserAgeAndSex = (TextView) findViewById(R.id.tv_activity_publish_task_comment_user_age_and_age);

        ivPublishUserHeader = (ImageView) findViewById(R.id.iv_activity_publish_task_comment_user_header);

        ivPublishUserLevel = (ImageView) findViewById(R.id.iv_activity_publish_task_comment_user_grade);

        tvTaskTitle = (TextView) findViewById(R.id.tv_activity_publish_task_comment_task_title);

        tvTaskStartAddress = (TextView) findViewById(R.id.tv_activity_publish_task_comment_task_start_address);

        tvTaskTargetAddress = (TextView) findViewById(R.id.tv_activity_publish_task_comment_start_task_target_address);

        tvTaskMoney = (TextView) findViewById(R.id.tv_activity_publish_task_comment_start_task_money);

        tvPublishTaskTime = (TextView) findViewById(R.id.tv_activity_publish_task_comment_task_time);

        editCommentContent = (EditText) findViewById(R.id.edit_activity_publish_task_comment_comment_content);

        btnComment = (Button) findViewById(R.id.btn_activity_publish_task_comment_comment);

        cbxLevelGood = (CheckedTextView) findViewById(R.id.tv_activity_publish_task_comment_level_good);

        cbxLevelMid = (CheckedTextView) findViewById(R.id.tv_activity_publish_task_comment_level_mid);

        cbxLevelLow = (CheckedTextView) findViewById(R.id.tv_activity_publish_task_comment_level_low);

        mCheckableManager.add(cbxLevelGood);
        mCheckableManager.add(cbxLevelMid);
        mCheckableManager.add(cbxLevelLow);
    }

    @Override
    protected void initSetting() {

    }

    @Override
    protected void initListener() {
        btnComment.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tvTaskTitle.setText(mTask.getTaskName());
        tvTaskMoney.setText(mTask.getDisplayMoney());
        tvTaskStartAddress.setText(mTask.getTaskStartAddress().location);
        tvTaskTargetAddress.setText(mTask.getTaskDestinationAddress().location);
        User user = mTask.getUser();

        // Publisher fields are skipped when the task has no user, which leaves the layout's
        // defaults in place.
        if (user != null) {
            ImageLoader.getInstance().displayImage(user.getUserIcon(), ivPublishUserHeader);
            tvTaskPublishUserName.setText(user.getUserName());
            tvTaskPublishUserAgeAndSex.setText(String.valueOf(user.getAge()));
            // The age is the text, while sex is shown through the enabled state: enabled for a
            // man, disabled otherwise.
            tvTaskPublishUserAgeAndSex.setEnabled(user.isMan());
        }
        tvPublishTaskTime.setText(TimeFormat.formatToMinute(mTask.getPublishTaskTime()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_activity_publish_task_comment_comment:
                onCommentClicked();
                break;
        }
    }

    private void onCommentClicked() {
        ArrayList<CheckedTextView> clickedViews = mCheckableManager.getCheckedViews();
        // A level counts as chosen only if the manager returns a non-empty list whose first view
        // is checked, and only that first view decides the level.
        if (clickedViews == null || clickedViews.isEmpty() || !clickedViews.get(0).isChecked()) {
            ShowToast.showShort(this, getString(R.string.comment_level_can_be_null));
        } else {
            String editText = editCommentContent.getText().toString();
            // An empty comment is refused with a toast; text made only of spaces passes this
            // check.
            if (!TextUtils.isEmpty(editText)) {
                initHandlerAndController();
                // comment level: 1 good, 2 mid, 3 low
                int type = -1;
                // type stays -1 only when the first checked view is none of the three level views.
                switch (clickedViews.get(0).getId()) {
                    case R.id.tv_activity_publish_task_comment_level_good:
                        type = 1;
                        break;
                    case R.id.tv_activity_publish_task_comment_level_mid:
                        type = 2;
                        break;
                    case R.id.tv_activity_publish_task_comment_level_low:
                        type = 3;
                        break;
                }
                // WeakHandler hides the progress circle when the reply arrives, on success or
                // failure.
                showProgressCircle();
                mTaskController.publishTaskComment(mTask.getTaskId(), type, editText, HANDLER_WHAT_COMMENT);
            } else {
                ShowToast.showShort(this, getString(R.string.comment_content_can_be_null));
            }
        }
    }

    /**
     * Static with a weak reference so a pending reply does not keep a closed activity alive; if
     * the activity has already been collected, the message is dropped. It is created on the main
     * thread by onCommentClicked, so its messages are handled there.
     */
    private static final class WeakHandler extends Handler {
        private WeakReference<PublishCommentTaskActivity> outClassRef;

        public WeakHandler(PublishCommentTaskActivity outClassObj) {
            super();
            outClassRef = new WeakReference<>(outClassObj);
        }

        @Override
        public void handleMessage(Message msg) {
            PublishCommentTaskActivity outClassObj = outClassRef.get();
            // Messages without a Response are ignored.
            if (outClassObj != null && msg.obj instanceof Response) {
                Response res = (Response) msg.obj;
                switch (msg.what) {
                    case HANDLER_WHAT_COMMENT:
                        outClassObj.dismissProgressCircle();
                        if (res.isSuccessful) {
                            outClassObj.onCommentSuccessful();
                        } else {
                            outClassObj.showToast(outClassObj.getString(R.string.handle_failure));
                        }
                        break;
                }
            }
        }
    }

    /**
     * RESULT_OK tells the starting activity that the comment was posted before this screen closes.
     */
    public void onCommentSuccessful() {
        showToast(getString(R.string.comment_successful));
        setResult(RESULT_OK);
        finish();
    }

    private void initHandlerAndController() {
        // The handler comes first because the controller is created with it; both are reused on
        // later taps, such as a retry after a failure.
        if (mHandler == null) {
            mHandler = new WeakHandler(this);
        }
        if (mTaskController == null) {
            mTaskController = new TaskController(this, mHandler);
        }
    }
}
