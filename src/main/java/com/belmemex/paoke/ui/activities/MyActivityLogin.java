/*
 * Signs a user in by phone and password, by QQ or Weibo through ShareSDK, or after registering
 * with an SMS code, then routes to the next screen. All server replies reach HandlerCallBack
 * through one Handler, keyed by HANDLER_WHAT_*. The three kinds of login share one branch, which
 * stores the User in PaokeApplication. Registration chains requests: the SMS request starts a
 * 60-second countdown, and a successful register reply calls login with the REGISTER_LOGIN code.
 * That login then opens MyActivityRegisterSuccessfully. The login and register panels share this
 * activity; showRegister toggles them, and the back key closes the register panel first.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.LoginController;
import com.belmemex.paoke.controller.ThreeLoginController;
import com.belmemex.paoke.entities.Latlng;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.entities.WorkCityInfo;
import com.belmemex.paoke.utils.Handler;
import com.belmemex.paoke.utils.Md5Utils;
import com.belmemex.paoke.utils.TextUtils;

import java.util.HashMap;

/**
 * 登录: phone and password, QQ or Weibo, forgot password, and the register panel (phone, SMS code,
 * password twice; then logged in to complete the profile). With "to.login.activity.hold.here.key"
 * a login goes back to the screen that opened this one, otherwise to MainActivity.
 */
