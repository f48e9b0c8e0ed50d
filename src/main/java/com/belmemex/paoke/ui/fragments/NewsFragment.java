/*
 * Shows a paged feed of News posts in a RecyclerView with pull-to-refresh, automatic load-more,
 * and handlers for taps on the title bar, the list header and each item. Refresh, load-more and
 * initData each ask NewsController for one page, passing the user id, the page index and a message
 * code. Results come back through HandlerCallBack, which settles the refresh and load-more widgets
 * and hands the list to onNewsGeted. onNewsGeted replaces the data for page 0 and appends it for
 * any other page. currentIndex and the lazily created handler and controller are shared by every
 * request path. initSetting must build the adapter and header before initListener wires them, and
 * what initView, initListener and executeDone register is undone in onDestroyView.
 */
package com.belmemex.paoke.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.RecyclerHeaderAndFooterViewAdapter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.NewsController;
import com.belmemex.paoke.entities.News;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.interfaces.OnUserHeaderClickedListener;
import com.belmemex.paoke.ui.activities.AboutMeNewsActivity;
import com.belmemex.paoke.ui.activities.BaseActivity;
import com.belmemex.paoke.ui.activities.CommentActivity;
import com.belmemex.paoke.ui.activities.ForwardActivity;
import com.belmemex.paoke.ui.activities.MyNewsActivity;
import com.belmemex.paoke.ui.activities.PublishNewsActivity;
import com.belmemex.paoke.ui.customviews.DividerItemDecoration;
import com.belmemex.paoke.ui.customviews.LoadMoreRecyclerContainer;
import com.belmemex.paoke.utils.Handler;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.ShowToast;
import com.belmemex.paoke.utils.ViewUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;

/**
 * 朋友圈Fragment
 */
