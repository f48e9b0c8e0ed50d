/*
 * Shows a paged news feed for one user, whose id arrives as an intent extra, with pull-to-refresh
 * for the first page and automatic load-more for later pages. A refresh or a scroll to the end
 * sets currentIndex and asks NewsController for that page. The reply comes back as a Response on a
 * Handler made on first need, where HandlerCallBack settles the refresh header or load-more footer
 * and gives the list to the adapter, replacing it on page 0 and appending otherwise. Adapter row
 * callbacks open the comment, forward and picture screens or send delete and praise requests,
 * whose results are broadcast locally and applied to the adapter.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.MyNewsAdapter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.NewsController;
import com.belmemex.paoke.entities.News;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.Handler;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.ShowToast;
import com.belmemex.paoke.utils.ViewUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;

/**
 * Serves as the listener for both refresh widgets and for every row action of MyNewsAdapter, so
 * all of them share the same currentIndex, handler and controller.
 */
public class MyNewsActivity extends TitleActivity implements MyNewsAdapter.OnCommentClickedListener,
        MyNewsAdapter.OnDeleteClickedListener, LoadMoreHandler,
        PtrHandler, MyNewsAdapter.OnForwardClickedListener, MyNewsAdapter.OnImgClickedListener,
        MyNewsAdapter.OnAddPraiseClickedListener {


    /**
     * Page index that means a fresh load: replies for it replace the adapter's data and end the
     * pull-to-refresh, while any other index appends.
     */
    private static final int FIRST_PAGE_INDEX = 0;

    private MyNewsAdapter mAdapter;

    private ListView mListView;

    private PtrFrameLayout refreshLayout;

    private LoadMoreListViewContainer loadMoreLayout;

    /**
     * Index of the page most recently requested; it is raised before a load-more request and
     * lowered again if that request fails, so a retry asks for the same page.
     */
    private int currentIndex;

    /**
     * Created together with mHandler on first need by initHandlerAndNewsControllerIfNeed; the
     * controller posts its results to that handler.
     */
    private NewsController mNewsController;

    private Handler mHandler;

    /**
     * True when the listed user is the logged-in user; it picks the title and is passed to the
     * adapter.
     */
    private boolean isViewMyNews;

    /**
     * Message codes that tell the three request kinds apart in HandlerCallBack; their values only
     * need to differ from each other.
     */
    private static final int HANDLER_WHAT_DELETE_NEWS = 96;

    private static final int HANDLER_WHAT_GET_MY_NEWS = 252;

    /**
     * User whose news is listed, or -1 when the intent carries no id.
     */
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        userId = getIntent().getIntExtra(Constent.IntentKey.MYNEWS_USER_ID_KEY, -1);
        setContentView(R.layout.activity_my_news);
        // Without a logged-in user the screen closes at once, and none of the views, adapter or
        // listeners are set up.
        if (!PaokeApplication.isLogind()) {
            Log.e(TAG, "dont login");
            finish();
        } else {
            isViewMyNews = (PaokeApplication.getCurrentUser().getUserId() == userId);
            setTitle(isViewMyNews ? R.string.my_news : R.string.friends_news);
            // Order matters: setAdapter needs mListView from initViews, and initListener needs
            // mAdapter from setAdapter.
            initViews();
            setAdapter();
            initListener();
            initData();
        }
    }

    @Override
    protected void initViews() {
        mListView = (ListView) findViewById(R.id.lv_activity_my_news);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.refresh_activity_my_news_ptr);
        loadMoreLayout = (LoadMoreListViewContainer) findViewById(R.id.load_more_activity_my_news);
        // initRefreshLayout posts the first automatic refresh, which runs only after onCreate
        // returns, by which time initListener has set this activity as the PtrHandler that loads
        // page 0.
        initRefreshLayout();
        initLoadMoreRefreshLayout();
        // Adds the overlay image used by the praise animation; onDestroy removes it again.
        addAddPraiseView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeAddPraiseView();
    }

    private void initLoadMoreRefreshLayout() {
        loadMoreLayout.useDefaultHeader();
        // The footer loads the next page by itself when the list is scrolled to its end, so
        // onLoadMore fires without a tap.
        loadMoreLayout.setAutoLoadMore(true);

    }

    private void initRefreshLayout() {
        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(0xffe50150);
        header.setPadding(0, ViewUtils.dp2Pix(15), 0, ViewUtils.dp2Pix(15));
        header.initWithString("YOU PAO");
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        // The header stays at least 1500 ms and takes 1500 ms to close, so even a fast reply shows
        // the whole animation.
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setLoadingMinTime(1500);
        // The posted call runs after a 100 ms delay, once layout has happened; autoRefresh pulls
        // the header down and calls onRefreshBegin.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        }, 100);
    }

    @Override
    protected void initSetting() {

    }

    @Override
    protected void initListener() {
        loadMoreLayout.setLoadMoreHandler(this);
        refreshLayout.setPtrHandler(this);
        mAdapter.setOnCommentClickedListener(this);
        mAdapter.setOnDeleteClickedListener(this);
        mAdapter.setOnForwardClickedListener(this);
        mAdapter.setOnImgClickedListener(this);
        mAdapter.setOnAddPraiseClickedListener(this);
    }

    private void setAdapter() {
        // Starts with no data; the first page arrives through onMyNewsGetted.
        mAdapter = new MyNewsAdapter(null, this, isViewMyNews);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onCommentClicked(News news) {
        Intent to_comment_page = new Intent(this, CommentActivity.class);
        to_comment_page.putExtra(Constent.IntentKey.TO_COMMENT_ACTIVITY_NEWS_KEY, news);
        startActivity(to_comment_page);
    }

    @Override
    public void onDelete(News news) {
        if (PaokeApplication.isLogind()) {
            // The progress circle shown here is hidden by HandlerCallBack when the delete reply
            // arrives, whatever its outcome.
            showProgressCircle();
            initHandlerAndNewsControllerIfNeed();
            mNewsController.deleteNews(PaokeApplication.getCurrentUser().getUserId(), news, HANDLER_WHAT_DELETE_NEWS);
        } else {
            ShowToast.showShort(this, getString(R.string.not_login));
            finish();
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        if (PaokeApplication.isLogind()) {
            // The index is raised before the request, and an error reply lowers it again; for
            // example, after page 2 a failed load-more goes 2, then 3, then back to 2.
            currentIndex++;
            getMyNewsData();
        } else {
            // Ends the footer's loading state as an empty result that still allows more, so a
            // later scroll can try again.
            loadMoreContainer.loadMoreFinish(true, true);
            Log.e(TAG, "don't login.");
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Checks mListView rather than content, since the list sits inside the load-more
        // container; a pull starts a refresh only when the list is at its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (PaokeApplication.isLogind()) {
            // A refresh always restarts at page 0 and drops the load-more position.
            currentIndex = FIRST_PAGE_INDEX;
            getMyNewsData();
        } else {
            frame.refreshComplete();
            Log.e(TAG, "don't login.");
        }
    }

    private void getMyNewsData() {
        if (PaokeApplication.isLogind()) {
            initHandlerAndNewsControllerIfNeed();
            // HandlerCallBack reads which page a reply belongs to from Response.addtinal, not from
            // currentIndex.
            mNewsController.getMyNews(String.valueOf(userId), currentIndex, HANDLER_WHAT_GET_MY_NEWS);
        } else {
            Log.e(TAG, "don't login.");
        }
    }

    private void initHandlerAndNewsControllerIfNeed() {
        // The handler must exist before the controller, which is given it to post results; each is
        // made once and reused by later requests.
        if (mHandler == null) {
            mHandler = new Handler(this, new HandlerCallBack());
        }
        if (mNewsController == null) {
            mNewsController = new NewsController(this, mHandler);
        }
    }

    /**
     * Runs for every reply from NewsController; messages whose obj is not a Response are only
     * logged, and every message is reported as handled by returning true.
     */
    private class HandlerCallBack implements android.os.Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.obj instanceof Response) {
                Response res = (Response) msg.obj;
                switch (msg.what) {
                    case HANDLER_WHAT_DELETE_NEWS:

                        dismissProgressCircle();

                        if (res.isSuccessful) {
                            onNewsDeleted((News) res.obj);
                        } else {
                            showToast(getString(R.string.delete_failure));
                        }

                        break;
                    case HANDLER_WHAT_GET_MY_NEWS:
                        // Taking the page from the response keeps a reply tied to its own request
                        // even if a newer refresh or load-more has changed currentIndex.
                        int index = res.addtinal;
                        // A page-0 reply ends the pull-to-refresh and resets the footer to allow
                        // further loading, whether or not the request succeeded.
                        if (refreshLayout != null && index == FIRST_PAGE_INDEX) {
                            refreshLayout.refreshComplete();
                            if (loadMoreLayout != null) {
                                loadMoreLayout.loadMoreFinish(true, true);
                            }
                        }
                        // For later pages the footer follows the error code: success means more
                        // may follow, no data means the list has ended, and anything else undoes
                        // the page increment and shows the code's message in the footer.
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
                                    loadMoreLayout.loadMoreError(res.errorCode, BaseController.codeToString(MyNewsActivity.this, res.errorCode));
                                    break;
                            }

                        }

                        // Only a successful reply changes the list.
                        if (res.isSuccessful) {
                            onMyNewsGetted(index, (ArrayList<News>) res.obj);
                        } else {
                            Log.e(TAG, "无法获取动态 >>>> " + res.errorMsg);
                        }
                        break;
                    case HANDLER_WHAT_ADD_PRAISE:
                        // A praise failure is only logged and the row keeps its old state.
                        if (res.isSuccessful) {
                            onAddPraiseSuccssful((News) res.obj);
                        } else {
                            Log.e(TAG, "add news praise failure.");
                        }
                        break;
                }
            } else {
                Log.e(TAG, "无效的handler数据");
            }
            return true;
        }
    }

    private void onMyNewsGetted(int index, ArrayList<News> news) {
        Log.e(TAG, "onMyNewsGetted >>>>>>>> " + news);
        if (mAdapter != null) {
            // Page 0 replaces whatever the adapter holds, so a refresh drops earlier pages; every
            // other index appends to the end.
            switch (index) {
                case FIRST_PAGE_INDEX:
                    mAdapter.setData(news);
                    break;
                default:
                    mAdapter.addDataToLast(news);
                    break;
            }
        }
    }

    @Override
    public void onForwardClicked(News news) {
        Intent to_forward_page = new Intent(this, ForwardActivity.class);
        to_forward_page.putExtra(Constent.IntentKey.TO_FORWARD_ACTIVITY_NEWS_KEY, news);
        startActivity(to_forward_page);
    }

    @Override
    public void onImgClicked(ArrayList<String> imgGroup, String address, int index) {
        // The address argument is not used; only the image list and the tapped position go to
        // showPictures.
        showPictures(imgGroup, index);
    }


    /**
     * Declared beside the praise code but used in HandlerCallBack's switch, which a static
     * constant allows.
     */
    private static final int HANDLER_WHAT_ADD_PRAISE = 51088;

    @Override
    public void onAddPraiseClicked(News news) {
        // The animation plays at once, before the request and whatever its outcome; the praise
        // state itself changes only in onAddPraiseSuccssful.
        playPraiseAnimation();
        initHandlerAndNewsControllerIfNeed();
        if (PaokeApplication.isLogind()) {
            mNewsController.addPraise(PaokeApplication.getCurrentUser().getUserId(), news, HANDLER_WHAT_ADD_PRAISE);
        } else {
            Log.e(TAG, "don't to login.");
        }
    }

    private ImageView praiseAnimView;


    private void addAddPraiseView() {
        // The decor view is cast to FrameLayout so the image can float above the whole window; it
        // starts invisible and non-clickable so it does not take taps meant for the list.
        FrameLayout window = ((FrameLayout) getWindow().getDecorView());
        praiseAnimView = new ImageView(this);
        praiseAnimView.setImageResource(R.drawable.icon_add_praise_checked);
        praiseAnimView.setVisibility(View.INVISIBLE);
        praiseAnimView.setClickable(false);
        window.addView(praiseAnimView);
    }

    private void removeAddPraiseView() {
        FrameLayout window = ((FrameLayout) getWindow().getDecorView());
        // Removes the view added in addAddPraiseView, so the decor view does not keep it after the
        // activity is destroyed.
        window.removeView(praiseAnimView);
    }

    /**
     * Two 300 ms phases: the image first grows from scale 0 to 0.7 while fading in, then a second
     * set shrinks it back to 0 and fades it before hiding it.
     */
    private void playPraiseAnimation() {
        ObjectAnimator scaleXAnimationIn = ObjectAnimator.ofFloat(praiseAnimView, "scaleX", 0, 0.7f);
        ObjectAnimator scaleYAnimationIn = ObjectAnimator.ofFloat(praiseAnimView, "scaleY", 0, 0.7f);
        ObjectAnimator alphaAnimatorIn = ObjectAnimator.ofFloat(praiseAnimView, "alpha", 0.0F, 1.0F);
        AnimatorSet animaSet = new AnimatorSet();
        animaSet.playTogether(scaleXAnimationIn, scaleYAnimationIn, alphaAnimatorIn);
        animaSet.setDuration(300);
        animaSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is shown only when the animation starts, so it stays hidden between
                // plays.
                praiseAnimView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The shrink phase is built in the end callback so it begins only after the grow
                // phase has finished.
                ObjectAnimator scaleXAnimationOut = ObjectAnimator.ofFloat(praiseAnimView, "scaleX", 0.7f, 0f);
                ObjectAnimator scaleYAnimationOut = ObjectAnimator.ofFloat(praiseAnimView, "scaleY", 0.7f, 0f);
                ObjectAnimator alphaAnimatorOut = ObjectAnimator.ofFloat(praiseAnimView, "alpha", 0.7f, 0f);
                AnimatorSet animaSetFadeOut = new AnimatorSet();
                animaSetFadeOut.playTogether(scaleXAnimationOut, scaleYAnimationOut, alphaAnimatorOut);
                animaSetFadeOut.setDuration(300);
                animaSetFadeOut.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hidden again so the overlay stays out of sight until the next praise.
                        praiseAnimView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animaSetFadeOut.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animaSet.start();
    }

    public void onNewsDeleted(News deletedNews) {
        // A local broadcast tells other screens that listen for this action that the news was
        // deleted, before this list drops it.
        Intent intent = new Intent(Constent.BroadCastReceiverAction.ACTION_DELETE_SUCCESSFUL_NEWS);
        intent.putExtra(Constent.BroadCastReceiverAction.DataKey.NEWS_KEY, deletedNews);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if (mAdapter != null) {
            mAdapter.delete(deletedNews);
        }
    }

    public void onAddPraiseSuccssful(News news) {
        // The News from the response is marked praised before it is broadcast and given to the
        // adapter, so both see the new state.
        news.setPraise(true);
        Intent intent = new Intent(Constent.BroadCastReceiverAction.ACTION_NEWS_PRAISE_STATE_CHANGED);
        intent.putExtra(Constent.BroadCastReceiverAction.DataKey.NEWS_KEY, news);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if (mAdapter != null) {
            mAdapter.updateNewsAddPraiseState(news);
        }
    }

}
