/*
 * Shows a read-only preview of one News item passed in through the Intent and lets a logged-in
 * user forward it with an optional comment. onCreate reads the News, adds a forward button to the
 * title bar, inflates an item layout chosen by the news type, fills it in initData and wires the
 * button. A tap sends the request through a NewsController created on first use, whose reply comes
 * back to HandlerCallBack under HANDLER_WHAT_FORWARD_NEWS. Success closes the screen; failure only
 * shows a toast and leaves it open.
 */
package com.belmemex.paoke.ui.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.NewsController;
import com.belmemex.paoke.entities.News;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.entities.TaskNews;
import com.belmemex.paoke.entities.TextAndImgNews;
import com.belmemex.paoke.entities.TextNews;
import com.belmemex.paoke.utils.FuzzyDateTimeFormatter;
import com.belmemex.paoke.utils.Handler;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * @desc 转发{@code News}类"新鲜事"的Activity
 */


public class ForwardActivity extends TitleActivity implements View.OnClickListener {

    /**
     * {@code TextView}转发，的ID值
     */
    private static final int TV_ACTIVITY_FORWRAD_ID = -15536420;

    /**
     * {@code Handler}检查转发{@code News}请求结果的标识
     */
    private static final int HANDLER_WHAT_FORWARD_NEWS = 204;

    /**
     * {@code ImageLoader}显示头像的引擎
     */
    private ImageLoader mImageLoader;

    /**
     * 标题栏中右侧按钮，转发事件
     */
    private TextView tvForward;
    /**
     * 请求结果的处理器
     */
    private Handler mHandler;
    /**
     * 不同的news的容器,之占位作用
     */
    private LinearLayout llContainer;
    /**
     * 所转发的News
     */
    private News mNews;
    /**
     * @see com.belmemex.paoke.controller.NewsController
     */
    private NewsController mNewsController;
    /**
     * 分享的内容
     */
    private EditText editForwardCommentContent;

    @Override
    protected void onCreate(Bundle savedInstacne) {
        super.onCreate(savedInstacne);

        // The News must be in the Intent, since every later step uses mNews without a null check,
        // and its runtime subclass must match getType() for the casts in initData to succeed.
        mNews = (News) getIntent().getSerializableExtra(Constent.IntentKey.TO_FORWARD_ACTIVITY_NEWS_KEY);
        mImageLoader = ImageLoader.getInstance();

        // The layout must be set before initViews, whose findViewById lookups search this content.
        setContentView(R.layout.activity_forward);
        initTitleRightText();
        setTitle(R.string.forward);
        // Keep this order: initListener needs tvForward from initTitleRightText, and initData
        // writes to views that initViews, through addNewsView, has just looked up.
        initViews();
        initListener();
        initData();
    }

    /**
     * 初始化标题栏右侧的按钮，即"转发"{@code TextView}
     */
    private void initTitleRightText() {
        // The button is built in code rather than the layout, so it gets the fixed id below, and
        // onClick matches on that same constant.
        tvForward = new TextView(this);
        tvForward.setId(TV_ACTIVITY_FORWRAD_ID);
        tvForward.setText(getString(R.string.forward));
        tvForward.setTextColor(Color.WHITE);
        tvForward.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        // Pinned to the right end of the title bar and centred vertically, with a 10dp right
        // margin converted to pixels.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        lp.rightMargin = ViewUtils.dp2Pix(10);
        addViewToTitleContainer(tvForward, lp);
    }

    /**
     * 图文类{@code News}中图片的容器
     */
    private LinearLayout llImgsContainer;

    /**
     * 显示的类{@code News}的头像
     */
    private ImageView ivUserHeader;
    /**
     * 显示的类{@code News}中的用户名称
     */
    private TextView tvName;

    /**
     * 显示的类{@code News}的浏览历史
     */
    private TextView tvBrowserNumber;
    /**
     * {@code News}新鲜事中的文字内容
     */
    private TextView tvNewsContent;
    /**
     * {@code News}发布时间
     */
    private TextView tvTime;
    /**
     * 任务类{@code News}中的任务金额
     */
    private TextView tvTaskMoney;
    /**
     * 任务主题
     */
    private TextView tvTaskTitle;
    /**
     * 任务开始位置
     */
    private TextView tvTaskStartAddress;
    /**
     * 任务结束位置
     */
    private TextView tvTaskTargetAddress;