public class NewsFragment extends BaseFragment implements View.OnClickListener,
        RecyclerHeaderAndFooterViewAdapter.OnCommentClickedListener, RecyclerHeaderAndFooterViewAdapter.OnForwardClickedListener,
        RecyclerHeaderAndFooterViewAdapter.OnPraiseClickedListener, RecyclerHeaderAndFooterViewAdapter.OnImgClickedListener, PtrHandler,
        LoadMoreHandler, PaokeApplication.OnUserChangedListener, OnUserHeaderClickedListener  {

    private static final String TAG = "NewsFragment";
    private View rootView;
    private FrameLayout flContainTitleTitleBar;
    private ImageView ivHeader;
    private ImageView ivPublishNews;
    private LoadMoreRecyclerContainer loadMoreLayout;
    private NewsController mNewsController;
    private PtrFrameLayout refreshLayout;
    private RecyclerView recycleView;
    private Handler mHandler;
    private ImageView ivUserHeader;
    private TextView tvMyNews;
    private TextView tvAboutMeNews;


    /**
     * Page 0 marks a refresh. The handler and onNewsGeted both branch on it: page 0 replaces the
     * list and any other page appends to it.
     */
    private static final int FIRST_PAGE_INDEX = 0;
    /**
     * Message codes are handed to the controller with each request and matched against msg.what in
     * HandlerCallBack to tell a feed response from a praise response.
     */
    private static final int HANDLER_WHAT_GET_NEWS = 0x00ff00cc;
    private static final int ADD_NEWS_PRAISE = 0xdd;
    /**
     * Index of the last requested page. Refresh resets it to 0 and onLoadMore increments it.
     * HandlerCallBack decrements it when a load-more fails with an error other than no-data, so a
     * retry asks for the same page again.
     */
    private int currentIndex = FIRST_PAGE_INDEX;
    /**
     * One layout manager is shared by the RecyclerView and the load-more container, so both read
     * the same scroll position when deciding the last item is visible.
     */
    private LinearLayoutManager llm;
    private View newsHeader;
    private ImageView ivHeaderImg;
    private RecyclerHeaderAndFooterViewAdapter<News> recyclerAdapter;
    private ImageView praiseAnimView;
    /**
     * Kept so onDestroyView can unregister the same instance that executeDone registered.
     */
    private NewsChangedReceiver newsChangeReceiver;
    
    @Override
    protected void restoreInstance(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Builds views only. The adapter is created later in initSetting, which reads recycleView, so
     * this method has to run first.
     */
    @NonNull
    @Override
    protected View initView(ViewGroup container) {
        rootView = getLayoutInflater().inflate(R.layout.fragment_news, container,false);
        //主页 标题条视图
        flContainTitleTitleBar = (FrameLayout) rootView .findViewById(R.id.fl_fragment_news_contain_title_title_bar);
        //用户发表说说视图
        ivPublishNews = (ImageView) rootView .findViewById(R.id.iv_fragment_news_publish_news);
        //点击左侧菜单view
        ivHeader = (ImageView) rootView .findViewById(R.id.iv_fragment_news_user_header);
        //加载RecycleView容器视图
        loadMoreLayout = (LoadMoreRecyclerContainer) rootView .findViewById(R.id.load_more_fragment_news);
        //刷新容器视图
        refreshLayout = (PtrFrameLayout) rootView .findViewById(R.id.refresh_fragment_news_ptr);
        //显示数据RecycleView
        recycleView = (RecyclerView) rootView .findViewById(R.id.recyclerView);
        //设置分割线
        recycleView.addItemDecoration(new DividerItemDecoration(activity, 1));
        // The same manager is passed to loadMoreLayout and recycleView just below.
        llm = new LinearLayoutManager(activity);
        //关联加载更多容器和LinearLayoutManager
        loadMoreLayout.setLayoutManager(llm);
        //关联RecycleView和LinearLayoutManager
        recycleView.setLayoutManager(llm);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        
        //初始化刷新控件
        initRefreshLayout();
        //初始化加载更多控件
        initLoadMoreRefreshLayout();
        
        //添加点赞视图
        addAddPraiseView();
        
        // The praise overlay added above lives on the activity window, not in rootView, so it
        // outlives this view. onDestroyView must remove it, or a second initView would stack
        // another overlay.
        return rootView;
    }

    /**
     * With auto load-more on, the container calls onLoadMore as soon as the last item scrolls into
     * view, with no tap needed.
     */
    private void initLoadMoreRefreshLayout() {
        //设置加载更多监听器
        loadMoreLayout.setLoadMoreHandler(this);
        //默认可自动加载更多，即滑到最后一条item了，主动触发自动加载
        loadMoreLayout.setAutoLoadMore(true);
    }

    //初始化刷新控件
    private void initRefreshLayout() {
        // The header is set both as the view and as a UI handler. Without addPtrUIHandler it would
        // be shown but would not get the pull and refresh events it animates on.
        StoreHouseHeader header = new StoreHouseHeader(activity);
        header.setTextColor(0xffe50150);
        header.setPadding(0, ViewUtils.dp2Pix(15), 0,ViewUtils.dp2Pix(15));
        header.initWithString("YOU PAO");
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        // Both times are 1500 ms, so even a refresh whose response arrives at once keeps the
        // header visible for at least 1.5 s.
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setLoadingMinTime(1500);
        // Routes checkCanDoRefresh and onRefreshBegin to this fragment.
        refreshLayout.setPtrHandler(this);
    }

    //返回Recycler/listView的headerView
    private View getHeaderView(ViewGroup container) {
        // The container is passed only for layout params and the view is not attached (false). The
        // adapter places it as the first row.
        newsHeader = getLayoutInflater().inflate(R.layout.view_news_header, container, false);
        //头部横向图片
        ivHeaderImg = (ImageView) newsHeader .findViewById(R.id.iv_view_news_header_img);
        //我的说说
        tvMyNews = (TextView) newsHeader.findViewById(R.id.tv_view_news_header_my_news);
        //与我有关TextView
        tvAboutMeNews = (TextView) newsHeader.findViewById(R.id.tv_view_news_header_about_me_news);
        ivUserHeader = (ImageView) newsHeader.findViewById(R.id.iv_fragment_news_user_header);
        return newsHeader;
    }
    

    /**
     * Needs recyclerAdapter and the header views from initSetting. If it ran before them, the
     * setters here would be called on null.
     */
    @Override
    protected void initListener(boolean hasRestoreInstance) {
    	//关联TextView的单击事件
    	tvAboutMeNews.setOnClickListener(this);
    	//关联TextView的单击事件
    	tvMyNews.setOnClickListener(this);
    	//关联ImageView的单击事件
        ivHeader.setOnClickListener(this);
        //关联適配器的回复事件
        recyclerAdapter.setOnCommentClickedListener(this);
        //关联適配器的转发事件
        recyclerAdapter.setOnForwardClickedListener(this);
        //关联適配器的点赞事件
        recyclerAdapter.setOnPraiseClickedListener(this);
        //关联ImageView的单击事件
        ivPublishNews.setOnClickListener(this);
        //关联图片点击事件
        recyclerAdapter.setOnImgGroupClickedListener(this);
        //关联头像点击事件
        recyclerAdapter.setOnHeaderClickedListener(this);
        
        // Makes onUserChanged fire on login or logout. It is removed again in onDestroyView.
        addUserChangedListener(this);
        
    }

    //添加点赞视图
    private void addAddPraiseView() {
        //获取DecorView
        FrameLayout frameLayout = (FrameLayout) getActivity().getWindow().getDecorView();
        //实例化ImageView
        praiseAnimView = new ImageView(activity);
        //设置点赞红桃图标
        praiseAnimView.setImageResource(R.drawable.icon_add_praise_checked);
        //设置不可见
        praiseAnimView.setVisibility(View.INVISIBLE);
        //设置不可单击
        praiseAnimView.setClickable(false);
        //添加点赞视图
        frameLayout.addView(praiseAnimView);
    }
    //移除点赞视图
    private void removeAddPraiseView() {
        //获取DecorView
        FrameLayout frameLayout = (FrameLayout) getActivity().getWindow().getDecorView();
        //移除点赞动画
        frameLayout.removeView(praiseAnimView);
    }
    
    //播放点赞动画
    private void playPraiseAnimation() {
        // Phase one scales from 0 to 0.7 and fades alpha from 0 to 1 together over 300 ms. Its end
        // callback starts a second 300 ms set that shrinks back to 0, so one tap shows the icon
        // for about 600 ms.
        ObjectAnimator scaleXAnimationIn = ObjectAnimator.ofFloat(praiseAnimView, "scaleX", 0, 0.7f);
        ObjectAnimator scaleYAnimationIn = ObjectAnimator.ofFloat(praiseAnimView, "scaleY", 0, 0.7f);
        ObjectAnimator alphaAnimatorIn = ObjectAnimator.ofFloat(praiseAnimView, "alpha", 0, 1f);
        AnimatorSet animaSet = new AnimatorSet();
        animaSet.playTogether(scaleXAnimationIn, scaleYAnimationIn, alphaAnimatorIn);
        animaSet.setDuration(300);
        animaSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The overlay stays INVISIBLE between taps, so it is revealed only once the grow
                // phase starts.
                praiseAnimView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The fade-out set is built inside onAnimationEnd, so it starts only after the
                // grow phase has finished.
                ObjectAnimator scaleXAnimationOut = ObjectAnimator.ofFloat(praiseAnimView, "scaleX", 0.7f, 0);
                ObjectAnimator scaleYAnimationOut = ObjectAnimator.ofFloat(praiseAnimView, "scaleY", 0.7f, 0);
                ObjectAnimator alphaAnimatorOut = ObjectAnimator.ofFloat(praiseAnimView, "alpha", 0.7f, 0);
                AnimatorSet animaSetFadeOut = new AnimatorSet();
                animaSetFadeOut.playTogether(scaleXAnimationOut, scaleYAnimationOut, alphaAnimatorOut);
                animaSetFadeOut.setDuration(300);
                animaSetFadeOut.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Restores the invisible state that the next tap's animation starts from.
                        praiseAnimView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                animaSetFadeOut.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animaSet.start();
    }

    //视图销毁
    @Override
    public void onDestroyView() {
        // Undoes the three registrations in order: the user listener from initListener, the
        // receiver from executeDone, and the overlay from initView.
        super.onDestroyView();
        //移除用户变化监听器
        removeUserChangedListener(this);
        //取消注册动态变化广播
        unregisterNewsChangeReceiver();
        //移除点赞视图
        removeAddPraiseView();
    }

    //请求数据
    @Override
    protected void initData(boolean hasRestoreInstance) {
    	//请求动态的控制器
        initNewsContrllerAndHandlerIfNeed();
        //如果用户已登录
        if(PaokeApplication.isLogind()){
            // Requests page currentIndex, which is 0 on first load. The result arrives in
            // HandlerCallBack under HANDLER_WHAT_GET_NEWS. When no user is logged in, nothing is
            // requested and the list stays as the adapter was created.
            mNewsController.getNews(PaokeApplication.getCurrentUser().getUserId(), currentIndex, HANDLER_WHAT_GET_NEWS);
        } else {
            Log.e(TAG, "呵呵,你没登录!");
        }
    }

    /**
     * Registration happens here rather than in initView. The null check in
     * unregisterNewsChangeReceiver covers a view destroyed before this ran.
     */
    @Override
    protected void executeDone(boolean hasSavedInstance) {
        //注册动态变化广播
        registerNewsChangeBroadCastReceiver();
    }

    
    /**
     * @param index 动态的页索引
     * @param news 动态List	
     */
    //获取到用户动态
    public void onNewsGeted(int index, ArrayList<News> news) {
        // The page index chooses replace or append. For example, a refresh delivers page 0 and
        // goes to setData, while page 2 goes to addDataToLast. Before initSetting has created the
        // adapter, results are dropped.
        Log.e(TAG, "onMessageGetted >>> index === " + index);
        if (recyclerAdapter != null) {
            switch (index) {
            case FIRST_PAGE_INDEX:
                recyclerAdapter.setData(news);
                break;

            default:
                recyclerAdapter.addDataToLast(news);
                break;
            }
        }
    }

    //View的单击事件
    @Override
    public void onClick(View v) {
        // Dispatches on view id. The title-bar avatar and publish button come from rootView, and
        // the two text links come from the list header.
        switch (v.getId()) {
        //点击用户菜单view
        case R.id.iv_fragment_news_user_header:
            toggleMenu();
            break;
        case R.id.iv_fragment_news_publish_news:
            //跳转发表动态的Activity
            startActivity(new Intent(activity, PublishNewsActivity.class));
            break;
        //我的说说
        case R.id.tv_view_news_header_my_news:
            //跳转我的动态
            if (PaokeApplication.isLogind()) {
                Intent intentMyNews = new Intent(activity, MyNewsActivity.class);
                // Passes the logged-in user's id under MYNEWS_USER_ID_KEY.
                intentMyNews.putExtra(Constent.IntentKey.MYNEWS_USER_ID_KEY, PaokeApplication.getCurrentUser().getUserId());
                startActivity(intentMyNews);
            } else {
                // Without a login, a toast is shown and returnToLogin is called instead of opening
                // the screen. The "about me" branch below does the same.
                ShowToast.showShort(activity, activity.getString(R.string.not_login));
                PaokeApplication.returnToLogin(activity, null, false, true);
            }
            break;
        //与我有关
        case R.id.tv_view_news_header_about_me_news:
            //跳转与我有关动态,消息
            if (PaokeApplication.isLogind()) {
                startActivity(new Intent(activity, AboutMeNewsActivity.class));
            } else {
                ShowToast.showShort(activity, activity.getString(R.string.not_login));
                PaokeApplication.returnToLogin(activity, null, false, true);
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void initSetting(boolean hasRestoreInstance) {
        // The adapter starts with null data. The header is inflated against recycleView here, so
        // tvMyNews and tvAboutMeNews exist before initListener sets their listeners. The same
        // adapter is given to loadMoreLayout so its footer can attach.
        super.initSetting(hasRestoreInstance);
        //实例化RecyclerView的适配器
        recyclerAdapter = new RecyclerHeaderAndFooterViewAdapter<News>(null,activity);
        //添加headerview
        recyclerAdapter.setHeaderView(getHeaderView(recycleView));
        //设置给recycleView
        recycleView.setAdapter(recyclerAdapter);
        //设置给加载更多的容器视图
        loadMoreLayout.setAdapter(recyclerAdapter);
        //设置为默认加载headerview
        loadMoreLayout.useDefaultHeader();
    }
    //点赞 的回调
    @Override
    public void onPraiseClicked(int position, News news) {
        // The animation plays before the request is sent, so it shows even if the server later
        // rejects the praise. The item itself is marked praised only when HandlerCallBack reports
        // success.
        if (news == null) {
            Log.e(TAG, "动态 无效");
        } else if (PaokeApplication.isLogind()) {
            playPraiseAnimation();
            // Praise can be tapped before any feed request has created the controller, so it is
            // ensured here.
            initNewsContrllerAndHandlerIfNeed();
            mNewsController.addPraise(PaokeApplication.getCurrentUser().getUserId(), news, ADD_NEWS_PRAISE);
        } else {
            Log.e(TAG, "没有登录");
        }
    }

    
    // 转发 的回调
    @Override
    public void onForwardClicked(int position, News news) {
        // Passes the tapped News under TO_FORWARD_ACTIVITY_NEWS_KEY. Unlike praise, there is no
        // login check.
        Intent intent = new Intent(getActivity(), ForwardActivity.class);
        intent.putExtra(Constent.IntentKey.TO_FORWARD_ACTIVITY_NEWS_KEY, news);
        startActivity(intent);
    }

    //回复评论的回调
    @Override
    public void onCommentClickedListener(int position, News news) {
        // Passes the tapped News under TO_COMMENT_ACTIVITY_NEWS_KEY, also without a login check.
        Intent intent = new Intent(getActivity(), CommentActivity.class);
        intent.putExtra(Constent.IntentKey.TO_COMMENT_ACTIVITY_NEWS_KEY, news);
        startActivity(intent);
    }

    //请求动态的控制器
    private void initNewsContrllerAndHandlerIfNeed() {
        // Each is created at most once. The handler is made first because the controller is built
        // with it, which is how every controller result reaches HandlerCallBack.
        if (mHandler == null) {
            mHandler = new Handler(activity, new HandlerCallBack());
        }
        if (mNewsController == null) {
            mNewsController = new NewsController(activity, mHandler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //点击用户头像的回调
    @Override
    public void onUserHeadClicked(User user) {
        // Forwards the tapped user to the hosting activity's onUserHeaderClicked.
        activity.onUserHeaderClicked(user);
    }

    //点击图片回调
    @Override
    public void onImgClicked(ArrayList<String> groupImg,
            String currentClickedImg, int index) {
        // Only a BaseActivity host can show the picture viewer. Under any other host the tap is
        // ignored; index is the tapped image's position in groupImg.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showPictures(groupImg, index);
        }
    }

    //成功添加点赞的回调
    public void onAddPraiseSuccessful(News news) {
        // The News comes from the response object. It is flagged as praised before the adapter
        // updates its row.
        Log.e(TAG, "news >>>>>>>>>> " + news);
        if (recyclerAdapter != null) {
            news.setPraise(true);
            recyclerAdapter.updateNewsAddPraiseState(news);
        }

    }

    //检查可以下拉刷新的回调
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
            View header) {
        // Tests recycleView itself, so a pull-down starts a refresh only when the list is scrolled
        // to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recycleView, header);
    }

    
    //开始刷新的回调
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        Log.e(TAG, "onRefrsh");
        // A refresh always restarts from page 0. When not logged in, refreshComplete is called at
        // once, because no response will arrive to close the header.
        currentIndex = FIRST_PAGE_INDEX;
        initNewsContrllerAndHandlerIfNeed();
        if (PaokeApplication.isLogind()) {
            mNewsController.getNews(PaokeApplication.getCurrentUser().getUserId(), currentIndex, HANDLER_WHAT_GET_NEWS);
        } else {
            Log.e(TAG, "not login >>> ");
            refreshLayout.refreshComplete();
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        Log.e(TAG, "onLoadMore");
        // The index is advanced before the request. The error path in HandlerCallBack rolls it
        // back, so a failed page 1 leaves currentIndex at 0.
        currentIndex++;
        initNewsContrllerAndHandlerIfNeed();
        if (PaokeApplication.isLogind()) {
            mNewsController.getNews(PaokeApplication.getCurrentUser().getUserId(), currentIndex, HANDLER_WHAT_GET_NEWS);
        } else {
            Log.e(TAG, "not login >>> ");
            loadMoreContainer.loadMoreError(-1,getString(R.string.not_login));
        }
    }

    //用户变化的回调
    @Override
    public void onUserChanged(User user) {
        if (PaokeApplication.isLogind()) {
            // autoRefresh(true) shows the header and triggers onRefreshBegin, which reloads page 0
            // for the new user. The title-bar avatar is then reloaded from the user's icon URL.
            refreshLayout.autoRefresh(true);
            if (ivHeader != null) {
                ImageLoader.getInstance().displayImage(PaokeApplication.getCurrentUser().getUserIcon(),ivHeader);
            }
        } else {
            // On logout, null is handed to setData as page 0 data.
            onNewsGeted(FIRST_PAGE_INDEX, null);
        }
    }
    
    /**
     * Handles every message the controller posts. Only Response objects are acted on, and true is
     * returned for all messages, marking each one consumed.
     */
    private class HandlerCallBack implements android.os.Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.obj instanceof Response) {
                Response res = (Response) msg.obj;
                switch (msg.what) {
                case HANDLER_WHAT_GET_NEWS: //获取动态
                    //如果是刷新模式
                    if (refreshLayout != null && res.addtinal == FIRST_PAGE_INDEX) {
                        refreshLayout.refreshComplete();
                        if (loadMoreLayout != null) {
                            //刷新证明数据还有
                            loadMoreLayout.loadMoreFinish(true, true);
                        }
                    }
                    //如果是加载更多模式
                    if (loadMoreLayout != null && res.addtinal != FIRST_PAGE_INDEX) {
                        switch (res.errorCode) {
                        case BaseController.STATE_CODE_SUCCESSFUL:
                            loadMoreLayout.loadMoreFinish(false, true);
                            break;
                        case BaseController.STATE_CODE_FAILURE_NOT_DATA:
                            loadMoreLayout.loadMoreFinish(true, false);
                            break;
                        default:
                            currentIndex--;
                            loadMoreLayout.loadMoreError(res.errorCode,BaseController.codeToString(activity, res.errorCode));
                            break;
                        }
                    }
                    // The list is delivered only on success, so a failed refresh leaves the rows
                    // already shown.
                    if (res.isSuccessful) {
                        // Feed responses are expected to carry an ArrayList<News> in res.obj. The
                        // cast is unchecked.
                        onNewsGeted(res.addtinal, (ArrayList<News>) res.obj);
                    } else {
                        Log.e(TAG, "获取动态数据失败" + res.errorCode);
                    }

                    break;
                case ADD_NEWS_PRAISE: //点赞
                    if (res.isSuccessful) {
                        // A praise response carries the praised News in res.obj. On failure, the
                        // toast and log use the same string resource.
                        onAddPraiseSuccessful((News) res.obj);
                    } else {
                        ShowToast.showLong(activity,getString(R.string.add_paraise_failure));
                        Log.e(TAG, getString(R.string.add_paraise_failure));
                    }
                    break;
                default:
                    break;
                }

            }

            return true;
        }
    }
    

    private void registerNewsChangeBroadCastReceiver() {
        // The receiver is registered in executeDone and unregistered in onDestroyView. The action
        // strings must match the senders' exactly.
        newsChangeReceiver = new NewsChangedReceiver();
        // Listens for three actions, one per branch in NewsChangedReceiver. LocalBroadcastManager
        // delivers only broadcasts sent inside this app process.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constent.BroadCastReceiverAction.ACTION_ADD_NEWS_SUCCESSFUL_NEWS);
        filter.addAction(Constent.BroadCastReceiverAction.ACTION_DELETE_SUCCESSFUL_NEWS);
        filter.addAction(Constent.BroadCastReceiverAction.ACTION_NEWS_PRAISE_STATE_CHANGED);
        LocalBroadcastManager.getInstance(activity).registerReceiver(newsChangeReceiver, filter);
    }


    /**
     * The null check covers a view destroyed before executeDone registered the receiver.
     */
    private void unregisterNewsChangeReceiver() {
        if (newsChangeReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(newsChangeReceiver);
        }

    }

    /**
     * Keeps the list in step with posts, deletions and praise changes made on other screens. Each
     * branch reads a News under NEWS_KEY and applies it with the adapter's delete, add or
     * updateNewsAddPraiseState. Nothing changes while the adapter is null.
     */
    private class NewsChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constent.BroadCastReceiverAction.ACTION_DELETE_SUCCESSFUL_NEWS.equals(intent.getAction())) { // 删除动态
                News news = (News) intent.getSerializableExtra(Constent.BroadCastReceiverAction.DataKey.NEWS_KEY);
                if (recyclerAdapter != null) {
                    recyclerAdapter.delete(news);

                }

            } else if (Constent.BroadCastReceiverAction.ACTION_ADD_NEWS_SUCCESSFUL_NEWS.equals(intent.getAction())) { // 发布动态
                News news = (News) intent
                        .getSerializableExtra(Constent.BroadCastReceiverAction.DataKey.NEWS_KEY);
                if (recyclerAdapter != null) {
                    recyclerAdapter.add(news);
                }
            } else if (Constent.BroadCastReceiverAction.ACTION_NEWS_PRAISE_STATE_CHANGED.equals(intent.getAction())) { // 点赞状态改变
                News news = (News) intent.getSerializableExtra(Constent.BroadCastReceiverAction.DataKey.NEWS_KEY);
                if (recyclerAdapter != null) {
                    recyclerAdapter.updateNewsAddPraiseState(news);
                }
            }

        }

    }
    
}
