/*
 * Runs the app's main screen: four checkable bottom-bar tabs that swap tagged fragments in one
 * container, a drag-out side menu showing the current user's profile with links to other screens,
 * and a recommend-a-friend panel with third-party share buttons. onCreate inflates both layouts,
 * binds views, restores the last checked tab from the saved Bundle, selects that tab or home, and
 * then wires listeners; onSaveInstanceState writes the checked tab id back. Controller replies
 * come back through mHandler, told apart by the what codes; the share-content reply fills title,
 * img and url, which onShareToThree later puts into ShareSDK parameters. PaokeApplication pushes
 * user changes to onUserChanged, which refreshes the menu. Back presses go first to a listener a
 * fragment has registered; otherwise two presses within 500 ms exit the app.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.PersonaldataController;
import com.belmemex.paoke.controller.ShareController;
import com.belmemex.paoke.entities.PersonaldataGsonModle;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.interfaces.FullScreenTranslateCallBack;
import com.belmemex.paoke.interfaces.MenuToggleable;
import com.belmemex.paoke.interfaces.OnBackKeyClickedListener;
import com.belmemex.paoke.interfaces.SetableBackKeyPressedListener;
import com.belmemex.paoke.ui.customviews.DragLayout;
import com.belmemex.paoke.ui.customviews.RoundedImageView;
import com.belmemex.paoke.ui.fragments.BaseFragment;
import com.belmemex.paoke.ui.fragments.ConversationFragment;
import com.belmemex.paoke.ui.fragments.HomeFragment;
import com.belmemex.paoke.ui.fragments.NearbyFragment;
import com.belmemex.paoke.ui.fragments.NewsFragment;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.ShowToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zxing.GenerateQrActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主activity
 * 顶层放置一个抽屉，让抽屉滑出
 */
public class MainActivity extends DragActivity implements View.OnClickListener, MenuToggleable, FullScreenTranslateCallBack, SetableBackKeyPressedListener, PaokeApplication.OnUserChangedListener, PlatformActionListener {

    Tencent mTencent;
    /**
     * Largest gap in milliseconds between two back presses for onBackPressed to exit the whole app
     * instead of passing the press to the system.
     */
    private final static long EXIT_APP_INTERVAL_TIME = 500L;
    /**
     * Message codes passed to the controllers and matched in mHandler.handleMessage to tell which
     * request a Response belongs to.
     */
    private final static int SHARE_WHAT = 13404005;//获取分享信息
    private final static int SHARE_CONTENT_WHAT = 11155209;//获取分享内容
    private final static int MENU_WHAT = 11272226;//获取用户信息

    private CheckedTextView ctHome;
    private CheckedTextView ctNearby;
    private CheckedTextView ctNews;
    private CheckedTextView ctMessage;
    private ImageView ivPublish;
    private LinearLayout llBottombar;

    private LinearLayout LinPersonaldataBtn;//个人资料按钮
    private LinearLayout LinIntegralBtn;//积分按钮
    private LinearLayout LinCertificationBtn;//认证按钮
    private LinearLayout LinSetBtn;//设置按钮
    private LinearLayout LinWithdrawBtn;//提现按钮
    private LinearLayout LinMyTaskBtn;//我的任务按钮
    private LinearLayout LinReceivingtaskBtn;//接收的任务按钮
    private LinearLayout LinTuijianBtn;//推荐按钮

    /**
     * The bottom-bar tab that is checked now; checkView unchecks it before checking another,
     * onSaveInstanceState stores its id, and initSetting uses it to choose the first fragment.
     */
    private CheckedTextView preCheckView;
    private FrameLayout flFragmentContainer;

    private View viewBottomLine;

    private int what = 1000;
    private PersonaldataGsonModle mPersonaldata = new PersonaldataGsonModle();


    private LinearLayout llMenu;//菜单界面
    private ImageView mImgSex;//性别，男有图片，女有图片
    private RoundedImageView mImgMenuIcon;//用户图像
    private RoundedImageView mRddMenuIcon;//未登陆用户图像
    private ImageView mImgMenuCertification;//用户认证情况
    private TextView mTxtMenuUsername;//用户名
    private TextView mTxtMenuAge;//年龄
    private TextView mTxtMenuDengji;//等级
    private TextView mTxtMenuSex;//性别
    private TextView mTxtMenuMoney;//已省金额/未登陆:已省金额
    private LinearLayout mLinMenuLoginOK;//菜单登陆成功
    private LinearLayout mLinMenuLoginNO;//菜单未登陆
    private LinearLayout mLinMainShareQQKong;//分享QQ空间
    private LinearLayout mLinMainShareSina;//分享新浪微博
    private LinearLayout mLinMainShareWeixin;//分享微信
    private LinearLayout mLinMainShareQQ;//分享QQ
    private LinearLayout mainLinTuijianView;//推荐好友界面
    private LinearLayout mainLinTuijianQuxiao;//推荐好友取消

