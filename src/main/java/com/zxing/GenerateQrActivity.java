/*
 * Shows a QR code for the string passed in the launching intent, next to the current user's name
 * and avatar, and lets the user scan someone else's code. The bitmap is encoded on a background
 * thread. The result comes back as a Response through a handler that holds the activity only
 * weakly, and is applied on the main thread. The title-bar scan button opens CaptureActivity. Its
 * result is read as a JSON object, and a "uid" entry opens that user's profile page.
 */
package com.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.ui.activities.CopyOfCopyOfMyActivityAddFriendPersonadata;
import com.belmemex.paoke.ui.activities.TitleActivity;
import com.belmemex.paoke.utils.ShowToast;
import com.belmemex.paoke.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zxing.encoding.EncodingHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateQrActivity extends TitleActivity implements View.OnClickListener {

	/**
	 * Request code for the scan screen, matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_SCAN = 0x000F;
	
	/**
	 * Intent extra key whose string value becomes the QR code content.
	 */
	public static final String GENERATE_STRING_KEY = "generate.string.key";

	private static final int HANDLER_WHAT_GENERATE_QR = 0x0087;

	private String qrContent;

	private ImageView ivQr;

	private ImageView ivUserHeader;

	private TextView tvUserName;

	private WeakHandler mHandler;

	private TextView tvScan;
	
	/**
	 * Holds the activity through a WeakReference, so a pending message does not keep a closed
	 * activity in memory. Messages that arrive after it is collected, or whose obj is not a
	 * Response, are dropped.
	 */
	private static final class WeakHandler extends Handler {
		WeakReference<GenerateQrActivity> activityRef;

		public WeakHandler(GenerateQrActivity activity) {
			activityRef = new WeakReference<GenerateQrActivity>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			final GenerateQrActivity outerActivity = activityRef.get();
			if (outerActivity != null && msg.obj instanceof Response) {
				switch (msg.what) {
				case HANDLER_WHAT_GENERATE_QR:
					// The progress circle is dismissed before the success check, so it closes on
					// both success and failure.
					outerActivity.dismissProgressCircle();
					Response res = (Response) msg.obj;
					if (res.isSuccessful) {
						outerActivity.onQrGenerated((Bitmap) res.obj);
					} else {
						outerActivity.onQrGenerateFailure();
					}
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		qrContent = getIntent().getStringExtra(GENERATE_STRING_KEY);
		setContentView(R.layout.activity_generate_qr);
		setTitle(R.string.empty);
		initViews();
		// The circle is shown before generation starts because only the handler's reply dismisses
		// it.
		showProgressCircle();
		generateQr();
		initData();
		initListener();
	}

	/**
	 * Created lazily. generateQr calls this before starting its thread, so mHandler is set by the
	 * time the worker posts its result.
	 */
	private void initHandlerIfNeed() {
		if (null == mHandler) {
			mHandler = new WeakHandler(this);
		}
	}
	
	private void onResult(int userId){
		// Opens the scanned user's profile, always marked as not yet a friend.
		Intent intent = new Intent(activity, CopyOfCopyOfMyActivityAddFriendPersonadata.class); // 个人主页
		intent.putExtra(Constent.IntentKey.TO_USER_DETAILS_ACTIVITY_USER_ID_KEY, userId);
		intent.putExtra("isfriends", false);
		startActivity(intent);
	}

	private void generateQr() {
		initHandlerIfNeed();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Response res = new Response();
				try {
					// The bitmap is sized from the screen width in pixels, for example 1080 on a
					// 1080-pixel-wide display.
					int canvasWidth = getResources().getDisplayMetrics().widthPixels;
					res.obj = EncodingHandler.createQRCode(qrContent,canvasWidth);
					res.isSuccessful = true;
				} catch (WriterException e) {
					e.printStackTrace();
					res.isSuccessful = false;
					res.errorMsg = e.getMessage();
				} finally {
					// Runs in finally, so a reply is posted after a WriterException as well as
					// after success. That keeps the progress circle from staying up.
					if (null != mHandler)
						mHandler.obtainMessage(HANDLER_WHAT_GENERATE_QR, res)
								.sendToTarget();
				}
			}
		}).start();
	}

	@Override
	protected void initViews() {
		ivQr = (ImageView) findViewById(R.id.iv_activity_generate_qr);
		ivUserHeader = (ImageView) findViewById(R.id.iv_activity_generate_user_header);
		tvUserName = (TextView) findViewById(R.id.tv_activity_generate_user_name);
		initTitleRightText();
	}

	private void initTitleRightText() {
		tvScan = new TextView(this);
		tvScan.setText(R.string.scan);
		tvScan.setId(R.id.qr_scan);
		tvScan.setTextColor(getResources().getColor(R.color.white_color));
		tvScan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// 10 dp of padding on every side widens the tap area around the short label.
		int padding = ViewUtils.dp2Pix(10);
		tvScan.setPadding(padding, padding, padding, padding);
		// Places the label at the end of the title container, centred vertically.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END| Gravity.CENTER_VERTICAL);
		addViewToTitleContainer(tvScan, lp);
	}

	@Override
	protected void initSetting() {
	}

	@Override
	protected void initListener() {
		// Requires tvScan to exist already, so this must run after initViews.
		tvScan.setOnClickListener(this);
	}

	/**
	 * Runs on the main thread through WeakHandler.
	 */
	private void onQrGenerated(Bitmap qrBitmap) {
		if (null != ivQr)
			ivQr.setImageBitmap(qrBitmap);
	}

	private void onQrGenerateFailure() {
		ShowToast.showShort(this, getString(R.string.generate_failure));
	}

	@Override
	protected void initData() {
		User user = PaokeApplication.getCurrentUser();
		if (null != user) {
			tvUserName.setText(user.getUserName());
			ImageLoader.getInstance().displayImage(user.getUserIcon(),ivUserHeader);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qr_scan:
			onScanClicked();
			break;
		}
	}

	private void onScanClicked() {
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, REQUEST_CODE_SCAN);
	}
	
	/**
	 * Turns a flat JSON object into a string map. getString renders numbers as text, so {"uid":42}
	 * gives "uid" mapped to "42". Input that is not a JSON object throws JSONException.
	 */
	private HashMap<String, String> parse(String result) throws JSONException{
		HashMap<String, String> resultSet = new HashMap<String,String>();
		JSONObject json = new JSONObject(result);
		Iterator<String> keys = json.keys();
		while(keys.hasNext()){
			String key = keys.next();
			resultSet.put(key, json.getString(key));
		}
		return resultSet;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled scans return a result code other than RESULT_OK and are ignored.
		if(Activity.RESULT_OK == resultCode){
			switch (requestCode) {
			case REQUEST_CODE_SCAN:
				// Malformed JSON and a non-numeric uid such as "abc" both end in the catch below
				// and show a failure toast. Valid JSON without a "uid" key does nothing.
				try {
					HashMap<String,String> resultSet = parse(data.getStringExtra("scan_result"));
					if(resultSet.containsKey("uid")){
						onResult(Integer.parseInt(resultSet.get("uid")));
					} 
				} catch (Exception e) {
					ShowToast.showShort(GenerateQrActivity.this, getString(R.string.scan_falure));
				}
				break;
			default:
				break;
			}
		}
	}

}
