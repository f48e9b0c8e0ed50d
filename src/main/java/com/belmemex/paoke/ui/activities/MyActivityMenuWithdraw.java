/*
 * Shows the user's balance and bound bank card, and lets them go on to withdraw once the card is
 * confirmed. Two independent requests answer through one Handler: BALANCE_WHAT fills the amount,
 * and any other code goes to showCard. mCardConfirmed is the only gate on the next button. Both
 * requests rerun on every resume, so returning from the bank card or withdraw screens refreshes
 * it.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.PersonaldataController;
import com.belmemex.paoke.controller.SetBankCardController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现: the balance and the bound card (edit_withdraw_*); with a confirmed card, 提现 goes on to
 * MyActivityWithdrawMoney for the amount and the pay password. Both are read again on return.
 */
public class MyActivityMenuWithdraw extends TitleActivity implements View.OnClickListener {
	/**
	 * The handler tests only BALANCE_WHAT, so every other code is treated as the card reply.
	 */
	private static final int BALANCE_WHAT = 15598741;
	private static final int CARD_WHAT = 15598742;
	private TextView mTxtMoney, mTxtCardNum, mTxtUserName, mTxtCity;
	private boolean mCardConfirmed;
	/**
	 * A failed reply from either request shows the same generic toast and leaves the views as they
	 * were, so mCardConfirmed keeps its last value.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Response res = (Response) msg.obj;
			if (!res.isSuccessful) {
				showToast(getString(R.string.code_failure_unknown_exception));
			} else if (msg.what == BALANCE_WHAT) {
				// spare_money is in fen
				mTxtMoney.setText(String.format("%.2f", ((User) res.obj).getSpare_money() / 100));
			} else {
				showCard((String) res.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_withdraw);
		setTitle("提现");
		initViews();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs in onResume rather than onCreate, so both values are read again each time this
		// screen comes back to the front.
		initData();
	}

	@Override
	protected void initViews() {
		mTxtMoney = (TextView) findViewById(R.id.edit_withdraw_money);
		mTxtCardNum = (TextView) findViewById(R.id.edit_withdraw_cardnum);
		mTxtUserName = (TextView) findViewById(R.id.edit_withdraw_username);
		mTxtCity = (TextView) findViewById(R.id.edit_withdraw_city);
	}

	@Override
	protected void initSetting() {
	}

	@Override
	protected void initListener() {
		findViewById(R.id.btn_menu_withdraw_next).setOnClickListener(this);
		findViewById(R.id.txt_menu_withdraw_rule).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		new PersonaldataController().personaldataConteroller(handler, BALANCE_WHAT,
				PaokeApplication.getCurrentUser().getUserId() + "".trim(), Constent.Urls.PERSONALDATA_URL);
		new SetBankCardController().getSelectBankCard(handler, CARD_WHAT, Constent.Urls.SELECT_BANLCARD_URL);
	}

	/** The reply of SELECT_BANLCARD_URL: the card, or code 10008 when none is bound. */
	private void showCard(String result) {
		try {
			// Element 0 is the card, and the last element carries the code. With a single element,
			// both are the same object.
			JSONArray ja = new JSONArray(result);
			JSONObject card = ja.getJSONObject(0);
			boolean bound = ja.getJSONObject(ja.length() - 1).getInt("code") == BaseController.STATE_CODE_SUCCESSFUL;
			// Confirmation needs both a successful code and a true confirmed field. optBoolean
			// gives false when the field is missing.
			mCardConfirmed = bound && card.optBoolean("confirmed");
			// Without a bound card, the name and address are cleared.
			mTxtCardNum.setText(bound ? card.optString("bank_name") + " " + card.optString("bank_num") : "未绑定银行卡");
			mTxtUserName.setText(bound ? card.optString("name") : "");
			mTxtCity.setText(bound ? card.optString("bank_address") : "");
		} catch (Exception e) {
			showToast(getString(R.string.code_failure_unknown_exception));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_withdraw_next:
			// Only a confirmed card opens MyActivityWithdrawMoney; the amount is not checked here.
			if (mCardConfirmed) {
				startActivity(new Intent(this, MyActivityWithdrawMoney.class));
			} else {
				showToast("请先在设置中绑定并验证银行卡");
			}
			break;
		case R.id.txt_menu_withdraw_rule:
			Intent intent = new Intent(this, MyActivityPaokeXieyi.class);
			intent.putExtra("title", "提现规则");
			startActivity(intent);
			break;
		}
	}
}
