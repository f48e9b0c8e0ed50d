/*
 * Shows another user's profile, identified by a user id passed in the launching Intent. When
 * someone is logged in, onCreate binds the views, starts an asynchronous fetch through
 * PersonaldataController with mHandler as the callback, and resets the scroll position. The
 * handler keeps the returned User in the user field and calls initData to fill the name, sex,
 * certification, age, level, task counts, avatar and visitor grid. Clicks on the profile rows open
 * the task, certification or moments screens, each given the same userId.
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
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 朋友个人资料
 */
public class MyActivityFriendPersonadata extends TitleActivity implements View.OnClickListener {

    private LinearLayout mLinPersonaldataReceivingBtn;//领取的任务
    private LinearLayout mLinPersonaldataMytaskBtn;//我发布的任务

    /**
     * Certification row; initViews sets it GONE, so its onClick case does not fire while it stays
     * hidden.
     */
    private LinearLayout mLinPersonaldataCertificaitonBtn;
    private TextView mTxtPersonaldataReceivingNum;//领取的任务数量
    private TextView mTxtPersonaldataMytaskNum;//发布的任务数量
    private RoundedImageView mImgPersonaldataIcon;//头像

    private TextView mTxtPersonaldataName;//名字
    private TextView mTxtPersonaldataAge;//年龄
    private TextView mTxtPersonaldataLevle;//等级
    private ImageView mImgPersonaldataCertfication;//是否认证
    private TextView mTxtPersonaldataCertification;//是否认证文字
    private TextView mTxtPersonaldataUid;//uid
    private TextView mTxtPersonaldataSex;

    /**
     * Moved back to the top shortly after onCreate so the page opens at its header.
     */
    private ScrollView SrcollviewPersonaldata;
    private GridView gridview_personadata;

    private ImageView mImgSex;

    /**
     * Stays null until a successful reply arrives in mHandler; initData and headImg dereference
     * it, so they may only run after it is set.
     */
    private User user = null;
    /**
     * Id of the profile being viewed, read from the Intent; -1 when the extra is missing, and that
     * value is still sent to the server.
     */
    private int userId;

    /**
     * Shows the visitor count, filled only when the reply carries at least one visitor.
     */
    private TextView mTxtPerFangkeNum;

    private TextView mTxtPerDaongtai;

