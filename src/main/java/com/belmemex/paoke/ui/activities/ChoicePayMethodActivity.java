/*
 * Pays for one task through a chain of asynchronous TaskController calls, whose replies all come
 * back to HandlerCallBack keyed by the HANDLER_WHAT_* codes. A click on pay first publishes a new
 * task (PUBLISH). pay() then either debits the balance (PAY) or asks for a charge (CHARGE).
 * PaymentService settles the charge, and the indent is fetched afterwards (INDENT). The progress
 * circle shown on the click is dismissed only in onPaid or onUnpaid, so every branch of the chain
 * ends in one of them. mTask and isPublished are shared state, and onPublished swaps in the
 * server's task so that later steps use its id.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.TaskController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.entities.TaskIndent;
import com.belmemex.paoke.utils.Handler;

import stubpay.PaymentService;

/**
 * Pays a task: a new one from MyActivityIssue (a Serializable extra, published here first) or an
 * unpaid one (a Parcelable extra with the is-pay extra true). It pays from the balance
 * (cb_activity_choice_pay_method_using_platform) or through a channel of Constent.PingPlus, whose
 * charge goes to the payment service. Paid: RESULT_OK with the TaskIndent and, for a new task,
 * MyActivityPush. Unpaid: a toast, and the task stays unpaid.
 */