    /**
     * Share text, image address and link, filled only by a successful SHARE_CONTENT_WHAT reply and
     * read by onShareToThree; they stay null until that reply arrives.
     */
    private String title;
    private String img;
    private String url;
    private LinearLayout meQr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long startTime = System.currentTimeMillis();
        noTitleBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The menu layout has to be attached before initViews runs, because initViews looks up the
        // menu's views (ll_view_menu, the lin_menu_ buttons) by id.
        setLeftView(R.layout.view_menu);
        initViews();
        //如果因为屏幕旋转setContentView中的视图由于地址改变变的不可用，那么要恢复其上次的状态。

        //恢复到上次选中的view。
        if (savedInstanceState != null) {
            // Runs before initSetting so that initSetting sees the restored preCheckView and shows
            // that tab's fragment rather than home.
            restoreInstance(savedInstanceState);
        }
        initSetting();
        initListener();
        Log.e(TAG, "launch activity comsume time >>>>>> " + (System.currentTimeMillis() - startTime));
    }

    /**
     * The default of -1 covers a Bundle with no saved key, and restoreBottomBar reads -1 as "no
     * saved tab".
     */
    private void restoreInstance(Bundle savedInstanceState) {
        //恢复上次点击的位置
        int preCheckedId = savedInstanceState.getInt(SavedInstanceKey.PRE_SELECT_VIEW_ID_KEY, -1);
        restoreBottomBar(preCheckedId);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.e(TAG, "focus changed >>>> " + hasFocus);
    }

    /**
     * Maps a saved view id back to its tab field. An id that matches none of the four tabs leaves
     * preCheckView as it was, which is null on a fresh create. initSetting later sends the same
     * view through onBottomBarClicked, which checks it again and also shows its fragment.
     */
    private void restoreBottomBar(int id) {
        if (id != -1) {
            switch (id) {
                case R.id.ct_activity_main_home:
                    preCheckView = ctHome;
                    break;
                case R.id.ct_activity_main_nearby:
                    preCheckView = ctNearby;
                    break;
                case R.id.ct_activity_main_news:
                    preCheckView = ctNews;
                    break;
                case R.id.ct_activity_main_message:
                    preCheckView = ctMessage;
                    break;
            }
        }
        if (preCheckView != null) {
            checkView(preCheckView);
        }
    }

    @Override
    protected void initViews() {
        // Only views that exist in activity_main or view_menu are found here; every clickable one
        // reports to onClick, which dispatches on its id.
        llMenu = (LinearLayout) findViewById(R.id.ll_view_menu);
        flFragmentContainer = (FrameLayout) findViewById(R.id.fl_activity_main_fragment_container);
        ctHome = (CheckedTextView) findViewById(R.id.ct_activity_main_home);
        ctNearby = (CheckedTextView) findViewById(R.id.ct_activity_main_nearby);
        ctNews = (CheckedTextView) findViewById(R.id.ct_activity_main_news);
        ctMessage = (CheckedTextView) findViewById(R.id.ct_activity_main_message);
        ivPublish = (ImageView) findViewById(R.id.iv_activity_main_publish_task);
        llBottombar = (LinearLayout) findViewById(R.id.ll_activity_main_bottom_bar);
        viewBottomLine = findViewById(R.id.view_activity_main_line);

        mImgMenuIcon = (RoundedImageView) findViewById(R.id.img_menu_icon);//用户图像
        //个人资料按钮
        LinPersonaldataBtn = (LinearLayout) findViewById(R.id.lin_menu_personaldata_btn);
        LinPersonaldataBtn.setOnClickListener(this);
        LinIntegralBtn = (LinearLayout) findViewById(R.id.lin_menu_integral);
        LinIntegralBtn.setOnClickListener(this);
        //认证按钮
        LinCertificationBtn = (LinearLayout) findViewById(R.id.lin_menu_certification_btn);
        LinCertificationBtn.setOnClickListener(this);
        //设置按钮
        LinSetBtn = (LinearLayout) findViewById(R.id.lin_menu_set_btn);
        LinSetBtn.setOnClickListener(this);
        //提现按钮
        LinWithdrawBtn = (LinearLayout) findViewById(R.id.lin_menu_withdraw_btn);
        LinWithdrawBtn.setOnClickListener(this);
        //我的任务按钮
        LinMyTaskBtn = (LinearLayout) findViewById(R.id.lin_menu_publish_task_btn);
        LinMyTaskBtn.setOnClickListener(this);
        //接收的任务按钮
        LinReceivingtaskBtn = (LinearLayout) findViewById(R.id.lin_menu_receivingtask_btn);
        LinReceivingtaskBtn.setOnClickListener(this);
        //推荐按钮
        LinTuijianBtn = (LinearLayout) findViewById(R.id.lin_menu_tuijian_btn);
        LinTuijianBtn.setOnClickListener(this);
        //推荐好友
        mainLinTuijianView = (LinearLayout) findViewById(R.id.lin_main_tuijianhaoyou);
        mainLinTuijianView.setOnClickListener(this);
        //推荐好友取消
        mainLinTuijianQuxiao = (LinearLayout) findViewById(R.id.lin_main_tuijianhaoyou_quxiao);
        mainLinTuijianQuxiao.setOnClickListener(this);

        mImgSex = (ImageView) findViewById(R.id.img_sex);//性别，男有图片，女有图片
        mTxtMenuUsername = (TextView) findViewById(R.id.txt_menu_userName);//用户名
        mTxtMenuAge = (TextView) findViewById(R.id.txt_menu_age);//年龄
        mTxtMenuDengji = (TextView) findViewById(R.id.txt_menu_dengji);//等级
        mTxtMenuSex = (TextView) findViewById(R.id.txt_menu_sex);//性别
        mImgMenuCertification = (ImageView) findViewById(R.id.img_menu_certification);//用户认证情况

        mLinMenuLoginOK = (LinearLayout) findViewById(R.id.lin_menu_OK);//菜单登陆成功
        mLinMenuLoginNO = (LinearLayout) findViewById(R.id.lin_menu_NO);//菜单未登陆
        mLinMenuLoginNO.setOnClickListener(this);

        mRddMenuIcon = (RoundedImageView) findViewById(R.id.rddimg_menu_NOLogin);//未登陆用户图
        mTxtMenuMoney = (TextView) findViewById(R.id.txt_menu_sparmoney);//已省金额/未登陆:已省金额

        mLinMainShareQQ = (LinearLayout) findViewById(R.id.lin_main_share_qq);
        mLinMainShareQQ.setOnClickListener(this);

        mLinMainShareSina = (LinearLayout) findViewById(R.id.lin_main_share_sina);
        mLinMainShareSina.setOnClickListener(this);

        mLinMainShareQQKong = (LinearLayout) findViewById(R.id.lin_main_share_qqkong);
        mLinMainShareQQKong.setOnClickListener(this);

        mLinMainShareWeixin = (LinearLayout) findViewById(R.id.lin_main_share_weixin);
        mLinMainShareWeixin.setOnClickListener(this);

        // Looked up inside the menu's subtree, not the whole window.
        meQr = (LinearLayout) llMenu.findViewById(R.id.ll_me_qr);

        // The not-logged-in panel shows a fixed default avatar, loaded asynchronously by Universal
        // Image Loader.
        ImageLoader.getInstance().displayImage("http://static.example/defaultheadimg/%E9%BB%98%E8%AE%A4%E7%94%A8%E6%88%B7%E5%A4%B4%E5%83%8F.jpg", mRddMenuIcon);
        mTxtMenuMoney = (TextView) findViewById(R.id.txt_menu_sparmoney);//已省金额/未登陆:已省金额
        //菜单页面登陆信息显示
        if (PaokeApplication.isLogind()) {
            mLinMenuLoginOK.setVisibility(View.VISIBLE);
            mLinMenuLoginNO.setVisibility(View.GONE);
        } else {
            mLinMenuLoginOK.setVisibility(View.GONE);
            mLinMenuLoginNO.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initSetting() {
        // Chooses the restored tab, or home when nothing was restored, and sends it down the same
        // path as a tap, so both the check mark and the fragment are set.
        View needCheckView = ctHome;
        if (preCheckView != null) {
            needCheckView = preCheckView;
        }
        onBottomBarClicked(needCheckView);
    }

    @Override
    protected void initListener() {
        ivPublish.setOnClickListener(this);
        ctHome.setOnClickListener(this);
        ctNearby.setOnClickListener(this);
        ctNews.setOnClickListener(this);
        // Paired with removeUserChangedListener in onDestroy; between the two calls, user changes
        // reach onUserChanged.
        PaokeApplication.addUserChangedListener(this);
        ctMessage.setOnClickListener(this);
        meQr.setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that the application stops calling back into this destroyed activity and
        // its views.
        PaokeApplication.removeUserChangedListener(this);
    }

    @Override
    protected void initData() {
        //用户名
        if (PaokeApplication.getCurrentUser().getUserName() == null || PaokeApplication.getCurrentUser().getUserName().equals("")) {
            mTxtMenuUsername.setText("未设置");
        } else {
            mTxtMenuUsername.setText(PaokeApplication.getCurrentUser().getUserName());
        }
        //年龄
        mTxtMenuAge.setText(PaokeApplication.getCurrentUser().getAge() + "岁");
        //等级
        mTxtMenuDengji.setText(PaokeApplication.getCurrentUser().getGrade() + "" + "".trim());
        //用户图像
        ImageLoader.getInstance().displayImage(PaokeApplication.getCurrentUser().getUserIcon(), mImgMenuIcon, new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.test_img)
                .showImageOnLoading(R.drawable.test_img)
                .showImageOnFail(R.drawable.test_img)
                .build());
        //金额
        double spareMoney = PaokeApplication.getCurrentUser().getSpare_money() / 100;
        if (spareMoney < 0) {
            spareMoney = 0;
        }
        mTxtMenuMoney.setText(String.format("￥%.2f", spareMoney));
        //登陆用户性别处理
        if (PaokeApplication.getCurrentUser().getSex() == 0) {
            mTxtMenuSex.setText("未设置");
        } else {
            if (PaokeApplication.getCurrentUser().getSex() == 1) {
                mImgSex.setImageResource(R.drawable.img_nanyonghu);//男
                mTxtMenuSex.setText("男");
            } else {
                mTxtMenuSex.setText("女");
                mImgSex.setImageResource(R.drawable.img_nvyonghu);//女
            }
        }
        //用户认证情况处理，true，false
        if (PaokeApplication.getCurrentUser().isUserAuth()) {
            mImgMenuCertification.setImageResource(R.drawable.img_yirenzheng);
        } else {
            mImgMenuCertification.setImageResource(R.drawable.img_weirenzheng);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ct_activity_main_home:
            case R.id.ct_activity_main_nearby:
            case R.id.ct_activity_main_news:
            case R.id.ct_activity_main_message:
                onBottomBarClicked(v);
                break;
            case R.id.iv_activity_main_publish_task:
                //我的发布页面跳转
                Intent mIntentIssue = new Intent(this, MyActivityIssue.class);
                startActivity(mIntentIssue);
                break;
            case R.id.lin_main_share_qq:
                // Besides sharing to QQ, this button also sends the SHARE_WHAT request, whose
                // reply hides the recommend panel.
                onShareToThree(4084);//QQ
                getShare();
                break;
            case R.id.lin_main_share_sina:
                onShareToThree(4083);//新浪微博
                break;
            case R.id.lin_main_share_qqkong:
                onShareToThree(4081);//QQ空间
                break;
            case R.id.lin_main_share_weixin:
                onShareToThree(4082);//微信朋友圈
                break;
            case R.id.lin_main_tuijianhaoyou_quxiao://推荐好友取消
                mainLinTuijianView.setVisibility(View.GONE);
                break;

            //未登陆点击事件,菜单页面未登陆点击事件
            case R.id.lin_menu_NO:
                // Tapping the not-logged-in panel goes straight to login, with no toast.
                PaokeApplication.returnToLogin(this, null, false, true);
                break;


            // Withdraw checks login but, unlike the other menu items, does not close the drawer
            // first.
            case R.id.lin_menu_withdraw_btn:
                if (PaokeApplication.isLogind()) {
                    //提现页面跳转
                    Intent mIntentWithdraw = new Intent(this, MyActivityMenuWithdraw.class);
                    startActivity(mIntentWithdraw);
                } else {
                    //状态提示
                    showToast("当前尚未登陆");
                    PaokeApplication.returnToLogin(this, null, false, true);
                }
                break;
            case R.id.ll_me_qr:
                onMeQrClicked();
                break;
            case R.id.lin_menu_personaldata_btn:
                close();
                if (PaokeApplication.isLogind()) {
                    //个人资料页跳转
                    Intent mIntenMenuPersonaldata = new Intent(this, MyActivityPersonaldata.class);
                    // The profile screen receives the current user's id under the key it reads.
                    mIntenMenuPersonaldata.putExtra(Constent.IntentKey.TO_USER_DETAILS_ACTIVITY_USER_ID_KEY, PaokeApplication.getCurrentUser().getUserId());
                    startActivity(mIntenMenuPersonaldata);
                } else {
                    //状态提示
                    showToast("当前尚未登陆");
                    PaokeApplication.returnToLogin(this, null, false, true);
                }
                break;
            case R.id.lin_menu_certification_btn:
                close();
                if (PaokeApplication.isLogind()) {
                    //认证页面页跳转
                    Intent mIntentCertification = new Intent(this, MyActivityMenuCertification.class);
                    startActivity(mIntentCertification);
                } else {
                    //状态提示
                    showToast("当前尚未登陆");
                    PaokeApplication.returnToLogin(this, null, false, true);
                }
                break;
            case R.id.lin_menu_publish_task_btn:
                close();
                if (PaokeApplication.isLogind()) {
                    //发布的任务页面跳转
                    Intent mIntentMyTask = new Intent(this, PublishedTaskWithMeActivity.class);
                    startActivity(mIntentMyTask);
                } else {
                    //状态提示
                    showToast("当前尚未登陆");
                    PaokeApplication.returnToLogin(this, null, false, true);
                }
                break;
            case R.id.lin_menu_receivingtask_btn:
                close();
                if (PaokeApplication.isLogind()) {
                    //接收的任务页面跳转
                    Intent mIntentReceivingtask = new Intent(this, ReceivedTaskWithMeActivity.class);
                    startActivity(mIntentReceivingtask);
                } else {
                    //状态提示
                    showToast("当前尚未登陆");
                    PaokeApplication.returnToLogin(this, null, false, true);
                }
                break;
            case R.id.lin_menu_tuijian_btn:
                close();
                // For a logged-in user, the menu is toggled, the recommend panel is shown and the
                // share content is requested; the reply fills title, img and url for the share
                // buttons.
                if (PaokeApplication.isLogind()) {
                    toggleMenu();
                    mainLinTuijianView.setVisibility(View.VISIBLE);
                    getShareConent();
                } else {
                    //状态提示
                    showToast("当前尚未登陆");
                    PaokeApplication.returnToLogin(this, null, false, true);
                }
                break;
            case R.id.lin_menu_integral:
                //积分跳转
                close();
                if (PaokeApplication.isLogind()) {
                    //积分页面跳转
                    Intent mIntenIntegral = new Intent(this, MyActivityMenuIntegral.class);
                    startActivity(mIntenIntegral);
                } else {
                    //状态提示
                    showToast("当前尚未登陆");
                    PaokeApplication.returnToLogin(this, null, false, true);
                }
                break;
            // Settings is the only menu item that opens without a login check.
            case R.id.lin_menu_set_btn:
                //设置跳转
                close();
                Intent mIntentSet = new Intent(this, MyActivityMenuSet.class);
                startActivity(mIntentSet);
            default:
                break;
        }
    }

    /**
     * Builds a QR payload by formatting Constent.QR.VIEW_PERSON_DATA with the current user id as a
     * string, and passes it to GenerateQrActivity under that activity's key.
     */
    private void onMeQrClicked() {
        if (PaokeApplication.isLogind()) {
            Intent intent = new Intent(this, GenerateQrActivity.class);
            intent.putExtra(GenerateQrActivity.GENERATE_STRING_KEY, String.format(Constent.QR.VIEW_PERSON_DATA, String.valueOf(PaokeApplication.getCurrentUser().getUserId())));
            startActivity(intent);
        } else {
            ShowToast.showShort(this, getString(R.string.not_login));
            PaokeApplication.returnToLogin(this, null, false, true);
        }
    }

    /**
     * Checks the tab, maps its id to a fragment tag and class, and switches to it. Any id other
     * than the four tabs falls back to home, so initSetting can never leave the container empty.
     */
    private void onBottomBarClicked(View v) {
        if (v instanceof CheckedTextView) {
            checkView((CheckedTextView) v);
        }
        Class<? extends BaseFragment> clazz = null;
        String fragmentTag;
        switch (v.getId()) {
            case R.id.ct_activity_main_home:
                fragmentTag = Constent.FragmentTAG.HOME_FRAGMENT_TAG;
                clazz = HomeFragment.class;
                break;
            case R.id.ct_activity_main_nearby:
                fragmentTag = Constent.FragmentTAG.NEARBY_FRAGMENT_TAG;
                clazz = NearbyFragment.class;
                break;
            case R.id.ct_activity_main_news:
                fragmentTag = Constent.FragmentTAG.NEWS_FRAGMENT_TAG;
                clazz = NewsFragment.class;
                break;
            case R.id.ct_activity_main_message:
                fragmentTag = Constent.FragmentTAG.CONVERSATION_FRAGMENT_TAG;
                clazz = ConversationFragment.class;
                break;
            default:
                fragmentTag = Constent.FragmentTAG.HOME_FRAGMENT_TAG;
                clazz = HomeFragment.class;
                break;
        }
        switchFragmentWithTag(clazz, fragmentTag);
    }


    /**
     * Keeps one tab checked at a time: the previous tab is unchecked before v is checked and
     * stored as preCheckView.
     */
    private void checkView(CheckedTextView v) {
        //取消上一次选中的view
        if (preCheckView != null) {
            preCheckView.setChecked(false);
        }
        //选中当前点击的view
        if (v != null) {
            v.setChecked(true);
            preCheckView = v;
        }
        //调整顶部的标题栏
        adjustTitleBar(v.getId());

    }

    private void adjustTitleBar(int id) {
    }

    /**
     * platformFlag uses the same codes as onClick. Each code picks a Platform and matching
     * ShareParams; QZone gets a site name and WeChat Moments gets the launcher icon as image data.
     * All platforms then get the title, url and img stored by the share-content reply. Before each
     * share, the Sina Weibo platform's account is removed and cookie removal on authorize is
     * turned on.
     */
    private void onShareToThree(int platformFlag) {
        Platform.ShareParams shareParams = null;
        Platform platform = null;
        switch (platformFlag) {
            case 4084://QQ
                platform = new QQ(this);
                shareParams = new QQ.ShareParams();
                break;
            case 4081://QQ空间
                platform = new QZone(this);
                shareParams = new QZone.ShareParams();
                ((QZone.ShareParams) shareParams).setSite("云跑");
                break;
            case 4083://新浪微博
                platform = new SinaWeibo(this);
                shareParams = new SinaWeibo.ShareParams();
                break;
            case 4082://微信朋友圈
                platform = new WechatMoments(this);
                shareParams = new WechatMoments.ShareParams();
                getCurrentLocation();
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                shareParams.setImageData(bitmap);
                break;
            default:
                break;
        }

        shareParams.setTitle(title);
        shareParams.setTitleUrl(url);
        shareParams.setSiteUrl(url);
        shareParams.setImageUrl(img);

        // Share results go to this activity's onComplete, onError and onCancel.
        platform.setPlatformActionListener(this);

        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.removeAccount();
        ShareSDK.removeCookieOnAuthorize(true);
        platform.share(shareParams);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores -1 when no tab is checked, the same value restoreInstance uses as its default.
        outState.putInt(SavedInstanceKey.PRE_SELECT_VIEW_ID_KEY, preCheckView == null ? -1 : preCheckView.getId());
    }

    /**
     * Set by the showing fragment through setOnBackKeyPressedListener; each call replaces the
     * previous listener, and while it is null onBackPressed uses the double-press exit.
     */
    private OnBackKeyClickedListener backPressListener;

    /**
     * 由fragment调用为mainactivity设置回退按钮的监听器。
     *
     * @param listener Fragment 回退按钮触发监听
     */
    @Override
    public void setOnBackKeyPressedListener(OnBackKeyClickedListener listener) {
        this.backPressListener = listener;
    }

    /**
     * 切换Frament
     *
     * @param fragmentClazz 指定的需要显示的Fragment Clazz
     */
    private void switchFragmentWithTag(Class<? extends BaseFragment> fragmentClazz, String tag) {
        // A null class falls back to HomeFragment, so the hide loop below always has a class to
        // compare against.
        if (fragmentClazz == null) {
            fragmentClazz = HomeFragment.class;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment historyFragment = fragmentManager.findFragmentByTag(tag);
        //历史存在的 fragment 显示
        if (historyFragment != null) {
            // An existing fragment is found only when a fragment was added earlier under this
            // exact tag.
            fragmentManager.beginTransaction().show(historyFragment).commitAllowingStateLoss();
        } else {
            try {
                //新建一个对应数据的fragment
                Fragment newfragment = fragmentClazz.newInstance();
                //添加一个新的fragment并显示
                fragmentManager.beginTransaction().add(flFragmentContainer.getId(), newfragment, tag).commitAllowingStateLoss();
                fragmentManager.beginTransaction().show(newfragment).commitAllowingStateLoss();
            } catch (Exception e) {
                // If creation or adding fails, the error is only logged; the hide loop still runs,
                // so the other fragments are hidden anyway.
                Log.e(TAG, e);
            }
        }
        //隐藏所有的fragment
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    //不隐藏指定的Fragment
                    if (!fragment.getClass().getName().equals(fragmentClazz.getName())) {
                        fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
                    }
                }
            }
        }
    }

    @Override
    public void toggle() {
        super.toggleMenu();
    }

    @Override
    public void toggle(boolean animated) {
        DragLayout dragLayout = getDragLayout();
        if (dragLayout != null) {
            dragLayout.toggle(animated);
        }
    }


    private long prePressBackClickedTime;

    @Override
    public void onBackPressed() {
        //如果当前Fragment拦截了back事件。
        if (backPressListener != null) {
            //是否处理了这次事件
            boolean consumed = backPressListener.onBackPressed();
            //如果没有处理事件。移交给系统处理
            if (!consumed) {
                super.onBackPressed();
            }
        } else {
            //当前没有Fragment 处理Back事件。那么由主Activity处理
            long currentTime = System.currentTimeMillis();
            // Example: a press at t=1000 records 1000 and goes to the system; a press at t=1400
            // (400 ≤ 500) calls app.exit(); a press at t=1600 instead (600 > 500) records 1600 and
            // goes to the system again.
            if (currentTime - prePressBackClickedTime <= EXIT_APP_INTERVAL_TIME) {
                //直接退出应用
                PaokeApplication app = (PaokeApplication) this.getApplicationContext();
                app.exit();
            } else {
                prePressBackClickedTime = currentTime;
                //移交给系统处理
                super.onBackPressed();
            }
        }
    }


    @Override
    public void open() {
        // Each open and close variant forwards to the DragLayout and does nothing when
        // getDragLayout returns null.
        DragLayout dragLayout = getDragLayout();
        if (dragLayout != null) {
            dragLayout.open();
        }
    }

    @Override
    public void open(boolean animated) {
        DragLayout dragLayout = getDragLayout();
        if (dragLayout != null) {
            dragLayout.open(animated);
        }
    }

    @Override
    public void close(boolean animated) {
        DragLayout dragLayout = getDragLayout();
        if (dragLayout != null) {
            dragLayout.close(animated);
        }
    }

    @Override
    public void close() {
        DragLayout dragLayout = getDragLayout();
        if (dragLayout != null) {
            dragLayout.close();
        }
    }

    @Override
    public void showFragment(Class<? extends BaseFragment> clazz) {
    }

    @Override
    public void hidenFragment(Class<? extends BaseFragment> clazz) {

    }

    /**
     * Hides the bottom bar, the publish button and the divider line together, so a fragment can
     * use the full screen; showOprationBar restores all three.
     */
    @Override
    public void hidenOprationBar() {
        llBottombar.setVisibility(View.GONE);
        ivPublish.setVisibility(View.GONE);
        viewBottomLine.setVisibility(View.GONE);
    }

    @Override
    public void showOprationBar() {
        llBottombar.setVisibility(View.VISIBLE);
        ivPublish.setVisibility(View.VISIBLE);
        viewBottomLine.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = true;
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                //如果显示了推荐好友界面，然后点击back就隐藏起来
                if (mainLinTuijianView.getVisibility() == View.VISIBLE) {
                    //推荐好友界面隐藏
                    mainLinTuijianView.setVisibility(View.GONE);
                } else {
                    consume = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                consume = super.onKeyDown(keyCode, event);
                break;
        }
        return consume;
    }

    /**
     * Requests the current user's profile. The MENU_WHAT reply, when successful and non-null, is
     * handed to PaokeApplication.setUser.
     */
    public void myData() {
        PersonaldataController p = new PersonaldataController();
        p.personaldataConteroller(mHandler, MENU_WHAT, PaokeApplication.getCurrentUser().getUserId() + "".trim(), Constent.Urls.PERSONALDATA_URL);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 用户变化时，刷新菜单中的登陆信息。
     *
     * @param user the changed User
     */
    @Override
    public void onUserChanged(User user) {
        if (user != null) {
            mLinMenuLoginOK.setVisibility(View.VISIBLE);
            mLinMenuLoginNO.setVisibility(View.GONE);
            //信息展示
            initData();
            if (user.getSpare_money() == -1) {
                myData();//没有用户数据时重新获取
            }
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    /**
     * The Handler is built during activity construction on the main thread, so replies are handled
     * there and can touch views directly. Messages whose obj is not a Response are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof Response) {
                Response res = (Response) msg.obj;
                Log.e(MainActivity.TAG, "MainActivity >>>>>>>>>>>> mPersonaData >>> " + mPersonaldata + ",mPersonaData >>> " + PaokeApplication.getCurrentUser());
                switch (msg.what) {
                    //获取用户信息
                    case MENU_WHAT:
                        // Only a successful reply with a non-null object replaces the
                        // application's current user.
                        if (res.isSuccessful) {
                            if (res.isSuccessful && res.obj != null) {
                                PaokeApplication.setUser((User) res.obj);
                            }
                        }
                        break;

                    case SHARE_WHAT:

                        // The recommend panel is hidden as soon as any SHARE_WHAT reply arrives,
                        // whatever its result; a failed reply also shows the generic error toast.
                        mainLinTuijianView.setVisibility(View.GONE);
                        if (res.isSuccessful) {

                            JSONArray ja = null;
                            JSONObject jo = null;
                            try {
                                ja = new JSONArray(res.obj.toString());
                                jo = ja.getJSONObject(ja.length() - 1);
                                if (res.obj.toString().equals("10000")) {
                                } else if (res.obj.toString().equals("10001")) {
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            showToast(getString(R.string.code_failure_unknown_exception));
                        }
                        break;
                    case SHARE_CONTENT_WHAT:
                        // res.obj is parsed as a JSON array whose last element carries "code". For
                        // example, in [{"text":…,"img":…,"url":…},{"code":"10000"}] the first
                        // element supplies title, img and url. Any other code hides the panel and
                        // shows a toast, and a JSON error only prints a stack trace, leaving the
                        // earlier values in place.
                        if (res.isSuccessful) {
                            JSONArray ja = null;
                            try {
                                ja = new JSONArray(res.obj.toString());
                                JSONObject jo2 = ja.getJSONObject(ja.length() - 1);
                                if (jo2.getString("code").equals("10000")) {
                                    JSONObject jo = ja.getJSONObject(0);
                                    title = jo.getString("text");
                                    img = jo.getString("img");
                                    url = jo.getString("url");
                                } else {
                                    mainLinTuijianView.setVisibility(View.GONE);
                                    showToast("分享内容失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            showToast("分享内容失败");
                            mainLinTuijianView.setVisibility(View.GONE);
                        }

                        break;
                }
            }
        }
    };

    /**
     * Returns early with a network-error toast when offline; otherwise it requests SHARE_URL and
     * the reply comes back as SHARE_WHAT.
     */
    public void getShare() {
        //检查网络是否可用
        if (!hasNetConnected()) {
            showToast(getString(R.string.code_failure_net_exception));
            return;
        }
        ShareController mShareController = new ShareController();
        mShareController.getShare(mHandler, SHARE_WHAT, Constent.Urls.SHARE_URL);
    }

    /**
     * Same flow as getShare, but it requests SHARE_CONTENT_URL and tags the reply
     * SHARE_CONTENT_WHAT, so mHandler stores the share fields.
     */
    public void getShareConent() {
        //检查网络是否可用
        if (!hasNetConnected()) {
            showToast(getString(R.string.code_failure_net_exception));
            return;
        }
        ShareController mShareController = new ShareController();
        mShareController.getShare(mHandler, SHARE_CONTENT_WHAT, Constent.Urls.SHARE_CONTENT_URL);
    }

    //回调
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            showToast(" onComplete  ");
        }

        protected void doComplete(JSONObject values) {
            showToast(" doComplete  ");
        }

        @Override
        public void onError(UiError e) {
            showToast(" onError  " + e);
        }

        @Override
        public void onCancel() {
            showToast(" onCancel  ");
        }
    }

    /**
     * Holds the Bundle key under which onSaveInstanceState stores the checked tab's view id and
     * restoreInstance reads it back.
     */
    public static final class SavedInstanceKey {
        public static final String PRE_SELECT_VIEW_ID_KEY = "mainactivity.pre.select.view.id";
    }

}
