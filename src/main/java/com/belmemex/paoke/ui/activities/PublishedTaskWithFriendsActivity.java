/*
 * Lists the tasks that one chosen friend published for the logged-in user. Data is loaded through
 * a pull-to-refresh header that fires once automatically shortly after start. Its onRefreshBegin
 * asks TaskController for the friend's tasks, and the reply comes back through the weakly
 * referenced handler WeakCallBack into the adapter. Tasks can be opened, or in edit mode selected
 * and deleted by id. A local broadcast receiver also removes tasks deleted elsewhere. The handler
 * and controller are created lazily and shared by loading and deleting.
 */
package com.belmemex.paoke.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.ListAdapter;
import com.belmemex.paoke.adapter.PublishedTaskWithFriendsAdapter;
import com.belmemex.paoke.adapter.PublishedTaskWithMeAdapter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.TaskController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.SendtaskGsonModle;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.ShowToast;
import com.belmemex.paoke.utils.ViewUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * for userA
 * 显示指定的 userB 帮 userA 发布了哪些任务
 */
public class PublishedTaskWithFriendsActivity extends TitleActivity implements View.OnClickListener, PtrHandler, ListAdapter.OnItemClickedListener<Task>, PublishedTaskWithMeAdapter.OnCheckChangedListener, PublishedTaskWithFriendsAdapter.OnCheckChangedListener {
    private PublishedTaskWithFriendsAdapter mPublishedTaskWithFriendsAdapter;
    private LinearLayout mLinSendtaskisNO;
    private ListView mListViewPublishedTask;
    private ArrayList<SendtaskGsonModle> list = new ArrayList<SendtaskGsonModle>();
    private PtrFrameLayout refreshLayout; // 下拉刷新。
    /**
     * The friend's user id from the launching intent; it defaults to -1 when absent, which makes
     * onCreate close the screen.
     */
    private int mFriendUserId;
    public static final int HANDLER_WHAT_GET_PUBLISHED_TASK = 0x10001; // 获取指定用户，帮我发布过的任务
    private static final int HANDLER_WHAT_DELETE_TASK = 0xff00d1;
    private TaskController mTaskController;
    private TaskDeleteReceiver taskDeleteReceiver;
    private TextView tvCancel;
    /**
     * Id for the cancel text view built in initTitleLeftText.
     */
    private static final int MENU_MYTASK_CANCEL_ID = 0xff00344;
    private static final int EDIT_MODE_ID = 0xff0034;
    /**
     * Created on first need by initHandlerAndTaskControllerIfNeed and then shared by every
     * controller request.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both guards return before setContentView, so no views, adapter or receiver exist when
        // the screen closes this way.
        if (!PaokeApplication.isLogind()) { // 检测是否登录
            ShowToast.showShort(this, getString(R.string.not_login));
            finish();
            return;
        }
        mFriendUserId = getIntent().getIntExtra(Constent.IntentKey.TO_FRIENDS_RECEIVED_OR_PUBLISHED_ACTIVITY_USER_ID_KEY, -1);
        if (mFriendUserId < 0) { // id错误。
            finish();
            return;
        }
        setContentView(R.layout.activity_published_task_with_friends);
        setTitle(R.string.published_task_with_friends);
        // The order matters: initViews must come before initTitleLeftText and setAdapter, since
        // both need views created there. initListener must come last, because it uses tvCancel and
        // the adapter.
        registerTaskChangedReceiver(); // 有任务要删除的广播
        initViews();
        initTitleLeftText(); // 重新定义了左边的文案
        setAdapter();
        initListener();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_activity_published_task_choice_all_or_cancel_all: // 全选和取消全选按钮
                onCancelOrSelectAll();
                break;
            case R.id.tv_activity_published_task_delete:// 点击删除按钮，会执行删除逻辑
                onDeleteClicked();
                break;
        }
    }

    private void onDeleteSuccessful(ArrayList<Task> task) { // 这个是删除成功的逻辑。
        if (mPublishedTaskWithFriendsAdapter != null) {
            mPublishedTaskWithFriendsAdapter.delete(task); // 在适配器当中移除
        }
    }

    private void registerTaskChangedReceiver() { // 注册任务删除的广播
        IntentFilter filter = new IntentFilter(Constent.BroadCastReceiverAction.ACTION_PUBLISHED_TASK_FOR_ME_DELETE_TASK);
        taskDeleteReceiver = new TaskDeleteReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(taskDeleteReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null when onCreate returned early, so the null check avoids
        // unregistering a receiver that was never registered.
        if (taskDeleteReceiver != null) { // 没有注册过就不注销
            LocalBroadcastManager.getInstance(this).unregisterReceiver(taskDeleteReceiver);
        }
    }

    private void onDeleteClicked() { // 当点击删除按钮后，触发删除逻辑，通过适配器获取选中的任务，交给控制器删除，结果由handler处理
        if (mPublishedTaskWithFriendsAdapter != null) {
            // The adapter's selection is keyed by task id with a Boolean flag. Only ids whose flag
            // is true become Task objects, and those objects carry nothing but the id.
            SparseArray<Boolean> receivedList = mPublishedTaskWithFriendsAdapter.getSelectedTaskList();
            final ArrayList<Task> needDeleteList = new ArrayList<Task>();
            final int count = receivedList.size();
            for (int i = 0; i < count; i++) {
                final int key = receivedList.keyAt(i);
                Boolean isSelected = receivedList.get(key);
                // The null check comes before unboxing, since a missing value would otherwise
                // throw during the Boolean to boolean conversion.
                if (isSelected != null && isSelected) {
                    Task task = new Task();
                    task.setTaskId(key);
                    needDeleteList.add(task);
                }
            }
            if (!needDeleteList.isEmpty()) {
                initHandlerAndTaskControllerIfNeed();
                // The reply arrives as HANDLER_WHAT_DELETE_TASK, and on success the returned list
                // is removed from the adapter.
                mTaskController.deleteTask(2, needDeleteList, HANDLER_WHAT_DELETE_TASK);
            } else {
                Log.e(TAG, "don't delete. because task list is empty.");
                ShowToast.showShort(this, getString(R.string.delete_failure_empty));
            }

        }

    }

    /**
     * It toggles the whole selection: if every task is selected, all are cleared; otherwise all
     * are selected. The listener is then told with a null task.
     */
    private void onCancelOrSelectAll() {
        if (mPublishedTaskWithFriendsAdapter != null) {
            boolean isSelectedAll = mPublishedTaskWithFriendsAdapter.isAllSelected();
            mPublishedTaskWithFriendsAdapter.selectedOrCancelAll(!isSelectedAll);
            onCheckedChecked(null, !isSelectedAll);
        }
    }


