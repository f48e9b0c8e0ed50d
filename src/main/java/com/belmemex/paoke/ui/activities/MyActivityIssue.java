/*
 * Runs the screen for publishing a task. The user picks a start day within the next seven days and
 * an hour and minute, enters start and destination text, a contact phone, a title, content and an
 * amount, and adds pictures; a task passed in the intent prefills the form. Publishing validates
 * the fields, checks login and reverse-geocodes the current location; onRegeocodeSuccessful then
 * builds a Task and hands it with its bitmaps to TaskController to save the images to the cache
 * directory. The controller's reply arrives through HandlerCallBack and opens the pay-method
 * screen for a result, and an OK result finishes this screen. The nested Date serves both as
 * picker entry and as selectedDate, the start moment shared between the picker confirm and the
 * task build.
 */
package com.belmemex.paoke.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.controller.TaskController;
import com.belmemex.paoke.entities.City;
import com.belmemex.paoke.entities.Latlng;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.entities.WorkCityInfo;
import com.belmemex.paoke.ui.customviews.PickerView;
import com.belmemex.paoke.ui.customviews.RoundedImageView;
import com.belmemex.paoke.utils.GeoCoder;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.ShowToast;
import com.belmemex.paoke.utils.StorageUtils;
import com.belmemex.paoke.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 发布页
 */