    /**
     * 根据不同类型的{@code News}添加相应的View
     */
    private void addNewsView() {
        // Each handled type inflates its own item layout and looks up only the views that type
        // fills later in initData.
        View v = null;
        // 类型: 1 文字, 2 任务, 3 图文
        switch (mNews.getType()) {
            case News.TYPE_TASK_NEWS:
                // The parent is passed only so the layout params resolve; with attachToRoot false
                // the view is added by hand at a chosen index below.
                v = getLayoutInflater().inflate(R.layout.view_task_news_item, llContainer, false);
                tvTaskTitle = (TextView) v.findViewById(R.id.tv_view_task_news_item_theme);
                tvTaskMoney = (TextView) v.findViewById(R.id.tv_view_task_news_item_money);
                tvTaskStartAddress = (TextView) v.findViewById(R.id.tv_view_task_news_item_start_point);
                tvTaskTargetAddress = (TextView) v.findViewById(R.id.tv_view_task_news_item_end_point);
                break;
            case News.TYPE_TEXT_AND_IMG_NEWS:
                v = getLayoutInflater().inflate(R.layout.view_text_and_img_news_item, llContainer, false);
                tvNewsContent = (TextView) v.findViewById(R.id.tv_view_text_and_img_news_item_content);
                llImgsContainer = (LinearLayout) v.findViewById(R.id.ll_view_text_and_img_news_item_imgs_container);
                break;
            case News.TYPE_TEXT_NEWS:
                v = getLayoutInflater().inflate(R.layout.view_text_news_item, llContainer, false);
                tvNewsContent = (TextView) v.findViewById(R.id.tv_view_text_news_item_content);
                break;
        }

        // Inserted at index 1, after the container's first child rather than at the end; the
        // container must already hold at least one child or addView throws
        // IndexOutOfBoundsException.
        llContainer.addView(v, 1);

        // These lookups come after the switch because every item layout has these header views,
        // whatever its type.
        ivUserHeader = (ImageView) v.findViewById(R.id.iv_view_news_item_user_header_icon);
        tvTime = (TextView) v.findViewById(R.id.tv_view_news_item_time);
        tvName = (TextView) v.findViewById(R.id.tv_view_news_item_user_name);
        tvBrowserNumber = (TextView) v.findViewById(R.id.tv_view_news_item_browser_num);

        // A grey background and the hidden operation bar and last separator turn the embedded item
        // into a preview with no actions of its own.
        v.setBackgroundColor(0xfff2f2f2);
        v.findViewById(R.id.ll_view_news_opration_bar).setVisibility(View.GONE);
        v.findViewById(R.id.view_news_last_separator).setVisibility(View.GONE);
    }

    @Override
    protected void initViews() {
        llContainer = (LinearLayout) findViewById(R.id.ll_activity_forward_container);
        editForwardCommentContent = (EditText) findViewById(R.id.edit_activity_forward_content);
        // addNewsView adds to llContainer, so it must run after the lookup above.
        addNewsView();
    }

    @Override
    protected void initSetting() {
    }

    @Override
    protected void initListener() {
        tvForward.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Header fields common to all types are filled first; getUser() must not return null.
        mImageLoader.displayImage(mNews.getUser().getUserIcon(), ivUserHeader);
        tvName.setText(mNews.getUser().getUserName());
        tvBrowserNumber.setText(String.valueOf(mNews.getBrowserRecord()));
        tvTime.setText(FuzzyDateTimeFormatter.getTimeAgo(this, mNews.getPublishTime()));

        switch (mNews.getType()) {
            case News.TYPE_TASK_NEWS:
                Task task = ((TaskNews) mNews).getTask();
                // The amount is divided by 100 and shown with two decimals after a yuan sign, so
                // 1250 becomes ¥12.50.
                tvTaskMoney.setText(String.format("\u00a5%.2f", task.getMoney() / 100.0f));
                tvTaskTitle.setText(task.getTaskName());
                // Both the start and destination addresses must be non-null, since their location
                // fields are read directly.
                tvTaskStartAddress.setText(task.getTaskStartAddress().location);
                tvTaskTargetAddress.setText(task.getTaskDestinationAddress().location);
                break;
            case News.TYPE_TEXT_AND_IMG_NEWS:
                TextAndImgNews tai = (TextAndImgNews) mNews;
                tvNewsContent.setText(tai.getText());
                showImgs(tai.getImgs());
                break;
            case News.TYPE_TEXT_NEWS:
                tvNewsContent.setText(((TextNews) mNews).getText());
                break;
        }
    }

