/*
 * Shows another user's profile, reached with that user's id in the launching intent, and offers a
 * button that removes them as a friend. onCreate checks the login, reads the id, binds the views
 * and starts the profile request through PersonaldataController, passing mHandler. The handler
 * gets the reply, stores it in user and fills the views through initData. The delete button posts
 * to the delete URL through HttpTools, and the reply comes back to the same handler under a
 * different what code. initData and headImg read user, so they are only safe to call after the
 * profile reply has set it.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.MyPersonaldataGridViewAdpter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.PersonaldataController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.ui.customviews.RoundedImageView;
import com.belmemex.paoke.utils.HttpTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

/**
 * 好友个人信息 点开好友头像跳转显示好友的个人信息页面
 *
 */
public class MyActivityDeleteFriendPersonadata extends TitleActivity implements  View.OnClickListener {

    private RoundedImageView mImgPersonaldataIcon;
    private TextView mTxtPersonaldataName;
    private TextView mTxtPersonaldataSex;
    private TextView mTxtPersonaldataAge;
    private ImageView mImgPersonaldataCertfication;
    private TextView mTxtPersonaldataCertification;
    private TextView mTxtPersonaldataLevle;
    private TextView mTxtPersonaldataReceivingNum;
    private TextView mTxtPersonaldataMytaskNum;
    private TextView mTxtPersonaldataUid;
    private LinearLayout mLinPersonaldataReceivingBtn;
    private LinearLayout mLinPersonaldataMytaskBtn;
    private LinearLayout mLinPersonaldataCertificaitonBtn;
    private GridView gridview_personadata;
    private ScrollView SrcollviewPersonaldata;//竖直滚动控制
    private LinearLayout mLinAddFriend;//加好友跳转
    private TextView mTxtAddFriends;
    private TextView mTxtPerFangkeNum;
    private LinearLayout mLinPerosonaldataDongtai;
    private TextView mTxtPerDaongtai;
    private ImageView mImgSex;
    /**
     * Stays null until a successful profile reply is handled; initData and headImg both
     * dereference it.
     */
    private User user;
    /**
     * Read from the intent, or -1 if the extra is missing. It is sent in the profile and delete
     * requests and passed on to the task and news screens.
     */
    private int userId;
    //删除好友请求
    private static final int DELETE_FRIENDS_WHAT = 12199536;
    //接收到个人详情信息
    private static final int PERSONALDATA_XINXI_WHAT = 14496854;
    /**
     * Both requests report here and are told apart by msg.what. The progress circle is dismissed
     * for every message, even one whose obj is not a Response, so each request's
     * showProgressCircle is matched by one reply.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgressCircle();
            if (msg.obj instanceof Response) {
                Response res = (Response) msg.obj;
                switch (msg.what) {
                    case PERSONALDATA_XINXI_WHAT:
                        // A reply that failed or carries no object keeps the previous user value
                        // and only shows the generic failure toast.
                        if (res.isSuccessful && res.obj != null) {
                            user = (User) res.obj;
                            initData();
                        } else {
                            showToast(getString(R.string.code_failure_unknown_exception));
                        }
                        break;
                    case DELETE_FRIENDS_WHAT:
                        if (res.isSuccessful) {
                            // res.obj is the Integer code that getDeleteFriends read, so toString
                            // gives its digits; a last element of {"code":10000} becomes "10000",
                            // which shows the success toast and closes the screen. Other codes,
                            // and unsuccessful replies, show nothing.
                            if (res.obj.toString().equals("10000")) {
                                showToast("删除成功");
                                finish();
                            } else if (res.obj.toString().equals("10001")) {
                                showToast("删除失败");
                            } else if (res.obj.toString().equals("10004")) {
                                showToast("已不是好友");
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 等待接取任务 跳转
     */
    private void onViewReceivedTaskClicked() {
        // Passes the shown user's id, not the logged-in one, so the target screen lists that
        // user's tasks.
        Intent mIntentReceived = new Intent(this, ReceivedTaskWithFriendsActivity.class);
        mIntentReceived.putExtra(Constent.IntentKey.TO_FRIENDS_RECEIVED_OR_PUBLISHED_ACTIVITY_USER_ID_KEY, userId);
        startActivity(mIntentReceived);
    }

