/*
 * Shows a user's profile page, fills it from the application-wide current user, and lets the user
 * replace the avatar. onCreate reads the user id, wires the views and requests the profile.
 * Replies arrive on mHandler, keyed by the message codes. For a profile reply it stores the
 * returned User through PaokeApplication.setUser and calls initData, which reads every value back
 * from PaokeApplication.getCurrentUser rather than from the user field. An avatar change runs as a
 * chain: onImgChoiced stores the picture, complieHead uploads it, the upload reply sends the first
 * returned URL to the head-address endpoint, and that reply writes the URL into the current user
 * and redraws the avatar via headImg.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.MyPersonaldataGridViewAdpter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.HeadaddressController;
import com.belmemex.paoke.controller.PersonaldataController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.ui.customviews.RoundedImageView;
import com.belmemex.paoke.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 个人资料
 */
public class MyActivityPersonaldata extends TitleActivity implements View.OnClickListener {

    /**
     * View id given to the title-bar edit text in initTitleRightTxt; onClick matches it as a case
     * label to open the edit screen.
     */
    private static final int PERSONALDATA_COMPILE_ID = 14483507; // 编辑
    /**
     * Message code for the profile reply; getPersonaldata sends it and mHandler stores the
     * returned User.
     */
    private static final int PERSONALDATA_XINXI_WHAT = 14496854;// 信息
    /**
     * Reply code for saving the new avatar URL, the last step of the avatar change.
     */
    private static final int PERSONALDATA_COMPLIEHEAD_WHAT = 11429769;// 图片回调
    /**
     * Reply code for the bitmap upload, whose list of URLs feeds the avatar-URL request.
     */
    private static final int PERSONALDATA_IMG_WHAT = 14457224;// 图片上传
    /**
     * Profile to request; -1 when the intent lacks the user-id extra. It is sent as text, e.g. 42
     * becomes "42", because "".trim() is just the empty string.
     */
    private int userId;
    /**
     * Assigned only when a profile reply succeeds; the visitor grid click reads its visitors from
     * here.
     */
    private User user; // 要显示的用户
    private TextView mTxtPersonaldataName;  // 昵称
    private TextView mTxtPersonaldataSex;   // 性别
    private TextView mTxtPersonaldataAge;   // 年龄
    private ImageView mImgPersonaldataCertfication;  // 实名认证
    private TextView mTxtPersonaldataCertification;
    private LinearLayout mLinPersonaldataCertificaitonBtn;   // 实名认证
    private LinearLayout mLinPerosonaldataDongtai; // 动态
    private TextView mTxtPersonaldataLevle; // 等级
    private LinearLayout mLinPersonaldataReceivingBtn; // 领取的任务
    private LinearLayout mLinPersonaldataMytaskBtn;  // 我发的任务
    private TextView mTxtPersonaldataReceivingNum;   // 领取的任务数量
    private TextView mTxtPersonaldataMytaskNum;  // 发送的任务数量
    private TextView TxtPersonaldataCompile;  // 标头--编辑
    private RoundedImageView mImgPersonaldataIcon;   // 头像
    private TextView mTxtPersonaldataUid;    //  ID
    private TextView mTxtPerDongtai; //  动态
    private ImageView mImgSex; // 性别图片
    private TextView mTxtPerFangkeNum; // 访客数量
    /**
     * Slot key for the picture being chosen; the avatar click sets 0, and onImgChoiced uses it
     * both as the key into bms and to decide whether to upload.
     */
    private int mImgTag;
    private GridView gridview_personadata; // 访客
    private ScrollView SrcollviewPersonaldata; // 滚动
    /**
     * URLs returned by the image upload; the avatar-URL reply reads element 0, so the upload reply
     * must have set it first.
     */
    private ArrayList<String> array;
    /**
     * Chosen bitmaps keyed by mImgTag, so choosing again for the same slot replaces the earlier
     * bitmap instead of adding one; complieHead uploads every value.
     */
    private HashMap<Integer, Bitmap> bms = new HashMap<Integer, Bitmap>();
    
