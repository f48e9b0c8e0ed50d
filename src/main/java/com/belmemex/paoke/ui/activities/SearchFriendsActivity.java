/*
 * Looks up a user by phone number and opens that user's details screen. The button checks for a
 * network connection, a non-empty entry and exactly 11 characters before getSearchFrends sends the
 * trimmed number to SearchFriendsConteroller, which replies through mHandler.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.SearchFriendsConteroller;
import com.belmemex.paoke.entities.Response;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * 此类用于寻找要添加的好友
 */
public class SearchFriendsActivity extends TitleActivity {
	private Button mBtnSearchFriends;
	private EditText mEditFriendsPhone;
	/**
	 * Message what passed to the controller for the search reply.
	 */
	private static final int SEARCH_FRIENDS = 0xCC3790;
	/**
	 * Id of the found user, set by mHandler and passed on to the details screen.
	 */
	private int userid;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_sousuo_friends);
		setTitle("添加好友");
		initViews();
		mBtnSearchFriends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!hasNetConnected()) {
					showToast("当前没有网络连接");
					return;
				}
				// Each failed check shows a toast and sends nothing.
				if (TextUtils.isEmpty(mEditFriendsPhone.getText().toString())) {
					showToast("手机号码不能为空");
					return;
				}
				if (mEditFriendsPhone.getText().toString().length() != 11) {
					showToast("手机号码输入有误");
					return;
				}
				getSearchFrends();
			}
		});
	}

	public void getSearchFrends() {
		// A new controller is made for each search, and its reply goes to mHandler with what
		// SEARCH_FRIENDS.
		new SearchFriendsConteroller().getSeaarchFriends(mHandler,
				SEARCH_FRIENDS, mEditFriendsPhone.getText().toString().trim(),
				Constent.Urls.SHARECH_FRIENDS_URL);
	}

	// On a "10000" result code, opens the found user's details
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				if (res.isSuccessful) {
					try {
						// The reply is a JSON array: the status code is read from its last element
						// and the uid from its first. For example, [{"uid":42},{"code":"10000"}]
						// opens details for user 42. Any other code does nothing, and a malformed
						// reply only prints a stack trace.
						JSONArray ja = new JSONArray(res.obj.toString());
						if (ja.getJSONObject(ja.length() - 1).getString("code")
								.equals("10000")) {
							userid = ja.getJSONObject(0).getInt("uid");
							Intent mIntent = new Intent(
									SearchFriendsActivity.this,
									CopyOfMyActivityAddFriendPersonadata.class);
							mIntent.putExtra(
									Constent.IntentKey.TO_USER_DETAILS_ACTIVITY_USER_ID_KEY,
									userid);
							startActivity(mIntent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A failed request shows the generic unknown-error message.
					showToast(getString(R.string.code_failure_unknown_exception));
				}
			}
		}
	};

	@Override
	protected void initViews() {
		mEditFriendsPhone = (EditText) findViewById(R.id.edit_friends_phone);
		mBtnSearchFriends = (Button) findViewById(R.id.btn_friends_add);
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
}
