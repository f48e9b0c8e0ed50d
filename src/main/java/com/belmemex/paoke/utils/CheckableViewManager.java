/*
 * Groups views that are both View and Checkable and turns their clicks into single- or
 * multi-choice selections. Every add or remove reattaches a fresh click listener to each
 * registered view and drops null entries. Each listener then applies the current choice mode and
 * reports the resulting views to the OnChoicedListener, if one is set. The public methods and the
 * listener rebuild are synchronized on the manager.
 */
package com.belmemex.paoke.utils;

import android.view.View;
import android.widget.Checkable;

import java.util.ArrayList;

public class CheckableViewManager<T extends View & Checkable> {

    /**
     * The two constants are simply distinct values; any other value passed to setChoiceMode makes
     * clicks do nothing.
     */
    public static final int CHOICE_MODE_SINGLE = 0x0ff1;
    public static final int CHOICE_MODE_MULTI = 0x0ff2;

    private int choiceMode = CHOICE_MODE_SINGLE;

    public interface OnChoicedListener<T> {

        /**
         * choiced
         *
         * @param checkedViews the checked views
         * @param choiceMode   {@link #CHOICE_MODE_SINGLE} an so on
         */
        void onChoiced(ArrayList<T> checkedViews, int choiceMode);
    }

    private ArrayList<T> mCheckableButtons;

    private OnChoicedListener<T> mOnChoiceListener;

    public CheckableViewManager() {
        mCheckableButtons = new ArrayList<>();
    }

    public synchronized void add(T t) {
        mCheckableButtons.add(t);
        notifyDataSetChanged();
    }

    public synchronized void remove(T t) {
        mCheckableButtons.remove(t);
        notifyDataSetChanged();
    }

    public synchronized void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }

    public synchronized void setOnChoiceListener(OnChoicedListener<T> ocl) {
        mOnChoiceListener = ocl;
    }

    /**
     * Removing a null entry steps the index back so the element that slid into its slot is still
     * visited. For example, with [a, null, b] the null at index 1 is removed, i drops to 0, and
     * the loop's increment then lands on b at index 1.
     */
    private synchronized void notifyDataSetChanged() {

        for (int i = 0; i < mCheckableButtons.size(); i++) {
            T btn = mCheckableButtons.get(i);
            if (btn != null) {
                btn.setOnClickListener(new OnClickListener(btn));
            } else {
                mCheckableButtons.remove(i);
                i--;
            }
        }
    }

    /**
     * Returns a new list on each call, in registration order.
     */
    public synchronized ArrayList<T> getCheckedViews() {
        ArrayList<T> checked = new ArrayList<>();
        for (T t : mCheckableButtons) {
            if (t.isChecked()) {
                checked.add(t);
            }
        }
        return checked;
    }

    private class OnClickListener implements View.OnClickListener {

        private T mClickable;

        public OnClickListener(T clickable) {
            mClickable = clickable;
        }

        @Override
        public void onClick(View v) {
            ArrayList<T> checked = new ArrayList<>();
            switch (choiceMode) {
                case CHOICE_MODE_SINGLE:
                    // The old state is recorded before all views are cleared. As a result, a click
                    // on an already checked view leaves every view unchecked, and a click on an
                    // unchecked one makes it the only checked view.
                    boolean needSetResult = mClickable.isChecked();
                    Log.e("CHOICE_MODE_SINGLE", "oldState >>> " + needSetResult);
                    for (T t : mCheckableButtons) {
                        t.setChecked(false);
                    }
                    mClickable.setChecked(!needSetResult);
                    Log.e("CHOICE_MODE_SINGLE", "nowState >>> " + mClickable.isChecked());
                    // The clicked view is reported even when it has just been unchecked, so
                    // listeners must read isChecked themselves.
                    checked.add(mClickable);
                    if (mOnChoiceListener != null) {
                        mOnChoiceListener.onChoiced(checked, choiceMode);
                    }
                    break;
                case CHOICE_MODE_MULTI:
                    // Multi mode changes no check state here; it reports the views that are
                    // checked at the moment the click is handled.
                    for (T t : mCheckableButtons) {
                        if (t.isChecked()) {
                            checked.add(t);
                        }
                    }
                    if (mOnChoiceListener != null) {
                        mOnChoiceListener.onChoiced(checked, choiceMode);
                    }
                    break;
            }
        }

    }

}
