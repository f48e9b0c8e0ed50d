/*
 * Confirmation screen with two buttons: one opens ReceivedTaskWithMeActivity for the current
 * user's received tasks, the other goes back to MainActivity with the back stack cleared above it.
 * Pressing back also starts MainActivity, then passes the key to the default handling.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;

public class GrabSuccessfulActivity extends BaseActivity implements View.OnClickListener {

    private Button btnViewTask;
    private Button btnToReturnHomePage;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.view_activity_received_task);

        initViews();
        initListener();
    }

    @Override
    protected void initViews() {
        btnViewTask = (Button) findViewById(R.id.btn_view_activity_received_task_view_task);
        btnToReturnHomePage = (Button) findViewById(R.id.btn_view_activity_received_task_return_to_home_page);
    }

    @Override
    protected void initSetting() {

    }

    @Override
    protected void initListener() {
        btnToReturnHomePage.setOnClickListener(this);
        btnViewTask.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    /**
     * @desc 点击"查看任务"后的后续处理: 跳转到领取的任务的页面.
     */
    private void onViewReceivedTaskClicked() {
        Intent mIntentReceived = new Intent(this, ReceivedTaskWithMeActivity.class);
        // Passes the logged-in user's id, so getCurrentUser() must not return null when this
        // button is tapped.
        mIntentReceived.putExtra(Constent.IntentKey.TO_FRIENDS_RECEIVED_OR_PUBLISHED_ACTIVITY_USER_ID_KEY, PaokeApplication.getCurrentUser().getUserId());
        startActivity(mIntentReceived);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_view_activity_received_task_view_task:
                onViewReceivedTaskClicked();
                break;
            case R.id.btn_view_activity_received_task_return_to_home_page:
                Intent mIntent = new Intent(this, MainActivity.class);
                // CLEAR_TOP removes any activities above an existing MainActivity in the back
                // stack.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mIntent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back starts MainActivity as a plain launch, without the clear flags the
                // home-page button sets.
                Intent mIntent = new Intent(this, MainActivity.class);
                startActivity(mIntent);
                break;
            default:
                break;
        }
        // The key event still goes to the default handling after MainActivity is started.
        return super.onKeyDown(keyCode, event);
    }
}
