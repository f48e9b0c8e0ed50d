/*
 * Runs one scan per activity. onCreate starts the camera app and onActivityResult takes the
 * picture it returns. decode then reads the QR code on a pool thread, and HandlerCallBack sets the
 * result and finishes. mHandler is the only state the pool thread shares with the activity.
 */
package com.zxing;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.ui.activities.BaseActivity;
import com.belmemex.paoke.utils.Handler;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;

/**
 * 扫一扫: takes a picture through the camera app and decodes the QR code in it. RESULT_OK brings the
 * code's text as "scan_result"; a picture without a code shows a toast and, like a cancelled
 * picture, ends with RESULT_CANCELED.
 */
public class CaptureActivity extends BaseActivity {
	/**
	 * Separate request and message codes, so onActivityResult and the handler ignore replies that
	 * are not theirs.
	 */
	private static final int REQUEST_CODE_CAPTURE = 0x0C01;
	private static final int HANDLER_WHAT_DECODE = 0x0C02;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initSetting();
		initListener();
		// Only on a first start: after a recreation the camera request is already out, and its
		// result still arrives in onActivityResult.
		if (savedInstanceState == null) {
			initData();
		}
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initSetting() {
		mHandler = new Handler(this, new HandlerCallBack());
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
		try {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAPTURE);
		} catch (ActivityNotFoundException e) {
			showToast(getString(R.string.camera_not_found));
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CODE_CAPTURE) {
			return;
		}
		// Without an output file the camera app returns only a small preview bitmap in the "data"
		// extra; a cancel, a null intent or missing extras all give null here.
		Bitmap bm = resultCode == RESULT_OK && data != null && data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
		if (bm == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			decode(bm);
		}
	}

	/**
	 * Decodes on the app's pool; the text (or the failure) comes back to mHandler.
	 */
	private void decode(final Bitmap bm) {
		PaokeApplication.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				Response res = new Response();
				try {
					int width = bm.getWidth(), height = bm.getHeight();
					// One ARGB int per pixel, row by row; a 160x120 thumbnail needs 19200 ints.
					int[] pixels = new int[width * height];
					bm.getPixels(pixels, 0, width, 0, 0, width, height);
					HashMap<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
					// TRY_HARDER spends more time searching, which helps on a small thumbnail; the
					// character set tells the reader how to turn the code's bytes into text.
					hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
					hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
					BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
					res.obj = new QRCodeReader().decode(image, hints).getText();
					res.isSuccessful = true;
				} catch (ReaderException e) {
					res.errorMsg = e.toString();
				}
				mHandler.obtainMessage(HANDLER_WHAT_DECODE, res).sendToTarget();
			}
		});
	}

	private class HandlerCallBack implements android.os.Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// Returning false leaves other messages to the handler's default handling.
			if (msg.what != HANDLER_WHAT_DECODE || !(msg.obj instanceof Response)) {
				return false;
			}
			Response res = (Response) msg.obj;
			if (res.isSuccessful) {
				setResult(RESULT_OK, new Intent().putExtra("scan_result", (String) res.obj));
			} else {
				showToast(getString(R.string.scan_falure));
				setResult(RESULT_CANCELED);
			}
			finish();
			return true;
		}
	}
}