    @Override
    protected void initViews() {
        refreshLayout = (PtrFrameLayout) findViewById(R.id.refresh_activity_published_with_friends_task_ptr);
        mListViewPublishedTask = (ListView) findViewById(R.id.lv_activity_published_task_with_friends);
        initRefreshLayout();
    }

    private void initRefreshLayout() {
        // The pull header draws the text "YOU PAO" with 15dp padding above and below. It is
        // registered both as the header view and as a UI handler, so it animates with the pull.
        final StoreHouseHeader storeHouseHeader = new StoreHouseHeader(activity);
        storeHouseHeader.setTextColor(0xffe50150);
        storeHouseHeader.setPadding(0, ViewUtils.dp2Pix(15), 0, ViewUtils.dp2Pix(15));
        storeHouseHeader.initWithString("YOU PAO");
        refreshLayout.setHeaderView(storeHouseHeader);
        refreshLayout.addPtrUIHandler(storeHouseHeader);
        // The header takes 1.5 s to close, and the loading state lasts at least 1.5 s even if the
        // reply is faster.
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setLoadingMinTime(1500);
        // About 200 ms after setup the header refreshes by itself. That calls onRefreshBegin,
        // which is the only place the initial list is requested, since initData is empty.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        }, 200);
    }


    @Override
    protected void initSetting() {

    }

    @Override
    protected void initListener() {
        tvCancel.setOnClickListener(this); // 取消修改
        refreshLayout.setPtrHandler(this) ; // 设置刷新
        mPublishedTaskWithFriendsAdapter.setOnItemClickedListener(this);
        mPublishedTaskWithFriendsAdapter.setOnCheckedChangedListener(this);
    }

    @Override
    protected void initData() {

    }


    /**
     * The handler must exist before the controller, because TaskController is given mHandler to
     * deliver its replies.
     */
    private void initHandlerAndTaskControllerIfNeed() {
        if (mHandler == null) {
            mHandler = new WeakCallBack(this);
        }
        if (mTaskController == null) {
            mTaskController = new TaskController(activity, mHandler);
        }
    }


    public void setAdapter() {
        // The adapter starts with null data and is filled when the first refresh reply calls
        // setData.
        mPublishedTaskWithFriendsAdapter = new PublishedTaskWithFriendsAdapter(null, this);
        mListViewPublishedTask.setAdapter(mPublishedTaskWithFriendsAdapter);
    }



    /**
     * Adds a cancel label at the left of the title bar. It starts out GONE.
     */
    public void initTitleLeftText() {
        tvCancel = new TextView(this);
        tvCancel.setId(MENU_MYTASK_CANCEL_ID);
        tvCancel.setText(getString(R.string.cancel));
        tvCancel.setTextColor(Color.WHITE);
        // The padding is 10 raw pixels, while the left margin below is converted from 10dp.
        tvCancel.setPadding(10, 10, 10, 10);
        FrameLayout.LayoutParams leftlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftlp.leftMargin = ViewUtils.dp2Pix(10);
        tvCancel.setVisibility(View.GONE);
        addViewToTitleContainer(tvCancel, leftlp);
    }

