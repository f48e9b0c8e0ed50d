/*
 * Shows the screen after a task is pushed: a spinning ring, a four-digit counter of people
 * reached, a sync-to-news toggle and a share panel that slides up. onCreate builds the handler and
 * reads the TaskIndent extra, then runs initViews, initListener and initData in that order,
 * because listeners and data need the views found first. The counter is filled from the
 * application cache in initData and later from push messages matched by indent number, and both
 * paths go through setPushNumber. The title-bar Done view publishes a news item when sync is
 * checked, and each share icon hands its own parameter set to ShareSDK.
 */
package com.belmemex.paoke.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.NewsController;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.entities.TaskIndent;
import com.belmemex.paoke.entities.TaskNews;
import com.belmemex.paoke.receiver.PushReceiver;
import com.belmemex.paoke.ui.customviews.MyCustomprogreesbar;
import com.belmemex.paoke.ui.customviews.NumberScroller;
import com.belmemex.paoke.utils.AlphaEvaluator;
import com.belmemex.paoke.utils.Handler;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.ViewUtils;

import java.util.HashMap;

/**
 * Implements both listener interfaces so the activity itself handles every click and every phase
 * change of the ring.
 */
public class MyActivityPush extends TitleActivity implements
		View.OnClickListener, MyCustomprogreesbar.OnRingListener {

	/**
	 * Message code passed to publishNews; the handler's callback accepts every message, this one
	 * included, without acting on it.
	 */
	public static final int HANDLER_WHAT_SHARE_TO_SERVICE = 0x0000FFDF;
	/**
	 * Fixed id given to the Done view that is built in code, so onClick can switch on it alongside
	 * the layout ids.
	 */
	public static final int VIEW_ID_DONE = 0x00FF0002;
	// share platform codes
	private static final int SHARE_QZONE = 4081;
	private static final int SHARE_WECHAT_MOMENTS = 4082;
	private static final int SHARE_SINA_WEIBO = 4083;
	private Button btnShareToThree;
	/**
	 * These receive digits 0 to 3 of parseNumber's four-slot array, most significant first.
	 */
	private NumberScroller mNumberScrollerQian, mNumberScrollerBai,
			mNumberScrollerShi, mNumberScrollerGe;
	private CheckedTextView cbxTvSyncToNews;
	private MyCustomprogreesbar pbRing;
	private Button btnSendToFriends;
	/**
	 * May be null; then no push listener is registered and Done never publishes.
	 */
	private TaskIndent mTaskIndent;

	private com.belmemex.paoke.utils.Handler mHandler;
	private PushPerssonNumberListener mPushPersonNumberListener;

	// for shareParts
	private ViewGroup shareContainer, llShareTranslationArea;
	private TextView tvCancelShare;
	private ImageView ivWeixinShare,ivQQShare,ivSinaShare;
	private String currentPushNumber;
	private TextView tvDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new com.belmemex.paoke.utils.Handler(this,
				new HandlerCallBack());
		setContentView(R.layout.view_activity_push);
		setTitle(R.string.push_task_done);
		mTaskIndent = (TaskIndent) this.getIntent().getSerializableExtra(
				Constent.IntentKey.TO_TASK_PUSH_NUMBER_ACTIVITY_INDENT_KEY);
		// Order matters: initListener reads views found by initViews, and initData may call
		// setPushNumber on the scrollers.
		initViews();
		initListener();
		initData();
	}

	@Override
	protected void initViews() {
		initTitleBar();
		btnShareToThree = (Button) this
				.findViewById(R.id.btn_view_activity_push_shae_to_three);
		mNumberScrollerQian = (NumberScroller) findViewById(R.id.numberscroller_push_qian);
		mNumberScrollerBai = (NumberScroller) findViewById(R.id.numberscroller_push_bai);
		mNumberScrollerShi = (NumberScroller) findViewById(R.id.numberscroller_push_shi);
		mNumberScrollerGe = (NumberScroller) findViewById(R.id.numberscroller_push_ge);
		cbxTvSyncToNews = (CheckedTextView) this
				.findViewById(R.id.tv_view_activity_push_sync_to_news);
		pbRing = (MyCustomprogreesbar) findViewById(R.id.pb_activity_push_ring);
		btnSendToFriends = (Button) findViewById(R.id.btn_activity_send_to_friends);
		ivQQShare = (ImageView) findViewById(R.id.iv_activity_push_share_to_qq);
		ivSinaShare = (ImageView) findViewById(R.id.iv_activity_push_share_to_sina);
		ivWeixinShare = (ImageView) findViewById(R.id.iv_activity_push_share_to_weixin);
		tvCancelShare = (TextView) findViewById(R.id.tv_activity_push_share_cancel);
		shareContainer = (ViewGroup) findViewById(R.id.rel_activity_push_share_container);
		llShareTranslationArea = (ViewGroup) shareContainer
				.findViewById(R.id.ll_activity_push_share_translation_area);
		pbRing.start();
	}

	/**
	 * Hides the back arrow and puts a white 16sp done label at the start of the title bar,
	 * vertically centred, with 10dp of padding converted to pixels.
	 */
	private void initTitleBar() {
		int padding = ViewUtils.dp2Pix(10.0F);
		tvDone = new TextView(this);
		tvDone.setId(VIEW_ID_DONE);
		tvDone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvDone.setTextColor(0xffffffff);
		tvDone.setPadding(padding, padding, padding, padding);
		tvDone.setText(getString(R.string.done));
		ImageView ivBack = getLeftImageView();
		if (ivBack != null) {
			ivBack.setVisibility(View.GONE);
		}
		FrameLayout.LayoutParams leftLp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		leftLp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
		addViewToTitleContainer(tvDone, leftLp);
	}

	@Override
	protected void initSetting() {

	}

	@Override
	protected void initListener() {
		btnShareToThree.setOnClickListener(this);
		btnSendToFriends.setOnClickListener(this);
		pbRing.setOnRingChangedListener(this);
		cbxTvSyncToNews.setOnClickListener(this);
		tvDone.setOnClickListener(this);
		mPushPersonNumberListener = new PushPerssonNumberListener();
		// Subscribes only when there is an indent, since the listener reads mTaskIndent for every
		// message it receives.
		if (mTaskIndent != null)
			PushReceiver.addPushListener(mPushPersonNumberListener);
		tvCancelShare.setOnClickListener(this);
		ivQQShare.setOnClickListener(this);
		ivSinaShare.setOnClickListener(this);
		ivWeixinShare.setOnClickListener(this);
		shareContainer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case VIEW_ID_DONE:
			onDoneClicked();
			break;
		case R.id.tv_view_activity_push_sync_to_news:
			// The view is toggled by hand on each click, and onDoneClicked reads its checked
			// state.
			cbxTvSyncToNews.setChecked(!cbxTvSyncToNews.isChecked());
			break;
		case R.id.btn_view_activity_push_shae_to_three:
			showSharePlatform();
			break;
		case R.id.btn_activity_send_to_friends:
			finish();
			break;
		// Tapping the dimmed backdrop outside the panel closes it, the same as Cancel.
		case R.id.rel_activity_push_share_container:
			hiddenSharePlatform();
			break;
		case R.id.tv_activity_push_share_cancel:
			hiddenSharePlatform();
			break;
		case R.id.iv_activity_push_share_to_qq:
			onShareToThree(SHARE_QZONE);
			break;
		case R.id.iv_activity_push_share_to_sina:
			onShareToThree(SHARE_SINA_WEIBO);
			break;
		case R.id.iv_activity_push_share_to_weixin:
			onShareToThree(SHARE_WECHAT_MOMENTS);
			break;
		}
	}

	/**
	 * Fades the container background from 0 to 0x80000000 while the panel slides up from its
	 * measured height to 0, both over 300 ms; the container is made visible as the set starts.
	 */
	private void showSharePlatform() {
		if (shareContainer != null) {
			ObjectAnimator backgroundViewColor = ObjectAnimator.ofObject(
					shareContainer, "backgroundColor", new AlphaEvaluator(), 0,
					0x80000000);
			ObjectAnimator translationY = ObjectAnimator.ofFloat(
					llShareTranslationArea, View.TRANSLATION_Y, new float[] {
							llShareTranslationArea.getMeasuredHeight(), 0 });
			AnimatorSet as = new AnimatorSet();
			as.setDuration(300);
			as.playTogether(backgroundViewColor, translationY);
			as.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
					shareContainer.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animator) {

				}

				@Override
				public void onAnimationCancel(Animator animator) {

				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
			as.start();
		}
	}

	private void hiddenSharePlatform() {
		if (shareContainer != null) {
			ObjectAnimator backgroundViewColor = ObjectAnimator.ofObject(
					shareContainer, "backgroundColor", new AlphaEvaluator(),
					0x80000000, 0);
			ObjectAnimator translationY = ObjectAnimator.ofFloat(
					llShareTranslationArea, View.TRANSLATION_Y, new float[] { 0,
							llShareTranslationArea.getMeasuredHeight() });
			AnimatorSet as = new AnimatorSet();
			as.setDuration(300);
			as.playTogether(backgroundViewColor, translationY);
			// The listener sits on the translation animator, not on the set, and hides the
			// container on end or cancel so it stops receiving taps once the panel is off screen.
			translationY.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					shareContainer.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animator) {
					shareContainer.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
			as.start();
		}
	}

	/**
	 * Callers pass only the three share constants, the only cases that set sp and sharePlatform;
	 * the platform-specific params get the common title, text and title URL after the switch.
	 */
	private void onShareToThree(int platForm) {
		Platform sharePlatform = null;
		Platform.ShareParams sp = null;
		switch (platForm) {
		case SHARE_QZONE:
			sharePlatform = new QZone(this);
			sp = new QZone.ShareParams();
			// Only QZone also carries a site name and site URL.
			sp.setSite("示例应用");
			sp.setSiteUrl(Constent.Urls.HOST_URL + "/runners/jsp/index.jsp");
			break;
		case SHARE_WECHAT_MOMENTS:
			sharePlatform = new WechatMoments(this);
			sp = new WechatMoments.ShareParams();
			break;
		case SHARE_SINA_WEIBO:
			sharePlatform = new SinaWeibo(this);
			sp = new SinaWeibo.ShareParams();
			break;
		}
		sp.setTitle("示例科技");
		sp.text = this.getString(R.string.app_name);
		sp.setTitleUrl(Constent.Urls.HOST_URL+"/runners/jsp/index.jsp");
		// Before each share, whatever platform is chosen, the stored Sina Weibo account is removed
		// and cookies are set to be cleared on authorize.
		final Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.removeAccount();
		ShareSDK.removeCookieOnAuthorize(true);
        sharePlatform.share(sp);
	}

	/**
	 * When sync is checked and there is an indent, the news item is published and the screen
	 * closes at once without waiting for the reply.
	 */
	private void onDoneClicked() {
		if (cbxTvSyncToNews.isChecked() && mTaskIndent != null) {
			Task task = new Task();
			task.setTaskId(mTaskIndent.getTaskNum());
			task.setUser(mTaskIndent.getUser());
			// The timestamp is in seconds; the nested task carries only the task number and user
			// copied from the indent.
			TaskNews newsTask = new TaskNews("-1", -1,
					PaokeApplication.getCurrentUser(),
					System.currentTimeMillis() / 1000, false, false, 0, 0, 0,
					task);
			new NewsController(this, mHandler).publishNews(newsTask,
					HANDLER_WHAT_SHARE_TO_SERVICE);
			// Leaves without waiting for the reply, which lands on mHandler and is ignored there.
			onBackPressed();
		} else {
			onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener even when initListener never added it because there was no indent.
		PushReceiver.removePushListener(mPushPersonNumberListener);
	}

	@Override
	protected void initData() {
		if (mTaskIndent != null) {
			// Looks up a count the application stored under this indent number; on a miss the
			// digits stay as they are.
			Integer cachePushNumber = PaokeApplication
					.getTaskPushNumberByIndentNumber(mTaskIndent
							.getIndentNum());
			if (cachePushNumber != null) {
				setPushNumber(cachePushNumber + "");
				Log.e(TAG,
						"use cache  push number >>>>> " + cachePushNumber + "");
			}
		}
	}

	/**
	 * The ring callbacks only swap the centre label: the waiting text when the ring finishes, the
	 * pushing text when it starts.
	 */
	@Override
	public void onDone(float angle) {
		pbRing.setCenterText(getString(R.string.waiting_paoke));
	}

	@Override
	public void onStart(float angle) {
		pbRing.setCenterText(getString(R.string.pushing_task));
	}

	@Override
	public void onDoing(float angle) {

	}

	/**
	 * Example: "1234" sets the wheels to 1, 2, 3, 4; "45" gives 0, 0, 4, 5; "12000" is clamped to
	 * 9999. Null or empty input is ignored, and text that is not a number makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	public void setPushNumber(String number) {
		if (!TextUtils.isEmpty(number)) {
			Integer.parseInt(number);
			int pushNumber = Integer.parseInt(number);
			// The clamp keeps the value within four digits, so parseNumber never writes past its
			// four slots.
			if (pushNumber > 9999) {
				pushNumber = 9999;
			}
			int[] numberArr = parseNumber(pushNumber, 4);
			mNumberScrollerQian.scrollToNumber(numberArr[0]);
			mNumberScrollerBai.scrollToNumber(numberArr[1]);
			mNumberScrollerShi.scrollToNumber(numberArr[2]);
			mNumberScrollerGe.scrollToNumber(numberArr[3]);
		}
	}

	/**
	 * Fills the slots from the right by repeated % 10 and / 10, so leading slots stay zero; fixLen
	 * -1 sizes the array to the number's decimal length. Trace 305 with fixLen 4: slots 3, 2 and 1
	 * get 5, 0 and 3, giving [0, 3, 0, 5]; an input of 0 leaves every slot zero because the loop
	 * never runs.
	 */
	private int[] parseNumber(int number, int fixLen) {
		int len = (fixLen == -1) ? String.valueOf(number).length() : fixLen;
		int[] numbers = new int[len];
		int i = 0;
		while (number != 0) {
			numbers[(len - 1) - i++] = number % 10;
			number /= 10;
		}
		return numbers;
	}

	/**
	 * Returns true for every message, so anything sent to mHandler is consumed with no further
	 * action.
	 */
	private class HandlerCallBack implements android.os.Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			return true;
		}
	}

	/**
	 * Registered in initListener when there is an indent and removed in onDestroy; updates the
	 * count only for pushes whose "indentNumber" extra matches this activity's indent, reading the
	 * count from "pushPerson".
	 */
	private class PushPerssonNumberListener extends
			PushReceiver.SimpleJpushListener {
		@Override
		public void onReceivedMessage(int msgId, String msgTitle,
				String msgContent, HashMap<String, String> extraPiar) {
			Log.e(TAG, msgContent);
			Log.e(TAG, extraPiar);
			Log.e(TAG, "local Indent Number >>>>>>>>>> " + mTaskIndent.getIndentNum());
			Log.e(TAG, "remote indent number >>>>>>>>>> " + extraPiar.get(Constent.INDENT_NUMBER_KEY));
			// Compares using equals on the local number, so a push with no indent key counts as a
			// mismatch.
			if (mTaskIndent.getIndentNum()
					.equals(extraPiar.get(Constent.INDENT_NUMBER_KEY))) {
				String pushPerson = extraPiar.get(Constent.PUSH_PERSON_KEY);
				if (TextUtils.isEmpty(pushPerson)) {
					Log.e(TAG, "推送的消息中不包含推送人数");
				} else {
					Log.e(TAG, "设置推送人数 >>> " + pushPerson);
					setPushNumber(pushPerson);
				}
			} else {
				Log.e(TAG, "接收到的订单号不符合本任务对象");
			}
		}
	}
}
