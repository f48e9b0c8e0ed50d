/*
 * Collects a nickname, sex and birthday after registration and submits them to the server. The
 * three PickerView listeners write the picked year, month and day into mNowYear, mNowMonth and
 * mNowDay, which myNowDate first fills with today's date. Tapping OK formats those fields into the
 * birthday label through getData. Submitting parses that label back into seconds, works out the
 * age from mMaxYear and sends everything through ThreeLoginController. The reply reaches mHandler,
 * which on success updates the current user and leads on either to the pay-password screen or to
 * MainActivity.
 */
package com.belmemex.paoke.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.ThreeLoginController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.ui.customviews.PickerView;
import com.belmemex.paoke.ui.customviews.RoundedImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 完善資料
 * 
 */
public class MyActivityRegisterSuccessfully extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The `what` code that tags the submit reply; mHandler acts only on messages carrying this
	 * code and a Response object.
	 */
	private static final int ZHILIAO_WHAT = 13247301;
	private TextView mTxtSuccessfullName, txtSuccessfullyBirthday,
			txtSuccessfullyBirthdayOK;
	private ImageView mImgSexMan, mImgSetWoman;
	private PickerView mSuccessfullyPickerYears, mSuccessfullyPickerMonths,
			mSuccessfullyPickerDays;
	private Button mBtnSuccessfullTijiao, mBtnSuccessfullFangqi;
	private LinearLayout mLinSuccessfullyBirthdayBtn,
			mLinSuccessfullyPickerBirthday;
	private List<String> mListSuccesfullyYear = new ArrayList<String>();
	private List<String> mListSuccesfullyMonth = new ArrayList<String>();
	private List<String> mListSuccesfullyDay = new ArrayList<String>();
	/**
	 * mNowYear, mNowMonth and mNowDay start as today's date and are then overwritten by each
	 * picker selection, so they hold the last picked value. mMaxYear keeps the current year and is
	 * used for the age.
	 */
	private int mNowYear, mNowMonth, mNowDay,  mMaxYear;
	/**
	 * Picker positions found by myBirthdayData; when no entry matches, each keeps its previous
	 * value, which starts at 0.
	 */
	private int indexYear, indexMonth, indexDay;
	
	/**
	 * True while the birthday picker panel is shown; onKeyDown reads it so that Back closes the
	 * panel first.
	 */
	private boolean flag = false;
	private String sex = "";
	private RoundedImageView mImgIcon;
	private HashMap<Integer, Bitmap> bms = new HashMap<Integer, Bitmap>();
	private int mImgTag;
	private  ArrayList<String> array = new ArrayList<String>();
	private long mLongdata;
	/**
	 * True means the man image is selected; init and both sex image clicks use it to choose which
	 * image shows pressed and what sex holds.
	 */
	private boolean setFlag = true;
	private int intsex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_register_successfully);
		// myNowDate must run before init, because init's year list ends at mNowYear and
		// myBirthdayData preselects today's entries.
		myNowDate();
		init();

		// These listeners only update the fields; the birthday label changes only when OK is
		// tapped.
		mSuccessfullyPickerYears.setOnSelectListener(new PickerView.onSelectListener<String>() {

			@Override
			public void onSelect(String text) {
				mNowYear = Integer.parseInt(text);
			}
		});
		mSuccessfullyPickerMonths
				.setOnSelectListener(new PickerView.onSelectListener<String>() {

					@Override
					public void onSelect(String text) {
						mNowMonth = Integer.parseInt(text);
					}
				});
		mSuccessfullyPickerDays.setOnSelectListener(new PickerView.onSelectListener<String>() {

			@Override
			public void onSelect(String text) {
				mNowDay = Integer.parseInt(text);

			}
		});
	}

	public void init() {
		mSuccessfullyPickerYears = (PickerView) findViewById(R.id.pickerview_register_successfully_birthday_years);
		mSuccessfullyPickerMonths = (PickerView) findViewById(R.id.pickerview_register_successfully_birthday_months);
		mSuccessfullyPickerDays = (PickerView) findViewById(R.id.pickerview_register_successfully_birthday_days);
		txtSuccessfullyBirthday = (TextView) findViewById(R.id.txt_register_successfully_birthday);
		txtSuccessfullyBirthdayOK = (TextView) findViewById(R.id.txt_register_successfully_birthdayOK);
		txtSuccessfullyBirthdayOK.setOnClickListener(this);
		mLinSuccessfullyBirthdayBtn = (LinearLayout) findViewById(R.id.lin_register_succesfully_birthday_btn);
		mLinSuccessfullyBirthdayBtn.setOnClickListener(this);
		mLinSuccessfullyPickerBirthday = (LinearLayout) findViewById(R.id.lin_register_successfully_birthday);
		mLinSuccessfullyPickerBirthday.setOnClickListener(this);
		mBtnSuccessfullTijiao = (Button) findViewById(R.id.btn_succesfull_up);
		mBtnSuccessfullTijiao.setOnClickListener(this);
		mBtnSuccessfullFangqi = (Button) findViewById(R.id.btn_successfully_fangqi);
		mBtnSuccessfullFangqi.setOnClickListener(this);
		mTxtSuccessfullName = (TextView) findViewById(R.id.txt_user_nickname);
		mImgSexMan = (ImageView) findViewById(R.id.img_successfully_nan);
		mImgSexMan.setOnClickListener(this);
		mImgSetWoman = (ImageView) findViewById(R.id.img_successfully_nv);
		mImgSetWoman.setOnClickListener(this);
		if(setFlag){
			mImgSexMan.setImageResource(R.drawable.button_pressed_nan);
			mImgSetWoman.setImageResource(R.drawable.button_nv);
			sex = "男";
		}else{
			mImgSexMan.setImageResource(R.drawable.button_nan);
			mImgSetWoman.setImageResource(R.drawable.button_pressed_nv);
			sex = "女";
		}
		// Years run from 1973 up to the current year inclusive. Concatenating with an empty string
		// gives unpadded decimal text such as "7", which is the form myBirthdayData compares
		// against.
		for (int i = 1973; i <= mNowYear; i++) {
			mListSuccesfullyYear.add(i+"".trim());
		}
		for (int i = 1; i <= 12; i++) {
			mListSuccesfullyMonth.add(i+"".trim());
		}
		// Every month offers 31 days, so combinations such as day 31 in a 30-day month are left to
		// the strict parse in getMyData.
		for (int i = 1; i <= 31; i++) {
			mListSuccesfullyDay.add(i+"".trim());
		}
		mSuccessfullyPickerYears.setData(mListSuccesfullyYear);
		mSuccessfullyPickerMonths.setData(mListSuccesfullyMonth);
		mSuccessfullyPickerDays.setData(mListSuccesfullyDay);
		myBirthdayData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The pickers are set back to the stored values and the keyboard is hidden before the
		// panel is shown.
		case R.id.lin_register_succesfully_birthday_btn:
			myBirthdayData();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			mLinSuccessfullyPickerBirthday.setVisibility(View.VISIBLE);
			flag = true;
			break;
		case R.id.img_successfully_nan:
			setFlag = true;
			if(setFlag){
				mImgSexMan.setImageResource(R.drawable.button_pressed_nan);
				mImgSetWoman.setImageResource(R.drawable.button_nv);
				sex = "男";
			}else{
				mImgSexMan.setImageResource(R.drawable.button_nan);
				mImgSetWoman.setImageResource(R.drawable.button_pressed_nv);
				sex = "女";
			}
			showToast(sex);
			break;
		case R.id.img_successfully_nv:
			setFlag = false;
			if(setFlag){
				mImgSexMan.setImageResource(R.drawable.button_pressed_nan);
				mImgSetWoman.setImageResource(R.drawable.button_nv);
				sex = "男";
			}else{
				mImgSexMan.setImageResource(R.drawable.button_nan);
				mImgSetWoman.setImageResource(R.drawable.button_pressed_nv);
				sex = "女";
			}
			showToast(sex);
			break;
		// Checks run in order: network, a non-empty nickname, then the label no longer showing its
		// placeholder prompt. Only then is getMyData called.
		case R.id.btn_succesfull_up:
				if (hasNetConnected()) {
					if (mTxtSuccessfullName.getText().toString().length() == 0) {
						showToast("昵称不能为空");
					} else if (txtSuccessfullyBirthday.getText().toString()
							.equals("请选择出生日期")) {
						showToast("请选择出生日期");
					} else {
						getMyData();
					}
				} else {
					showToast(getString(R.string.code_failure_net_exception));
				}
			break;
		case R.id.btn_successfully_fangqi:
			startMain();
			break;
		// The picked date goes into the label, and that label text is what a later submit parses.
		case R.id.txt_register_successfully_birthdayOK:
			txtSuccessfullyBirthday.setText(getData());
			mLinSuccessfullyPickerBirthday.setVisibility(View.GONE);
			flag = false;
			break;
		default:
			break;
		}
	}

	public void getMyData() {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// strict, so a day its month lacks (e.g. 2001-02-30) fails instead of rolling over
			format.setLenient(false);
			Date date = format.parse(txtSuccessfullyBirthday.getText().toString().trim());
			// Whole seconds since the epoch, taken at midnight of the picked day in the parser's
			// default time zone.
			mLongdata = date.getTime() / 1000;
			// The sex is sent as a code: "男" gives 1, "女" gives 2, and anything else gives 0.
			if (sex.equals("男")) {
				intsex = 1;
			} else if (sex.equals("女")) {
				intsex = 2;
			}else{
				intsex = 0;
			}
			// The user id, birthday seconds, nickname, age and sex code are all passed as strings.
			// The reply arrives on mHandler tagged ZHILIAO_WHAT.
			new ThreeLoginController().getThreeLoginZiliao(mHandler,
					ZHILIAO_WHAT, PaokeApplication.getCurrentUser().getUserId()+"".trim(),
					mLongdata + "".trim(), mTxtSuccessfullName.getText().toString().trim(),
					getAge() + "".trim(), intsex
							+ "".trim(), Constent.Urls.GER_ZHUCE_XINXI_URL);
		} catch (ParseException e) {
			// A birthday label that does not parse (or names a day its month lacks) is not sent; the
			// user is asked to pick the date again.
			e.printStackTrace();
			showToast("请选择出生日期");
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// A reply counts as success only when isSuccessful is set and its obj reads "10000".
			// Any other obj shows the failure toast; a failed response shows the unknown-exception
			// text.
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				switch (msg.what) {
				case ZHILIAO_WHAT:
					if (res.isSuccessful) {
						if (res.obj.toString().equals("10000")) {
							User user = PaokeApplication.getCurrentUser();

							if(null == user)
							{
								user = new User();
							}

							user.setUserName(mTxtSuccessfullName.getText().toString().trim());
							// The seconds sent earlier are turned back into milliseconds before
							// being stored on the user.
							user.setBirthday(mLongdata*1000 + "".trim());
							user.setAge(getAge());
							user.setSex(intsex);
							user.setIsUserInfo(true);
							// The pay-password prompt is offered only when the account flag is
							// false; otherwise the screen leads on to MainActivity.
							if(!PaokeApplication.getCurrentUser().isAccount())
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(MyActivityRegisterSuccessfully.this);
								builder.setTitle("完善信息成功");
								builder.setMessage("支付密码未设置,是否现在去设置?");
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										startZhifupwd();
									}
								});
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										startMain();
									}
								});
								builder.show();
							}else{
								startMain();
							}
						}else{
							showToast("完善资料失败");
						}
					} else {
						showToast(getString(R.string.code_failure_unknown_exception));
					}
					break;
				default:
					break;
				}
			}
		}

	};

	public void startZhifupwd() {
		finish();
		Intent mIntent = new Intent(MyActivityRegisterSuccessfully.this,
				SetZhifupwdActivity.class);
		startActivity(mIntent);
	}
	
	/**
	 * Month and day are zero-padded to two digits but the year is not; month 3 and day 7 give
	 * "-03-07" after the year. This yyyy-MM-dd form is what getMyData parses.
	 */
	public String getData() {
		String month = "";
		String day = "";
		if (mNowMonth < 10) {
			month = "0"+  mNowMonth;
		}else{
			month =  mNowMonth +"".trim();
		}
		if (mNowDay < 10) {
			day = "0"+mNowDay;
		}else{
			day = mNowDay+"".trim();
		}

		return  mNowYear + "-" + month + "-" + day;
	}
	
	/**
	 * Only calendar years are compared, so picking a year 25 below the current one gives 25
	 * whatever the month and day.
	 */
	public int getAge() {
		return mMaxYear - mNowYear;
	}
	
	/**
	 * 获得现在时间
	 */
	private void myNowDate() {
		Calendar c = Calendar.getInstance();
		mNowYear = c.get(Calendar.YEAR); // 获取当前年份
		mNowMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
		mNowDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		mMaxYear = c.get(Calendar.YEAR);
	}
	
	/**
	 * Each list is scanned linearly for the entry equal to the unpadded field value, and the
	 * matching position is selected in its picker.
	 */
	public void myBirthdayData() {
		
		for (int i = 0; i < mListSuccesfullyYear.size(); i++) {
			if (mListSuccesfullyYear.get(i).equals(mNowYear+"".trim())) {
				indexYear = i;
			}
		}
		mSuccessfullyPickerYears.setSelected(indexYear);
		for (int i = 0; i < mListSuccesfullyMonth.size(); i++) {
			if (mListSuccesfullyMonth.get(i).equals(mNowMonth+"".trim())) {
				indexMonth = i;
			}
		}
		mSuccessfullyPickerMonths.setSelected(indexMonth);
		for (int i = 0; i < mListSuccesfullyDay.size(); i++) {
			if (mListSuccesfullyDay.get(i).equals(mNowDay+"".trim())) {
				indexDay = i;
			}
		}
		mSuccessfullyPickerDays.setSelected(indexDay);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initSetting() {
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
	}

	/**
	 * Back first closes an open picker panel and consumes the key. Otherwise the screen finishes
	 * and starts MainActivity, then still passes the event to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (flag == true) {
				mLinSuccessfullyPickerBirthday.setVisibility(View.GONE);
				flag = false;
				return true;
			}else{
				finish();
				Intent mIntent = new Intent(MyActivityRegisterSuccessfully.this,MainActivity.class);
				startActivity(mIntent);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * finish() comes before the launch so this screen does not stay under MainActivity in the back
	 * stack.
	 */
	public void startMain(){
		finish();
		Intent mIntent = new Intent(MyActivityRegisterSuccessfully.this,MainActivity.class);
		startActivity(mIntent);
	}
}
