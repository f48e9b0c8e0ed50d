/*
 * A dialog fragment whose dialog cannot be cancelled and shows a CircleProgress on a translucent,
 * untitled window. onCreateDialog builds the dialog and keeps it in a field, and dismiss stops the
 * progress animation after the dialog closes. When state is saved, the fragment writes whether it
 * is currently not hidden under STATE_KEY.
 */
package com.belmemex.paoke.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.belmemex.paoke.R;
import com.belmemex.paoke.ui.customviews.CircleProgress;

/**
 * 不可取消的等待进度对话框
 */
public class WaitingProgressDialog extends DialogFragment {
    private CircleProgress mCircleProgress;
    public static final String TAG = "WaitingProgressDialog";
    public static final String STATE_KEY = "current_is_showing";
    /**
     * Same Dialog instance that onCreateDialog returns to the framework; it is assigned each time
     * the dialog is created.
     */
    private Dialog dialog;

    public static final WaitingProgressDialog newInstance() {
        return new WaitingProgressDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = createDialog(savedInstanceState);
        return dialog;
    }

    private Dialog createDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        dialog.setContentView(R.layout.view_waiting_dialog);
        // Set on the fragment rather than the dialog, so DialogFragment applies it to the dialog
        // it shows: back presses and outside touches do not close it, and only dismiss() does.
        setCancelable(false);

        mCircleProgress = (CircleProgress) dialog.findViewById(R.id.cp_view_waiting_dialog);
        // Re-applies setRadius(0.6f) after every layout pass of the progress view, so the radius
        // is set again whenever the view's bounds change.
        mCircleProgress.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mCircleProgress.setRadius(0.6f);
            }
        });

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 保存当前是否处于显示状态
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores true unless the fragment was hidden through a FragmentTransaction hide; isHidden
        // says nothing about whether the dialog window itself is showing.
        outState.putBoolean(STATE_KEY, !this.isHidden());
    }

    @Override
    public void dismiss() {
        // Dismisses first, then stops the animation; the null check covers a dismiss that happens
        // before onCreateDialog has looked up the progress view.
        super.dismiss();
        if (mCircleProgress != null) {
            mCircleProgress.stopAnim();
        }
    }
}