    // 这里是与服务器交互的信息
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message before the type check, closing the circle opened by
            // getPersonaldata or onImgChoiced.
            dismissProgressCircle();
            // Messages whose obj is not a Response are dropped once the circle is closed.
            if (msg.obj instanceof com.belmemex.paoke.entities.Response) {
                com.belmemex.paoke.entities.Response res = (Response) msg.obj;
                switch (msg.what) {
                    // 请求用户的资料
                    case PERSONALDATA_XINXI_WHAT:
                        // Needs both the success flag and a non-null User; otherwise the screen
                        // keeps what it shows and a generic failure toast appears.
                        if (res.isSuccessful && res.obj != null) {
                            user = (User) res.obj;
                            // initData reads from the application user, so this store must happen
                            // before it is called.
                            PaokeApplication.setUser(user);; // 存储用户的个人信息
                            initData();// 初始化数据
                        } else {
                            showToast(getString(R.string.code_failure_unknown_exception));
                        }
                        break;
                    case PERSONALDATA_COMPLIEHEAD_WHAT:  // 修改头像地址的回调
                        if (res.isSuccessful) {
                            // Updates the shared current user, not the field, because initData and
                            // headImg both read from PaokeApplication.
                            User user = PaokeApplication.getCurrentUser();
                            user.setUserIcon(array.get(0));
                            PaokeApplication.setUser(user);
                            headImg();
                            showToast("图片修改成功");
                        } else {
                            showToast(getString(R.string.code_failure_unknown_exception));
                        }
                        break;
                    case PERSONALDATA_IMG_WHAT:  // 上传图片成功
                        if (res.isSuccessful) {
                            array=new ArrayList<String>();
                            // The upload reply's obj is cast to a list of URLs; only the first is
                            // used, as the new avatar address for this userId.
                            array = (ArrayList<String>) res.obj;
                            HeadaddressController headaddressController = new HeadaddressController();
                            headaddressController.complieHeadImg(mHandler, PERSONALDATA_COMPLIEHEAD_WHAT, userId+"".trim(), array.get(0), com.belmemex.paoke.constent.Constent.Urls.COMPLIE_HEADIMG_URL);
                        } else {
                            showToast("图片加载失败,未知错误");
                        }
                        break;
                }
            }
        };
    };
    
    // 查看领取的任务
    private void onViewReceivedTaskClicked() {
        Intent mIntentReceived = new Intent(this, ReceivedTaskWithMeActivity.class);
        mIntentReceived.putExtra(Constent.IntentKey.TO_FRIENDS_RECEIVED_OR_PUBLISHED_ACTIVITY_USER_ID_KEY, userId);
        startActivity(mIntentReceived);
    }

    // 点击后跳转
    private void onViewPublishedTaskClicked() {
        Intent mIntentMytask = new Intent(this, PublishedTaskWithMeActivity.class);
        mIntentMytask.putExtra(Constent.IntentKey.TO_FRIENDS_RECEIVED_OR_PUBLISHED_ACTIVITY_USER_ID_KEY, userId);
        startActivity(mIntentMytask);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_activity_personaldata);
        setTitle(getString(R.string.personaldata));
        userId = getIntent().getIntExtra(Constent.IntentKey.TO_USER_DETAILS_ACTIVITY_USER_ID_KEY, -1);
        initViews();
        getPersonaldata();
        // Scrolls back to the top 50 ms after creation, once the grid has had time to lay out, so
        // the page opens at its header.
        gridview_personadata.postDelayed(new Runnable() {
            public void run() {
                SrcollviewPersonaldata.scrollTo(0, 0);
            }
        }, 50);
        // position indexes the visitor list of the fetched user; the grid gets an adapter only in
        // initData, so items exist only after visitors are loaded.
        gridview_personadata.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntent = new Intent(MyActivityPersonaldata.this, MyActivityFriendPersonadata.class);
                mIntent.putExtra(Constent.IntentKey.TO_USER_DETAILS_ACTIVITY_USER_ID_KEY, user.getVisitor().get(position).getUserId());
                startActivity(mIntent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case PERSONALDATA_COMPILE_ID:
                Intent mIntentCompile = new Intent(this, MyActivityPersonaldataCompile.class);
                // 2002 is the request code onActivityResult checks; a result code of 2000 from the
                // edit screen triggers a redraw.
                startActivityForResult(mIntentCompile, 2002);
                break;
            case R.id.img_personaldata_icon:
                // Slot 0 marks the avatar, so the picture chosen next is uploaded as the head
                // image.
                mImgTag = 0;
                choicePicture();
                break;
            case R.id.lin_personaldata_receiving_btn: // 领取的任务
            	onViewReceivedTaskClicked();
                break;
            case R.id.lin_personaldata_mytask_btn:  // 发布的任务
            	onViewPublishedTaskClicked();
                break;
            case R.id.lin_personaldata_certification_btn: //实名认证
                Intent mIntentCertification = new Intent(this, MyActivityMenuCertification.class);
                startActivity(mIntentCertification);
                break;
            case R.id.lin_personaldata_mydongtai:
                Intent mIntent = new Intent(MyActivityPersonaldata.this, MyNewsActivity.class);
                // Passes the current user's id, not userId.
                mIntent.putExtra("myNews", PaokeApplication.getCurrentUser().getUserId());
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws from the current user only for the edit screen's 2000 result; other results
        // leave the page unchanged.
        if (requestCode == 2002 && resultCode == 2000) {
            initData();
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
        mLinPerosonaldataDongtai = (LinearLayout) findViewById(R.id.lin_personaldata_mydongtai);
        mImgSex = (ImageView) findViewById(R.id.img_per_sex);
        mTxtPerFangkeNum = (TextView) findViewById(R.id.txt_perfangke_num);
        mTxtPerDongtai = (TextView) findViewById(R.id.txt_per_dongtai);
        mTxtPerDongtai.setText("我的动态");
        // 添加监听
        mLinPersonaldataReceivingBtn.setOnClickListener(this);
        mLinPersonaldataMytaskBtn.setOnClickListener(this);
        mLinPersonaldataCertificaitonBtn.setOnClickListener(this);
        mLinPerosonaldataDongtai.setOnClickListener(this);
        mImgPersonaldataIcon.setOnClickListener(this);
        // Must run before the next line, since it creates the edit TextView that line attaches the
        // listener to.
        initTitleRightTxt();
        TxtPersonaldataCompile.setOnClickListener(this);
    }

    @Override
    protected void initSetting() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // The name falls back to "未设置" when it is null or empty.
        if (PaokeApplication.getCurrentUser().getUserName() != null && !PaokeApplication.getCurrentUser().getUserName().equals("")) {
            mTxtPersonaldataName.setText(PaokeApplication.getCurrentUser().getUserName());
        } else {
            mTxtPersonaldataName.setText("未设置");
        }
        // The uid shows the current user's id as text, e.g. 42 becomes "42".
        mTxtPersonaldataUid.setText(PaokeApplication.getCurrentUser().getUserId() + "".trim());
        // Sex codes: 1 is male, 2 is female, and 0 or any other value is unset; in the unset cases
        // the sex icon is left as it was.
        if (PaokeApplication.getCurrentUser().getSex() == 0) {
            mTxtPersonaldataSex.setText("未设置");
        } else if (PaokeApplication.getCurrentUser().getSex() == 1) {
            mTxtPersonaldataSex.setText("男");
            mImgSex.setImageResource(R.drawable.img_nanyonghu);
        } else if (PaokeApplication.getCurrentUser().getSex() == 2) {
            mTxtPersonaldataSex.setText("女");
            mImgSex.setImageResource(R.drawable.img_nvyonghu);
        } else {
            mTxtPersonaldataSex.setText("未设置");
        }
        if (PaokeApplication.getCurrentUser().isUserAuth() == true) {   // 认证过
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
        // Count and grid are filled only for a non-empty visitor list, e.g. 3 visitors shows
        // "3个人"; with none, both keep their previous state.
        if (PaokeApplication.getCurrentUser().getVisitor() != null && PaokeApplication.getCurrentUser().getVisitor().size() > 0) {
            mTxtPerFangkeNum.setText(PaokeApplication.getCurrentUser().getVisitor().size() + "个人");
            MyPersonaldataGridViewAdpter mAdpter = new MyPersonaldataGridViewAdpter(PaokeApplication.getCurrentUser().getVisitor(), MyActivityPersonaldata.this);
            gridview_personadata.setAdapter(mAdpter);
        }
    }

    /**
     * Loads the current user's icon URL into the rounded avatar, showing the same placeholder when
     * the URL is empty, while loading and on failure. Called after profile data arrives and after
     * an avatar change.
     */
    public void headImg() {
        ImageLoader.getInstance().displayImage(PaokeApplication.getCurrentUser().getUserIcon(),
            mImgPersonaldataIcon, new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.test_img) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnLoading(R.drawable.test_img) // 设置图片在下载期间显示的图片
            .showImageOnFail(R.drawable.test_img) // 设置图片加载/解码过程中错误时候显示的图片
            .build());
    }

    public void initTitleRightTxt() {
        // Built in code rather than from the layout, so it gets the fixed id that onClick matches.
        TxtPersonaldataCompile = new TextView(this); // 标头中的编辑
        TxtPersonaldataCompile.setId(PERSONALDATA_COMPILE_ID);  // 编辑ID
        TxtPersonaldataCompile.setText(getString(R.string.complie));
        TxtPersonaldataCompile.setTextColor(0xffffffff);
        TxtPersonaldataCompile.setPadding(10, 10, 10, 10);// 填充
        // Right-aligned and vertically centred in the title container; the 10 dp right margin goes
        // through ViewUtils.dp2Pix, while the padding of 10 is in raw pixels.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER);
        TxtPersonaldataCompile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        lp.rightMargin = (ViewUtils.dp2Pix(10));
        addViewToTitleContainer(TxtPersonaldataCompile, lp);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    public void complieHead() {

        // The anonymous subclass is created only to call upload, which sends every bitmap in bms
        // as a head-image upload and replies to mHandler with PERSONALDATA_IMG_WHAT.
        if (hasNetConnected()) {
            new BaseController(this, mHandler) {
            }.upload(BaseController.UPLOAD_IMG_TYPE_HEAD, new ArrayList<Bitmap>(bms.values()), PERSONALDATA_IMG_WHAT);

        } else {
            showToast(getString(R.string.code_failure_net_exception));
        }
    }

    public void getPersonaldata() {
        Log.e(TAG, "请你妹 >>>>>>>> ");
        // The circle stays until mHandler receives the reply.
        showProgressCircle();
        PersonaldataController personaldataController = new PersonaldataController();
        // The id travels as a string; the reply comes back as PERSONALDATA_XINXI_WHAT.
        personaldataController.personaldataConteroller(mHandler, PERSONALDATA_XINXI_WHAT, userId + "".trim(), Constent.Urls.PERSONALDATA_URL);
    }
    
    @Override
    protected void onImgChoiced(ArrayList<Bitmap> bms, Bitmap bm) {
        // The parameter bms shadows the field, so this. is needed to store into the map.
        this.bms.put(mImgTag, bm);
        // Only slot 0 starts an upload; other tags just store the bitmap.
        switch (mImgTag) {
            case 0:
                showProgressCircle();
                complieHead();
                break;
        }
    }
}
