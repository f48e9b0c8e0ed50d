/*
 * Common base for the app's screens: it keeps each screen in ActivityManager from onCreate to
 * onDestroy, fans location broadcasts out to registered OnLocationChangedListeners, and while a
 * screen is in front turns a "task received" push into ReceivedTaskAlertActivity. It also offers
 * helpers shared by subclasses: toasts, a single waiting dialog, window flags, opening a user's
 * profile, a full-screen picture pager, and a photo chooser whose result ends in imgs and
 * onImgChoiced.
 */
package com.belmemex.paoke.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.interfaces.ListenLocation;
import com.belmemex.paoke.receiver.PushReceiver;
import com.belmemex.paoke.ui.dialog.WaitingProgressDialog;
import com.belmemex.paoke.utils.ActivityManager;
import com.belmemex.paoke.utils.LocationService;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.NetUtils;
import com.belmemex.paoke.utils.ShowToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of every screen. Each screen calls initViews, initSetting, initListener and initData itself
 * after setContentView. It registers itself with ActivityManager, is the ListenLocation of its
 * fragments and, while shown, opens ReceivedTaskAlertActivity for a "task received" push.
 */
public abstract class BaseActivity extends FragmentActivity implements ListenLocation {
	/**
	 * Set to the simple name of the last created screen; used as log tag by static handlers.
	 */
	public static String TAG = "BaseActivity";
	/**
	 * These request codes belong to choicePicture; onActivityResult returns early for any other
	 * code, so subclasses can use their own codes alongside.
	 */
	private static final int REQUEST_CODE_PICK_IMG = 0x7101;
	private static final int REQUEST_CODE_TAKE_PHOTO = 0x7102;
	/** Longest side of a picture decoded from the gallery. */
	private static final int MAX_IMG_SIDE = 1024;
	/**
	 * Same object as this, set in onCreate, for use from inner classes.
	 */
	protected BaseActivity activity;
	/** Pictures chosen through choicePicture, in choice order. */
	protected ArrayList<Bitmap> imgs = new ArrayList<Bitmap>();
	/** Subclasses may change it before super.onCreate. */
	protected int MAX_IMGS = 4;
	private WaitingProgressDialog mWaitingDialog;
	/**
	 * Filled through addLocationChangedListener, fed by mLocationReceiver and cleared in
	 * onDestroy.
	 */
	private final ArrayList<OnLocationChangedListener> mLocationListeners = new ArrayList<OnLocationChangedListener>();
	private BroadcastReceiver mLocationReceiver;
	private PushReceiver.OnReceivedPushMessageListener mTaskMessageListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Every new screen overwrites the static tag, so static code logs under the most recently
		// created screen even if it is no longer in front.
		TAG = getClass().getSimpleName();
		ActivityManager.getInstance().addLauncherRecord(this);
		mLocationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// loc is passed on as read, and is null when the broadcast carries no location.
				Location loc = intent.getParcelableExtra(LocationService.LOCATION_KEY);
				// A copy, so a listener may remove itself while being called.
				for (OnLocationChangedListener l : new ArrayList<OnLocationChangedListener>(mLocationListeners)) {
					l.onLocationChanged(loc);
				}
			}
		};
		// Registered on the local broadcast bus from onCreate to onDestroy, so screens in the back
		// stack keep getting location updates too.
		LocalBroadcastManager.getInstance(this).registerReceiver(mLocationReceiver, new IntentFilter(LocationService.ACTION_LOCATION_CHANGED));
	}

	protected abstract void initViews();

	protected abstract void initSetting();

	protected abstract void initListener();

	protected abstract void initData();

	@Override
	protected void onResume() {
		super.onResume();
		// The hook is asked on every resume; a new listener is registered each time and dropped in
		// onPause, so only the screen in front reacts to pushes.
		if (addTaskMessageListener()) {
			mTaskMessageListener = new PushReceiver.SimpleJpushListener() {
				@Override
				public void onReceivedMessage(int msgId, String msgTitle, String msgContent, HashMap<String, String> extraPiar) {
					// The type constant is compared in its string form; a push without the type
					// key gives null and is ignored.
					if (String.valueOf(PushReceiver.PUSH_MESSAGE_TYPE_RECEIVED_TASK).equals(extraPiar.get(PushReceiver.PUSH_MESSAGE_TYPE_KEY))) {
						Intent intent = new Intent(BaseActivity.this, ReceivedTaskAlertActivity.class);
						// Task number and uid are forwarded as the strings the push carried,
						// without parsing.
						intent.putExtra(Constent.IntentKey.TO_RECEIVED_TASK_ALERT_ACTIVITY_TASK_ID, extraPiar.get("taskNum"));
						intent.putExtra(Constent.IntentKey.TO_RECEIVED_TASK_ALERT_ACTIVITY_USER_ID, extraPiar.get("uid"));
						startActivity(intent);
					}
				}
			};
			PushReceiver.addPushListener(mTaskMessageListener);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Null when the hook returned false, or after an earlier pause.
		if (mTaskMessageListener != null) {
			PushReceiver.removePushListener(mTaskMessageListener);
			mTaskMessageListener = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().removeLauncherRecord(this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocationReceiver);
		mLocationListeners.clear();
	}

	/**
	 * @return whether this screen, while shown, opens the alert for a "task received" push
	 */
	protected boolean addTaskMessageListener() {
		return true;
	}

	public void showToast(String msg) {
		ShowToast.showShort(this, msg);
	}

	public void showProgressCircle() {
		// At most one dialog exists: calls made while one is showing do nothing, and one dismiss
		// closes it however many shows came before.
		if (mWaitingDialog == null) {
			mWaitingDialog = WaitingProgressDialog.newInstance();
			mWaitingDialog.show(getFragmentManager(), WaitingProgressDialog.TAG);
		}
	}

	public void dismissProgressCircle() {
		if (mWaitingDialog != null) {
			mWaitingDialog.dismiss();
			// Cleared so the next showProgressCircle creates and shows a new dialog.
			mWaitingDialog = null;
		}
	}

	public boolean hasNetConnected() {
		return NetUtils.hasNetWork();
	}

	/** Call before super.onCreate. */
	protected void noTitleBar() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** Call before super.onCreate. */
	protected void fullScreen() {
		noTitleBar();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public Location getCurrentLocation() {
		return LocationService.getCurrentLocation();
	}

	@Override
	public void addLocationChangedListener(OnLocationChangedListener listener) {
		// Null and repeated listeners are ignored, so each listener gets a location once per
		// broadcast.
		if (listener != null && !mLocationListeners.contains(listener)) {
			mLocationListeners.add(listener);
		}
	}

	@Override
	public void removeLocationChangedListener(OnLocationChangedListener listener) {
		mLocationListeners.remove(listener);
	}

	/**
	 * Opens the profile of user: mine for the logged-in user, else the other user's, which
	 * offers "add friend" unless user is a friend.
	 */
	public void onUserHeaderClicked(User user) {
		if (user == null) {
			return;
		}
		// A logged-out user gets a toast and the login screen instead of a profile.
		if (!PaokeApplication.isLogind()) {
			showToast(getString(R.string.not_login));
			PaokeApplication.returnToLogin(this, null, false, true);
			return;
		}
		Intent intent;
		// Whether this is the user's own profile or another user's is decided by id only, using
		// the logged-in user from PaokeApplication.
		if (user.getUserId() == PaokeApplication.getCurrentUser().getUserId()) {
			intent = new Intent(this, MyActivityPersonaldata.class);
		} else {
			intent = new Intent(this, CopyOfCopyOfMyActivityAddFriendPersonadata.class);
			intent.putExtra("isfriends", user.isFriend());
		}
		intent.putExtra(Constent.IntentKey.TO_USER_DETAILS_ACTIVITY_USER_ID_KEY, user.getUserId());
		startActivity(intent);
	}

	public void showPicture(Bitmap bm) {
		ArrayList<Object> pictures = new ArrayList<Object>();
		pictures.add(bm);
		showPictureViewer(pictures, 0);
	}

	public void showPicture(String address) {
		ArrayList<Object> pictures = new ArrayList<Object>();
		pictures.add(address);
		showPictureViewer(pictures, 0);
	}

	public void showPictures(ArrayList<String> addresses, int index) {
		// Widened to Objects so the viewer can take addresses and Bitmaps alike.
		showPictureViewer(new ArrayList<Object>(addresses), index);
	}

	/**
	 * A full-screen pager over the pictures (Bitmaps or addresses); a tap closes it.
	 */
	private void showPictureViewer(final ArrayList<Object> pictures, int index) {
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.view_picture_viewer);
		ViewPager pager = (ViewPager) dialog.findViewById(R.id.vp_view_picture_viewer);
		final TextView tvIndex = (TextView) dialog.findViewById(R.id.tv_view_picture_viewer_index);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pictures.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's ImageView is also its key object, because instantiateItem returns
				// the view itself.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(BaseActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				Object picture = pictures.get(position);
				// Any entry that is not a Bitmap is cast to String and loaded by address through
				// ImageLoader.
				if (picture instanceof Bitmap) {
					iv.setImageBitmap((Bitmap) picture);
				} else {
					ImageLoader.getInstance().displayImage((String) picture, iv);
				}
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// The page must be added to the container here; destroyItem removes the same view.
				container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tvIndex.setText((position + 1) + "/" + pictures.size());
			}
		});
		pager.setCurrentItem(index);
		// The label is set by hand for the first page, since onPageSelected reports only later
		// changes; for example, index 2 of 5 pictures shows "3/5".
		tvIndex.setText((pager.getCurrentItem() + 1) + "/" + pictures.size());
		dialog.show();
	}

	/**
	 * Lets the user take a photo or pick one from the gallery; the decoded picture is added to
	 * imgs and handed to onImgChoiced.
	 */
	protected void choicePicture() {
		new AlertDialog.Builder(this)
				.setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// Without an output Uri the camera returns only a small thumbnail
							// Bitmap in the result extras under "data", which onActivityResult
							// reads.
							startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_TAKE_PHOTO);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(intent, REQUEST_CODE_PICK_IMG);
						}
					}
				})
				.show();
	}

	/**
	 * @param bms imgs, with bm already added
	 * @param bm  the picture just chosen
	 */
	protected void onImgChoiced(ArrayList<Bitmap> bms, Bitmap bm) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, empty data and request codes of other features end here with nothing
		// added.
		if (resultCode != RESULT_OK || data == null
				|| (requestCode != REQUEST_CODE_PICK_IMG && requestCode != REQUEST_CODE_TAKE_PHOTO)) {
			return;
		}
		Bitmap bm = null;
		if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
			if (data.getExtras() != null) {
				bm = (Bitmap) data.getExtras().get("data");
			}
		} else if (data.getData() != null) {
			bm = decodeImage(data.getData());
		}
		if (bm == null) {
			showToast("无法读取图片");
			return;
		}
		// Added before the callback, so bms already holds bm as its last entry.
		imgs.add(bm);
		onImgChoiced(imgs, bm);
	}

	/**
	 * Decodes the picture at uri, sampled down so its longest side is near MAX_IMG_SIDE.
	 */
	private Bitmap decodeImage(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the width and height, and no pixels are allocated.
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			int sample = 1;
			// Doubles the sample while halving again still leaves the longest side at least
			// MAX_IMG_SIDE. For example, 4000x3000 gives sample 2 (4000/4=1000 < 1024) and
			// 2000x1500 pixels; 2048 wide gives 2; 1000 wide keeps 1.
			while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_IMG_SIDE) {
				sample *= 2;
			}
			// Fresh options, so inJustDecodeBounds is off and the real decode happens.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bm = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bm;
		} catch (Exception e) {
			Log.e(TAG, e);
			return null;
		}
	}
}