public class MyActivityLogin extends TitleActivity implements View.OnClickListener, PlatformActionListener {
	private static final int HANDLER_WHAT_LOGIN = 0x4C01;
	private static final int HANDLER_WHAT_THREE_LOGIN = 0x4C02;
	private static final int HANDLER_WHAT_REGISTER_YZM = 0x4C03;
	private static final int HANDLER_WHAT_REGISTER = 0x4C04;
	private static final int HANDLER_WHAT_REGISTER_LOGIN = 0x4C05;
	private EditText mEditPhone, mEditPwd, mEditRegPhone, mEditRegYzm, mEditRegPwdOne, mEditRegPwdTwo;
	private View mLinLogin, mLinRegister;
	private Button mBtnRegYzm;
	private CountDownTimer mDownTimer;
	private Handler mHandler;
	private LoginController mLoginController;
	private boolean holdHere;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitle(R.string.login_title);
		// back() reads this flag to decide whether to restart MainActivity or only finish.
		holdHere = getIntent().getBooleanExtra(Constent.IntentKey.TO_LOGIN_ACTIVITY_HOLD_HERE_KEY, false);
		initViews();
		initSetting();
		initListener();
		initData();
	}

	@Override
	protected void initViews() {
		mLinLogin = findViewById(R.id.lin_login);
		mLinRegister = findViewById(R.id.lin_register);
		mEditPhone = (EditText) findViewById(R.id.edit_login_username);
		mEditPwd = (EditText) findViewById(R.id.edit_login_pwd);
		mEditRegPhone = (EditText) findViewById(R.id.edit_register_phone);
		mEditRegYzm = (EditText) findViewById(R.id.edit_register_yzm);
		mEditRegPwdOne = (EditText) findViewById(R.id.edit_register_pwdOne);
		mEditRegPwdTwo = (EditText) findViewById(R.id.edit_register_pwdTwo);
		mBtnRegYzm = (Button) findViewById(R.id.btn_register_yzm);
	}

	@Override
	protected void initSetting() {
		mHandler = new Handler(this, new HandlerCallBack());
		mLoginController = new LoginController(this, mHandler);
		// Runs for 60 seconds with one tick per second, labelling the SMS button with the whole
		// seconds left, rounded down. onFinish re-enables the button.
		mDownTimer = new CountDownTimer(1000 * 60, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mBtnRegYzm.setText(millisUntilFinished / 1000 + "  秒");
			}

			@Override
			public void onFinish() {
				resetYzmButton();
			}
		};
	}

	@Override
	protected void initListener() {
		// One listener handles all of these views. An id listed here without a case in onClick
		// would do nothing.
		int[] ids = {R.id.btn_login_login, R.id.lin_login_stratregister, R.id.forget_pwd, R.id.lin_login_QQ,
				R.id.lin_login_sina, R.id.btn_register_yzm, R.id.btn_register_ok, R.id.tv_register_agreement};
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_login:
			// Both fields are trimmed before the checks, so the trimmed password is the one
			// hashed. register trims the same way, so the login that follows registration sends
			// the same value.
			String phone = mEditPhone.getText().toString().trim();
			String pwd = mEditPwd.getText().toString().trim();
			if (!TextUtils.isPhoneNO(phone)) {
				showToast(getString(R.string.phonenumisNO));
			} else if (!TextUtils.isPwd(pwd)) {
				showToast(getString(R.string.pwd_format_error));
			} else {
				login(phone, pwd, HANDLER_WHAT_LOGIN);
			}
			break;
		case R.id.lin_login_stratregister:
			showRegister(true);
			break;
		case R.id.forget_pwd:
			startActivity(new Intent(this, MyActivityLoginIsNoPwdOne.class));
			break;
		case R.id.lin_login_QQ:
			threeLogin(QQ.NAME);
			break;
		case R.id.lin_login_sina:
			threeLogin(SinaWeibo.NAME);
			break;
		case R.id.btn_register_yzm:
			getRegisterYzm();
			break;
		case R.id.btn_register_ok:
			register();
			break;
		case R.id.tv_register_agreement:
			startActivity(new Intent(this, MyActivityPaokeXieyi.class).putExtra("title", "用户协议"));
			break;
		}
	}

	private void login(String phone, String pwd, int what) {
		// The network check comes before the progress circle, so an offline attempt shows only a
		// toast.
		if (!hasNetConnected()) {
			showToast(getString(R.string.code_failure_net_exception));
			return;
		}
		User user = new User();
		// Callers check the number with TextUtils.isPhoneNO first, because a non-numeric string
		// would throw here. As a long, any leading zero is dropped.
		user.setPhone(Long.parseLong(phone));
		// Only the MD5 hash of the password is sent.
		user.setPassword(Md5Utils.getMD5Str(pwd));
		Location loc = getCurrentLocation();
		// The location is optional; without a fix, the user carries no location.
		if (loc != null) {
			user.setLocation(new Latlng(loc.getLatitude(), loc.getLongitude(), null));
		}
		showProgressCircle();
		mLoginController.login(what, user);
	}

	/**
	 * Asks the platform for the signed-in user; onComplete logs in with it.
	 */
	private void threeLogin(String platformName) {
		if (!hasNetConnected()) {
			showToast(getString(R.string.code_failure_net_exception));
			return;
		}
		Platform platform = ShareSDK.getPlatform(platformName);
		platform.setPlatformActionListener(this);
		showProgressCircle();
		// The answer arrives in exactly one of onComplete, onError or onCancel. Each of them ends
		// the progress circle, except onComplete, which passes it on to the login reply.
		platform.showUser(null);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		PlatformDb db = platform.getDb();
		// Gender maps "m" to "1", "f" to "2", and anything else, unset included, to "0".
		String sex = "m".equals(db.getUserGender()) ? "1" : "f".equals(db.getUserGender()) ? "2" : "0";
		Location loc = getCurrentLocation();
		// Without a location, both coordinates go as empty strings. The city is also empty unless
		// a work city with a city has been chosen.
		String lat = loc == null ? "" : String.valueOf(loc.getLatitude());
		String lng = loc == null ? "" : String.valueOf(loc.getLongitude());
		WorkCityInfo workCity = PaokeApplication.getWorkCity();
		String city = workCity == null || workCity.city == null ? "" : workCity.city.getName();
		// The platform name picks both the call and the source tag. Weibo goes to threeLoginSinaJG
		// with "sina"; any other platform is treated as QQ.
		if (SinaWeibo.NAME.equals(platform.getName())) {
			mLoginController.threeLoginSinaJG(HANDLER_WHAT_THREE_LOGIN, db.getUserName(), db.getUserId(), "sina", sex,
					lng, lat, city, Constent.Urls.GET_THREE_LOGIN_URL);
		} else {
			mLoginController.threeLoginJG(HANDLER_WHAT_THREE_LOGIN, db.getUserName(), db.getUserId(), "qq", sex,
					lng, lat, city, Constent.Urls.GET_THREE_LOGIN_URL);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Posted with runOnUiThread so that the view work runs on the UI thread, whatever thread
		// the callback comes on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressCircle();
				showToast(getString(R.string.authorize_failure));
			}
		});
	}

	@Override
	public void onCancel(Platform platform, int action) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A cancel only dismisses the circle, with no message.
				dismissProgressCircle();
			}
		});
	}

	private void getRegisterYzm() {
		String phone = mEditRegPhone.getText().toString().trim();
		if (!TextUtils.isPhoneNO(phone)) {
			showToast(getString(R.string.phonenumisNO));
		} else if (!hasNetConnected()) {
			showToast(getString(R.string.code_failure_net_exception));
		} else {
			// The countdown starts and the button is disabled before the reply arrives. A failed
			// reply cancels the timer and re-enables the button in HandlerCallBack.
			mDownTimer.start();
			mBtnRegYzm.setEnabled(false);
			// A new controller is created for each request, but its reply comes to the shared
			// mHandler.
			new ThreeLoginController().getThreePhoneYZM(mHandler, HANDLER_WHAT_REGISTER_YZM, phone, Constent.Urls.HUOQU_YAM_URL);
		}
	}

	private void register() {
		String phone = mEditRegPhone.getText().toString().trim();
		String yzm = mEditRegYzm.getText().toString().trim();
		String pwd = mEditRegPwdOne.getText().toString().trim();
		if (!TextUtils.isPhoneNO(phone)) {
			showToast(getString(R.string.phonenumisNO));
		} else if (yzm.length() == 0) {
			showToast(getString(R.string.yzm_empty));
		} else if (!TextUtils.isPwd(pwd)) {
			showToast(getString(R.string.pwd_format_error));
		} else if (!pwd.equals(mEditRegPwdTwo.getText().toString().trim())) {
			showToast(getString(R.string.pwd_not_same));
		} else if (!hasNetConnected()) {
			showToast(getString(R.string.code_failure_net_exception));
		} else {
			showProgressCircle();
			// The password goes hashed. The reply's code, not only isSuccessful, decides the
			// outcome in HandlerCallBack.
			new ThreeLoginController().getThreePhone(mHandler, HANDLER_WHAT_REGISTER, phone, Md5Utils.getMD5Str(pwd), yzm, "",
					Constent.Urls.REGISTER_URL);
		}
	}

	private void resetYzmButton() {
		mBtnRegYzm.setText("获  取");
		mBtnRegYzm.setEnabled(true);
	}

	private void showRegister(boolean show) {
		mLinRegister.setVisibility(show ? View.VISIBLE : View.GONE);
		mLinLogin.setVisibility(show ? View.GONE : View.VISIBLE);
		setTitle(show ? R.string.register_title : R.string.login_title);
	}

	/**
	 * Logged in: back to the screen that opened this one, or to MainActivity.
	 */
	private void back() {
		// With holdHere, the activity only finishes and returns to its opener. Otherwise
		// MainActivity is started with CLEAR_TOP and SINGLE_TOP, which reuses an existing instance
		// and removes the screens above it.
		if (!holdHere) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onBackClicked(View v) {
		// The title bar's back button goes through onBackPressed, so it also closes the register
		// panel first.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (mLinRegister.getVisibility() == View.VISIBLE) {
			showRegister(false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled here so the timer stops ticking into the views of a destroyed activity.
		mDownTimer.cancel();
	}

	private class HandlerCallBack implements android.os.Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// Messages whose obj is not a Response are left unhandled by returning false.
			if (!(msg.obj instanceof Response)) {
				return false;
			}
			Response res = (Response) msg.obj;
			// This is res.obj as text: the server's code string for the SMS and register replies,
			// and "null" when obj is null.
			String code = String.valueOf(res.obj);
			switch (msg.what) {
			case HANDLER_WHAT_LOGIN:
			case HANDLER_WHAT_REGISTER_LOGIN:
			case HANDLER_WHAT_THREE_LOGIN:
				dismissProgressCircle();
				// errorMsg is shown when present; otherwise login_failure is used.
				if (!res.isSuccessful) {
					showToast(res.errorMsg == null ? getString(R.string.login_failure) : res.errorMsg);
					break;
				}
				// The user is stored before any screen change, so the next screen can read it.
				PaokeApplication.setUser((User) res.obj);
				showToast(getString(R.string.login_successful));
				// After registration, the user always goes to MyActivityRegisterSuccessfully,
				// whatever holdHere says.
				if (msg.what == HANDLER_WHAT_REGISTER_LOGIN) {
					startActivity(new Intent(MyActivityLogin.this, MyActivityRegisterSuccessfully.class));
					finish();
				} else if (msg.what == HANDLER_WHAT_THREE_LOGIN && !((User) res.obj).getThreeIsPhone()) {
					// no phone bound to the platform's account yet
					startActivity(new Intent(MyActivityLogin.this, MyActivityThreeLoginPhone.class));
					finish();
				} else {
					back();
				}
				break;
			case HANDLER_WHAT_REGISTER_YZM:
				// Only a successful reply with code "10000" counts as sent. Anything else stops
				// the countdown so the user can retry at once, and "10001" is reported as a phone
				// that is already registered.
				if (res.isSuccessful && "10000".equals(code)) {
					showToast(getString(R.string.yzm_sent));
				} else {
					mDownTimer.cancel();
					resetYzmButton();
					showToast(getString("10001".equals(code) ? R.string.phone_registered : R.string.code_failure_unknown_exception));
				}
				break;
			case HANDLER_WHAT_REGISTER:
				dismissProgressCircle();
				if (res.isSuccessful && "10000".equals(code)) {
					// Logs in with the register fields as they stand now, reusing login under the
					// REGISTER_LOGIN code.
					login(mEditRegPhone.getText().toString().trim(), mEditRegPwdOne.getText().toString().trim(), HANDLER_WHAT_REGISTER_LOGIN);
					break;
				}
				if ("10001".equals(code)) {
					showToast(getString(R.string.phone_registered));
				} else if ("10002".equals(code)) {
					showToast(getString(R.string.yzm_wrong));
				} else if ("10003".equals(code)) {
					showToast(getString(R.string.yzm_timeout));
				} else {
					// For a successful reply with any other code, the code is parsed and mapped by
					// codeToString. A failed reply maps to the client exception message.
					showToast(BaseController.codeToString(MyActivityLogin.this, res.isSuccessful ? Integer.parseInt(code) : BaseController.STATE_CODE_FAILURE_CLIENT_EXCEPTION));
				}
				break;
			}
			return true;
		}
	}
}