    /**
     * 指定好友发布的任务请求成功回调
     */
    private void onPublishedTaskGetted(ArrayList<Task> obj) {
        // The list from a successful reply replaces whatever the adapter showed before.
        mPublishedTaskWithFriendsAdapter.setData(obj);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull is allowed only when the list itself cannot scroll further up; the content view
        // passed in is not used for this check.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListViewPublishedTask, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // No request is made while logged out, in edit mode, or with no valid friend id. In those
        // cases the refresh is completed at once so the header closes.
        if (PaokeApplication.isLogind() && mPublishedTaskWithFriendsAdapter != null && !mPublishedTaskWithFriendsAdapter.getEditMode() && mFriendUserId >= 0) {
            initHandlerAndTaskControllerIfNeed();
            mTaskController.getFriendsPublishedTask(mFriendUserId, HANDLER_WHAT_GET_PUBLISHED_TASK); // 获取指定用户的发布的数组
        } else {
            frame.refreshComplete();
        }
    }

    @Override
    public void onClicked(Task task) { // 列表当中的任务被点击时，在编辑界面会切换选中状态，否则跳转到任务的详情界面
        if (mPublishedTaskWithFriendsAdapter != null) {
            if (!mPublishedTaskWithFriendsAdapter.getEditMode()) {
                Intent intent = new Intent(this, TaskDetailsForHomeActivity.class);
                intent.putExtra(Constent.IntentKey.TO_TASK_INFO_ACTIVITY_TASK_KEY, (Serializable) task);
                startActivity(intent);
            } else {
                // In edit mode a tap flips the task's checked state instead of opening it.
                mPublishedTaskWithFriendsAdapter.setChecked(task, !mPublishedTaskWithFriendsAdapter.isChecked(task));
            }
        } else {
            Log.e(TAG, "illegal state");
        }
    }

    @Override
    public void onCheckedChecked(Task task, boolean isAllChecked) {

    }

    /**
     * A static handler holding the activity only through a WeakReference. Once the activity has
     * been collected, late controller replies are dropped.
     */
    private static class WeakCallBack extends Handler {
        WeakReference<PublishedTaskWithFriendsActivity> outerClassRef;

        public WeakCallBack(PublishedTaskWithFriendsActivity outClassObj) {
            this.outerClassRef = new WeakReference<PublishedTaskWithFriendsActivity>(outClassObj);
        }

        @Override
        public void handleMessage(Message msg) {
            PublishedTaskWithFriendsActivity outClassObj = outerClassRef.get();
            if (outClassObj == null) {
                return;
            }
            if (msg.obj instanceof Response) {
                Response res = (Response) msg.obj;
                switch (msg.what) {
                    case HANDLER_WHAT_GET_PUBLISHED_TASK:
                        // The refresh is completed before the result is checked, so the header
                        // closes on success and on failure alike.
                        if (outClassObj.refreshLayout != null) {
                            outClassObj.refreshLayout.refreshComplete();
                        }
                        if (res.isSuccessful) {
                            outClassObj.onPublishedTaskGetted((ArrayList<Task>) res.obj);
                        } else { // 对于错误码进行分析，第一个是没有数据
                            // The no-data code gets its own message; every other error code shows
                            // the generic load failure text.
                            switch (res.errorCode) {
                                case BaseController.STATE_CODE_FAILURE_NOT_DATA:
                                    outClassObj.showToast(outClassObj.getString(R.string.code_failure_not_data));
                                    break;
                                default:
                                    outClassObj.showToast(outClassObj.getString(R.string.get_failure));
                                    break;
                            }
                        }
                        break;
                    case HANDLER_WHAT_DELETE_TASK:
                        if (res.isSuccessful) {
                            // The reply's obj is taken as the list of deleted tasks and removed
                            // from the adapter.
                            outClassObj.onDeleteSuccessful((ArrayList<Task>) res.obj);
                        } else {
                            ShowToast.showShort(outClassObj, outClassObj.getString(R.string.delete_failure));
                        }
                        break;
                }
            }
        }
    }

    /**
     * 任务删除
     */
    private class TaskDeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter registers only this action, and a
            // missing task extra is ignored. The adapter's delete result is only logged.
            if (Constent.BroadCastReceiverAction.ACTION_PUBLISHED_TASK_FOR_ME_DELETE_TASK.equals(intent.getAction())) {
                Task task = (Task) intent.getSerializableExtra(Constent.BroadCastReceiverAction.DataKey.TASK_KEY);
                if (task != null && mPublishedTaskWithFriendsAdapter != null) {
                    boolean result = mPublishedTaskWithFriendsAdapter.delete(task);
                    Log.e(TAG, "delete result >>> " + result);
                }
            }
        }
    }
}
