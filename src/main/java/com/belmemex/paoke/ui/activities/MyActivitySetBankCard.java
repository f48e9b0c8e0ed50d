/*
 * Manages one bank card from the replies of SELECT_BANLCARD_URL. showCard picks which panels are
 * visible, and every change (bind, deposit check, delete) ends by calling getCard to read the
 * state again. Each request shows the progress circle, and the shared handler dismisses it before
 * looking at the reply. mBankName comes from MyActivitySelectBank and must be set before binding.
 * mBindingNum comes from the last card read and identifies the card for the deposit check and for
 * deletion.
 */
package com.belmemex.paoke.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.SetBankCardController;
import com.belmemex.paoke.entities.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 银行卡: the bound card and its state (lin_bank_zt_*): none (the form to bind one, the bank picked
 * in MyActivitySelectBank), bound and waiting for the small deposit to be confirmed, confirmed.
 * A bound card can be deleted.
 */
public class MyActivitySetBankCard extends TitleActivity implements View.OnClickListener {
	private static final int REQUEST_CODE_SELECT_BANK = 0x5301;
	/**
	 * These are what codes for the handler's switch. REQUEST_CODE_SELECT_BANK is separate: it is
	 * an activity request code.
	 */
	private static final int SELECT_BANK_WHAT = 15598731;
	private static final int SET_BANK_WHAT = 15598732;
	private static final int TIJIAO_MONEY_WHAT = 15598733;
	private static final int DELECT_BANK_WHAT = 15598734;
	private View mLinNoCard, mLinCard, mLinDeposit, mLinConfirmed;
	private EditText mEditCardNum, mEditUserName, mEditCity, mEditMoney;
	private TextView mTxtBankName, mTxtCard;
	private String mBankName;
	private String mBindingNum;
	private SetBankCardController mController = new SetBankCardController();
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissProgressCircle();
			Response res = (Response) msg.obj;
			// A failed reply shows a toast and returns before the switch, so no refresh follows
			// and the panels keep their last state.
			if (!res.isSuccessful) {
				showToast(getString(R.string.code_failure_unknown_exception));
				return;
			}
			switch (msg.what) {
			case SELECT_BANK_WHAT:
				showCard((String) res.obj);
				break;
			case SET_BANK_WHAT:
				// Replies are compared as code text. "10000" means success for every action here,
				// and on bind "10002" means a card is already bound.
				if (res.obj.toString().equals("10000")) {
					showToast("绑定成功，平台已向该卡打入一笔小额款项，请填写金额确认");
					// The card is read again so the panels follow what the server now holds.
					getCard();
				} else if (res.obj.toString().equals("10002")) {
					showToast("已绑定过银行卡");
				} else {
					showToast("绑定失败");
				}
				break;
			case TIJIAO_MONEY_WHAT:
				if (res.obj.toString().equals("10000")) {
					showToast("银行卡验证成功");
					getCard();
				} else {
					showToast("金额不正确");
				}
				break;
			case DELECT_BANK_WHAT:
				if (res.obj.toString().equals("10000")) {
					showToast("删除成功");
				}
				// The card is read again whatever code the delete returns, so the panels always
				// show the server's state.
				getCard();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_bank_card);
		setTitle("银行卡");
		initViews();
		initListener();
		getCard();
	}

	@Override
	protected void initViews() {
		mLinNoCard = findViewById(R.id.lin_bank_zt_ling);
		mLinCard = findViewById(R.id.lin_bank_zt_one);
		mLinDeposit = findViewById(R.id.lin_bank_zt_three);
		mLinConfirmed = findViewById(R.id.lin_bank_zt_five);
		mEditCardNum = (EditText) findViewById(R.id.edit_bankcard_cardnum);
		mEditUserName = (EditText) findViewById(R.id.edit_bankcard_username);
		mEditCity = (EditText) findViewById(R.id.edit_bankcard_city);
		mEditMoney = (EditText) findViewById(R.id.edit_bank_money);
		mTxtBankName = (TextView) findViewById(R.id.txt_bankcard_bankname);
		mTxtCard = (TextView) findViewById(R.id.txt_bankcard_card);
	}

	@Override
	protected void initSetting() {
	}

	@Override
	protected void initListener() {
		mTxtBankName.setOnClickListener(this);
		findViewById(R.id.btn_bankcard_bind).setOnClickListener(this);
		findViewById(R.id.btn_bankcard_money).setOnClickListener(this);
		findViewById(R.id.btn_bankcard_delete).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	private void getCard() {
		showProgressCircle();
		mController.getSelectBankCard(handler, SELECT_BANK_WHAT, Constent.Urls.SELECT_BANLCARD_URL);
	}

	/** The reply of SELECT_BANLCARD_URL: the card, or code 10008 when none is bound. */
	private void showCard(String result) {
		// card stays null unless the last element's code is successful, and a null card selects
		// the no-card panel.
		JSONObject card = null;
		try {
			JSONArray ja = new JSONArray(result);
			if (ja.getJSONObject(ja.length() - 1).getInt("code") == BaseController.STATE_CODE_SUCCESSFUL) {
				card = ja.getJSONObject(0);
			}
		} catch (Exception e) {
			// A parse error returns before any visibility change, leaving the last panels shown.
			showToast(getString(R.string.code_failure_unknown_exception));
			return;
		}
		mLinNoCard.setVisibility(card == null ? View.VISIBLE : View.GONE);
		mLinCard.setVisibility(card == null ? View.GONE : View.VISIBLE);
		if (card != null) {
			boolean confirmed = card.optBoolean("confirmed");
			// Kept for the deposit check and the delete, which both send it. On a no-card reply,
			// it keeps its previous value.
			mBindingNum = card.optString("binding_num");
			mTxtCard.setText(card.optString("bank_name") + "\n" + card.optString("bank_num") + "\n"
					+ card.optString("name") + "  " + card.optString("bank_address"));
			// The deposit and confirmed panels are exclusive. For example, confirmed false shows
			// mLinDeposit and hides mLinConfirmed.
			mLinDeposit.setVisibility(confirmed ? View.GONE : View.VISIBLE);
			mLinConfirmed.setVisibility(confirmed ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_bankcard_bankname:
			startActivityForResult(new Intent(this, MyActivitySelectBank.class), REQUEST_CODE_SELECT_BANK);
			break;
		case R.id.btn_bankcard_bind:
			String cardNum = mEditCardNum.getText().toString().trim();
			String name = mEditUserName.getText().toString().trim();
			// mBankName stays null until a bank is picked, so this check comes first. The city may
			// be left empty.
			if (mBankName == null) {
				showToast("请选择银行");
			} else if (cardNum.isEmpty() || name.isEmpty()) {
				showToast("请填写正确的卡号和持卡人姓名");
			} else {
				showProgressCircle();
				mController.setBankCard(handler, SET_BANK_WHAT, cardNum, mBankName, name,
						mEditCity.getText().toString().trim(), Constent.Urls.SET_BANLCARD_URL);
			}
			break;
		case R.id.btn_bankcard_money:
			// the deposit in yuan
			if (TextUtils.isEmpty(mEditMoney.getText().toString().trim())) {
				showToast("请输入收到的金额");
			} else {
				showProgressCircle();
				// The amount goes as typed text together with mBindingNum, and the server decides
				// whether it matches.
				mController.getSetBankTijiaoMoney(handler, TIJIAO_MONEY_WHAT, mBindingNum,
						mEditMoney.getText().toString().trim(), Constent.Urls.SET_BANK_TIJIAO_MONEY);
			}
			break;
		case R.id.btn_bankcard_delete:
			// The delete only runs after the dialog's confirm button; cancel does nothing.
			new AlertDialog.Builder(this).setMessage("确定删除该银行卡吗？")
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showProgressCircle();
							mController.getDelectBank(handler, DELECT_BANK_WHAT, mBindingNum, Constent.Urls.DELECT_BANK_URL);
						}
					}).show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// MyActivitySelectBank answers 10001 with the bank's name.
		if (requestCode == REQUEST_CODE_SELECT_BANK && resultCode == 10001 && data != null) {
			// Only that result code sets mBankName; any other answer leaves the previous bank in
			// place.
			mBankName = data.getStringExtra("BankName");
			mTxtBankName.setText(mBankName);
		}
	}
}
