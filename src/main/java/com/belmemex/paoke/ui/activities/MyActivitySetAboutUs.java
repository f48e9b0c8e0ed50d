/*
 * Shows an about-us screen with two clickable rows: one opens the company introduction page, the
 * other runs an update check. The check shows a progress circle, lazily builds a shared
 * WeakHandler and VersionController, and asks for version info tagged
 * HANDLER_WHAT_GET_VERSION_INFO. The handler hides the circle and sends the Response to the
 * success or failure path. On success, a newer version brings up a confirm dialog. Confirming
 * builds a file path inside the cache directory and starts the Downloader service with the
 * address, the path and a request id.
 */
package com.belmemex.paoke.ui.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.ShowToast;
import com.belmemex.paoke.utils.StorageUtils;
import com.belmemex.paoke.utils.crashcatcher.Log;
import com.belmemex.paoke.utils.version.AppInstaller;
import com.belmemex.paoke.utils.version.Downloader;
import com.belmemex.paoke.utils.version.Version;
import com.belmemex.paoke.utils.version.VersionController;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class MyActivitySetAboutUs extends TitleActivity implements View.OnClickListener {
	private LinearLayout mLinAbouts;

	private LinearLayout llVersionCheck;

	/**
	 * Sent to Downloader as the "request.id" extra. It shares the value 1 with
	 * HANDLER_WHAT_GET_VERSION_INFO, but the two travel in separate places (intent extra versus
	 * Message.what).
	 */
	public static final int DOWNLOAD_NEW_VERSION_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_set_aboutus);
		setTitle(getString(R.string.aboutus));
		initViews();
		initListener();
	}

	@Override
	protected void initViews() {
		mLinAbouts = (LinearLayout)findViewById(R.id.lin_set_aboutus);
		llVersionCheck = (LinearLayout)findViewById(R.id.ll_activity_about_us_version_update);
	}

	@Override
	protected void initSetting() {

	}

	private void onAboutUsClicked() {
		Intent mIntent = new Intent(this, MyActivityPaokeXieyi.class);
		mIntent.putExtra("title", "公司介绍");
		startActivity(mIntent);
	}

	@Override
	protected void initListener() {
		mLinAbouts.setOnClickListener(this);
		llVersionCheck.setOnClickListener(this);
	}

	private class DownloadProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("action.downloading.progress".equals(action)) {
				long max = intent.getLongExtra("max.key", -1);
				long progress = intent.getLongExtra("progress.key", -1);
				// The 1.0f forces float division, since long/long would truncate. For example,
				// progress 512 of max 2048 gives 25.0. If either extra is missing, its -1 default
				// yields a negative or meaningless figure.
				Log.e(BaseActivity.TAG, "download progress %" + 1.0f * progress / max * 100);
			} else if("action.downloading.failure".equals(action)) {

			} else if("action.downloading.end".equals(action)) {

			}
		}
	}

	private void registerDownloadProgressReceiver() {
	}

	private void unRegisterDownloadProgressReceiver() {
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		// Both rows register this activity as their listener in initListener, so the view id picks
		// the action.
		switch (v.getId()) {
			case R.id.lin_set_aboutus:
				onAboutUsClicked();
				break;
			case R.id.ll_activity_about_us_version_update:
				onVersionCheckClicked();
				break;
			default:
				break;
		}
	}

	private static final int HANDLER_WHAT_GET_VERSION_INFO = 1;

	private WeakHandler mHandler;
	private VersionController mVersionController;

	private void onVersionCheckClicked() {
		// The circle stays up until the handler receives the version Response and dismisses it.
		showProgressCircle();
		initHandlerAndController();
		mVersionController.getVersionInfo(Constent.Urls.GET_LAST_VERSION_URL, HANDLER_WHAT_GET_VERSION_INFO);
	}

	/**
	 * Creates each object only once, so repeated taps reuse the same handler and controller. The
	 * handler must exist first because the controller is built with it.
	 */
	private void initHandlerAndController() {
		if(mHandler == null) {
			mHandler = new WeakHandler(this);
		}
		if(mVersionController == null) {
			mVersionController = new VersionController(this, mHandler);
		}
	}

	// Holds the activity weakly so pending messages don't leak it
	private static final class WeakHandler extends Handler {

		WeakReference<MyActivitySetAboutUs> outClassRef = null;

		public WeakHandler(MyActivitySetAboutUs outClassObj) {
			outClassRef = new WeakReference<>(outClassObj);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has been garbage-collected, the message is dropped.
			MyActivitySetAboutUs outClassObj = outClassRef.get();

			if(outClassObj != null) {
				Object obj = msg.obj;
				// A non-Response payload returns before dismissProgressCircle, so the circle stays
				// visible in that case.
				if(!(obj instanceof Response)) {
					return;
				}
				Response res = (Response)obj;

				switch (msg.what) {
					case HANDLER_WHAT_GET_VERSION_INFO:
						outClassObj.dismissProgressCircle();
						if(res.isSuccessful) {
							// The cast expects res.obj to be a Version; any other type throws
							// ClassCastException here.
							outClassObj.onGetVersionSuccessful((Version)res.obj);
						} else {
							outClassObj.onGetVersionFailure();
						}
						break;
					default:
						break;
				}
			}
		}
	}

	private void onGetVersionFailure() {
		ShowToast.showShort(this, getString(R.string.get_version_info_failure));
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparison. Appending the separator
	 * stops a sibling from matching. For example, "/data/cache2/x" does not start with
	 * "/data/cache/". The directory itself is not counted as inside, and an IOException counts as
	 * outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void onGetVersionSuccessful(final Version version) {
		// A dialog is offered only when AppInstaller.checkVersion returns true for the server's
		// version number. Otherwise the "latest version" toast is shown.
		if(AppInstaller.checkVersion(version.getVersionNumber(), MyActivitySetAboutUs.this)) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					File cacheDir = StorageUtils.getCacheDir(MyActivitySetAboutUs.this);
					if(cacheDir != null) {
						// The file name joins the version name and number with no separator.
						// Because these come from the server response, the path is checked to stay
						// under cacheDir before anything is downloaded.
						File path = new File(cacheDir, version.getVersionName() + version.getVersionNumber());
						if(!isInsideDir(cacheDir, path)) {
							ShowToast.showShort(MyActivitySetAboutUs.this, getString(R.string.get_version_info_failure));
							return;
						}

						ShowToast.showShort(MyActivitySetAboutUs.this, getString(R.string.start_download));

						Intent intent = new Intent(MyActivitySetAboutUs.this, Downloader.class);
						intent.putExtra("address", version.getDownloadAddress());
						intent.putExtra("path", path.getAbsolutePath());
						intent.putExtra("request.id", DOWNLOAD_NEW_VERSION_REQUEST);
						startService(intent);

					} else {
						// A null cache directory is reported as lack of storage, and no download
						// starts.
						ShowToast.showShort(MyActivitySetAboutUs.this, getString(R.string.cache_failure_storage_less));
					}
				}
			};

			new AlertDialog.Builder(this)
					.setTitle(String.format(getString(R.string.found_new_version), version.getVersionName()))
					.setMessage(version.getMessage())
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.confirm, listener)
					.create().show();
		} else {
			ShowToast.showShort(this, getString(R.string.last_version));
		}
	}

}
