/*
 * A search screen whose single action button switches between cancel and confirm, depending on
 * whether the input holds non-blank text. When set up, it toggles the soft keyboard and, if the
 * hosting activity supports it, registers itself as that activity's back-key listener. Both a back
 * press and a cancel tap broadcast a request to show the top bar and remove that registration. A
 * confirm tap calls search.
 */
package com.belmemex.paoke.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.interfaces.OnBackKeyClickedListener;
import com.belmemex.paoke.interfaces.SetableBackKeyPressedListener;
import com.belmemex.paoke.ui.customviews.RectStrokeTextView;
import com.belmemex.paoke.utils.ConversationTopBarAnimaUtils;
import com.belmemex.paoke.utils.ShowToast;

public class SearchFriendsFragment extends BaseFragment implements View.OnClickListener, OnBackKeyClickedListener, TextWatcher{

	private View rootViews;
	private EditText editInput;
	private TextView tvOpration;

	@Override
	protected void executeDone(boolean hasSavedInstance) {
		showInputMethod();
	}
	
	@Override
	protected void restoreInstance(Bundle savedInstanceState) {
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}
	
	@NonNull
	@Override
	protected View initView(ViewGroup container) {
		rootViews = getLayoutInflater().inflate(R.layout.fragment_search_friends, container, false);
		tvOpration = (TextView) rootViews.findViewById(R.id.tv_fragment_search_friends_opration);
		editInput = (EditText) rootViews.findViewById(R.id.et_fragment_search_friends_search_input);
		return rootViews;
	}

	@Override
	protected void initListener(boolean hasRestoreInstance) {
		tvOpration.setOnClickListener(this);
		// Back-key handling is hooked up only when the activity implements
		// SetableBackKeyPressedListener; otherwise onBackPressed runs only from the cancel button.
		if (activity instanceof SetableBackKeyPressedListener) {
			((SetableBackKeyPressedListener) activity).setOnBackKeyPressedListener(this);
		}
		
		editInput.addTextChangedListener(this);
	}

	@Override
	protected void initData(boolean hasRestoreInstance) {
		
	}
	
	
	
	private View createViewWithLable(String lable){
		TextView tv = new RectStrokeTextView(activity);
		tv.setPadding(10, 5, 10, 5);
		tv.setText(lable);
		return tv;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_fragment_search_friends_opration:
			/* 取消 */
			if (getString(R.string.cancel).equals(tvOpration.getText().toString())) {
				onBackPressed();
			} else {
				search();
			}
			break;

		default:
			break;
		}
	}

	private void search() {
		ShowToast.showLong(activity, "search");
		
	}
	
	private void showInputMethod() {
		///强制显示键盘
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard when it is hidden, but hides it if it is already
		// showing.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public boolean onBackPressed() {
		ConversationTopBarAnimaUtils.sendShowBroadcast(activity); /*显示顶部导航栏*/
		// Clears the registration so that later back presses are no longer routed to this
		// fragment.
		if (activity instanceof SetableBackKeyPressedListener) {
			((SetableBackKeyPressedListener) activity).setOnBackKeyPressedListener(null);
		}
		return true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trimmed length decides the label: "  " gives cancel, while " a " gives confirm.
		if (s.toString().trim().length() > 0) {
			tvOpration.setText(R.string.confirm);
		}else{
			tvOpration.setText(R.string.cancel);
		}
	}
}