    /**
     * 显示图片内容
     *
     * @param address 图片地址列表
     */
    private void showImgs(final ArrayList<String> address) {

        // With no images, every slot in the container is hidden and nothing else is set up.
        if (address == null || address.isEmpty()) {
            // Walks the slots from the last index down to 0; each child must be an ImageView for
            // the cast.
            int count = llImgsContainer.getChildCount() - 1;

            for (int i = count; i >= 0; i--) {
                ImageView iv = (ImageView) llImgsContainer.getChildAt(i);
                iv.setVisibility(View.GONE);
            }
            return;
        }

        int childCount = llImgsContainer.getChildCount();
        // No more images are shown than there are slots: with 5 addresses and 3 slots, maxAddr is
        // 3 and the last 2 addresses are not shown.
        int maxAddr = address.size() > llImgsContainer.getChildCount() ? llImgsContainer.getChildCount() : address.size();

        // Hides the slots from maxAddr to the end: with 9 slots and 3 images, i runs from 6 down
        // to 1 and hides children 3 through 8.
        for (int i = childCount - maxAddr; i > 0; i--) {
            ImageView iv = (ImageView) llImgsContainer.getChildAt(childCount - i);
            iv.setVisibility(View.GONE);
        }

        // One listener serves every slot; it reads the tapped slot's index from its tag and passes
        // it with the whole address list to showPictures.
        View.OnClickListener imgClcikedListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPictures(address, (Integer) v.getTag());
            }
        };

        for (int i = 0; i < maxAddr; i++) {
            ImageView iv = (ImageView) llImgsContainer.getChildAt(i);
            iv.setVisibility(View.VISIBLE);
            // The index tag is what the listener reads back, and it must be an Integer for that
            // cast.
            iv.setTag(i);
            iv.setOnClickListener(imgClcikedListener);
            mImageLoader.displayImage(address.get(i), iv);
        }
    }

    /**
     * 转发按钮，点击后的后续处理
     */
    private void onForwardClicked() {

        // Without a login no request is sent; only a toast and an error log result.
        if (PaokeApplication.isLogind()) {
            // This progress circle is dismissed only in HandlerCallBack, once the forward reply
            // arrives.
            showProgressCircle();
            // Created on the first tap and reused, so repeated taps share one Handler and one
            // controller.
            initHandlerAndNewsControllerIfNeed();
            // The comment text may be empty; the reply is routed back with what set to
            // HANDLER_WHAT_FORWARD_NEWS, the only value the callback acts on.
            mNewsController.forwardNews(PaokeApplication.getCurrentUser().getUserId(), mNews, editForwardCommentContent.getText().toString(), HANDLER_WHAT_FORWARD_NEWS);
        } else {
            showToast(getString(R.string.not_login));
            Log.e(TAG, "invalidate action,don't login!");
        }
    }

    /**
     * 检查{@link #mHandler}和{@link #mNewsController}是否存在,如果不存在就实例化
     */
    private void initHandlerAndNewsControllerIfNeed() {

        if (mHandler == null) {
            // Built before the controller, which takes this Handler as the channel for its
            // replies.
            mHandler = new Handler(this, new HandlerCallBack());
        }

        if (mNewsController == null) {
            mNewsController = new NewsController(this, mHandler);
        }
    }

    @Override
    public void onClick(View v) {

        // Only the title-bar button has this listener, so only its fixed id is matched.
        switch (v.getId()) {
            case TV_ACTIVITY_FORWRAD_ID:
                onForwardClicked();
                break;
        }
    }

    /**
     * 处理转发{@code News}请求的结果
     */
    private class HandlerCallBack implements android.os.Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {

            // Messages whose obj is not a Response are skipped but still reported as handled.
            if (msg.obj instanceof Response) {
                Response res = (Response) msg.obj;

                switch (msg.what) {
                    case HANDLER_WHAT_FORWARD_NEWS:
                        dismissProgressCircle();
                        if (res.isSuccessful) {
                            showToast(getString(R.string.forward_successful));
                            ForwardActivity.this.finish();
                        } else {
                            Log.e(TAG, "forward news failure");
                            showToast(getString(R.string.forward_failure));
                        }
                        break;
                }
            }

            // Returning true marks every message as consumed.
            return true;
        }
    }
}