    private LinearLayout mLinPerosonaldataDongtai;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_activity_personaldata);

        setTitle(getString(R.string.personaldata));

        // Checked before anything else because getPersonaldata reads
        // PaokeApplication.getCurrentUser(); when nobody is logged in the activity finishes
        // without binding views or fetching.
        if (!PaokeApplication.isLogind()) {
            Log.e(TAG, "activity can be not null.");
            finish();
        } else {
            userId = getIntent().getIntExtra(Constent.IntentKey.TO_USER_DETAILS_ACTIVITY_USER_ID_KEY, -1);
            initViews();
            // Asynchronous: it only shows the progress circle and starts the request, and the
            // views are filled later in mHandler.
            getPersonaldata();
            // 延迟后让页面滚动回顶端
            gridview_personadata.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread 50 ms after posting, by which time the layout has been
                    // measured and the scroll can take effect.
                    SrcollviewPersonaldata.scrollTo(0, 0);
                }
            }, 50);
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the four rows registered in initViews send clicks here.
        switch (v.getId()) {
            case R.id.lin_personaldata_receiving_btn:
                onViewReceivedTaskClicked();
                break;
            case R.id.lin_personaldata_mytask_btn:
                onViewPublishedTaskClicked();
                break;
            case R.id.lin_personaldata_certification_btn:
                Intent mIntentCertification = new Intent(MyActivityFriendPersonadata.this, MyActivityMenuCertification.class);
                startActivity(mIntentCertification);
                break;
            case R.id.lin_personaldata_mydongtai:
                Intent mIntent = new Intent(MyActivityFriendPersonadata.this, MyNewsActivity.class);
                // Passes the viewed user's id, not the logged-in user's, under the "myNews" key.
                mIntent.putExtra("myNews", userId);
                startActivity(mIntent);
                break;
            default:
                break;
        }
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
        mLinPersonaldataCertificaitonBtn = (LinearLayout) findViewById(R.id.lin_personaldata_certification_btn);
        // Hidden on this screen, which shows someone else's profile.
        mLinPersonaldataCertificaitonBtn.setVisibility(View.GONE);

        mLinPerosonaldataDongtai = (LinearLayout) findViewById(R.id.lin_personaldata_mydongtai);
        mImgSex = (ImageView) findViewById(R.id.img_per_sex);
        mTxtPerFangkeNum = (TextView) findViewById(R.id.txt_perfangke_num);


        // Registers this activity as the listener, so every row click goes through onClick.
        mLinPersonaldataReceivingBtn.setOnClickListener(this);
        mLinPersonaldataMytaskBtn.setOnClickListener(this);
        mLinPersonaldataCertificaitonBtn.setOnClickListener(this);
        mLinPerosonaldataDongtai.setOnClickListener(this);
        mTxtPerDaongtai = (TextView) findViewById(R.id.txt_per_dongtai);
        // Replaces the layout's label with a third-person caption.
        mTxtPerDaongtai.setText("他的动态");
    }

    /**
     * Fills the views from PaokeApplication.getCurrentUser(), not from the fetched user. headImg()
     * still reads user, so that field must already be set.
     */
    @Override
    protected void initSetting() {
        mTxtPersonaldataName.setText(PaokeApplication.getCurrentUser().getUserName());
        // trim() applies only to the empty literal, so the expression just turns the numeric id
        // into a string, e.g. 1024 gives "1024".
        mTxtPersonaldataUid.setText(PaokeApplication.getCurrentUser().getUserId() + "".trim());
        // Same mapping as initData: 0 is unset, 1 is male, and any other value, e.g. 2 or -1,
        // shows female.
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

    @Override
    protected void initListener() {

    }


    @Override
    protected void initData() {

        // A null or empty name shows 未设置 rather than a blank field.
        if (user.getUserName() != null && !user.getUserName().equals("")) {
            mTxtPersonaldataName.setText(user.getUserName());
        } else {
            mTxtPersonaldataName.setText("未设置");
        }
        mTxtPersonaldataUid.setText(user.getUserId() + "".trim());
        // For sex 0 the sex icon is not changed, so it keeps whatever the layout defines.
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
        // The age number gets the suffix 岁, e.g. 25 gives "25岁".
        mTxtPersonaldataAge.setText(user.getAge() + "岁");
        mTxtPersonaldataLevle.setText(user.getGrade() + "".trim());
        mTxtPersonaldataReceivingNum.setText(user.getReceiveTaskNum() + "".trim());
        mTxtPersonaldataMytaskNum.setText(user.getSendTaskNum() + "".trim());

        // Called after user is assigned, so the avatar comes from the fetched profile.
        headImg();

        // With a null or empty visitor list the grid gets no adapter and the count text keeps its
        // layout value; with three visitors the text reads "3个人" and the grid lists them.
        if (user.getVisitor() != null && user.getVisitor().size() > 0) {
            mTxtPerFangkeNum.setText(user.getVisitor().size() + "个人");
            MyPersonaldataGridViewAdpter mAdpter = new MyPersonaldataGridViewAdpter(user.getVisitor(), MyActivityFriendPersonadata.this);
            gridview_personadata.setAdapter(mAdpter);
        }

    }

    /**
     * Loads the avatar URL with ImageLoader when it is non-empty, otherwise shows the launcher
     * icon; needs user to be non-null.
     */
    public void headImg() {
        if (user.getUserIcon() != null && !user.getUserIcon().equals("")) {
            ImageLoader.getInstance().displayImage(user.getUserIcon(), mImgPersonaldataIcon);
        } else {
            mImgPersonaldataIcon.setImageResource(R.drawable.ic_launcher);
        }
    }

    private void onViewReceivedTaskClicked() {
        Intent mIntentReceived = new Intent(MyActivityFriendPersonadata.this, ReceivedTaskWithFriendsActivity.class);
        // The received-task and published-task screens both read the id under the same key.
        mIntentReceived.putExtra(Constent.IntentKey.TO_FRIENDS_RECEIVED_OR_PUBLISHED_ACTIVITY_USER_ID_KEY, userId);
        startActivity(mIntentReceived);
    }

    private void onViewPublishedTaskClicked() {
        Intent mIntentMytask = new Intent(MyActivityFriendPersonadata.this, PublishedTaskWithFriendsActivity.class);
        mIntentMytask.putExtra(Constent.IntentKey.TO_FRIENDS_RECEIVED_OR_PUBLISHED_ACTIVITY_USER_ID_KEY, userId);
        startActivity(mIntentMytask);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Message.what code that tags this request, so mHandler can pick out its reply.
     */
    private static final int PERSONALDATA_XINXI_WHAT = 14496854;

    public void getPersonaldata() {
        Log.e(TAG, "请你妹 >>>>>>>> ");
        showProgressCircle();
        // Sends the viewed user's id and the logged-in user's id as strings along with the profile
        // URL; the reply is read in mHandler under PERSONALDATA_XINXI_WHAT.
        new PersonaldataController().personaldataFriendsConteroller(mHandler, PERSONALDATA_XINXI_WHAT, userId + "".trim(), String.valueOf(PaokeApplication.getCurrentUser().getUserId()), Constent.Urls.PERSONALDATA_URL);
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread and may touch views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed for every message, before the type check, so the progress circle closes
            // even when the payload is not a Response.
            dismissProgressCircle();
            if (msg.obj instanceof Response) {
                Response res = (Response) msg.obj;
                switch (msg.what) {
                    case PERSONALDATA_XINXI_WHAT:
                        // The toast appears when the call failed or carried no payload; only a
                        // successful reply's User is shown.
                        if (!res.isSuccessful || res.obj == null) {
                            showToast(getString(R.string.code_failure_unknown_exception));
                        } else {
                            // Stored before initData runs, because initData and headImg both read
                            // this field.
                            user = (User) res.obj;
                            initData();
                        }
                        break;
                }
            }

        }
    };


}
