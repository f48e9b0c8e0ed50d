/*
 * Shows the logged-in user's "about me" news in a pull-to-refresh list that also loads further
 * pages automatically. A refresh resets currentIndex to the first page and a load-more advances
 * it. Both then call getAboutMeNews, which lazily creates the Handler and NewsController and asks
 * for that page under GET_ABOUT_ME_NEWS. The reply reaches HandlerCallBack, which closes the
 * matching indicator by the page number echoed in Response.addtinal, rolls currentIndex back on a
 * failed later page, and replaces or appends the adapter data. Taps on an image, reply or avatar
 * are forwarded to showPictures, CommentActivity or onUserHeaderClicked.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.AboutMeNewsAdapter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.NewsController;
import com.belmemex.paoke.entities.AboutMeNews;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.interfaces.OnUserHeaderClickedListener;
import com.belmemex.paoke.utils.Handler;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.ViewUtils;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreContainerBase;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;

/**
 * Description:关于我的消息界面
 */
public class AboutMeNewsActivity extends TitleActivity implements
        LoadMoreHandler, PtrHandler,
        AboutMeNewsAdapter.OnImgClickedListener, AboutMeNewsAdapter.OnReplyClickedListener,
        OnUserHeaderClickedListener {
    /**
     * Page number that means "replace the list". Every other page is appended, both in
     * onAboutMeNewsGetted and in the handler's indicator handling.
     */
    public static final int FIRST_PAGE_INDEX = 0;
    /**
     * Message code sent with each request; HandlerCallBack acts only on replies carrying it.
     */
    private static final int GET_ABOUT_ME_NEWS = 204;
    private ListView mListView;
    private AboutMeNewsAdapter mAboutMeNewsAdapter;
    private PtrFrameLayout refreshLayout;
    private LoadMoreContainerBase loadMoreLayout;
    private Handler mHandler;
    private NewsController mNewsController;
    /**
     * Page last requested. It is raised before a load-more request and lowered again if that page
     * fails, so the next load-more retries the same page.
     */
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_about_me_news);
        setTitle(R.string.about_me_news);
        initViews();
        setAdapter();
        // Registers listeners on the adapter, so it must run after setAdapter has created it.
        initListener();
        initData();
    }

    private void setAdapter() {
        // Starts empty; the first refresh reply fills it through setData.
        mAboutMeNewsAdapter = new AboutMeNewsAdapter(null, this);
        mListView.setAdapter(mAboutMeNewsAdapter);
    }

    @Override
    protected void initViews() {
        mListView = (ListView) findViewById(R.id.lv_activity_about_me_news_list);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.pull_refresh_activity_me_news_ptr);
        loadMoreLayout = (LoadMoreContainerBase) findViewById(R.id.load_more_activity_me_news);

        initRefreshLayout();
        initLoadMoreRefreshLayout();
    }

    private void initRefreshLayout() {
        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(0xFFE50150);
        header.setPadding(0, ViewUtils.dp2Pix(15), 0, ViewUtils.dp2Pix(15));
        header.initWithString("YOU PAO");
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        // With these two settings the header stays open for at least 1500 ms, even when the reply
        // comes back sooner.
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setLoadingMinTime(1500);
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Starts the first load 100 ms after setup. onRefreshBegin then requests page 0;
                // without this call the list stays empty until the user pulls.
                refreshLayout.autoRefresh(true);
            }
        }, 100);
    }

    private void initLoadMoreRefreshLayout() {
        loadMoreLayout.useDefaultHeader();
        loadMoreLayout.setLoadMoreHandler(this);
        // Calls onLoadMore by itself when the list reaches its end.
        loadMoreLayout.setAutoLoadMore(true);
    }

    @Override
    protected void initSetting() {

    }

    @Override
    protected void initListener() {
        // Without this handler a pull never reaches checkCanDoRefresh or onRefreshBegin.
        refreshLayout.setPtrHandler(this);
        mAboutMeNewsAdapter.setOnImgClickedListener(this);
        mAboutMeNewsAdapter.setOnReplyClickedListener(this);
        mAboutMeNewsAdapter.setOnUserHeaderClickedListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        Log.e(TAG, "LoadmMore");
        // When logged out, no request is sent and currentIndex is left unchanged.
        if (PaokeApplication.isLogind()) {
            // Raised before the request. After page 0 is shown, the first load-more asks for page
            // 1, and a failure puts the index back to 0.
            currentIndex++;
            getAboutMeNews();
        } else {
            Log.e(TAG, "you don't login");
        }

    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull starts a refresh only when the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
    }

    private void getAboutMeNews() {
        initHandlerAndNewsControllerIfNeed();
        // Needs a current user; both callers check isLogind first. The controller posts its reply
        // to mHandler.
        mNewsController.getAboutMeNews(PaokeApplication.getCurrentUser().getUserId(), currentIndex, GET_ABOUT_ME_NEWS);
    }

    private void initHandlerAndNewsControllerIfNeed() {
        if (mHandler == null)
            mHandler = new Handler(this, new HandlerCallBack());
        if (mNewsController == null)
            mNewsController = new NewsController(this, mHandler);
    }

    /**
     * index is the page number echoed back. Page 0, such as a pull to refresh, discards earlier
     * pages, while page 2 is added after pages 0 and 1.
     */
    private void onAboutMeNewsGetted(int index, ArrayList<AboutMeNews> news) {
        if (mAboutMeNewsAdapter != null) {
            switch (index) {
                case FIRST_PAGE_INDEX:
                    mAboutMeNewsAdapter.setData(news);
                    break;


                default:
                    mAboutMeNewsAdapter.addDataToLast(news);
                    break;
            }
        } else {
            Log.e(TAG, "data getted,but the list data adapter is null. ");
        }
    }


    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (PaokeApplication.isLogind()) {
            // Page 0 makes the reply replace the whole list.
            currentIndex = FIRST_PAGE_INDEX;
            getAboutMeNews();
        } else {
            Log.e(TAG, "the action is invalidate,because you don't login. ");
            // Closes the refresh header and then leaves the screen, which needs a logged-in user.
            refreshLayout.refreshComplete();
            this.finish();
        }
    }

    @Override
    public void onImgClicked(ArrayList<String> address, String clickedImgAdress, int index) {
        showPictures(address, index);
    }

    @Override
    public void onReplyClicked(AboutMeNews aboutMeNews) {
        Intent toCommentActivity = new Intent(this, CommentActivity.class);
        // Passes the news this entry belongs to, not the entry itself, to the comment screen.
        toCommentActivity.putExtra(Constent.IntentKey.TO_COMMENT_ACTIVITY_NEWS_KEY, aboutMeNews.getParentNews());
        startActivity(toCommentActivity);
    }

    @Override
    public void onUserHeadClicked(User user) {
        onUserHeaderClicked(user);
    }

    /**
     * Messages whose obj is not a Response are ignored. True is returned for every message, so
     * each counts as handled.
     */
    private class HandlerCallBack implements android.os.Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.obj instanceof Response) {
                Response res = (Response) msg.obj;
                switch (msg.what) {
                    case GET_ABOUT_ME_NEWS:
                        // A first-page reply, whether it succeeded or not, ends the refresh and
                        // resets load-more as finished with more pages available.
                        if (refreshLayout != null && res.addtinal == FIRST_PAGE_INDEX) {
                            refreshLayout.refreshComplete();
                            if (loadMoreLayout != null)
                                loadMoreLayout.loadMoreFinish(true, true);
                        }
                        if (loadMoreLayout != null && res.addtinal != FIRST_PAGE_INDEX)
                            switch (res.errorCode) {
                                // A later page arrived, so more may follow.
                                case BaseController.STATE_CODE_SUCCESSFUL:
                                    loadMoreLayout.loadMoreFinish(false, true);
                                    break;
                                // No more data, so automatic load-more stops.
                                case BaseController.STATE_CODE_FAILURE_NOT_DATA:
                                    loadMoreLayout.loadMoreFinish(true, false);
                                    break;
                                default:
                                    // On any other error, step back one page so the next load-more
                                    // asks for the same page, and show the error text.
                                    currentIndex--;
                                    loadMoreLayout.loadMoreError(res.errorCode, BaseController.codeToString(AboutMeNewsActivity.this, res.errorCode));
                                    break;
                            }
                        // Data is applied only on success, so a failed refresh keeps the list
                        // already shown.
                        if (res.isSuccessful) {
                            onAboutMeNewsGetted(res.addtinal, (ArrayList<AboutMeNews>) res.obj);
                        } else {
                            Log.e(TAG, "unable to get about me news data.");
                        }
                        break;
                }
            }

            return true;
        }
    }


}
