/*
 * Hosts a top bar whose radio group switches between a paoke list child fragment and a task list
 * child fragment in one frame container, beside a user avatar and a filter label. The base class
 * hooks bind the views and listeners, and executeDone then checks a tab based on preCheckViewId,
 * which is saved and restored across recreation. Checking a tab records its id, builds a fragment
 * of the matching type, hides the other child fragments, and shows or adds the tagged one. The
 * filter popup passes a sex value to the paoke list child. The avatar follows user changes while
 * the view exists.
 */
package com.belmemex.paoke.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.utils.Log;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 附近的
 */
public class NearbyFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener
        , View.OnClickListener
        , PaokeApplication.OnUserChangedListener {


    public static final String TAG = "NearbyFragment";

    private ImageView ivHeader;
    private RadioGroup rgMenuBar;
    private RadioButton rbPaokeList;
    private RadioButton rbTask;
    private FrameLayout flFragmentContainer;
    private View rootView;
    /**
     * Id of the radio button last checked; -1 means none yet, and any value other than the task
     * list id makes executeDone select the paoke list.
     */
    private int preCheckViewId = -1;
    private TextView tvFilter;
    private PopupWindow mPopupWindow;
    private RelativeLayout relTopBar;
    private View popWindowback;

    @Override
    protected void restoreInstance(Bundle savedInstance) {
        // A missing key yields -1, which falls through to the paoke list tab in executeDone.
        preCheckViewId = savedInstance.getInt(SavedInstanceKey.PRE_CHECKED_VIEW_ID_KEY, -1);
        Log.e("呵呵","restoreInstance >>> " + preCheckViewId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current tab id under the same key restoreInstance reads.
        outState.putInt(SavedInstanceKey.PRE_CHECKED_VIEW_ID_KEY, preCheckViewId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @NonNull
    @Override
    protected View initView(ViewGroup container) {
        rootView = getLayoutInflater().inflate(R.layout.fragment_nearby, container, false);

        rgMenuBar = (RadioGroup) rootView.findViewById(R.id.rg_fragment_nearby_top_menu_bar);
        rbPaokeList = (RadioButton) rootView.findViewById(R.id.rb_fragment_nearby_paoke_list);
        rbTask = (RadioButton) rootView.findViewById(R.id.rb_fragment_nearby_task_list);
        flFragmentContainer = (FrameLayout) rootView.findViewById(R.id.fl_fragment_nearby_fragment_contaoner);
        ivHeader = (ImageView) rootView.findViewById(R.id.iv_fragment_nearby_user_header);
        tvFilter = (TextView) rootView.findViewById(R.id.tv_fragment_near_filter);
        relTopBar = (RelativeLayout) rootView.findViewById(R.id.rel_fragment_nearby_top_bar_container);
        return rootView;
    }

    @Override
    protected void initListener(boolean hasRestoreInstance) {
        // setChecked in executeDone reaches onCheckedChanged only if this listener is already set.
        rgMenuBar.setOnCheckedChangeListener(NearbyFragment.this);
        ivHeader.setOnClickListener(this);
        tvFilter.setOnClickListener(this);
        // Paired with removeUserChangedListener in onDestroyView.
        addUserChangedListener(this);
    }

    @Override
    protected void initData(boolean hasRestoreInstance) {

    }

    @Override
    protected void executeDone(boolean hasSavedInstance) {
        //设置默认泡客
        Log.e(TAG,"executeDone >>> " + hasSavedInstance);

        // For example, a fresh start has -1, hits default, checks the paoke list button, and
        // onCheckedChanged then adds the paoke list fragment.
        switch (preCheckViewId) {
            case R.id.rb_fragment_nearby_task_list:
                rbTask.setChecked(true);
                break;
            case R.id.rb_fragment_nearby_paoke_list:
            default:
                rbPaokeList.setChecked(true);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeUserChangedListener(this);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Recorded so onSaveInstanceState can persist the selection.
        preCheckViewId = checkedId;

        Log.e(TAG,"onCheckedChanged >>> " + preCheckViewId);

        // Task list is the default tag; only the paoke list id overrides it, so any other id shows
        // the task list.
        String tag = Constent.FragmentTAG.TASK_LIST_FRAGMENT;
        switch (checkedId) {
            case R.id.rb_fragment_nearby_paoke_list:
                tag = Constent.FragmentTAG.PAOKE_LIST_FRAGMENT;
                break;
            case R.id.rb_fragment_nearby_task_list:
            default:
                break;
        }
        // A new instance is built on every switch; switchFragment uses it only when no fragment
        // with this tag exists yet.
        Fragment needSwitchFragment = createFragmentWithTag(tag);
        switchFragment(tag, needSwitchFragment);

        //只有泡客列表界面才显示筛选条件
        tvFilter.setVisibility(needSwitchFragment instanceof PaokeListFragment ? View.VISIBLE : View.GONE);

    }

    /**
     * Hides every non-null child whose class differs from the target's, then shows the tagged
     * fragment if present or adds the target under the tag; each step is committed as its own
     * transaction.
     */
    private void switchFragment(String tag, Fragment targetFragment) {
        Fragment tempFragment = getChildFragmentManager().findFragmentByTag(tag);

        // Classes are compared by name so an existing instance of the target's type stays visible;
        // getFragments may be null when no child was ever added.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fs : fragments) {
                if (fs != null)
                    if (!fs.getClass().getName().equals(targetFragment.getClass().getName()))
                        getChildFragmentManager().beginTransaction().hide(fs).commit();
            }
        }

        if (tempFragment != null) {
            getChildFragmentManager().beginTransaction().show(tempFragment).commit();
        } else {
            // Added with the tag so later findFragmentByTag calls, here and in onClick, find this
            // instance.
            getChildFragmentManager().beginTransaction().add(flFragmentContainer.getId(), targetFragment, tag).commit();
        }

    }

    /**
     * 创建fragment
     *
     * @param myTag 需要创建的fragment tag
     */
    private Fragment createFragmentWithTag(String myTag) {
        // Returns a PaokeListFragment only for the paoke list tag; any other tag, including null,
        // yields a TaskListFragment.
        Fragment fragment = null;

        //1.泡客列表
        if (fragment == null) {
            if (Constent.FragmentTAG.PAOKE_LIST_FRAGMENT.equals(myTag)) {
                fragment = new PaokeListFragment();
            } else {
                //2.任务列表
                fragment = new TaskListFragment();
            }
        }
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // The popup's views send their clicks here too, because showFilterPopWindow registers this
        // fragment on them.
        switch (v.getId()) {
            case R.id.iv_fragment_nearby_user_header:
                toggleMenu();
                break;
            case R.id.tv_fragment_near_filter:
                showFilterPopWindow();
                break;
            case R.id.fm_view_filter_back:
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
                break;
            case R.id.tv_view_filter_only_man:
            case R.id.tv_view_filter_only_woman:
            case R.id.tv_view_filter_all_man:

                //按性别筛选泡客列表，然后关闭过滤窗口
                Fragment fragment = getChildFragmentManager().findFragmentByTag(Constent.FragmentTAG.PAOKE_LIST_FRAGMENT);
                // Only man maps to 1, only woman to 2, and all to -1; the filter is skipped if the
                // paoke list child was never added.
                if (fragment != null && fragment instanceof PaokeListFragment) {
                    ((PaokeListFragment) fragment).setSex(v.getId() == R.id.tv_view_filter_only_man ? 1 :
                            v.getId() == R.id.tv_view_filter_only_woman ? 2 : -1);
                }

                // The window closes whether or not a filter was applied.
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
                break;

        }
    }

    /**
     * 显示筛选的条件
     */
    private void showFilterPopWindow() {
        // A new window is built on each tap; it is focusable, spans the full width and drops below
        // the top bar.
        View popupView = getLayoutInflater().inflate(R.layout.view_filter, null);
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupView.findViewById(R.id.tv_view_filter_only_man).setOnClickListener(this);
        popupView.findViewById(R.id.tv_view_filter_only_woman).setOnClickListener(this);
        popupView.findViewById(R.id.tv_view_filter_all_man).setOnClickListener(this);
        popWindowback = popupView.findViewById(R.id.fm_view_filter_back);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A non-null background drawable, even one without a bitmap, is what lets outside touches
        // dismiss a PopupWindow on older platform releases.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.showAsDropDown(relTopBar);
        popWindowback.setOnClickListener(this);
    }

    @Override
    public void onUserChanged(User user) {
        // The passed user is ignored; the icon comes from the application's current user, and
        // nothing happens when logged out or before initView has bound ivHeader.
        if (PaokeApplication.isLogind())
            if (ivHeader != null)
                ImageLoader.getInstance().displayImage(PaokeApplication.getCurrentUser().getUserIcon(),ivHeader);

    }

    /**
     * Keys for the saved instance Bundle.
     */
    private static final class SavedInstanceKey {
        public static final String PRE_CHECKED_VIEW_ID_KEY = "pre.checked.view.id.key";
    }

}