public class ChoicePayMethodActivity extends TitleActivity implements View.OnClickListener {
	/**
	 * HandlerCallBack switches on these four codes, so each one must stay distinct from the
	 * others.
	 */
	private static final int HANDLER_WHAT_PUBLISH = 0x5101;
	private static final int HANDLER_WHAT_PAY = 0x5102;
	private static final int HANDLER_WHAT_CHARGE = 0x5103;
	private static final int HANDLER_WHAT_INDENT = 0x5104;
	private Task mTask;
	/** a new task, from MyActivityIssue; isPublished once the server has it */
	private boolean isNewTask, isPublished;
	private TextView tvMoney;
	private CheckBox cbUsingPlatform, cbUsingVouchers;
	private RadioGroup rgChannel;
	private TaskController mTaskController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This one extra decides how the task extra is read and whether a publish step comes
		// first. When it is absent it defaults to false, so the task is treated as new and read as
		// Serializable.
		isPublished = getIntent().getBooleanExtra(Constent.IntentKey.TO_PAY_METHOD_CHOICE_ACTIVITY_IS_PAY_KEY, false);
		// This is fixed at creation, while isPublished is flipped later by onPublished. onPaid
		// reads it to decide whether to open MyActivityPush, even after the task has been
		// published here.
		isNewTask = !isPublished;
		mTask = isPublished ? (Task) getIntent().getParcelableExtra(Constent.IntentKey.TO_PAY_METHOD_CHOICE_ACTIVITY_KEY)
				: (Task) getIntent().getSerializableExtra(Constent.IntentKey.TO_PAY_METHOD_CHOICE_ACTIVITY_KEY);
		setContentView(R.layout.activity_choice_pay_method);
		setTitle(getString(R.string.choice_pay_method));
		// Every controller reply lands in HandlerCallBack.handleMessage on this activity.
		mTaskController = new TaskController(this, new Handler(this, new HandlerCallBack()));
		initViews();
		initListener();
		initData();
	}

	@Override
	protected void initViews() {
		tvMoney = (TextView) findViewById(R.id.tv_activity_choice_pay_method_money);
		cbUsingPlatform = (CheckBox) findViewById(R.id.cb_activity_choice_pay_method_using_platform);
		cbUsingVouchers = (CheckBox) findViewById(R.id.cb_activity_choice_pay_method_using_vouchers);
		rgChannel = (RadioGroup) findViewById(R.id.rg_activity_choice_pay_method_channel);
	}

	@Override
	protected void initSetting() {
	}

	@Override
	protected void initListener() {
		findViewById(R.id.btn_activity_choice_pay_method_pay).setOnClickListener(this);
		cbUsingPlatform.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Precondition: the task extra must be present, because mTask is dereferenced here without
		// a check.
		tvMoney.setText(mTask.getDisplayMoney());
		// No voucher is ever given out: the server has none.
		cbUsingVouchers.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_activity_choice_pay_method_using_platform:
			// The balance replaces the channels.
			for (int i = 0; i < rgChannel.getChildCount(); i++)
				rgChannel.getChildAt(i).setEnabled(!cbUsingPlatform.isChecked());
			break;
		case R.id.btn_activity_choice_pay_method_pay:
			showProgressCircle();
			if (isPublished) {
				pay();
			} else {
				// The publish reply continues in onPublished, which calls pay(), so one click can
				// chain two or three requests.
				mTaskController.publishTask(mTask, HANDLER_WHAT_PUBLISH);
			}
			break;
		}
	}

	private void pay() {
		// The checkbox is read when the reply arrives, not at the click. For a new task, the state
		// at the moment the publish reply comes back is what counts.
		if (cbUsingPlatform.isChecked()) {
			mTaskController.payTask(mTask.getTaskId(), HANDLER_WHAT_PAY);
		} else {
			mTaskController.charge(mTask.getTaskId(), channel(), HANDLER_WHAT_CHARGE);
		}
	}

	private String channel() {
		// With no button checked, getCheckedRadioButtonId returns -1, which falls to the default,
		// so WeChat is the fallback channel.
		switch (rgChannel.getCheckedRadioButtonId()) {
		case R.id.rb_activity_choice_pay_method_alipay:
			return Constent.PingPlus.CHANNEL_ALIPAY;
		case R.id.rb_activity_choice_pay_method_bfb:
			return Constent.PingPlus.CHANNEL_BFB;
		case R.id.rb_activity_choice_pay_method_upmp:
			return Constent.PingPlus.CHANNEL_UPMP;
		default:
			return Constent.PingPlus.CHANNEL_WECHAT;
		}
	}

	/** Once published, the task is the server's: a second try pays it instead of publishing again. */
	private void onPublished(Task task) {
		mTask = task;
		isPublished = true;
		pay();
	}

	private void onPaid(TaskIndent indent) {
		dismissProgressCircle();
		if (isNewTask) {
			Intent intent = new Intent(this, MyActivityPush.class);
			intent.putExtra(Constent.IntentKey.TO_TASK_PUSH_NUMBER_ACTIVITY_INDENT_KEY, indent);
			startActivity(intent);
		}
		// For a new task, MyActivityPush is started first; in both cases the caller receives the
		// indent and this screen closes.
		setResult(RESULT_OK, new Intent().putExtra(Constent.IntentKey.TO_PAY_METHOD_CHOICE_ACTIVITY_INDENT_KEY, indent));
		finish();
	}

	private void onUnpaid(String msg) {
		dismissProgressCircle();
		showToast(msg);
	}

	private class HandlerCallBack implements android.os.Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			// Every reply is cast to Response without a check, so only controller replies with
			// these codes may reach this callback.
			Response res = (Response) msg.obj;
			switch (msg.what) {
			case HANDLER_WHAT_PUBLISH:
				if (res.isSuccessful) {
					onPublished((Task) res.obj);
				} else {
					onUnpaid(BaseController.codeToString(activity, res.errorCode));
				}
				break;
			case HANDLER_WHAT_PAY:
				if (res.isSuccessful) {
					onPaid((TaskIndent) res.obj);
				} else {
					// Only an errorCode equal to BaseController.STATE_CODE_ALREADY_ADD_PRAISE is
					// shown as a balance that is too low. Any other failure gets the generic pay
					// failure text.
					onUnpaid(getString(res.errorCode == BaseController.STATE_CODE_ALREADY_ADD_PRAISE
							? R.string.pay_balance_not_enough : R.string.pay_failure));
				}
				break;
			case HANDLER_WHAT_CHARGE:
				if (res.isSuccessful) {
					// res.obj is the charge string, handed as is to PaymentService. Its callback,
					// not this handler, continues the chain.
					PaymentService.pay((String) res.obj, new PaymentService.Callback() {
						@Override
						public void onPayResult(boolean paid) {
							if (paid) {
								// The service settled the charge with the server: the order number comes from there.
								mTaskController.getTaskIndent(mTask.getTaskId(), HANDLER_WHAT_INDENT);
							} else {
								// A false result only dismisses the circle and shows a toast. A
								// new task stays published but unpaid, and the next click goes
								// straight to pay().
								onUnpaid(getString(R.string.pay_failure));
							}
						}
					});
				} else {
					onUnpaid(getString(R.string.pay_failure));
				}
				break;
			case HANDLER_WHAT_INDENT:
				if (res.isSuccessful) {
					onPaid((TaskIndent) res.obj);
				} else {
					// At this point the charge has already been paid, but reading the indent
					// failed, and the same unpaid path applies.
					onUnpaid(BaseController.codeToString(activity, res.errorCode));
				}
				break;
			}
			// Returning true marks every message as handled, including codes outside the switch.
			return true;
		}
	}
}
