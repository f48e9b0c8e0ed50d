/*
 * Lets the signed-in user edit nickname, sex and birthday, sends the changes to the server and
 * updates the cached user. onCreate reads the device date, builds the pickers, adds a save button
 * to the title bar, loads the current user into the views and wires the click listeners, in that
 * order because each step uses fields the earlier ones filled. Scrolling a picker only updates
 * working fields. The confirm buttons copy those into the visible text, and saving reads that text
 * back. The server reply reaches mHandler, which on success writes the same values into the cached
 * user and finishes with result code 2000.
 */
package com.belmemex.paoke.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.CompilePersonaldataController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.ui.customviews.PickerView;
import com.belmemex.paoke.utils.TimeFormat;
import com.belmemex.paoke.utils.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 我 模块 二级界面  右上角   修改个人资料界面 类
 * 
 */
public class MyActivityPersonaldataCompile extends TitleActivity implements
		View.OnClickListener {
	/**
	 * 保存
	 */
	private static final int PERSONALDATA_TXTBAOCUN_ID = 13369412;
	/**
	 * Message code given to the controller so mHandler can recognise the save reply. The constant
	 * above is the hand-set id of the title save TextView; onClick switches on it because that
	 * view is built in code and has no layout id.
	 */
	private static final int PERSONALDATA_BAOCUN_WHAT = 12255795;

	// 选择性别的线性布局View
	private LinearLayout mLinPersonaldatdCompilePickerviewSex;
	// 选择出生日期的线性布局View
	private LinearLayout mLinPersonaldatdCompilePickerviewBirthday;
	// 选择出生日期的线性布局View
	private LinearLayout mLinPersonaldataCompileBirthday;
	// 选择性别的线性布局View
	private LinearLayout mLinpersonaldataComplieSex;

	// 保存按钮
	private TextView mTxtPersonaldataBaocun;
	// 性别确定
	private TextView mTxtPersonaldataCompileSexOK;
	// 出生日期确定
	private TextView mTxtPersonaldataCompileBirthdayOK;
	// 显示个人资料界面的性别View
	private TextView mTxtPersonaldataCompileSex;
	// 显示个人资料界面的出生日期View
	private TextView mTxtPersonaldatdCompileBirthday;
	// 显示个人资料界面的年龄View
	private TextView mTxtPersonaldatdCompileAge;
	// 个人资料中显示更改用户昵称的View
	private EditText mEditPersonaldataCompileName;

	// 选择的性别
	private PickerView mPickerviewPersonaldataCompileSex;
	// 选择出生日期 年
	private PickerView mPickerviewPersonaldataCompileBirthdayYears;
	// 选择出生日期 月
	private PickerView mPickerviewPersonaldataCompileBirthdayMonths;
	// 选择出生日期 日
	private PickerView mPickerviewPersonaldataCompileBirthdayDays;

	// 获取当前系统的年
	private int mNowYear;
	// 获取当前系统的月
	private int mNowMonth;
	// 获取当前系统的日
	private int mNowDay;

	// 获取现在的年
	private int mNowYearMax;

	/**
	 * Index of the current sex in mListSex. It keeps its last value when no item matches, so it
	 * starts at 0, which is 男.
	 */
	private int mIntexSex;
	// 获取现在的性别
	private String mNowPersonaldataSex = "";

	// 获取当前的年
	private String mNowPersonaldataYear = "";
	// 获取当前的月
	private String mNowPersonaldataMonth = "";
	// 获取当前的日
	private String mNowPersonaldataDay = "";

	// 用户的出生日期
	private String mNowPersonaldataBirthday;
	// 获取当前的年龄
	private String mNowPersonaldataAge = "";
	// 获取当前的用户明
	private String mNowPersonaldataUserName = "";

	/**
	 * Birthday as epoch seconds. myData sets it before the request, and mHandler reuses it so the
	 * cached user gets the same value that was sent.
	 */
	private long mLongdata;

	// 当前年的下标角标
	private int mIntexYear;
	// 当前月的下标角标
	private int mIntexMonth;
	// 当前天的下标角标
	private int mIntexDay;

	/**
	 * Picker items: the sex labels, years from 1971 to the current year, and zero-padded months
	 * 01–12 and days 01–31. initViews fills each list once.
	 */
	private List<String> mListSex = new ArrayList<String>();
	private List<String> mListYear = new ArrayList<String>();
	private List<String> mListMonth = new ArrayList<String>();
	private List<String> mListDay = new ArrayList<String>();
	/**
	 * Sex code and age that myData sends and mHandler copies into the user on success. Sex is 1
	 * for 男 and 2 for 女, and keeps its earlier value when the sex text shows neither.
	 */
	private int sex;
	private int age;

	/**
	 * Built with the default constructor while the activity is constructed, so it runs on the main
	 * thread's looper and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Messages whose obj is not a Response are dropped without any action.
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				switch (msg.what) {
				case PERSONALDATA_BAOCUN_WHAT:
					dismissProgressCircle();
					// On success the cached user is updated, or a new User is made if none is
					// cached, so the calling screen can read the new data without reloading.
					if (res.isSuccessful) {
						User user = PaokeApplication.getCurrentUser();
						if (user == null) {
							user = new User();
						}
						user.setUserName(mEditPersonaldataCompileName.getText()
								.toString().trim());
						user.setSex(sex);
						// Stored as the same seconds string that initData multiplies by 1000 when
						// it formats the birthday.
						user.setBirthday(mLongdata + "".trim());
						user.setAge(age);
						PaokeApplication.setUser(user);
						Intent mIntent = new Intent();

						// Result code 2000 tells the starting activity that the profile changed;
						// the intent carries no extras.
						setResult(2000, mIntent);
						finish();

					} else {
						Toast.makeText(MyActivityPersonaldataCompile.this,
								"资料修改失败", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;

				}
			}
		};
	};

	/**
	 * The calls below must keep their order. myNowDate must run before initViews, because the year
	 * list ends at mNowYear. initViews must run before initData, which writes into the views.
	 * initTitleRightText must run before initListener, which attaches to the save button. The
	 * picker listeners only store the scrolled value; nothing is shown until a confirm button is
	 * tapped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_personaldata_compile);
		setTitle(getString(R.string.complie));
		// 获取当前系统的时间
		myNowDate();
		// 实例化View
		initViews();
		// 实例化保存Txt
		initTitleRightText();
		// 初始化数据
		initData();
		// 初始化控件监听
		initListener();

		// 性别选择器滑动监听
		mPickerviewPersonaldataCompileSex
				.setOnSelectListener(new PickerView.onSelectListener<String>() {

					@Override
					public void onSelect(String text) {
						mNowPersonaldataSex = text;
					}
				});

		// 年份选择器滑动监听
		mPickerviewPersonaldataCompileBirthdayYears
				.setOnSelectListener(new PickerView.onSelectListener<String>() {

					@Override
					public void onSelect(String text) {
						mNowYear = Integer.parseInt(text);
					}
				});
		// 月份选择器滑动监听
		mPickerviewPersonaldataCompileBirthdayMonths
				.setOnSelectListener(new PickerView.onSelectListener<String>() {

					@Override
					public void onSelect(String text) {
						mNowMonth = Integer.parseInt(text);
					}
				});

		// 日选择选择器滑动监听
		mPickerviewPersonaldataCompileBirthdayDays
				.setOnSelectListener(new PickerView.onSelectListener<String>() {

					@Override
					public void onSelect(String text) {
						mNowDay = Integer.parseInt(text);
					}
				});

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 保存
		case PERSONALDATA_TXTBAOCUN_ID:
			// Saving needs a network connection plus non-empty name and birthday text. Sex may
			// stay unset.
			if (hasNetConnected()) {
				if (mEditPersonaldataCompileName.getText().toString().length() != 0
						&& mTxtPersonaldatdCompileBirthday.getText().toString()
								.length() != 0) {
					myData();
				} else {
					Toast.makeText(MyActivityPersonaldataCompile.this,
							"请填写完整的资料", Toast.LENGTH_SHORT).show();
				}
			} else {
				showToast(getString(R.string.code_failure_net_exception));
			}
			break;
		// 性别
		case R.id.lin_personaldata_complie_sex:
			InputMethodManager immm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			immm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			mLinPersonaldatdCompilePickerviewSex.setVisibility(View.VISIBLE);
			// flag marks an open picker panel, so the back key closes the panel instead of leaving
			// the screen.
			flag = true;
			break;
		// 出生日期
		case R.id.lin_personaldata_compile_birthday:
			// Hides the keyboard. myBirthdayData then moves each picker back to the last confirmed
			// value, or to the working date when nothing was confirmed, before the panel is shown.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// 初始化出生日期的数据
			myBirthdayData();
			mLinPersonaldatdCompilePickerviewBirthday
					.setVisibility(View.VISIBLE);
			flag = true;
			break;
		// 选择性别的 确定Txt
		case R.id.txt_personaldata_compile_sexOK:
			mTxtPersonaldataCompileSex.setText(mNowPersonaldataSex);
			mLinPersonaldatdCompilePickerviewSex.setVisibility(View.GONE);
			flag = false;
			break;
		// 选择出生日期的 确定TextView
		case R.id.txt_personaldata_compile_birthdayOK:
			// The confirmed year, month and day are kept as padded strings so the next
			// myBirthdayData call reselects them. The age text is recomputed from the year alone.
			mTxtPersonaldatdCompileBirthday.setText(myBirthday());
			mNowPersonaldataYear = mNowYear + "".trim();
			mNowPersonaldataMonth = (mNowMonth < 10 ? "0" : "") + mNowMonth;
			mNowPersonaldataDay = (mNowDay < 10 ? "0" : "") + mNowDay;
			mTxtPersonaldatdCompileAge.setText(myAge() + "".trim());
			mLinPersonaldatdCompilePickerviewBirthday.setVisibility(View.GONE);
			flag = false;
			break;

		default:
			break;
		}

	};

	/**
	 * Builds yyyy-MM-dd from mNowYear, mNowMonth and mNowDay, padding a single digit with 0. For
	 * example, year 1990, month 3 and day 7 give "1990-03-07".
	 */
	public String myBirthday() {
		final String month;
		if (mNowMonth < 10) {
			month = "0" + mNowMonth;
		} else {
			month = mNowMonth + "".trim();
		}
		final String day;
		if (mNowDay < 10) {
			day = "0" + mNowDay;
		} else {
			day = mNowDay + "".trim();
		}
		return mNowYear + "-" + month + "-" + day;
	}

	/**
	 * Moves each picker to the index of its matching list item. For year, month and day it matches
	 * the confirmed string when one exists, otherwise the working int formatted the same way. Each
	 * loop keeps the last match. With no match the index keeps its previous value, so a stored
	 * year before 1971 leaves the year picker where it was.
	 */
	public void myBirthdayData() {
		for (int i = 0; i < mListSex.size(); i++) {
			if (mListSex.get(i).equals(mNowPersonaldataSex)) {
				mIntexSex = i;
			}
		}
		mPickerviewPersonaldataCompileSex.setSelected(mIntexSex);
		if (TextUtils.isEmpty(mNowPersonaldataYear)) {
			for (int i = 0; i < mListYear.size(); i++) {
				if (mListYear.get(i).equals(mNowYear + "".trim())) {
					mIntexYear = i;
				}
			}
		} else {
			for (int i = 0; i < mListYear.size(); i++) {
				if (mListYear.get(i).equals(mNowPersonaldataYear)) {
					mIntexYear = i;
				}
			}
		}
		mPickerviewPersonaldataCompileBirthdayYears.setSelected(mIntexYear);

		if (TextUtils.isEmpty(mNowPersonaldataMonth)) {
			for (int i = 0; i < mListMonth.size(); i++) {
				if (mListMonth.get(i).equals((mNowMonth < 10 ? "0" : "") + mNowMonth)) {
					mIntexMonth = i;
				}
			}
		} else {
			for (int i = 0; i < mListMonth.size(); i++) {
				if (mListMonth.get(i).equals(mNowPersonaldataMonth)) {
					mIntexMonth = i;
				}
			}
		}
		mPickerviewPersonaldataCompileBirthdayMonths.setSelected(mIntexMonth);

		if (TextUtils.isEmpty(mNowPersonaldataDay)) {
			for (int i = 0; i < mListDay.size(); i++) {
				if (mListDay.get(i).equals((mNowDay < 10 ? "0" : "") + mNowDay)) {
					mIntexDay = i;
				}
			}
		} else {
			for (int i = 0; i < mListDay.size(); i++) {
				if (mListDay.get(i).equals(mNowPersonaldataDay)) {
					mIntexDay = i;
				}
			}
		}
		mPickerviewPersonaldataCompileBirthdayDays.setSelected(mIntexDay);
	}

	/**
	 * Age is only the difference between mNowYearMax and the picked year, so month and day play no
	 * part. A picked 1985 with a current year 30 later gives 30, even before that year's birthday.
	 */
	public int myAge() {
		final int mAge;
		if (TextUtils.isEmpty(mNowPersonaldataBirthday)) {
			mAge = mNowYearMax - mNowYear;
		} else {
			mAge = mNowYearMax - mNowYear;
		}

		return mAge;
	}

	/**
	 * Seeds the working date with today. mNowYearMax keeps the current year for myAge after
	 * initData or the year picker overwrites mNowYear.
	 */
	private void myNowDate() {
		Calendar c = Calendar.getInstance();
		mNowYear = c.get(Calendar.YEAR);
		mNowYearMax = mNowYear;
		// Calendar.MONTH counts from 0, so 1 is added to match the 1–12 picker items.
		mNowMonth = c.get(Calendar.MONTH) + 1;
		mNowDay = c.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void initViews() {
		// 全部的线性布局View实例化
		mLinPersonaldataCompileBirthday = (LinearLayout) findViewById(R.id.lin_personaldata_compile_birthday);
		mLinpersonaldataComplieSex = (LinearLayout) findViewById(R.id.lin_personaldata_complie_sex);

		mLinPersonaldatdCompilePickerviewSex = (LinearLayout) findViewById(R.id.lin_personaldatd_compile_pickerview_sex);
		mLinPersonaldatdCompilePickerviewBirthday = (LinearLayout) findViewById(R.id.lin_personaldatd_compile_pickerview_birthday);

		// 性別，出生日期的確定View实例化
		mTxtPersonaldataCompileSexOK = (TextView) findViewById(R.id.txt_personaldata_compile_sexOK);
		mTxtPersonaldataCompileBirthdayOK = (TextView) findViewById(R.id.txt_personaldata_compile_birthdayOK);

		// 性別,出生日期以及年齡 匹配數據的View实例化
		mTxtPersonaldataCompileSex = (TextView) findViewById(R.id.txt_personaldata_compile_sex);
		mTxtPersonaldatdCompileBirthday = (TextView) findViewById(R.id.txt_personaldatd_compile_birthday);
		mTxtPersonaldatdCompileAge = (TextView) findViewById(R.id.txt_personaldatd_compile_age);

		mEditPersonaldataCompileName = (EditText) findViewById(R.id.edit_personaldata_compile_name);
		// 設置第一級的Pickview
		mPickerviewPersonaldataCompileSex = (PickerView) findViewById(R.id.pickerview_personaldata_compile_sex);
		mListSex.add("男");
		mListSex.add("女");
		mPickerviewPersonaldataCompileSex.setData(mListSex);

		// 設置第二級的Pickview
		mPickerviewPersonaldataCompileBirthdayYears = (PickerView) findViewById(R.id.pickerview_personaldata_compile_birthday_years);
		// The year list ends at the current year, which myNowDate must already have set.
		for (int i = 1971; i <= mNowYear; i++) {
			mListYear.add(i + "".trim());
		}
		mPickerviewPersonaldataCompileBirthdayYears.setData(mListYear);

		// 設置第三級的Pickview
		mPickerviewPersonaldataCompileBirthdayMonths = (PickerView) findViewById(R.id.pickerview_personaldata_compile_birthday_months);
		for (int i = 1; i <= 12; i++) {
			if (i < 10) {
				mListMonth.add("0" + i);
			} else {
				mListMonth.add(i + "".trim());
			}
		}
		mPickerviewPersonaldataCompileBirthdayMonths.setData(mListMonth);

		// 設置第四級的Pickview
		mPickerviewPersonaldataCompileBirthdayDays = (PickerView) findViewById(R.id.pickerview_personaldata_compile_birthday_days);
		for (int i = 1; i <= 31; i++) {
			if (i < 10) {
				mListDay.add("0" + i);
			} else {
				mListDay.add(i + "".trim());
			}
		}
		mPickerviewPersonaldataCompileBirthdayDays.setData(mListDay);
		// This runs before initData, so here the date pickers point at today and the sex picker at
		// index 0. They are reselected from the loaded data when a row is tapped.
		myBirthdayData();
	}

	@Override
	protected void initSetting() {

	}

	@Override
	protected void initListener() {
		// 出生日期的监听
		mLinPersonaldataCompileBirthday.setOnClickListener(this);
		// 性别选择的监听
		mLinpersonaldataComplieSex.setOnClickListener(this);
		// 性別確認的監聽
		mTxtPersonaldataCompileSexOK.setOnClickListener(this);
		// 出生日期確認的监听
		mTxtPersonaldataCompileBirthdayOK.setOnClickListener(this);
		mTxtPersonaldataBaocun.setOnClickListener(this);
	}

	/**
	 * Expects PaokeApplication to hold a current user, and copies that user's age, birthday, sex
	 * and name into the fields and views.
	 */
	@Override
	protected void initData() {
		System.out.println("  getAge  "
				+ PaokeApplication.getCurrentUser().getAge());
		System.out.println(" getBirthday "
				+ PaokeApplication.getCurrentUser().getBirthday());
		System.out.println(" sex" + PaokeApplication.getCurrentUser().getSex());
		System.out.println("  name"
				+ PaokeApplication.getCurrentUser().getUserName());
		mNowPersonaldataAge = PaokeApplication.getCurrentUser().getAge() + "".trim();
		mNowPersonaldataBirthday = PaokeApplication.getCurrentUser().getBirthday();
		mNowPersonaldataSex = PaokeApplication.getCurrentUser().getSex() + "".trim();
		mNowPersonaldataUserName = PaokeApplication.getCurrentUser().getUserName();
		// 0 未设置
		if (mNowPersonaldataSex.equals("0")) {
			mTxtPersonaldataCompileSex.setText("未设置");
			mNowPersonaldataSex = "男";
		} else if (mNowPersonaldataSex.equals("1")) {
			mTxtPersonaldataCompileSex.setText("男");
			mNowPersonaldataSex = "男";
		} else {
			mTxtPersonaldataCompileSex.setText("女");
			mNowPersonaldataSex = "女";
		}

		// An empty value or "0" means no birthday. Otherwise the stored value is in seconds and is
		// turned into milliseconds for formatting. The fixed substring offsets treat the result as
		// yyyy-MM-dd, so "1990-03-07" gives year 1990, month 3 and day 7.
		if (TextUtils.isEmpty(mNowPersonaldataBirthday)
				|| "0".equals(mNowPersonaldataBirthday)) {

			mNowPersonaldataBirthday = "";
		} else {
			mNowPersonaldataBirthday = TimeFormat.formatToDay(Long
					.parseLong(mNowPersonaldataBirthday) * 1000);

			mTxtPersonaldatdCompileBirthday.setText(mNowPersonaldataBirthday);

			// These fill both the confirmed strings and the working ints, so the picker opens on
			// the stored birthday.
			mNowPersonaldataYear = mNowPersonaldataBirthday.substring(0, 4);
			mNowYear = Integer.parseInt(mNowPersonaldataYear);
			mNowPersonaldataMonth = mNowPersonaldataBirthday.substring(5, 7);
			mNowMonth = Integer.parseInt(mNowPersonaldataMonth);
			mNowPersonaldataDay = mNowPersonaldataBirthday.substring(8, 10);
			mNowDay = Integer.parseInt(mNowPersonaldataDay);
		}

		mEditPersonaldataCompileName.setText(mNowPersonaldataUserName);
		// The shown age comes from the stored value and is only recomputed after a birthday is
		// confirmed.
		mTxtPersonaldatdCompileAge.setText(mNowPersonaldataAge);

	}

	/**
	 * Creates the save button in code with the fixed id PERSONALDATA_TXTBAOCUN_ID. It sits
	 * right-aligned and vertically centred in the title container with a 10 dp right margin. It
	 * must exist before initListener sets its click listener.
	 */
	public void initTitleRightText() {
		// 保存按钮
		mTxtPersonaldataBaocun = new TextView(this);
		mTxtPersonaldataBaocun.setId(PERSONALDATA_TXTBAOCUN_ID);

		mTxtPersonaldataBaocun.setText(getString(R.string.baocun));
		mTxtPersonaldataBaocun.setTextColor(Color.WHITE);
		mTxtPersonaldataBaocun.setPadding(10, 10, 10, 10);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		mTxtPersonaldataBaocun.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

		lp.rightMargin = ViewUtils.dp2Pix(10);
		addViewToTitleContainer(mTxtPersonaldataBaocun, lp);

	}

	/**
	 * Shows the progress circle, turns the birthday text into epoch seconds, maps the sex text to
	 * a code and reads the age text. It then hands these, with the user id, to the controller. The
	 * reply arrives in mHandler under PERSONALDATA_BAOCUN_WHAT, which dismisses the circle. On a
	 * parse failure this method dismisses the circle itself and shows the failure toast.
	 */
	public void myData() {
		showProgressCircle();

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		Date date;
		try {
			date = format.parse(mTxtPersonaldatdCompileBirthday.getText()
					.toString().trim());

			// The date is parsed in the device's default time zone and cut to whole seconds, the
			// same unit initData multiplies by 1000 when reading the stored birthday back.
			// Parsing is strict, so a picked 1990-02-31 is refused instead of saved as 1990-03-03.
			mLongdata = date.getTime() / 1000;

			// If the sex text still reads 未设置, neither branch runs and sex keeps its earlier
			// value, which is 0 on the first save.
			if (mTxtPersonaldataCompileSex.getText().equals("男")) {
				sex = 1;
			} else if (mTxtPersonaldataCompileSex.getText().equals("女")) {
				sex = 2;
			}
			age = Integer.parseInt(mTxtPersonaldatdCompileAge.getText()
					.toString());
			CompilePersonaldataController personlDataCompile = new CompilePersonaldataController();
			// The name is sent untrimmed and every number as a string. mHandler later stores the
			// trimmed name.
			personlDataCompile.compliePer(mHandler, PERSONALDATA_BAOCUN_WHAT,
					PaokeApplication.getCurrentUser().getUserId() + "".trim(),
					mEditPersonaldataCompileName.getText().toString(), sex
							+ "".trim(), mLongdata + "".trim(), age + "".trim(),
					Constent.Urls.COMPILEPERSONAL_URL);

		} catch (ParseException e) {
			e.printStackTrace();
			dismissProgressCircle();
			Toast.makeText(MyActivityPersonaldataCompile.this,
					"资料修改失败", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * True while the sex or birthday panel is open. The row clicks set it; the confirm buttons and
	 * the back key clear it.
	 */
	private boolean flag = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back with a panel open hides both panels and consumes the key; otherwise the default
			// handling runs. Working values changed by scrolling stay as they are.
			if (flag == true) {
				mLinPersonaldatdCompilePickerviewBirthday
						.setVisibility(View.GONE);
				mLinPersonaldatdCompilePickerviewSex.setVisibility(View.GONE);
				flag = false;
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

}
