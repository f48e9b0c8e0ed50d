/*
 * Lets a logged-in user send a friend request, with an optional note, to the user passed in the
 * launching Intent. Each tap on the send view lazily builds a ConversationController wired to a
 * WeakHandler, shows a progress circle and asks the controller to add the friend. The controller's
 * Response comes back as a message on the handler, which dismisses the circle, shows a toast and
 * closes the page only on success.
 */
package com.belmemex.paoke.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.ConversationController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.utils.ShowToast;

import java.lang.ref.WeakReference;

/**
 * 
 * 类名：SendFriendsRequestActivity
 * 描述：发送添加好友请求的页面
 */
public class SendFriendsRequestActivity extends TitleActivity implements View.OnClickListener {
    /** handler的What：发送添加好友请求 */
    private static final int HANDLER_WHAT_SEND_ADD_REQUEST_FRIENDS = 0x1001;
    private TextView tvRequest;
    private EditText editExtraMsg;
    private User mUser;// 接收好友的信息
    private ConversationController mConversationController;
    private WeakHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The target user arrives as a Serializable extra. Both it and a current login are
        // required before any layout is set, so if either is missing the page ends with a toast.
        mUser = (User) getIntent().getSerializableExtra(Constent.IntentKey.TO_SEND_FRIENDS_REQUEST_USER_KEY);
        if (mUser == null || !PaokeApplication.isLogind()) {
            ShowToast.showShort(this, getString(R.string.operator_exception));
            finish();
            return;
        }
        setContentView(R.layout.activity_friends_request);
        setTitle(R.string.certification_message);
        initViews();
        initListener();
        initData();
    }

    @Override
    protected void initViews() {
        editExtraMsg = (EditText) this.findViewById(R.id.edit_activity_friends_request_extra_msg);
        tvRequest = (TextView) this.findViewById(R.id.tv_activity_friends_request_send_request);
    }

    @Override
    protected void initSetting() {
    }

    @Override
    protected void initListener() {
        tvRequest.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    /**
     * The handler is created before the controller because the controller is built with it. Both
     * are kept in fields, so repeated taps reuse the same pair.
     */
    private void initControllerAndHandlerIfNeed() {
        if (mHandler == null) {
            mHandler = new WeakHandler(this);
        }

        if (mConversationController == null) {
            mConversationController = new ConversationController(activity, mHandler);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_activity_friends_request_send_request:
            addFriends();
            break;
        default:
            break;
        }
    }

    private void addFriends() {
        // Login is checked again on every tap, not only in onCreate. Without a login, no request
        // is sent and no progress circle is shown.
        if (PaokeApplication.isLogind()) {
            initControllerAndHandlerIfNeed();
            // Trimmed, so a note of only spaces is sent as an empty string.
            String extraMsg = editExtraMsg.getText().toString().trim();
            showProgressCircle();
            mConversationController.addFriend(PaokeApplication.getCurrentUser().getUserId(),
                    mUser.getUserId(), extraMsg, HANDLER_WHAT_SEND_ADD_REQUEST_FRIENDS);
        } else {
            ShowToast.showShort(this, getString(R.string.not_login));
        }
    }

    /**
     * Holds the activity only weakly, so a reply that arrives after the page is gone is dropped
     * instead of touching that activity.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<SendFriendsRequestActivity> outClassRef;

        public WeakHandler(SendFriendsRequestActivity outClassObj) {
            outClassRef = new WeakReference<SendFriendsRequestActivity>(outClassObj);
        }

        @Override
        public void handleMessage(Message msg) {
            SendFriendsRequestActivity outClassObj = outClassRef.get();
            // Messages whose obj is not a Response are ignored as well.
            if (outClassObj == null || !(msg.obj instanceof Response)) {
                return;
            }

            Response res = (Response) msg.obj;
            switch (msg.what) {
            case HANDLER_WHAT_SEND_ADD_REQUEST_FRIENDS:
                outClassObj.dismissProgressCircle();
                if (res.isSuccessful) {
                    outClassObj.showToast(outClassObj.getString(R.string.successful_of_send_add_friend_request));
                    outClassObj.finish();
                } else {
                    // Failure codes 10002 and 10003 each get their own message, and any other code
                    // gets the generic failure text. In every failure case the page stays open for
                    // another try.
                    switch (res.errorCode) {
                    case 10002:
                        outClassObj.showToast(outClassObj.getString(R.string.failure_of_send_add_friend_request_repeat));
                        break;
                    case 10003:
                        outClassObj.showToast(outClassObj.getString(R.string.failure_of_send_add_friend_request_do_not_add_self));
                        break;
                    default:
                        outClassObj.showToast(outClassObj.getString(R.string.failure_of_send_add_friend_request));

                        break;
                    }
                }
                break;
            }
        }
    }
}
