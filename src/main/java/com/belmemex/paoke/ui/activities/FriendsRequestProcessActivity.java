/*
 * Shows one friend request taken from the Intent and lets the user accept or reject it. initData
 * fills in the avatar, name and message and hides both buttons unless the request state is 0. A
 * tap creates a WeakHandler and ConversationController on first use and asks the controller to
 * handle the request with an accept flag; the reply comes back to WeakHandler under
 * HANDLER_WHAT_PROCESS_FRIENDS_REQUEST. On success the handled FriendsMessage from the reply is
 * broadcast locally and the screen closes; on failure a toast is shown and the screen stays open.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.ConversationController;
import com.belmemex.paoke.entities.FriendsMessage;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.ShowToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

/**
 * @desc 显示某个好友请求{@code FriendsMessage},并且提供几种接收和拒绝操作
 */

public class FriendsRequestProcessActivity extends TitleActivity implements View.OnClickListener {

    /**
     * 处理好友添加请求的操作,标识
     */
    private static final int HANDLER_WHAT_PROCESS_FRIENDS_REQUEST = 194;
    /**
     * @see com.belmemex.paoke.controller.ConversationController
     */
    private ConversationController mConversationController;
    /**
     * 好友消息类型的会话
     */
    private FriendsMessage mFriendsMessage;
    /**
     * 外部可能描述信息
     */
    private TextView tvExtraMessage;
    /**
     * 好友添加用户的头像
     */
    private ImageView ivHeader;
    /**
     * 用户名称
     */
    private TextView tvUsername;
    /**
     * 同意添加
     */
    private TextView tvAgree;
    /**
     * 拒绝添加
     */
    private TextView tvReject;
    /**
     * Created on the first tap and handed to the controller, which delivers its replies here.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The FriendsMessage must be in the Intent, since initData reads it without a null check.
        mFriendsMessage = getIntent().getParcelableExtra(Constent.IntentKey.TO_FRIENDS_REQUEST_PROCESS_MESSAGE_KEY);
        setContentView(R.layout.activity_friends_request_process);
        setTitle(R.string.friends_msg);
        initViews();
        initData();
        initListener();
    }

    @Override
    protected void initViews() {
        tvExtraMessage = (TextView) findViewById(R.id.tv_activity_friends_request_process_extra_message);
        tvAgree = (TextView) findViewById(R.id.tv_activity_friends_request_process_argeen);
        tvReject = (TextView) findViewById(R.id.tv_activity_friends_request_process_reject);
        tvUsername = (TextView) findViewById(R.id.tv_activity_friends_request_process_username);
        ivHeader = (ImageView) findViewById(R.id.iv_activity_friends_request_process_header);
    }

    @Override
    protected void initSetting() {
    }

    @Override
    protected void initListener() {
        tvAgree.setOnClickListener(this);
        tvReject.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        ImageLoader.getInstance().displayImage(mFriendsMessage.getIcon(), ivHeader);
        tvUsername.setText(mFriendsMessage.getTitle());
        tvExtraMessage.setText(mFriendsMessage.getContent());

        // 0 表示请求尚未处理, 其余状态隐藏操作按钮
        switch (mFriendsMessage.getFriendOperatorState()) {
            case 0:
                break;
            // Any state other than 0 hides both buttons, so this screen sends no request for that
            // message.
            default:
                tvAgree.setVisibility(View.GONE);
                tvReject.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 初始化{@link #mHandler}和{@link #mConversationController}
     */
    private void initHandlerAndController() {

        if (mHandler == null) {
            mHandler = new WeakHandler(this);
        }

        if (mConversationController == null) {
            mConversationController = new ConversationController(this, mHandler);
        }
    }

    @Override
    public void onClick(View v) {
        // Runs on every tap but builds each object only once, so both buttons share one
        // controller.
        initHandlerAndController();

        switch (v.getId()) {
            case R.id.tv_activity_friends_request_process_argeen:
                // true accepts and false rejects; both use the same message code, so the reply is
                // handled the same way for either choice.
                mConversationController.handleFriendsRequest(true, mFriendsMessage, HANDLER_WHAT_PROCESS_FRIENDS_REQUEST);
                break;
            case R.id.tv_activity_friends_request_process_reject:
                mConversationController.handleFriendsRequest(false, mFriendsMessage, HANDLER_WHAT_PROCESS_FRIENDS_REQUEST);
                break;
        }
    }

    /**
     * 好友请求处理成功后的后续处理
     *
     * @param msg 已处理的好友消息
     */
    private void onRequestHandleSuccessful(FriendsMessage msg) {
        Log.e(TAG, "呵呵");
        //发送处理某个好友添加的事件
        Intent intent = new Intent(Constent.BroadCastReceiverAction.ACTION_FRIENDS_REQUEST_HANDLED);
        // The handled message from the reply is sent along, and LocalBroadcastManager delivers it
        // only to receivers inside this app's process.
        intent.putExtra(Constent.BroadCastReceiverAction.DataKey.FRIENDS_MESSAGE_KEY, msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Closes only after the broadcast is sent, on success alone.
        finish();
    }

    /**
     * Static and holding just a weak reference, so a pending reply does not keep a closed activity
     * in memory.
     */
    private static class WeakHandler extends android.os.Handler {
        /**
         * 外部类对象的弱引用
         */
        WeakReference<FriendsRequestProcessActivity> outerClassRef;

        public WeakHandler(FriendsRequestProcessActivity outClassObj) {
            outerClassRef = new WeakReference<FriendsRequestProcessActivity>(outClassObj);
        }

        @Override
        public void handleMessage(Message msg) {
            FriendsRequestProcessActivity outClassObj = outerClassRef.get();
            // Drops the message when the activity has been collected or the payload is not a
            // Response.
            if (outClassObj == null || !(msg.obj instanceof Response)) {
                return;
            }

            Response res = (Response) msg.obj;

            switch (msg.what) {
                case HANDLER_WHAT_PROCESS_FRIENDS_REQUEST:
                    if (res.isSuccessful) {
                        // res.obj must be a FriendsMessage for this cast.
                        outClassObj.onRequestHandleSuccessful((FriendsMessage) res.obj);
                    } else {
                        ShowToast.showShort(outClassObj, outClassObj.getString(R.string.handle_failure));
                    }
                    break;
            }
        }
    }
}
