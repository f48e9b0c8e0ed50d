/*
 * Lets a logged-in user write a text post, optionally with attached images, and publish it. The
 * flow runs in two asynchronous steps: the publish button triggers an image upload through
 * NewsController, if any images are attached. The upload reply, handled by HandlerCallBack, then
 * triggers the publish request, and the publish reply closes the screen on success. A progress
 * circle stays up from the click until either step fails or the publish reply arrives. Chosen
 * images are appended to the inherited imgs list and shown as deletable square thumbnails, and the
 * add button is hidden while the limit is reached.
 */
package com.belmemex.paoke.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.NewsController;
import com.belmemex.paoke.entities.News;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.TextAndImgNews;
import com.belmemex.paoke.entities.TextNews;
import com.belmemex.paoke.utils.Handler;
import com.belmemex.paoke.utils.ViewUtils;

import java.util.ArrayList;

public class PublishNewsActivity extends TitleActivity implements View.OnClickListener {
    private EditText editContent;
    private ImageView ivAddImg;
    private TextView tvAddImgIndicator;
    private LinearLayout llImgContainer;
    private TextView tvPublish;

    private NewsController mNewsController;
    /**
     * Message 'what' that tags the reply to an image upload; handleMessage switches on it.
     */
    public final static int HANDLER_WHAT_UPLOAD_IMG = 0xff00ed;
    /**
     * Message 'what' that tags the reply to the final publish request.
     */
    private static final int HANDLER_WHAT_PUBLISH_NEWS_CONTENT = 0xff00e2;
    /**
     * Id given to the title text view built in code, so that onClick can switch on it alongside
     * the layout ids.
     */
    private static final int PUBLISH_ID = 0xffeedd1;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The handler is built before any controller, because each NewsController is handed this
        // handler to post its replies to HandlerCallBack.
        mHandler = new Handler(this, new HandlerCallBack());
        setContentView(R.layout.view_activity_dynamic_publish);
        setTitle(R.string.publish);
        initViews();
        initListener();
    }

    /**
     * Builds the white 15sp "publish" text at the right end of the title bar, with 10dp padding on
     * every side.
     */
    private void initRightTitle() {
        tvPublish = new TextView(this);
        tvPublish.setTextColor(getResources().getColor(R.color.white_color));
        tvPublish.setId(PUBLISH_ID);
        tvPublish.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvPublish.setText(R.string.publish);
        final int padding = ViewUtils.dp2Pix(10);
        tvPublish.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
        addViewToTitleContainer(tvPublish, lp);
    }

    @Override
    protected void initViews() {
        editContent = (EditText) findViewById(R.id.edit_view_activity_dynamic_publish_content);
        ivAddImg = (ImageView) findViewById(R.id.iv_activity_dynamic_publish_add_img);
        tvAddImgIndicator = (TextView) findViewById(R.id.tv_view_activity_dynamic_publish_add_img_indicator);
        llImgContainer = (LinearLayout) findViewById(R.id.ll_view_activity_dynamic_publish_img_container);
        // tvPublish is created here, so initListener must run after initViews or setting its
        // listener would hit a null field.
        initRightTitle();
    }

    @Override
    protected void initSetting() {

    }

    @Override
    protected void initListener() {
        ivAddImg.setOnClickListener(this);
        tvPublish.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity_dynamic_publish_add_img:
                choicePicture();
                break;
            case PUBLISH_ID:
                onPublishClicked();
                break;
        }
    }

    /**
     * Checks are made in order: login first, then non-blank content. Only when both pass does the
     * progress circle appear and the request chain start.
     */
    private void onPublishClicked() {
        if (!(PaokeApplication.isLogind())) {
            showToast(getString(R.string.not_login));
            PaokeApplication.returnToLogin(this, null, false, true);
        } else if (TextUtils.isEmpty(editContent.getText().toString().trim())) {
            showToast(getString(R.string.not_input_content));
        } else {
            showProgressCircle();
            // With no images the upload step is skipped and the publish step is called directly
            // with null addresses.
            if (imgs.isEmpty()) {
                onImagesUploaded(null);
            } else {
                uploadImgs(imgs);
            }
        }
    }

    @Override
    protected void onImgChoiced(ArrayList<Bitmap> bms, Bitmap bm) { // 图片数量达到上限时隐藏添加按钮，超过上限的图片不显示
        tvAddImgIndicator.setVisibility(View.GONE);
        // With a limit of N, the Nth image is still displayed but hides the add button, while an
        // (N+1)th is taken back out of bms and never gets a view.
        if (bms.size() >= MAX_IMGS) {
            ivAddImg.setVisibility(View.GONE);
        }
        if (bms.size() > MAX_IMGS) {
            bms.remove(bm);
        } else {
            createView(bm);  // 创建一个显示新闻图片的view。添加到容器当中。
        }
    }

    private void uploadImgs(ArrayList<Bitmap> bms) { // 获取新闻控制器，发送图片
        if (mNewsController == null) {
            // The controller is created lazily and reused; uploadImgs and onImagesUploaded both
            // create it if needed, so either may run first.
            mNewsController = new NewsController(this, mHandler);
        }
        mNewsController.upload(BaseController.UPLOAD_IMG_TYPE_NEWS, bms, HANDLER_WHAT_UPLOAD_IMG);
    }

    /**
     * Second step of publishing: it builds the post object from the uploaded image addresses and
     * the typed text, then sends it. Its reply arrives as HANDLER_WHAT_PUBLISH_NEWS_CONTENT.
     */
    private void onImagesUploaded(ArrayList<String> imgsAddress) {
        if (mNewsController == null) {
            mNewsController = new NewsController(this, mHandler);
        }
        News news;
        // A text-only post is built when no addresses came back or the image list was emptied in
        // the meantime; otherwise a text-and-image post carries the address list.
        if (imgsAddress == null || imgs.isEmpty()) { // 创建一个文字动态
            // -1 is passed for both id arguments, and the timestamp is in seconds, for example
            // 1,700,000,000,123 ms becomes 1,700,000,000. The text is sent untrimmed, although the
            // emptiness check trimmed it.
            news = new TextNews(String.valueOf(-1), -1, PaokeApplication.getCurrentUser(), System.currentTimeMillis()/1000 , false, false, 0,
                    0, 0, editContent.getText().toString());
        } else { // 创建一个 文图动态
            news = new TextAndImgNews(String.valueOf(-1), -1, PaokeApplication.getCurrentUser(), System.currentTimeMillis()/1000 , false, false, 0,
                    0, 0, imgsAddress, editContent.getText().toString());
        }
        mNewsController.publishNews(news, HANDLER_WHAT_PUBLISH_NEWS_CONTENT); // 发布动态到服务器
    }

    private void createView(final Bitmap bm) {// 在这里显示图片。创建一个容器，容器上方有一个删除按钮，确认后从列表和容器中移除该图片。
        // The thumbnail uses a copy of the bitmap with 5dp rounded corners; the original bm
        // remains the object held in imgs and shown full size.
        Bitmap newsBitmap = ViewUtils.getRoundedCornerBitmap(bm, 0xffffff, ViewUtils.dp2Pix(5), 0);
        final View deleteImgView = getLayoutInflater().inflate(R.layout.view_deletable_img, llImgContainer, false);
        final ImageView iv = (ImageView) deleteImgView.findViewById(R.id.iv_view_deletable_img);
        ImageView ivDel = (ImageView) deleteImgView.findViewById(R.id.iv_view_deletable_img_del);
        ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteImgComfirmDialog(bm); // 弹出一个dialog框，确认是否要删除刚才的图片
            }

            private void showDeleteImgComfirmDialog(final Bitmap bm) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.alert)
                        .setMessage(R.string.delete_img_are_you_sure)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The bitmap is removed from the shared list by object identity,
                                // so the same bm captured here must be the one that was added.
                                imgs.remove(bm);
                                llImgContainer.removeView(deleteImgView);
                                ivAddImg.setVisibility(View.VISIBLE); // below the limit again, so another can be added
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
            }
        });
        iv.setOnClickListener(new View.OnClickListener() { // 设置点击时，能够显示大图的点击事件监听
            @Override
            public void onClick(View v) {
                showPicture(bm); // 显示图片集合当中，指定的图片。
            }
        });
        // Each thumbnail is a 100dp square, centred vertically, with a 10dp gap to its left.
        final int width = ViewUtils.dp2Pix(100);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = ViewUtils.dp2Pix(10);
        llImgContainer.addView(deleteImgView, lp);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageBitmap(newsBitmap);
    }

    private void onNewsPublishSuccessful(News news) {
        showToast(getString(R.string.publish_news_sucessful));
        finish();
    }

    /**
     * 弹出错误码对应的信息
     */
    private void showErrorMsg(int code) {
        showToast(BaseController.codeToString(this, code));
    }

    /**
     * Routes controller replies by msg.what. Only replies whose obj is a Response are handled;
     * other messages are ignored but still reported as consumed.
     */
    private class HandlerCallBack implements android.os.Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.obj instanceof Response) {
                Response res = (Response) msg.obj;
                switch (msg.what) {
                    case HANDLER_WHAT_PUBLISH_NEWS_CONTENT:
                        // The publish reply ends the request chain, so the progress circle is
                        // dismissed whether it succeeded or not.
                        dismissProgressCircle();
                        if (res.isSuccessful) {
                            onNewsPublishSuccessful((News) res.obj);
                        } else {
                            showErrorMsg(res.errorCode);
                        }
                        break;
                    case HANDLER_WHAT_UPLOAD_IMG:
                        // A successful upload keeps the progress circle showing and goes straight
                        // on to the publish step with the returned address list.
                        if (res.isSuccessful) {
                            onImagesUploaded((ArrayList<String>) res.obj);
                        } else {
                            // A failed upload stops the chain here, so the circle must be
                            // dismissed now; no publish reply will follow.
                            dismissProgressCircle();
                            showErrorMsg(res.errorCode);
                        }
                        break;
                }
            }
            return true;
        }

    }
}