    /**
     * 我的任务 跳转
     */
    private void onViewPublishedTaskClicked() {
        Intent mIntentMytask = new Intent(this, PublishedTaskWithFriendsActivity.class);
        mIntentMytask.putExtra(Constent.IntentKey.TO_FRIENDS_RECEIVED_OR_PUBLISHED_ACTIVITY_USER_ID_KEY, userId);
        startActivity(mIntentMytask);
    }

    /**
     * 个人信息页
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_activity_personaldata);
        setTitle(getString(R.string.personaldata));
        // Without a login the page closes at once. The detail request below sends the logged-in
        // user's id, taken from PaokeApplication.getCurrentUser().
        if (!PaokeApplication.isLogind()) {
            Log.e(TAG, "activity can be not null.");
            finish();
        } else {
            // The -1 default is not checked and is still sent in the requests below.
            userId = getIntent().getIntExtra(Constent.IntentKey.TO_USER_DETAILS_ACTIVITY_USER_ID_KEY, -1);
            initViews();
            getPersonaldata();
            // Posting the scroll means it runs after onCreate returns and the views set up here
            // have been laid out, so the page opens at the top.
            gridview_personadata.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SrcollviewPersonaldata.scrollTo(0, 0);
                }
            }, 50);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_addfriends:
                // Only the delete request is guarded by a network check; the profile request in
                // getPersonaldata is not.
                if (hasNetConnected()) {
                    getDeleteFriends();
                } else {
                    showToast(getString(R.string.code_failure_net_exception));
                }
                break;
            //等待接取的任务 我的任务 认证
            case R.id.lin_personaldata_receiving_btn:
                onViewReceivedTaskClicked();
                break;
            case R.id.lin_personaldata_mytask_btn:
                onViewPublishedTaskClicked();
                break;
            case R.id.lin_personaldata_certification_btn:
                Intent mIntentCertification = new Intent(this, MyActivityMenuCertification.class);
                startActivity(mIntentCertification);
                break;
            case R.id.lin_personaldata_mydongtai:
                Intent mIntent = new Intent(this, MyNewsActivity.class);
                // Forwards the shown user's id under the "myNews" key, which MyNewsActivity reads.
                mIntent.putExtra("myNews", userId);
                startActivity(mIntent);
                break;
        }
    }

    //删除好友请求
    public void getDeleteFriends() {
        showProgressCircle();
        HttpTools.post(new HttpTools.HttpResultCallbak() {
            // One Response per request; onException sends it without setting any field, so the
            // handler's isSuccessful branch decides what is shown.
            Response res = new Response();

            @Override
            public void onResult(String result) {
                try {
                    JSONArray ja = new JSONArray(result);
                    // Only the last element of the array is read. An empty array makes
                    // getJSONObject(-1) throw, which is caught here, so isSuccessful is never set
                    // true and the handler shows nothing.
                    res.obj = ja.getJSONObject(ja.length() - 1).getInt("code");
                    res.isSuccessful = true;
                } catch (Exception e) {
                    res.errorMsg = e.getMessage();
                }
                // Sending through mHandler moves the result onto the handler's thread, whichever
                // thread HttpTools calls back on.
                mHandler.obtainMessage(DELETE_FRIENDS_WHAT, res).sendToTarget();
            }

            @Override
            public void onException(Throwable e) {
                mHandler.obtainMessage(DELETE_FRIENDS_WHAT, res).sendToTarget();
            }
        }, Constent.Urls.DELETE_FRIENDS_URL, "uid", PaokeApplication.getCurrentUser().getUserId() + "", "frienduid", userId + "");
    }

    @Override
    protected void initViews() {
        gridview_personadata = (GridView) findViewById(R.id.gridview_personaldata);
        SrcollviewPersonaldata = (ScrollView) findViewById(R.id.srcollview_personaldata);
        mImgPersonaldataIcon = (RoundedImageView) findViewById(R.id.img_personaldata_icon);
        mTxtPersonaldataName = (TextView) findViewById(R.id.txt_personaldata_name);
        mTxtPersonaldataSex = (TextView) findViewById(R.id.txt_personaldata_sex);
        mTxtPersonaldataAge = (TextView) findViewById(R.id.txt_personaldata_age);
        mImgPersonaldataCertfication = (ImageView) findViewById(R.id.img_personaldata_certification);
        mTxtPersonaldataLevle = (TextView) findViewById(R.id.txt_personaldata_level);
        mLinPersonaldataReceivingBtn = (LinearLayout) findViewById(R.id.lin_personaldata_receiving_btn);
        mLinPersonaldataMytaskBtn = (LinearLayout) findViewById(R.id.lin_personaldata_mytask_btn);
        mTxtPersonaldataReceivingNum = (TextView) findViewById(R.id.txt_personaldata_receivingtask_num);
        mTxtPersonaldataMytaskNum = (TextView) findViewById(R.id.txt_personaldata_mytask_num);
        mTxtPersonaldataUid = (TextView) findViewById(R.id.txt_personaldata_uid);
        mTxtPersonaldataCertification = (TextView) findViewById(R.id.txt_personaldata_certification);
        //认证功能屏蔽
        mLinPersonaldataCertificaitonBtn = (LinearLayout) findViewById(R.id.lin_personaldata_certification_btn);
        // The certification entry is hidden even though its click listener is still set below.
        mLinPersonaldataCertificaitonBtn.setVisibility(View.GONE);
        mLinPerosonaldataDongtai = (LinearLayout) findViewById(R.id.lin_personaldata_mydongtai);
        mImgSex = (ImageView) findViewById(R.id.img_per_sex);
        mTxtPerFangkeNum = (TextView) findViewById(R.id.txt_perfangke_num);
        //拉黑好友删除
        mLinAddFriend = (LinearLayout) findViewById(R.id.lin_addfriends);
        mLinAddFriend.setVisibility(View.VISIBLE);
        mTxtAddFriends = (TextView) findViewById(R.id.txt_addfriends);
        // The layout's add-friend button is reused here and relabelled to delete the friend;
        // onClick maps its id to getDeleteFriends.
        mTxtAddFriends.setText("删除好友");
        mTxtAddFriends.setOnClickListener(this);
        //等待领取 跳转
        mLinPersonaldataReceivingBtn.setOnClickListener(this);
        //我的任务 跳转
        mLinPersonaldataMytaskBtn.setOnClickListener(this);
        //个人认证跳转
        mLinPersonaldataCertificaitonBtn.setOnClickListener(this);
        //点击跳转我的动态
        mLinPerosonaldataDongtai.setOnClickListener(this);
        mTxtPerDaongtai = (TextView) findViewById(R.id.txt_per_dongtai);
        mTxtPerDaongtai.setText("他的动态");
    }

    @Override
    protected void initSetting() {
        // This fills the views from the logged-in user returned by getCurrentUser(), not from the
        // friend. headImg at the end still reads the friend field user.
        mTxtPersonaldataName.setText(PaokeApplication.getCurrentUser().getUserName());
        // "".trim() binds before the +, so this is only the number turned into a string: an id of
        // 42 gives "42".
        mTxtPersonaldataUid.setText(PaokeApplication.getCurrentUser().getUserId() + "".trim());
        if (PaokeApplication.getCurrentUser().getSex() == 0) {
            mTxtPersonaldataSex.setText("未设置");
        } else if (PaokeApplication.getCurrentUser().getSex() == 1) {
            mTxtPersonaldataSex.setText("男");
        } else {
            mTxtPersonaldataSex.setText("女");
        }
        if (PaokeApplication.getCurrentUser().isUserAuth()) {
            mImgPersonaldataCertfication.setImageResource(R.drawable.img_yirenzheng);
            mTxtPersonaldataCertification.setText("已认证");
        } else {
            mImgPersonaldataCertfication.setImageResource(R.drawable.img_weirenzheng);
            mTxtPersonaldataCertification.setText("未认证");
        }
        mTxtPersonaldataAge.setText(PaokeApplication.getCurrentUser().getAge() + "岁");
        mTxtPersonaldataLevle.setText(PaokeApplication.getCurrentUser().getGrade() + "".trim());
        mTxtPersonaldataReceivingNum.setText(PaokeApplication.getCurrentUser().getReceiveTaskNum() + "".trim());
        mTxtPersonaldataMytaskNum.setText(PaokeApplication.getCurrentUser().getSendTaskNum() + "".trim());
        headImg();
    }

    /**
     * Listeners are set in initViews, so nothing is added here.
     */
    @Override
    protected void initListener() {
    }

