/*
 * Shows a top bar with the user's header icon and two radio buttons that swap a child fragment, a
 * message list or a friend list, in its own container. The selected button is kept in
 * preSelectedRadioId and saved, and it is re-applied in executeDone, which loads the matching
 * child. Local broadcasts slide the whole view up by the top bar's height and add a search
 * fragment to the activity's container, or pop that fragment and slide the view back. The fragment
 * also refreshes the header icon on user changes and disables the drag menu while any list item is
 * opened.
 */
package com.belmemex.paoke.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.ConversationAdapter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.ui.activities.SearchFriendsActivity;
import com.belmemex.paoke.utils.ConversationTopBarAnimaUtils;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.ShowToast;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ConversationFragment extends BaseFragment implements ConversationAdapter.OnItemOpendCountChangedListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, PaokeApplication.OnUserChangedListener {
    private RelativeLayout relTopBarContainer;
    private ImageView ivHeader;
    private View rootView;
    private RadioGroup rgTopMenuBar;
    private RadioButton rbMessage, rbFriends;
    /**
     * Zero on a fresh instance, set on each radio change, and read back from the bundle on
     * restore; setDefaultFragment maps it to a button.
     */
    private int preSelectedRadioId;
    public static final String TAG = "ConversationFragment";
    private TopBarAnimaReceiver topBarAnimaReceiver;
    private ImageView mImgAddFriends;

    @Override
    protected View initView(ViewGroup container) {
        rootView = getLayoutInflater().inflate(R.layout.fragment_conversation, container, false);
        ivHeader = (ImageView) rootView.findViewById(R.id.iv_activity_task_details_for_home_publish_task_user_header_icon);
        rgTopMenuBar = (RadioGroup) rootView.findViewById(R.id.rg_fragment_conversation_top_menu_bar);
        rbMessage = (RadioButton) rootView.findViewById(R.id.rb_fragment_conversation_conversation);
        rbFriends = (RadioButton) rootView.findViewById(R.id.rb_fragment_conversation_friends);
        relTopBarContainer = (RelativeLayout) rootView.findViewById(R.id.rel_fragment_conversation_top_bar_container);
        // This add-friends image has the id that onClick matches to open SearchFriendsActivity.
        mImgAddFriends = (ImageView) rootView.findViewById(R.id.tv_view_news_item_comment_time);
        return rootView;
    }

    @Override
    protected void initData(boolean hasRestoreInstance) {

    }

    @Override
    protected void restoreInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Falls back to the conversation button's id when the key is absent.
            preSelectedRadioId = savedInstanceState.getInt(SaveInstanceKeys.PRE_SELECTED_RADIO_BUTTON_KEY, R.id.rb_fragment_conversation_conversation);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the last checked radio id, which restoreInstance reads back.
        outState.putInt(SaveInstanceKeys.PRE_SELECTED_RADIO_BUTTON_KEY, preSelectedRadioId);
    }

    @Override
    protected void initListener(boolean hasRestoreInstance) {
        ivHeader.setOnClickListener(this);
        rgTopMenuBar.setOnCheckedChangeListener(this);
        mImgAddFriends.setOnClickListener(this);
        // Registered on every view creation and removed in onDestroyView, so the two calls stay
        // paired across view rebuilds.
        addUserChangedListener(this);
    }

    @Override
    protected void executeDone(boolean hasSavedInstance) {
        // Needs initListener to have run first: setChecked fires onCheckedChanged, which replaces
        // the child fragment. On a fresh create the id is 0, so the message button is checked and
        // a MessageFragment is loaded.
        setDefaultFragment();
        topBarAnimaReceiver = new TopBarAnimaReceiver();
        IntentFilter filter = new IntentFilter(ConversationTopBarAnimaUtils.ACTION_HIDEN_TOP_BAR);
        filter.addAction(ConversationTopBarAnimaUtils.ACTION_SHOW_TOP_BAR);
        // Registered on the activity's LocalBroadcastManager on every view creation; onDestroyView
        // unregisters it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(topBarAnimaReceiver, filter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, "on Hidden changed" + hidden);
    }

    private class SaveInstanceKeys {
        public static final String PRE_SELECTED_RADIO_BUTTON_KEY = "pre.selected.radio.button.key";
    }

    private void setDefaultFragment() {
        switch (preSelectedRadioId) {
            // The value -1 is RadioGroup's id for no selection, and 0 is the field's default
            // before anything was saved; both select the message tab. Any other unknown id checks
            // nothing, so no child fragment is loaded.
            case -1:
            case 0:
            case R.id.rb_fragment_conversation_conversation:
                rbMessage.setChecked(true);
                break;
            case R.id.rb_fragment_conversation_friends:
                rbFriends.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemCountChanged(int preOpendCount, int opendItemNumber) {
        // The menu is enabled only when no list item is open. For example, going from 0 to 1 open
        // items disables it, and going back to 0 re-enables it.
        enableMenu(opendItemNumber == 0);
        Log.e(TAG, "openItemNumber" + opendItemNumber);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity_task_details_for_home_publish_task_user_header_icon:
                toggleMenu();
                break;
            case R.id.tv_view_news_item_comment_time:
                // SearchFriendsActivity opens only for a logged-in user; otherwise a short toast
                // says the user is not logged in.
                if (PaokeApplication.isLogind()) {
                    startActivity(new Intent(getActivity(), SearchFriendsActivity.class));
                } else {
                    ShowToast.showShort(getActivity(), "当前尚未登陆");
                }

                break;
            case R.id.tv_fragment_conversation_search:
                showSearchTranslateAnimation();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Because default sits just above the conversation case and falls into it, any unexpected
        // id shows the message list. The id is stored before the switch, so it is what gets saved.
        String tag = Constent.FragmentTAG.MESSAGE_FRAGMENT_TAG;
        preSelectedRadioId = checkedId;
        switch (checkedId) {
            default:
            case R.id.rb_fragment_conversation_conversation:
                tag = Constent.FragmentTAG.MESSAGE_FRAGMENT_TAG;
                break;
            case R.id.rb_fragment_conversation_friends:
                tag = Constent.FragmentTAG.FRIEND_FRAGMENT_TAG;
                break;
        }
        switchFragment(tag);
    }


    private void switchFragment(String tag) {
        // Every switch builds a new child instance and replaces the current one without a
        // back-stack entry, so the earlier child's state is not kept.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_fragment_conversation_fragment_contaoner, createFragmentWithTag(tag)).commit();
    }

    private Fragment createFragmentWithTag(String tag) {
        Fragment fragment = null;
        if (Constent.FragmentTAG.MESSAGE_FRAGMENT_TAG.equals(tag)) {
            fragment = new MessageFragment();
        } else if (Constent.FragmentTAG.FRIEND_FRAGMENT_TAG.equals(tag)) {
            fragment = new FriendsFragment();
        }
        return fragment;
    }

    private class TopBarAnimaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The hide-top-bar action runs the slide-up that opens search, and the show-top-bar
            // action runs the slide-down that closes it.
            if (ConversationTopBarAnimaUtils.ACTION_HIDEN_TOP_BAR.equals(intent.getAction())) {
                showSearchTranslateAnimation();
            } else if (ConversationTopBarAnimaUtils.ACTION_SHOW_TOP_BAR.equals(intent.getAction())) {
                hiddenSearchTranslateAnimation();
            }
        }
    }

    private void showSearchTranslateAnimation() {
        // Animates the whole root view, not just the bar, over 200 ms. With a measured bar height
        // of 120 px, translationY goes from 0 to -120. The height is read when the call is made,
        // so it must already be measured.
        ObjectAnimator anim = ObjectAnimator.ofFloat(rootView, "translationY", 0, -relTopBarContainer.getMeasuredHeight())
                .setDuration(200);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs only after the slide finishes, so the bottom bar is hidden and search is
                // added once the top bar is fully off screen.
                hidenBottombar();//hiden BottomBar ;
                showSearchFragment();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * 先将搜索界面出栈，再执行顶部栏恢复动画
     */
    private void hiddenSearchTranslateAnimation() {
        // Reverse of the slide-up: from minus the bar's measured height back to 0, over 200 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(rootView, "translationY", -relTopBarContainer.getMeasuredHeight(), 0)
                .setDuration(200);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores the bottom bar that the slide-up hid.
                showBottomBar();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Pops the activity's latest back-stack entry, which is the search fragment's add
        // transaction when search was opened through showSearchFragment.
        getActivity().getSupportFragmentManager().popBackStack();
        anim.start();
    }

    private void showSearchFragment() {
        SearchFriendsFragment fragment = new SearchFriendsFragment();
        // Two separate transactions: only the first (add) goes on the back stack, so popping it
        // removes the search fragment again. commitAllowingStateLoss lets this run from an animation
        // callback after state was saved, at the cost of losing the transaction on restore.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fl_activity_main_fragment_container, fragment, Constent.FragmentTAG.SEARCH_FRIENDS_FRAGMENT).addToBackStack(null)
                .commitAllowingStateLoss();
        getActivity().getSupportFragmentManager().beginTransaction().show(fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registrations in executeDone and initListener, which run again when the
        // view is recreated.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(topBarAnimaReceiver);
        removeUserChangedListener(this);
    }

    @Override
    public void onUserChanged(User user) {
        // Ignores the user argument, reads the current user from the application, and only updates
        // the icon while logged in and once the view exists.
        if (PaokeApplication.isLogind()) {
            if (ivHeader != null) {
                ImageLoader.getInstance().displayImage(PaokeApplication.getCurrentUser().getUserIcon(), ivHeader);
            }
        }
    }
}
