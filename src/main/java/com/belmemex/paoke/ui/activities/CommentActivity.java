/*
 * Shows one news post with its comment thread and lets the user comment on it, reply to a comment,
 * forward it, or delete it when it is their own. onCreate reads the News from the intent and
 * builds a list header holding the post and a reply input. A delayed auto-refresh of the
 * pull-to-refresh layout then loads comment page 0, and reaching the list end loads later pages
 * through currentIndex. Network calls go through a lazily created NewsController, and
 * HandlerCallBack handles their results by the HANDLER_WHAT code passed in. A sticky input bar
 * mirrors the header input and appears once the post scrolls off screen.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.CommentAdapter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.NewsController;
import com.belmemex.paoke.entities.Comment;
import com.belmemex.paoke.entities.News;
import com.belmemex.paoke.entities.NewsComment;
import com.belmemex.paoke.entities.P2PComment;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.entities.TaskNews;
import com.belmemex.paoke.entities.TextAndImgNews;
import com.belmemex.paoke.entities.TextNews;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.utils.FuzzyDateTimeFormatter;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentActivity extends TitleActivity implements View.OnClickListener, CommentAdapter.OnReplyClickedListener, PtrHandler, LoadMoreHandler {

    /**
     * The three HANDLER_WHAT codes are handed to NewsController with each request, and
     * HandlerCallBack switches on them to tell delete, comment-list and comment results apart.
     */
    private static final int HANDLER_WHAT_DELETE_NEWS = 16764195;

    private static final int HANDLER_WHAT_GET_COMMENTS = 16760850;

    private static final int HANDLER_WHAT_COMMENT = 1044687;

    private News mNews;
    private TextView tvForwardOrDelete;//转发和删除，根据动态是否是自己决定
    /**
     * Id given to the title-bar label built in code, so onClick can route its clicks alongside the
     * layout ids.
     */
    private static final int TV_ACTIVITY_COMMENT_FORWRAD_OR_DELETE_ID = 268362269;

    private ListView mListView;
    private RelativeLayout mStickyReplyBar;
    private LinearLayout mListHeader;
    private EditText editStickyContent;
    private EditText editContent;
    /**
     * Its tag holds the Comment chosen for a reply (set in onReply, cleared in onReplyed) and is
     * read back by isReply.
     */
    private View tvReply;
    private TextView tvStickyReply;
    private View mEmptyHeader;
    private PtrFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreLayout;

    private CommentAdapter mNewsCommentAdapter;

    private Handler mHandler;
    private NewsController mNewsController;

    private ImageLoader mImageLoader;
    //news content views
    private TextView tvNewsContent;
    private TextView tvTaskTitle;
    private TextView tvTaskMoney;
    private TextView tvTaskStartAddress;
    private TextView tvTaskTargetAddress;
    private LinearLayout llImgsContainer;

    //info bar
    private ImageView ivUserHeader;
    private TextView tvTime;
    private TextView tvName;
    private TextView tvBrowserNumber;
    /**
     * Zero-based page of comments last requested; refresh resets it to 0, each load-more adds one,
     * and a failed load-more takes it back.
     */
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // mNews must be read before initViews, because both the title label and the list header
        // depend on it.
        mNews = (News) getIntent().getSerializableExtra(Constent.IntentKey.TO_COMMENT_ACTIVITY_NEWS_KEY);
        this.mImageLoader = ImageLoader.getInstance();
        setContentView(R.layout.activity_comment);
        setTitle(getString(R.string.reply));
        this.initViews();
        // The adapter is set after initViews so mListView exists, and before initListener, which
        // registers this activity on the adapter.
        setAdapter();
        this.initListener();

        if (savedInstance != null)
            restoreInstance(savedInstance);

        // Runs last because it fills the news views that addHeader located.
        this.initData();
    }

    private void restoreInstance(Bundle savedInstance) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void setAdapter() {
        mNewsCommentAdapter = new CommentAdapter(null,this);
        mListView.setAdapter(mNewsCommentAdapter);

        // The list starts empty, so the empty-comments header is shown until a page of comments
        // arrives.
        adjustEmptyCommentHeader(true);
    }

    /**
     * mListHeader is always header 0, so a count of 1 means the empty header is absent and 2 means
     * it is present; these checks keep it from being added or removed twice.
     */
    private void adjustEmptyCommentHeader(boolean showEmptyHeader) {
        if (mListView != null) {
            if (showEmptyHeader) {
                if (mListView.getHeaderViewsCount() <= 1) {
                    mEmptyHeader = getLayoutInflater().inflate(R.layout.view_empty_comments_header, mListView, false);
                    mListView.addHeaderView(mEmptyHeader);
                }
            } else {
                if (mListView.getHeaderViewsCount() >= 2) {
                    mListView.removeHeaderView(mEmptyHeader);
                }
            }
        }
    }

    @Override
    protected void initViews() {
        initTitleRightText();
        this.mListView = ((ListView) this.findViewById(R.id.lv_activity_comment));
        this.mStickyReplyBar = (RelativeLayout) this.findViewById(R.id.rel_activity_comment_input_reply);
        this.refreshLayout = (PtrFrameLayout) this.findViewById(R.id.refresh_activity_comment_ptr);

        this.addHeader();
        this.editStickyContent = (EditText) this.findViewById(R.id.edit_activity_comment_input);
        this.editContent = (EditText) mListHeader.findViewById(R.id.edit_view_comment_header_reply_content);
        this.tvStickyReply = (TextView) findViewById(R.id.tv_activity_comment_reply);
        this.tvReply = mListHeader.findViewById(R.id.tv_view_comment_header_reply);
        loadMoreLayout = (LoadMoreListViewContainer) findViewById(R.id.load_more_activity_comment);

        initRefreshLayout();
        initLoadMoreRefreshLayout();

    }

    /**
     * The label is chosen once, at creation: "delete" when the current user wrote the post,
     * otherwise "forward". onForwardOrDeleteClicked later acts on this text.
     */
    private void initTitleRightText() {
        tvForwardOrDelete = new TextView(this);
        tvForwardOrDelete.setId(TV_ACTIVITY_COMMENT_FORWRAD_OR_DELETE_ID);
        tvForwardOrDelete.setText(newsIsSelf() ? getString(R.string.delete) : getString(R.string.forward));
        tvForwardOrDelete.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvForwardOrDelete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        lp.rightMargin = ViewUtils.dp2Pix(10);
        int padding = ViewUtils.dp2Pix(5);
        tvForwardOrDelete.setPadding(padding, padding, padding, padding);
        addViewToTitleContainer(tvForwardOrDelete, lp);
    }

    private void addHeader() {
        // The header inflates with the list as parent for its layout params but is not attached
        // until addHeaderView below.
        this.mListHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.view_comment_header, mListView, false);
        View itemView = null;
        // Each of the three news types inflates its own item layout and keeps its own content
        // views. The user-info views after the switch share ids across these layouts, so they are
        // looked up on whichever layout was inflated.
        switch (mNews.getType()) {
            case News.TYPE_TASK_NEWS:
                itemView = getLayoutInflater().inflate(R.layout.view_task_news_item, mListHeader, false);
                tvTaskTitle = (TextView) itemView.findViewById(R.id.tv_view_task_news_item_theme);
                tvTaskMoney = (TextView) itemView.findViewById(R.id.tv_view_task_news_item_money);
                tvTaskStartAddress = (TextView) itemView.findViewById(R.id.tv_view_task_news_item_start_point);
                tvTaskTargetAddress = (TextView) itemView.findViewById(R.id.tv_view_task_news_item_end_point);
                break;
            case News.TYPE_TEXT_NEWS:
                itemView = getLayoutInflater().inflate(R.layout.view_text_news_item, mListHeader, false);
                tvNewsContent = (TextView) itemView.findViewById(R.id.tv_view_text_news_item_content);
                break;
            case News.TYPE_TEXT_AND_IMG_NEWS:
                itemView = getLayoutInflater().inflate(R.layout.view_text_and_img_news_item, mListHeader, false);
                tvNewsContent = (TextView) itemView.findViewById(R.id.tv_view_text_and_img_news_item_content);
                llImgsContainer= (LinearLayout) itemView.findViewById(R.id.ll_view_text_and_img_news_item_imgs_container);
                break;
        }
        ivUserHeader = (ImageView) itemView.findViewById(R.id.iv_view_news_item_user_header_icon);
        tvTime = (TextView) itemView.findViewById(R.id.tv_view_news_item_time);
        tvName = (TextView) itemView.findViewById(R.id.tv_view_news_item_user_name);
        tvBrowserNumber = (TextView) itemView.findViewById(R.id.tv_view_news_item_browser_num);
        // The item's operation bar is hidden because this screen's own input and title label take
        // its place.
        itemView.findViewById(R.id.ll_view_news_opration_bar).setVisibility(View.GONE);

        // The post goes in at index 0, above the reply input; StickyHeaderListener measures child
        // 0 as the post item.
        mListHeader.addView(itemView, 0);

        mListView.addHeaderView(mListHeader);

    }

    /**
     * Only the header input is read. The sticky bar's text is a copy kept by TextWatcher, and
     * clicking the sticky input scrolls back to this header.
     */
    private void reply() {
        String content = editContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("评论内容不能为空!");
        } else if (PaokeApplication.getCurrentUser() == null) {
            showToast(getString(R.string.not_login));
        } else {
            //初始化控制器和handler
            initNewsContrllerAndHandlerIfNeed();
            showProgressCircle();
            // Non-null only when the input still starts with the exact reply prefix built for the
            // tagged comment. If the user changed that prefix, the text is sent as a plain comment
            // on the post.
            Comment comment = isReply();
            if(comment==null){
                Log.e(TAG,"对动态回复");
                mNewsController.comment(PaokeApplication.getCurrentUser().getUserId(), mNews.getNewsId(), content, null, HANDLER_WHAT_COMMENT);
            }else{
                // For a reply the prefix is stripped and the target comment id is sent. For
                // example, text "<reply> Name:thanks" sends "thanks".
                mNewsController.comment(PaokeApplication.getCurrentUser().getUserId(), mNews.getNewsId(), deleteReplyHader(content), comment.getCommentId(), HANDLER_WHAT_COMMENT);
                Log.e(TAG,"对回复回复");
            }
        }
    }

    private String deleteReplyHader(String content) {

        if (content != null) {
            String keyWords = getString(R.string.reply);
            // The pattern is anchored at the start and uses a lazy match, so it stops at the first
            // colon after "<reply> ".
            String re = "^" + keyWords+" "+".*?"+":";
            Pattern pattern = Pattern.compile(re);
            Matcher matcher = pattern.matcher(content);
            if (matcher.find()) {
               // Only the leading prefix goes; a later copy of it stays in the text.
               return content.substring(matcher.end());
            }
        }
        return content;
    }

    /**
     * The controller and handler are created on first use and then shared by comment, delete and
     * comment-list requests.
     */
    private void initNewsContrllerAndHandlerIfNeed() {
        if (mHandler == null)
            mHandler = new com.belmemex.paoke.utils.Handler(this, new HandlerCallBack());
        if (mNewsController == null)
            mNewsController = new NewsController(this, mHandler);
    }

    @Override
    protected void initSetting() {

    }

    @Override
    protected void initListener() {
        editStickyContent.setOnClickListener(this);
        loadMoreLayout.setOnScrollListener(new StickyHeaderListener());
        tvReply.setOnClickListener(this);
        tvStickyReply.setOnClickListener(this);
        editContent.addTextChangedListener(new TextWatcher());
        tvForwardOrDelete.setOnClickListener(this);
        mNewsCommentAdapter.setOnReplyClickedListener(this);
        refreshLayout.setPtrHandler(this);
    }

    private void attachInput() {
        mStickyReplyBar.setVisibility(View.VISIBLE);

    }

    private void detachInput() {
        mStickyReplyBar.setVisibility(View.GONE);

    }

    @Override
    protected void initData() {
        // Fills the views that addHeader found for this news type; the casts below rely on getType
        // matching the concrete News subclass.
        this.mImageLoader.displayImage(mNews.getUser().getUserIcon(), ivUserHeader);
        tvName.setText(mNews.getUser().getUserName());
        tvBrowserNumber.setText(String.valueOf(mNews.getBrowserRecord()));
        tvTime.setText(FuzzyDateTimeFormatter.getTimeAgo(this, mNews.getPublishTime()));
        switch (mNews.getType()) {
            case News.TYPE_TASK_NEWS:
                Task task = ((TaskNews) mNews).getTask();
                // Money is stored in hundredths, so 1250 shows as "¥12.50".
                tvTaskMoney.setText(String.format("¥%.2f", task.getMoney()/100f));
                tvTaskTitle.setText(task.getTaskName());
                tvTaskStartAddress.setText(task.getTaskStartAddress().location);
                tvTaskTargetAddress.setText(task.getTaskDestinationAddress().location);
                break;
            case News.TYPE_TEXT_NEWS:
                tvNewsContent.setText(((TextNews) mNews).getText());
                break;
            case News.TYPE_TEXT_AND_IMG_NEWS:
                TextAndImgNews tai = (TextAndImgNews) mNews;
                tvNewsContent.setText(tai.getText());
                showImgs(tai.getImgs());
                break;
        }

    }

    /**
     * Fills the first min(address count, child count) image views in order and hides the rest.
     * With no addresses, every child is hidden.
     */
    private void showImgs(ArrayList<String> address) {
        if (address==null||address.isEmpty()) {
            int count = llImgsContainer.getChildCount() - 1;
            for (int i = count; i >= 0; i--) {
                ImageView iv = (ImageView) llImgsContainer.getChildAt(i);
                iv.setVisibility(View.GONE);
            }
            return;
        }
        int childCount=llImgsContainer.getChildCount();
        int maxAddr;
        if (address.size() > llImgsContainer.getChildCount()) {
            maxAddr= llImgsContainer.getChildCount();
        }else
            maxAddr=address.size();
        // hide the image views that have no address
        for(int i=childCount-maxAddr;i>0;i--){
            ImageView iv= (ImageView) llImgsContainer.getChildAt(childCount-i);
            iv.setVisibility(View.GONE);
        }

        View.OnClickListener imgClcikedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the image's index, so the viewer opens at the tapped picture
                // within the full address list.
                showPictures(address,(Integer) v.getTag());
            }
        };

        for (int i = 0; i < maxAddr; i++) {
            ImageView iv = (ImageView) llImgsContainer.getChildAt(i);
            iv.setVisibility(View.VISIBLE);
            iv.setOnClickListener(imgClcikedListener);
            iv.setTag(i);
            this.mImageLoader.displayImage(address.get(i), iv);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case TV_ACTIVITY_COMMENT_FORWRAD_OR_DELETE_ID:
                onForwardOrDeleteClicked();
                break;
            case R.id.tv_activity_comment_reply:
            case R.id.tv_view_comment_header_reply:
                reply();
                break;
            case R.id.edit_activity_comment_input:
                // Scrolls to position 0, the news header, so the header's reply input comes into
                // view.
                if (mListView != null) {
                    mListView.setSelection(0);
                }
                break;

        }
    }

    private void onForwardOrDeleteClicked() {
        // The action is chosen by the label set in initTitleRightText. The delete path therefore
        // only runs when a user was logged in at creation.
        if (getString(R.string.forward).equals(tvForwardOrDelete.getText().toString())) {
            Intent intent = new Intent(this, ForwardActivity.class);
            intent.putExtra(Constent.IntentKey.TO_FORWARD_ACTIVITY_NEWS_KEY, mNews);
            startActivity(intent);
        } else {
            showProgressCircle();
            //init
            initNewsContrllerAndHandlerIfNeed();
            mNewsController.deleteNews(PaokeApplication.getCurrentUser().getUserId(), mNews, HANDLER_WHAT_DELETE_NEWS);
        }
    }

    /**
     * 当前新闻是否是自己发布的
     */
    private boolean newsIsSelf() {

        User user = PaokeApplication.getCurrentUser();

        // True only when someone is logged in and their user id equals the post author's id.
        return !(user == null || user.getUserId() != mNews.getUser().getUserId());

    }

    private void getComments(){
        initNewsContrllerAndHandlerIfNeed();
        // Requests page currentIndex for the current user; the result arrives as
        // HANDLER_WHAT_GET_COMMENTS.
        mNewsController.getCommentsByNewsId(mNews.getNewsId(), PaokeApplication.getCurrentUser().getUserId(), currentIndex, HANDLER_WHAT_GET_COMMENTS);
    }

    private void onCommentsGetted(int index,ArrayList<Comment> comments) {
        if (mNewsCommentAdapter != null) {

            // Page 0 replaces the list and re-enables load-more after a refresh; any later page is
            // appended.
            switch (index) {
                case 0:
                    if (loadMoreLayout != null) {
                        loadMoreLayout.setHasMore(true);
                    }
                    mNewsCommentAdapter.setData(comments);
                    break;
                default:
                    mNewsCommentAdapter.addDataToLast(comments);
            }

            // The empty-comments header returns whenever the adapter ends up with no rows.
            adjustEmptyCommentHeader(mNewsCommentAdapter.getCount()==0?true:false);

        }
    }

    private void onNewsDeleted(News news){
        // Broadcasts the deleted news locally so other screens can drop it, then closes this
        // screen because its post is gone.
        Intent intent=new Intent(Constent.BroadCastReceiverAction.ACTION_DELETE_SUCCESSFUL_NEWS);
        intent.putExtra(Constent.BroadCastReceiverAction.DataKey.NEWS_KEY,news);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        finish();
    }

    private void initRefreshLayout() {
        // header
        final StoreHouseHeader storeHouseHeader = new StoreHouseHeader(this);
        storeHouseHeader.setTextColor(0xffe50150);
        storeHouseHeader.setPadding(0, ViewUtils.dp2Pix(15), 0, ViewUtils.dp2Pix(15));
        storeHouseHeader.initWithString("COMMENTS");
        refreshLayout.setHeaderView(storeHouseHeader);
        refreshLayout.addPtrUIHandler(storeHouseHeader);

        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setLoadingMinTime(1500);
        // The refresh is posted with a short delay, so it runs after onCreate has finished and
        // initListener has set the PtrHandler. That refresh calls onRefreshBegin and loads the
        // first page.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        }, 100);
    }

    private void initLoadMoreRefreshLayout() {

        loadMoreLayout.useDefaultHeader();
        loadMoreLayout.setLoadMoreHandler(this);
        // With auto load-more on, reaching the list end calls onLoadMore without a tap.
        loadMoreLayout.setAutoLoadMore(true);
    }

    @Override
    public void onReply(Comment comment) {

        if (mListView != null) {
            mListView.setSelection(0);
        }
        String replyUserName;
        if(comment instanceof NewsComment){
            replyUserName = ((NewsComment) comment).getCommentUser().getUserName();
        }else{
            replyUserName = ((P2PComment) comment).getReplyUser().getUserName(); // the reply's author
        }

        // Builds the same "<reply> name:" prefix that isReply later rebuilds and compares against.
        String hintContent = String.format("%s %s:",getString(R.string.reply),replyUserName);

        // Both inputs receive the prefix with the cursor at its end, and the comment is tagged on
        // tvReply so reply() can recover the target.
        editContent.setText(hintContent);
        editStickyContent.setText(hintContent);
        editStickyContent.setSelection(hintContent.length());
        editContent.setSelection(hintContent.length());


        tvReply.setTag(comment);
        Log.e(TAG,"comment --- >"+comment);
    }

    /**
     * Runs after a successful send. Clearing editContent also clears the sticky copy through
     * TextWatcher, and the new comment goes to the top of the list.
     */
    public void onReplyed(Comment comment){
        editContent.getText().clear();
        tvReply.setTag(null);

        if (mNewsCommentAdapter != null && comment != null){
            adjustEmptyCommentHeader(false);
            mNewsCommentAdapter.addDataToFirst(comment);
        }
    }

    private Comment isReply(){

        // Returns the leading "<reply> ...:" part of the header input, or null when the input is
        // empty or has no such prefix.
        String userName = stringMatch();

        if (userName!=null){
            // Only the tagged comment from the most recent onReply can match. Its name must be
            // identical to the one in the typed prefix.
            Object tag = tvReply.getTag();
            if (tag instanceof Comment){
                String replyUserName;
                Comment comment = (Comment) tag;
                if (comment instanceof NewsComment){
                    replyUserName = ((NewsComment)comment).getCommentUser().getUserName();
                }else {
                    replyUserName = ((P2PComment) comment).getReplyUser().getUserName();
                }

                String commentUserName = String.format("%s %s:", getString(R.string.reply), replyUserName);
                if (userName.equals(commentUserName)){
                    return comment;
                }
            }
        }
        return null;
    }

    private String stringMatch(){
        String matched=null;

        if (!TextUtils.isEmpty(editContent.getText().toString())) {
            String keyWords = getString(R.string.reply);
            String re = "^" + keyWords + " " + ".*?" + ":";
            Log.e(TAG,">>>>>>>>>"+re);
            Pattern pattern = Pattern.compile(re);
            Matcher matcher = pattern.matcher(editContent.getText().toString());
            if (matcher.find()) {
                matched=matcher.group();
            }

        }
        return matched;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // The list view, not the content argument, decides whether the list is at its top and can
        // be pulled down.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // getComments reads the current user's id, so without a login the refresh ends at once and
        // nothing is requested.
        if (PaokeApplication.isLogind()) {
            currentIndex = 0;
            getComments();
        }else{
            frame.refreshComplete();
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        Log.e(TAG, "onLoadMore");
        currentIndex++;
        getComments();
    }

    private class TextWatcher implements android.text.TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(editStickyContent!=null){
                // Copies each change from the header input into the sticky input, cursor included.
                // Edits made in the sticky input are not copied back.
                editStickyContent.setText(editContent.getText());
                editStickyContent.setSelection(editContent.getSelectionEnd());

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class StickyHeaderListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Position 0 is mListHeader. While it is the first visible row, the sticky bar shows
            // only once the list has scrolled by at least the post item's height; for example, a
            // 300px post shows the bar at a top of -300 or lower. Any later first row always shows
            // the bar.
            switch (firstVisibleItem) {
                case 0:
                    View firstView = mListHeader.getChildAt(0);
                    if(mListView.getChildCount()>0) {
                        int top = mListView.getChildAt(0).getTop();
                        // show the sticky input once the news item has scrolled out of view
                        if (Math.abs(top) >= firstView.getHeight()) {
                            attachInput();
                        } else {
                            detachInput();
                        }
                    }
                    break;

                default:
                    attachInput();
                    break;
            }
        }
    }

    private class HandlerCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages whose obj is not a Response are ignored but still marked as handled.
            if (msg.obj instanceof Response) {
                Response res = (Response) msg.obj;
                switch (msg.what) {
                    case HANDLER_WHAT_COMMENT:
                        dismissProgressCircle();
                        if (res.isSuccessful) {
                            onReplyed((Comment) res.obj);
                        } else {
                            Log.e(TAG, "回复失败");
                            showToast(getString(R.string.reply_failure));
                        }
                        break;
                    case HANDLER_WHAT_DELETE_NEWS:
                        dismissProgressCircle();
                        if (res.isSuccessful) {
                            onNewsDeleted((News)res.obj);
                        } else {
                            showToast(getString(R.string.delete_failure));
                        }
                        break;
                    case HANDLER_WHAT_GET_COMMENTS:
                        // Ends the pull-to-refresh spinner for every comment-list result,
                        // including load-more pages.
                        if (refreshLayout != null)
                            refreshLayout.refreshComplete();

                        // Nonzero addtinal marks a load-more page (it is the page index handed to
                        // onCommentsGetted). Success reports more may follow, no data ends loading
                        // with an empty result, and any other code shows an error.
                        if (loadMoreLayout != null &&res.addtinal!=0) {
                            switch (res.errorCode) {
                                case BaseController.STATE_CODE_SUCCESSFUL:
                                    loadMoreLayout.loadMoreFinish(false, true);
                                    break;
                                case BaseController.STATE_CODE_FAILURE_NOT_DATA:
                                    loadMoreLayout.loadMoreFinish(true, false);
                                    break;
                                default:
                                    // Stepping back means the next onLoadMore asks for the same
                                    // page again; for example, a failed page 2 leaves currentIndex
                                    // at 1.
                                    currentIndex--;
                                    loadMoreLayout.loadMoreError(res.errorCode, BaseController.codeToString(CommentActivity.this, res.errorCode));
                                    break;
                            }
                        }

                        if (res.isSuccessful) {
                            onCommentsGetted(res.addtinal,(ArrayList<Comment> )res.obj);
                        } else {
                            Log.e(TAG, "获取评论失败");
                        }
                        break;
                }
            }
            return true;
        }
    }
}