    /**
     * 显示好友信息
     */
    @Override
    protected void initData() {
        // A null or empty name shows the "not set" text instead.
        if (user.getUserName() != null && !user.getUserName().equals("")) {
            mTxtPersonaldataName.setText(user.getUserName());
        } else {
            mTxtPersonaldataName.setText("未设置");
        }
        // As in initSetting, the trim acts on the empty literal, so the number is shown as plain
        // digits.
        mTxtPersonaldataUid.setText(user.getUserId() + "".trim());
        // Sex 0 means not set and 1 means male; any other value is shown as female. mImgSex is
        // only changed for the last two, so 0 keeps the layout's default icon.
        if (user.getSex() == 0) {
            mTxtPersonaldataSex.setText("未设置");
        } else if (user.getSex() == 1) {
            mTxtPersonaldataSex.setText("男");
            mImgSex.setImageResource(R.drawable.img_nanyonghu);
        } else {
            mTxtPersonaldataSex.setText("女");
            mImgSex.setImageResource(R.drawable.img_nvyonghu);
        }
        if (user.isUserAuth()) {
            mImgPersonaldataCertfication.setImageResource(R.drawable.img_yirenzheng);
            mTxtPersonaldataCertification.setText("已认证");
        } else {
            mImgPersonaldataCertfication.setImageResource(R.drawable.img_weirenzheng);
            mTxtPersonaldataCertification.setText("未认证");
        }
        mTxtPersonaldataAge.setText(user.getAge() + "岁");
        mTxtPersonaldataLevle.setText(user.getGrade() + "".trim());
        mTxtPersonaldataReceivingNum.setText(user.getReceiveTaskNum() + "".trim());
        mTxtPersonaldataMytaskNum.setText(user.getSendTaskNum() + "".trim());
        headImg();
        // The visitor count and grid are only filled when the list is non-empty; otherwise the
        // layout's default text and an empty grid remain.
        if (user.getVisitor() != null && user.getVisitor().size() > 0) {
            mTxtPerFangkeNum.setText(user.getVisitor().size() + "个人");
            MyPersonaldataGridViewAdpter mAdpter = new MyPersonaldataGridViewAdpter(user.getVisitor(), this);
            gridview_personadata.setAdapter(mAdpter);
        }
    }

    public void headImg() {
        // Uses the launcher icon when the user has no icon URL; otherwise ImageLoader loads the
        // URL into the rounded view.
        if (user.getUserIcon() != null && !user.getUserIcon().equals("")) {
            ImageLoader.getInstance().displayImage(user.getUserIcon(), mImgPersonaldataIcon);
        } else {
            mImgPersonaldataIcon.setImageResource(R.drawable.ic_launcher);
        }
    }

    @Override
    protected void onResume() {
        // Nothing is reloaded on resume, so the profile is fetched once per onCreate.
        super.onResume();
    }

    public void getPersonaldata() {
        Log.e(TAG, "请你妹 >>>>>>>> ");
        showProgressCircle();
        // The arguments are the shown user's id, the logged-in user's id and the URL. The handler
        // expects the reply under PERSONALDATA_XINXI_WHAT as a Response whose obj is a User.
        new PersonaldataController().personaldataFriendsConteroller(mHandler, PERSONALDATA_XINXI_WHAT, userId + "".trim(), String.valueOf(PaokeApplication.getCurrentUser().getUserId()), Constent.Urls.PERSONALDATA_URL);
    }

}
