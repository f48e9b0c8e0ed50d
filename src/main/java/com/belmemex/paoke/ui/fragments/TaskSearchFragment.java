/*
 * Builds a task search screen: a text field, a row of preset labels laid out by a FlowLayout, and
 * one action button whose caption doubles as its state. Typing updates the caption through the
 * TextWatcher callbacks, and a click reads the caption back to choose between leaving and
 * searching. Leaving broadcasts the home show-top-bar action and detaches the fragment from the
 * host activity's back-key hook, which initListener attaches only when the activity implements
 * SetableBackKeyPressedListener.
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
import com.belmemex.paoke.ui.customviews.FlowLayout;
import com.belmemex.paoke.ui.customviews.RectStrokeTextView;
import com.belmemex.paoke.utils.HomeTopBarAnimaUtils;
import com.belmemex.paoke.utils.ShowToast;
import com.belmemex.paoke.utils.ViewUtils;

import java.util.ArrayList;

public class TaskSearchFragment extends BaseFragment implements View.OnClickListener, TextWatcher, OnBackKeyClickedListener {

    private View rootViews;
    private TextView tvOpration;
    private FlowLayout lables;
    private EditText editInput;

    @Override
    protected void restoreInstance(Bundle savedInstanceState) {

    }

    @Override
    protected void executeDone(boolean hasRestoreInstance) {
        // Opens the soft keyboard once setup is done, whether or not state was restored.
        showInputMethod();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @NonNull
    @Override
    protected View initView(ViewGroup container) {
        rootViews = getLayoutInflater().inflate(R.layout.fragment_search_task, container, false);
        tvOpration = (TextView) rootViews.findViewById(R.id.tv_fragment_search_friends_opration);
        lables = (FlowLayout) rootViews.findViewById(R.id.fl_fragment_search_friends_labels);
        editInput = (EditText) rootViews.findViewById(R.id.et_fragment_search_friends_search_input);
        return rootViews;
    }

    @Override
    protected void initListener(boolean hasRestoreInstance) {
        tvOpration.setOnClickListener(this);
        // Registers for back-key presses only when the host supports it; onBackPressed clears this
        // registration again.
        if (activity instanceof SetableBackKeyPressedListener) {
            ((SetableBackKeyPressedListener) activity).setOnBackKeyPressedListener(this);
        }
        editInput.addTextChangedListener(this);
    }

    @Override
    protected void initData(boolean hasRestoreInstance) {
        ArrayList<String> hotLables = new ArrayList<>();
        hotLables.add("样");
        hotLables.add("范冰冰");
        hotLables.add("萌妹子");
        hotLables.add("段子");
        hotLables.add("平板电脑");
        hotLables.add("护美高手");
        hotLables.add("零基础素描");
        // One MarginLayoutParams instance is passed for every label, with margins converted from
        // dp: 10 above and 5 to the left.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = ViewUtils.dp2Pix(10);
        lp.leftMargin = ViewUtils.dp2Pix(5);
        for (String str : hotLables) {
            lables.addView(createViewWithLable(str), lp);
        }

        // Prefills the field with the first label and puts the cursor after its last character.
        // afterTextChanged is then invoked directly so the caption reflects the prefilled text;
        // since that text is non-empty, the caption becomes the confirm string.
        if (hotLables.size() > 0) {
            editInput.setText(hotLables.get(0));
            editInput.setSelection(editInput.length());
            afterTextChanged(editInput.getEditableText());
        }
    }

    private View createViewWithLable(String lable) {
        TextView tv = new RectStrokeTextView(activity);
        tv.setTextColor(0xFFACACAC);
        // Padding is given in raw pixels, unlike the dp-converted margins set in initData.
        tv.setPadding(10, 5, 10, 5);
        tv.setText(lable);
        return tv;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fragment_search_friends_opration:
                // The caption reads the cancel string only while the trimmed input is empty. So
                // this branch leaves the screen, and any other caption runs search.
                if (getString(R.string.cancel).equals(tvOpration.getText().toString())) {
                    onBackPressed();
                } else {
                    search();
                }
                break;
        }
    }

    private void search() {
        // Shows a long toast only; no query is read from the input field.
        ShowToast.showLong(activity, "search");
    }

    private void showInputMethod() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onBackPressed() {
        // Broadcasts the home show-top-bar action, then unregisters so later back presses no
        // longer reach this fragment.
        HomeTopBarAnimaUtils.sendShowTopBarAnima(activity);
        if (activity instanceof SetableBackKeyPressedListener) {
            ((SetableBackKeyPressedListener) activity).setOnBackKeyPressedListener(null);
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only input counts as empty. For example, "  " trims to length 0 and sets the
        // caption to cancel, while " a" sets it to confirm.
        if (s.toString().trim().length() > 0) {
            tvOpration.setText(R.string.confirm);
        } else {
            tvOpration.setText(R.string.cancel);
        }
    }

}