public class MyActivityIssue extends TitleActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

	/**
	 * LinIssuePickerView is the overlay holding the three pickers: tapping the start-date row
	 * shows it, and tapping the overlay or the confirm text hides it.
	 */
	private LinearLayout LinIssueStartDate, LinIssuePickerView;
	/**
	 * currentDate is the moment the screen opened and seeds the pickers' first selection;
	 * selectedDate is the moment the published task uses.
	 */
	private Date currentDate, selectedDate;
	/**
	 * Shared by getNowDate and myData; myData moves it forward and back, so it ends on the day it
	 * started.
	 */
	private Calendar calendar;
	private TextView tvuserSelectedDate, tvConfirmSelectDate, tvAddImgTip;
	private EditText editMoney, editTaskName , editTaskContent, editStart, editDestination, editConcatPhone;
	private PickerView<Date> pickerviewIssueDate;
	private PickerView<String> pickerviewIssueHour, pickerviewIssueMinute;
	/**
	 * Seven day entries, then "00" to "23" and "00" to "59" as zero-padded strings; the pickers
	 * show these, and on confirm the selected hour and minute strings are parsed back to ints.
	 */
	private List<Date> dates = new ArrayList<>();
	private List<String> hours = new ArrayList<>();
	private List<String> minutes = new ArrayList<>();
	private Button btnPublish;
	private ImageView ivAddImg; // 添加一个图片的按钮
	private LinearLayout llImgContainer;
	private TaskController mTaskController;
	private Handler mHandler;
	/**
	 * When present, its fields and image addresses prefill the form.
	 */
	private Task mOldTask;
	/**
	 * Addresses of the old task's images. They count toward the image limit together with imgs,
	 * and their tiles get no delete control, so the list only grows.
	 */
	private ArrayList<String > mOldTaskImgAddress = new ArrayList<>();
	/**
	 * HANDLER_WHAT_SAVE_TASK_IMGS tags the controller's image-save reply in HandlerCallBack;
	 * REQUEST_CODE_PAY matches the pay screen's result in onActivityResult.
	 */
	private static final int HANDLER_WHAT_SAVE_TASK_IMGS = 196, 
			                 REQUEST_CODE_PAY = 193;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Messages that TaskController posts through this handler reach HandlerCallBack.
		mHandler = new com.belmemex.paoke.utils.Handler(this, new HandlerCallBack());
		// Null when no task was passed; initDefaultDateIftaskNotNull checks for that before
		// prefilling.
		mOldTask = getIntent().getParcelableExtra(Constent.IntentKey.TO_PUBLISH_TASK_ACTIVITY_TASK_KEY);
		mTaskController = new TaskController(this, mHandler);
		setContentView(R.layout.view_activity_issue);
		
		setTitle(R.string.publish);
		// Order matters: getNowDate creates calendar, which myData needs, and initViews finds the
		// views that initListener and initData then use.
		getNowDate();
		myData();
		initViews();
		initListener();
		initData();
	}

	private void getNowDate() {
		calendar = Calendar.getInstance();

		// 系统日期
		currentDate = new Date();
		// Calendar.MONTH is zero-based, hence the +1, so the label and Date.format see months 1 to
		// 12.
		currentDate.year = calendar.get(Calendar.YEAR);
		currentDate.month = calendar.get(Calendar.MONTH) + 1;
		currentDate.day = calendar.get(Calendar.DAY_OF_MONTH);
		currentDate.hour = calendar.get(Calendar.HOUR_OF_DAY);
		currentDate.minute = calendar.get(Calendar.MINUTE);

		currentDate.week = getWeek(calendar.get(Calendar.DAY_OF_WEEK));

		// selectedDate starts as now, as the form shows it. onDatePickerSelectedOk sets the picked
		// day and time on it.
		selectedDate = new Date();
		selectedDate.year = currentDate.year;
		selectedDate.month = currentDate.month;
		selectedDate.day = currentDate.day;
		selectedDate.week = currentDate.week;
		selectedDate.hour = currentDate.hour;
		selectedDate.minute = currentDate.minute;
	}
	/**
	 * 返回星期几
	 */
	private String getWeek(int DAY_OF_WEEK) {
		// Any value outside Calendar.SUNDAY to Calendar.SATURDAY keeps the unknown string.
		String result = getString(R.string.unknown);
		switch (DAY_OF_WEEK) {
		case Calendar.SUNDAY:
			result = getString(R.string.sunday);
			break;
		case Calendar.MONDAY:
			result = getString(R.string.monday);
			break;
		case Calendar.TUESDAY:
			result = getString(R.string.tuesday);
			break;
		case Calendar.WEDNESDAY:
			result = getString(R.string.wednesday);
			break;
		case Calendar.THURSDAY:
			result = getString(R.string.thursday);
			break;
		case Calendar.FRIDAY:
			result = getString(R.string.friday);
			break;
		case Calendar.SATURDAY:
			result = getString(R.string.saturday);
			break;
		}
		return result;
	}

	/**
	 * Builds the picker data. The date entries carry only year, month, day and weekday, so their
	 * hour and minute stay 0; the time comes from the hour and minute pickers instead.
	 */
	public void myData() {
		for (int i = 0; i < 7; i++) {
			/**
			 * 日历
			 */
			calendar.add(Calendar.DAY_OF_MONTH, i);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			String weekDay = getWeek(calendar.get(Calendar.DAY_OF_WEEK));

			Date date = new Date();
			date.day = day;
			date.month = month;
			date.week = weekDay;
			date.year = year;
			dates.add(date);

			// Subtracting i undoes the add at the top of the pass, so each pass counts from today;
			// i = 3 gives the day three days ahead, with Calendar rolling month and year over when
			// needed.
			calendar.add(Calendar.DAY_OF_MONTH, 0 - i);
		}
		/**
		 * 24小时
		 */
		for (int i = 0; i < 24; i++) {
			// Pads to two digits, so 7 becomes "07", the same form initData uses to select the
			// current hour and minute.
			if (i < 10) {
				hours.add("0" + i);
			} else {
				hours.add(String.valueOf(i));
			}
		}
		/**
		 * 60分钟
		 */
		for (int i = 0; i < 60; i++) {
			if (i < 10) {
				minutes.add("0" + i);
			} else {
				minutes.add(String.valueOf(i));
			}
		}
	}

	/**
	 * Builds "HH:mm" text: (9, 5) gives "09:05" and (14, 30) gives "14:30". The trim applies only
	 * to the empty string, so that branch just turns the number into text.
	 */
	private String formatTime(int hour, int min) {
		String txtHOUR = "";
		if (hour >= 10) {
			txtHOUR = hour + "".trim();
		} else {
			txtHOUR = "0" + hour;
		}
		String txtMIN = "";
		if (min >= 10) {
			txtMIN = min + "".trim();
		} else {
			txtMIN = "0" + min;
		}
		return txtHOUR + ":" + txtMIN;
	}
	@Override
	public void onClick(View v) {
		// Routes taps from the date row, the image button, the publish button, the picker overlay
		// and the confirm text; initViews and initListener register these.
		switch (v.getId()) {
			case R.id.lin_issue_startdate://开始
				LinIssuePickerView.setVisibility(View.VISIBLE);
				break;
			case R.id.iv_activity_issue_add_img://添加图片
				choicePicture();
				break;
			case R.id.btn_activity_issue_publish://发布
				onPublishClicked();
				break;
			case R.id.lin_issue_pickerview://PickerView（选择时间）
				LinIssuePickerView.setVisibility(View.GONE);
				break;
			case R.id.txt_issue_startdate_OK:
				onDatePickerSelectedOk();
				break;
		}
	}
	
	private void onDatePickerSelectedOk() {
		// Copies the picked day and time into selectedDate; an hour string such as "09" parses to
		// 9. The label is built from Date.toString plus formatTime.
		Date date = pickerviewIssueDate.getCurrentSelected();
		selectedDate.year = date.year;
		selectedDate.month = date.month;
		selectedDate.day = date.day;
		selectedDate.week = date.week;
		selectedDate.hour = Integer.parseInt(pickerviewIssueHour.getCurrentSelected());
		selectedDate.minute = Integer.parseInt(pickerviewIssueMinute.getCurrentSelected());
		tvuserSelectedDate.setText(selectedDate + "  " + formatTime(selectedDate.hour, selectedDate.minute));
		// 给选择日期赋值完毕后，令时间选择控件消逝
		LinIssuePickerView.setVisibility(View.GONE);
	}
	
	private void startChoicePayMethod(Task task) {
		Intent intent = new Intent(this, ChoicePayMethodActivity.class);
		// The cast requires Task to be Serializable, or it throws ClassCastException.
		intent.putExtra("to.pay.method.choice.activity.key", (Serializable) task);
		startActivityForResult(intent, REQUEST_CODE_PAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the pay screen closes this form; any other result leaves it open
		// with the entered data intact.
		switch (requestCode) {
			case REQUEST_CODE_PAY:
				if (resultCode == RESULT_OK) {
					this.finish();
				}
				break;
		}
	}

	/**
	 * Mutable value used both as a picker entry and as the chosen start moment; the shown code
	 * never sets second, so it stays 0.
	 */
	private static class Date {
		public int year;
		public int month;
		public int day;
		public String week;
		public int hour;
		public int minute;
		public int second;
		
		/**
		 * 格式化成毫秒数
		 */
		public long format() {
			long millisecond = 0;
			// The text being parsed is unpadded, so a month of 3 or a minute of 7 appears as a
			// single digit; numeric fields parse regardless of pattern width. The result is epoch
			// milliseconds in the default time zone, and a ParseException is logged and yields 0.
			SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.CHINA);
			try {
				millisecond = sdf.parse(String.format("%d-%d-%d %d:%d:%d", year, 
						                              month, day, hour, minute, second)).getTime();
			} catch (ParseException e) {
				Log.e(BaseActivity.TAG, e);
			}
			return millisecond;
		}
		
		@Override
		public String toString() {
			// Label form: month, then day, then the weekday string, so month 3, day 5 gives "3月5日"
			// followed by the weekday.
			return String.format(Locale.CHINA, "%d月%d日%s", month, day, week);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// imgs is inherited; each bitmap not yet recycled is recycled so its pixel memory is
		// released when the screen goes away.
		if (imgs != null) {
			for (Bitmap bm : imgs) {
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
			}
		}
		System.gc();
	}
	
	private void saveImageToSDCard(Task task) {
		// With a cache directory the controller saves the images and replies with
		// HANDLER_WHAT_SAVE_TASK_IMGS; without one the user only gets the storage toast.
		File cacheDir = StorageUtils.getCacheDir(this);
		if (cacheDir != null) {
			mTaskController.savedTaskImages(cacheDir, task, HANDLER_WHAT_SAVE_TASK_IMGS);	
		} else {
			showToast(getString(R.string.cache_failure_storage_less));
		}
	}
	
	/** 发布按钮点击事件 */
	private void onPublishClicked() {
		// Only valid input from a logged-in user starts the reverse geocoding, and its callback
		// continues the publish.
		if (checkParams()) {
			if (PaokeApplication.isLogind() && PaokeApplication.getCurrentUser() != null) {
				showProgressCircle();
				// 必须有可获得的当前位置
				Location loc = getCurrentLocation();
				// -1 is passed for both coordinates when no location is available, although
				// checkParams has already rejected a null location.
				GeoCoder.regeocode(this, 
						           loc == null ? -1 : loc.getLatitude(), 
						           loc == null ? -1 : loc.getLongitude(), 
						           this);
			} else {
				showToast(getString(R.string.not_login));
				dismissProgressCircle();
				PaokeApplication.returnToLogin(this, null, false, true);
			} 
		}
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, whose message is shown as a long
	 * toast: location, start, destination, phone, title, content, amount.
	 */
	private boolean checkParams() {
		boolean checkResult = true;
		String errorMsg = null;
		if (getCurrentLocation() == null) {
			errorMsg = getString(R.string.get_location_fail);
			checkResult = false;
		} else if (TextUtils.isEmpty(editStart.getText()) 
				|| editStart.getText().toString().trim().length() == 0) {
			errorMsg = getString(R.string.start_address_inval);
			checkResult = false;
		} else if (TextUtils.isEmpty(editDestination.getText()) 
				|| editDestination.getText().toString().trim().length() == 0) {
			errorMsg = getString(R.string.distination_address_inval);
			checkResult = false;
		} else if (TextUtils.isEmpty(editConcatPhone.getText().toString()) 
				|| editConcatPhone.getText().toString().trim().length() == 0
				||!com.belmemex.paoke.utils.TextUtils.isTelephoneNumber(editConcatPhone.getText().toString())) {
			errorMsg = getString(R.string.concat_inval);
			checkResult = false;
		} else if (TextUtils.isEmpty(editTaskName.getText()) 
				 || editTaskName.getText().toString().trim().length() == 0) {
			errorMsg = getString(R.string.title_inval);
			checkResult = false;
		} else if (TextUtils.isEmpty(editTaskContent.getText()) 
				|| editTaskContent.getText().toString().trim().length() == 0) {
			checkResult = false;
			errorMsg = getString(R.string.content_inval);
		} else if (TextUtils.isEmpty(editMoney.getText()) 
				|| editMoney.getText().toString().trim().length() == 0
				|| !editMoney.getText().toString().trim().matches("\\d+\\.?\\d*|\\.\\d+")
				|| Float.parseFloat(editMoney.getText().toString()) <= 0f) {
			// Reached when the amount is blank, doesn't match digits with an optional fraction or
			// a bare fraction ("12", "12.", "12.5" and ".5" pass; "1.2.3" and "-3" don't), or
			// parses to zero or less, such as "0.00".
			errorMsg = getString(R.string.money_inval);
			checkResult = false;
		}
		if (!checkResult) {
			ShowToast.showLong(this, errorMsg);
		}
		return checkResult;
	}

	@Override
	protected void initViews() {
		LinIssueStartDate = (LinearLayout) findViewById(R.id.lin_issue_startdate);
		LinIssueStartDate.setOnClickListener(this);
		LinIssuePickerView = (LinearLayout) findViewById(R.id.lin_issue_pickerview);
		// Tapping the overlay itself hides it without changing selectedDate.
		LinIssuePickerView.setOnClickListener(this);
		// Unchecked casts: the layout must declare these ids as PickerView, or the casts throw.
		pickerviewIssueDate = (PickerView<Date>) findViewById(R.id.pickerview_issue_date);
		pickerviewIssueHour = (PickerView<String>) findViewById(R.id.pickerview_issue_hours);
		pickerviewIssueMinute = (PickerView<String>) findViewById(R.id.pickerview_issue_mins);
		tvuserSelectedDate = (TextView) findViewById(R.id.txt_issue_startdate);
		tvConfirmSelectDate = (TextView) findViewById(R.id.txt_issue_startdate_OK);
		btnPublish = (Button) findViewById(R.id.btn_activity_issue_publish);
		editMoney = (EditText) findViewById(R.id.edit_activity_issue_money);
		ivAddImg = (ImageView) findViewById(R.id.iv_activity_issue_add_img);
		llImgContainer = (LinearLayout) findViewById(R.id.ll_activity_issue_img_container);
		editTaskContent = (EditText) findViewById(R.id.edit_activity_issue_task_content);
		editTaskName = (EditText) findViewById(R.id.edit_activity_issue_task_name);
		editStart = (EditText) findViewById(R.id.edit_activity_issue_task_start);
		editDestination = (EditText) findViewById(R.id.edit_activity_issue_task_destination);
		tvAddImgTip = (TextView) findViewById(R.id.tv_activity_issue_add_img_tip);
		editConcatPhone = (EditText) findViewById(R.id.edit_activity_issue_concat_phone);
	}

	@Override
	protected void initSetting() {
	}

	@Override
	protected void initListener() {
		tvConfirmSelectDate.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
		ivAddImg.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		pickerviewIssueDate.setData(dates);
		pickerviewIssueHour.setData(hours);
		pickerviewIssueMinute.setData(minutes);
		// Starts on today's entry and the current hour and minute, padded into the same two-digit
		// form as the strings in hours and minutes.
		pickerviewIssueDate.setSelected(dates.get(0));
		pickerviewIssueHour.setSelected(currentDate.hour < 10 ? "0" + currentDate.hour : String.valueOf(currentDate.hour));
		pickerviewIssueMinute.setSelected(currentDate.minute < 10 ? "0" + currentDate.minute : String.valueOf(currentDate.minute));
		String date = String.format(Locale.CHINA, "%d月%d日%s%s", currentDate.month, currentDate.day, currentDate.week, formatTime(currentDate.hour, currentDate.minute));
		tvuserSelectedDate.setText(date);
		// Runs after the pickers are set and touches only the edit fields and the image row, so
		// the start time stays at now.
		initDefaultDateIftaskNotNull();
	}
	
	private void initDefaultDateIftaskNotNull() {
		if (mOldTask != null) {
			editTaskName.setText(mOldTask.getTaskName());
			editTaskContent.setText(mOldTask.getTaskText());
			editStart.setText(mOldTask.getTaskStartAddress().location);
			editDestination.setText(mOldTask.getTaskDestinationAddress().location);
			// A phone of -1 means none and leaves the field empty.
			editConcatPhone.setText(mOldTask.getConcatUser().getPhone() == -1 ? null : String.valueOf(mOldTask.getConcatUser().getPhone()));
			// Money is stored in hundredths, so 1250 shows as 12.5.
			editMoney.setText(String.valueOf(mOldTask.getMoney()/100f));
			// Each of the four image slots adds its address only when it is non-empty, so the list
			// ends up with 0 to 4 entries.
			if (!TextUtils.isEmpty(mOldTask.getTaskImageMan())) {
				mOldTaskImgAddress.add(mOldTask.getTaskImageMan());
				addImgToImgsContainer(mOldTask.getTaskImageMan());
			}
			if (!TextUtils.isEmpty(mOldTask.getTaskImageAssistantBelow())) {
				mOldTaskImgAddress.add(mOldTask.getTaskImageAssistantBelow());
				addImgToImgsContainer(mOldTask.getTaskImageAssistantBelow());
			}
			if (!TextUtils.isEmpty(mOldTask.getTaskImageAssistantCentre())) {
				mOldTaskImgAddress.add(mOldTask.getTaskImageAssistantCentre());
				addImgToImgsContainer(mOldTask.getTaskImageAssistantCentre());
			}
			if (!TextUtils.isEmpty(mOldTask.getTaskImageAssistantTall())) {
				mOldTaskImgAddress.add(mOldTask.getTaskImageAssistantTall());
				addImgToImgsContainer(mOldTask.getTaskImageAssistantTall());
			}
			Log.e(TAG, "图片集合 >>>>>> " + mOldTaskImgAddress);
			// Sets the add button and tip for the prefilled image count.
			adjustAddImgBtnVisible();
		}
	}

	/**
	 * Shows a picked bitmap as a 100dp square tile with a 10dp left margin, drawn from a copy with
	 * 5dp rounded corners, with a delete icon on top.
	 */
	private void addImgToImgsContainer(Bitmap bm) {
		Bitmap roundedBitmap = ViewUtils.getRoundedCornerBitmap(bm, 0x00ffffff, ViewUtils.dp2Pix(5), 0);
		View deleteImgView = getLayoutInflater().inflate(R.layout.view_deletable_img, llImgContainer, false);
		ImageView iv = (ImageView) deleteImgView.findViewById(R.id.iv_view_deletable_img);
		ImageView ivDel = (ImageView) deleteImgView.findViewById(R.id.iv_view_deletable_img_del);
		ivDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new android.app.AlertDialog.Builder(activity).setTitle(R.string.alert).setMessage(R.string.delete_img_are_you_sure)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A confirmed delete removes the bitmap from imgs and its tile
								// from the row, then recounts so the add button can reappear.
								imgs.remove(bm);
								llImgContainer.removeView(deleteImgView);
								adjustAddImgBtnVisible();
							}
						}).setNegativeButton(R.string.cancel, null).create().show();	
			}
		});
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tile shows the rounded copy, but a tap opens the original bitmap.
				showPicture(bm);
			}
		});
		int width = ViewUtils.dp2Pix(100);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = ViewUtils.dp2Pix(10);
		llImgContainer.addView(deleteImgView, lp);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageBitmap(roundedBitmap);
	}
	
	/**
	 * Loads an old-task image from its address with ImageLoader into a tile of the same size and
	 * margin as a picked image, but without a delete icon.
	 */
	private void addImgToImgsContainer(String address) {
		RoundedImageView iv = new RoundedImageView(this);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicture(address);
			}
		});
		iv.setCornerRadius(5);
		int width = ViewUtils.dp2Pix(100);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
		lp.leftMargin = ViewUtils.dp2Pix(10);
		lp.gravity = Gravity.CENTER_VERTICAL;
		llImgContainer.addView(iv, lp);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(address, iv);
	}

	@Override
	protected void onImgChoiced(ArrayList<Bitmap> bms, Bitmap bm) {
		// When picked plus old images would exceed MAX_IMGS, the new bitmap is taken back out of
		// bms and no tile is added.
		if (bms.size() + mOldTaskImgAddress.size() > MAX_IMGS) {
			bms.remove(bm);
		} else {
			adjustAddImgBtnVisible();
			addImgToImgsContainer(bm);
		}
	}

	private void adjustAddImgBtnVisible() {
		// The add button shows while there are fewer than four images, so 3 keeps it and 4 hides
		// it; the tip shows only with zero or one image.
		if (imgs.size() + mOldTaskImgAddress.size() < 4) {
			ivAddImg.setVisibility(View.VISIBLE);		
		} else {
			ivAddImg.setVisibility(View.GONE);		
		}
		if (imgs.size() + mOldTaskImgAddress.size() > 1) {
			tvAddImgTip.setVisibility(View.GONE);
		} else {
			tvAddImgTip.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		PaokeApplication.getWorkCity();
		// Treated as failure: no result, no address, or an empty province; the spinner is
		// dismissed and the location toast is shown.
		if (result == null || result.getRegeocodeAddress() == null
				|| TextUtils.isEmpty(result.getRegeocodeAddress().getProvince())) {
			dismissProgressCircle();
			showToast(getString(R.string.get_location_fail));
		} else {
			WorkCityInfo workCity = new WorkCityInfo();
			// Only the province name is known here, so both City ids are -1; the point is the one
			// sent in the query.
			workCity.city = new City(-1, result.getRegeocodeAddress().getProvince(), -1);
			workCity.fineLocation = new Latlng( result.getRegeocodeQuery().getPoint().getLatitude(), 
                                                result.getRegeocodeQuery().getPoint().getLongitude(), workCity.city.getName());
			// Login is checked again because the geocode is asynchronous and the session may have
			// changed in between.
			if (PaokeApplication.isLogind()) {
				User user = PaokeApplication.getCurrentUser();
				if (user != null) {
					onRegeocodeSuccessful(user, workCity);	
				} else {
					showToast(getString(R.string.not_login));
					dismissProgressCircle();
					PaokeApplication.returnToLogin(this, null, false, true);		
				}
			} else {
				showToast(getString(R.string.not_login));
				dismissProgressCircle();
				PaokeApplication.returnToLogin(this, null, false, true);
			}  
		}
	}

	/**
	 * Forward geocoding isn't handled; only the reverse lookup started by onPublishClicked drives
	 * publishing.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	/**
	 * Builds the task from the form; the spinner shown in onPublishClicked stays up until
	 * HandlerCallBack receives the image-save reply.
	 */
	private void onRegeocodeSuccessful(User user, WorkCityInfo cityInfo) {
        // 成功
		Task task = new Task();
		task.setTaskName(editTaskName.getText().toString().trim());
		task.setTaskText(editTaskContent.getText().toString().trim());
		// Date.format gives milliseconds, so dividing by 1000 stores seconds; a parse failure
		// would store 0.
		task.setPublishTaskTime(selectedDate.format()/1000l);
		task.setPublishTaskAddress(new Latlng(cityInfo.fineLocation == null ? -1 : cityInfo.fineLocation.lat,
				                     		  cityInfo.fineLocation == null ? -1 : cityInfo.fineLocation.lng,
				                     		  cityInfo.city.getName().trim()));
		// Start and destination carry only the typed text; their coordinates are 0.
		task.setTaskStartAddress(new Latlng(0, 0, editStart.getText().toString().trim()));
		task.setTaskDestinationAddress(new Latlng(0, 0, editDestination.getText().toString().trim()));
		task.setUser(user);
		// the contact is the publisher at the phone typed in the contact field
		User concat = new User();
		concat.setUserId(user.getUserId());
		// checkParams has already run isTelephoneNumber on this text before it is parsed here.
		concat.setPhone(Long.parseLong(editConcatPhone.getText().toString().trim()));
		task.setConcatUser(concat);
		task.setRepeat(false);
		// Converts the entered amount to hundredths, so 12.5 becomes 1250. Rounding keeps the
		// cents that float arithmetic leaves just below the exact value.
		long money = Math.round(Float.parseFloat(editMoney.getText().toString())*10*10);
		task.setMoney(money);
		// The task holds the same imgs list that onDestroy later recycles.
		task.bms = imgs;
		saveImageToSDCard(task);
	}
	
	private void onTaskImgSaved(Task task) {
		startChoicePayMethod(task);
	}
	
	private class HandlerCallBack implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			// Messages whose obj isn't a Response are ignored, and every message is reported as
			// handled by returning true.
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				switch (msg.what) {
				case HANDLER_WHAT_SAVE_TASK_IMGS: 
					dismissProgressCircle();
					if (res.isSuccessful) {
						// On success, obj is the task whose images were saved, and it goes on to
						// the pay screen.
						onTaskImgSaved((Task) res.obj);
					} else {
						showToast(getString(R.string.cache_failure_storage_less));
					}
					break;
				}
			}
			return true;
		}
	}
	
	/**
	 * Tells the user certification is missing: confirm opens the certification screen, and cancel
	 * only closes the dialog.
	 */
	private void alertAuth() {
		new android.app.AlertDialog.Builder(this).setTitle(getString(R.string.alert))
		                 .setMessage(getString(R.string.not_certification))
		                 .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						     @Override
						     public void onClick(DialogInterface dialog, int which) {
						        	dialog.dismiss();
						     }
			             }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							     @Override
							     public void onClick(DialogInterface dialog, int which) {
								    dialog.dismiss();
								    Intent intent = new Intent(activity, MyActivityMenuCertification.class);
								    startActivity(intent);
							     }
		                	 }).create().show();
	}
}
