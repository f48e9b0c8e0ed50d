/*
 * An abstract base for fragments hosted by a BaseActivity. It turns onCreateView into a fixed
 * template: initView, initSetting, initData, initListener, restoreInstance (only when there is
 * saved state), then executeDone, and each step is told whether saved state exists. Menu and
 * bottom-bar helpers forward to the host only when it is a DragActivity or a
 * FullScreenTranslateCallBack, and do nothing otherwise. Progress-circle calls go to the host, and
 * user-change listeners go to the application-wide registry in PaokeApplication.
 */
package com.belmemex.paoke.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.interfaces.FullScreenTranslateCallBack;
import com.belmemex.paoke.interfaces.ListenLocation;
import com.belmemex.paoke.ui.activities.BaseActivity;
import com.belmemex.paoke.ui.activities.DragActivity;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.NetUtils;

/**
 * 封装BaseFragment
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Assigned in onAttach and never cleared here; the helpers below read it, so calling them
     * before attach finds null.
     */
    protected BaseActivity activity;
    protected ListenLocation mListenLocation;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.e("BaseFragment", "onActtach");
        // The host must be a BaseActivity, or this cast throws on attach. ListenLocation is
        // optional, and mListenLocation stays null when the host does not implement it.
        this.activity = (BaseActivity) activity;
        if (this.activity instanceof ListenLocation) {
            mListenLocation = (ListenLocation) this.activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters to subclasses. Views from initView exist before listeners are set, and
        // restoreInstance runs after initListener but before executeDone, so executeDone can act
        // on restored values. For example, ConversationFragment restores its radio id and then
        // checks that button in executeDone, which fires its listener.
        View view = initView(container);
        initSetting(savedInstanceState == null ? false : true);
        initData(savedInstanceState == null ? false : true);
        initListener(savedInstanceState == null ? false : true);
        if (savedInstanceState != null) { //不为空的情况下执行恢复操作
            restoreInstance(savedInstanceState);
        }
        executeDone(savedInstanceState == null ? false : true);
        return view;
    }

    /**
     * Re-declared abstract so that every subclass must write its own state-saving method.
     */
    @Override
    public abstract void onSaveInstanceState(Bundle outState);

    /**
     * @return view fragment中的根布局View对象
     */
    protected abstract View initView(ViewGroup container);

    /**
     * 进行fragment中各种setting
     *
     * @param hasRestoreInstance 判断是否有缓存
     */
    protected void initSetting(boolean hasRestoreInstance) {

    }

    /**
     * 实例数据
     *
     * @param hasRestoreInstance 判断是否有缓存
     */
    protected abstract void initData(boolean hasRestoreInstance);

    /**
     * 设置监听
     *
     * @param hasRestoreInstance 判断是否有缓存
     */
    protected abstract void initListener(boolean hasRestoreInstance);

    /**
     * 从缓存中恢复(如有)
     *
     * @param savedInstanceState 未恢复前的Bundle
     */
    protected abstract void restoreInstance(Bundle savedInstanceState);

    /**
     * 完成后回调函数
     *
     * @param hasSavedInstance 判断是否有缓存
     */
    protected abstract void executeDone(boolean hasSavedInstance);

    /**
     * 判断是否有网络
     */
    protected boolean hasNetwork() {
        return NetUtils.hasNetWork();
    }

    /**
     * Returns the host activity's inflater, or null before attach; initView runs after onAttach,
     * so subclasses get a non-null inflater there.
     */
    protected LayoutInflater getLayoutInflater() {
        return (null == activity ? null : activity.getLayoutInflater());
    }

    /**
     * DragActitivy中的打开关闭操作
     *
     * @return true 菜单开启
     */
    public boolean menuIsOpend() {
        // Reports false whenever the host is not a DragActivity.
        return (activity instanceof DragActivity ? ((DragActivity) activity).isOpen() : false);
    }

    /**
     * Flips the DragActivity host's menu whether it is open or closed; with any other host it does
     * nothing.
     */
    public void toggleMenu() {
        if (activity instanceof DragActivity) {
            if (PaokeApplication.isLogind()) {
            }
            ((DragActivity) activity).toggleMenu();
        }
    }

    /**
     * The host only exposes toggleMenu, so this checks isOpen first to make the call idempotent;
     * openMenu below does the same the other way round.
     */
    public void closeMenu() {
        if (activity instanceof DragActivity) {
            if (((DragActivity) activity).isOpen()) {
                ((DragActivity) activity).toggleMenu();
            }
        }
    }

    public void openMenu() {
        if (activity instanceof DragActivity) {
            if (!((DragActivity) activity).isOpen()) {
                ((DragActivity) activity).toggleMenu();
            }
        }
    }

    /**
     * 将DragMenu禁用或启用
     */
    public void enableMenu(boolean isenable) {
        // Enables or disables the host's drag layout, which turns drag gestures for the menu on or
        // off.
        if (activity instanceof DragActivity) {
            ((DragActivity) activity).getDragLayout().setEnabled(isenable);
        }
    }

    public void showBottomBar() {
        if (activity instanceof FullScreenTranslateCallBack) {
            ((FullScreenTranslateCallBack) activity).showOprationBar();
        }
    }

    public void hidenBottombar() {
        if (activity instanceof FullScreenTranslateCallBack) {
            ((FullScreenTranslateCallBack) activity).hidenOprationBar();
        }
    }

    /**
     * Unlike the menu helpers, these two call the host without a null or type check, so they need
     * an attached fragment.
     */
    protected void dismissProgressCircle() {
        activity.dismissProgressCircle();
    }

    protected void showProgressCircle() {
        activity.showProgressCircle();
    }

    /**
     * Registers with a static registry in PaokeApplication; each registration needs a matching
     * removeUserChangedListener, typically in onDestroyView.
     */
    protected void addUserChangedListener(PaokeApplication.OnUserChangedListener listener) {
        PaokeApplication.addUserChangedListener(listener);
    }

    protected void removeUserChangedListener(PaokeApplication.OnUserChangedListener listener) {
        PaokeApplication.removeUserChangedListener(listener);
    }
}
