/*
 * Shows the tasks a friend has received, identified by a user ID from the launching intent, in a
 * pull-to-refresh list with an edit mode for picking tasks and deleting them. Refreshes and
 * deletes go through a lazily built TaskController, which reports back through a handler holding
 * the activity weakly; that handler routes each Response by message code to list updates or
 * toasts. A title-bar Cancel view, a bottom bar and the adapter's edit mode are switched together
 * between browsing and editing. A local broadcast also removes tasks deleted elsewhere from the
 * list.
 */
package com.belmemex.paoke.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.ListAdapter;
import com.belmemex.paoke.adapter.PublishedTaskWithMeAdapter;
import com.belmemex.paoke.adapter.ReceivedTaskWithFriendsAdapter;
import com.belmemex.paoke.adapter.ReceivedTaskWithMeAdapter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.TaskController;
import com.belmemex.paoke.entities.Response;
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
 * Acts as its own click, refresh, item-click and check-change listener, so every callback in this
 * class works on the shared adapter and views.
 */
public class ReceivedTaskWithFriendsActivity extends TitleActivity implements View.OnClickListener, PtrHandler, ListAdapter.OnItemClickedListener<Task>, PublishedTaskWithMeAdapter.OnCheckChangedListener, ReceivedTaskWithMeAdapter.OnCheckChangedListener, ReceivedTaskWithFriendsAdapter.OnCheckChangedListener {
    private static final int EDIT_MODE_ID = 16711732;
    private static final int CANCEL_CANCEL_ID = 267387716;
    private PtrFrameLayout refreshLayout;
    private ListView mListViewReceivedTask;
    private TextView tvDelete;
    private CheckedTextView tvSelectAllOrCancelAll;
    private ReceivedTaskWithFriendsAdapter receivedTaskWithFriendsAdapter;
    private ViewGroup vgBottomBar;
    private TaskController mTaskController;
    private Handler mHandler;
    private TextView tvCancel;
    private TaskChangedReceiver mTaskChangedReceiver;
    /**
     * Message codes that let the handler tell a fetch reply (65537) from a delete reply (65432);
     * they must stay distinct.
     */
    public static final int HANDLER_WHAT_GET_RECEIVED_TASK = 0x000010001;
    private static final int HANDLER_WHAT_DELETE_TASK = 0x0000ff98;
    /**
     * Stays -1 when the intent has no extra; any negative value closes the screen in onCreate and
     * blocks refreshing.
     */
    private int mFriendUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup only runs for a logged-in user with a valid friend ID; otherwise the activity
        // finishes before any view or receiver exists.
        if (!PaokeApplication.isLogind()) {
            ShowToast.showShort(this, getString(R.string.not_login));
            finish();
        } else {
            mFriendUserId = getIntent().getIntExtra(Constent.IntentKey.TO_FRIENDS_RECEIVED_OR_PUBLISHED_ACTIVITY_USER_ID_KEY, -1);
            if (mFriendUserId < 0) {
                finish();
            } else {
                setContentView(R.layout.activity_received_task_with_me);
                setTitle(R.string.activity_received_task_with_friends);
                // initTitleLeftText and setAdapter must run before initListener, which attaches
                // listeners to tvCancel and the adapter.
                registerTaskChangedListener();
                initViews();
                initTitleLeftText();
                setAdapter();
                initListener();
                initData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_activity_received_task_choice_all_or_cancel_all:
                onCancelOrSelectAll();
                break;
            // tvCancel gets this ID in initTitleLeftText, as it is created in code and has no
            // layout ID.
            case CANCEL_CANCEL_ID:
                onCancelClicked();
               break;
            // A view carrying EDIT_MODE_ID switches the screen into edit mode.
            case EDIT_MODE_ID:
                onEditClicked();
                break;
            case R.id.tv_activity_received_task_delete:
                onDeleteClicked();
                break;
        }
    }

    /**
     * Only IDs go to the controller: each selected entry becomes a bare Task holding just its task
     * ID.
     */
    private void onDeleteClicked() {
        if (receivedTaskWithFriendsAdapter != null) {
            SparseArray<Boolean> receivedList = receivedTaskWithFriendsAdapter.getSelectedTaskList();
            ArrayList<Task> needDeleteList = new ArrayList<>();
            // Keys are task IDs; null or false values are skipped, so for {5:true, 7:false,
            // 9:null} only task 5 is queued.
            for (int i = 0, count = receivedList.size(); i<count; i++) {
                int key = receivedList.keyAt(i);
                Boolean isSelected = receivedList.get(key);
                if (isSelected != null && isSelected) {
                    Task task = new Task();
                    task.setTaskId(key);
                    needDeleteList.add(task);
                }
            }
            // An empty selection never reaches the controller; the user gets a toast instead.
            if (!needDeleteList.isEmpty()) {
                initHandlerAndTaskControllerIfNeed();
                mTaskController.deleteTask(1, needDeleteList, HANDLER_WHAT_DELETE_TASK);
            } else {
                Log.e(TAG, "don't delete. because task list is empty.");
                ShowToast.showShort(this, getString(R.string.delete_failure_empty));
            }
        }
    }

    /**
     * Flips the whole selection: if every row is checked all become unchecked, otherwise all
     * become checked.
     */
    private void onCancelOrSelectAll() {
        if (receivedTaskWithFriendsAdapter != null) {
            boolean isSelectedAll = receivedTaskWithFriendsAdapter.isAllSelected();
            receivedTaskWithFriendsAdapter.selectedOrCancelAll(!isSelectedAll);
            // The null task tells onCheckedChecked only to refresh the select-all label and state.
            onCheckedChecked(null, !isSelectedAll);
        }
    }

    private void registerTaskChangedListener() {
        IntentFilter filter = new IntentFilter(Constent.BroadCastReceiverAction.ACTION_RECEIVED_TASK_FOR_ME_DELETE_TASK);
        mTaskChangedReceiver = new TaskChangedReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mTaskChangedReceiver, filter);
    }

    /**
     * Keeps this list in step with deletions made elsewhere by dropping the deleted task carried
     * in the broadcast.
     */
    private class TaskChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constent.BroadCastReceiverAction.ACTION_RECEIVED_TASK_FOR_ME_DELETE_TASK.equals(intent.getAction())) {
                if (receivedTaskWithFriendsAdapter != null) {
                    Task task = (Task) intent.getSerializableExtra(Constent.BroadCastReceiverAction.DataKey.TASK_KEY);
                    boolean result = receivedTaskWithFriendsAdapter.delete(task);
                    Log.e(TAG, "delete result" + result);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is only registered on the logged-in, valid-ID path of onCreate, so it may
        // be null here.
        if (mTaskChangedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mTaskChangedReceiver);
        }
    }

    @Override
    protected void initViews() {
        refreshLayout = (PtrFrameLayout) findViewById(R.id.refresh_activity_received_task_ptr);
        mListViewReceivedTask = (ListView) findViewById(R.id.listView_menu_mytask);
        tvDelete = (TextView) findViewById(R.id.tv_activity_received_task_delete);
        tvSelectAllOrCancelAll = (CheckedTextView) findViewById(R.id.tv_activity_received_task_choice_all_or_cancel_all);
        vgBottomBar = (ViewGroup) findViewById(R.id.rel_activity_recived_task_with_me_bottom_bar);
        initRefreshLayout();
    }

    /**
     * The delay posts the auto refresh after onCreate returns, by which time initListener has set
     * this activity as the PtrHandler, so the first load runs through onRefreshBegin.
     */
    private void initRefreshLayout() {
        StoreHouseHeader storeHouseHeader = new StoreHouseHeader(activity);
        storeHouseHeader.setTextColor(0xffe50150);
        storeHouseHeader.setPadding(0, ViewUtils.dp2Pix(15.0F), 0, ViewUtils.dp2Pix(15.0F));
        storeHouseHeader.initWithString("ACME");
        refreshLayout.setHeaderView(storeHouseHeader);
        refreshLayout.addPtrUIHandler(storeHouseHeader);
        // Both 1500 ms values keep the refresh animation visible even when a reply arrives
        // quickly.
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setLoadingMinTime(1500);
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        }, 200L);
    }

    @Override
    protected void initSetting() {

    }

    /**
     * Reverses onEditClicked: hides Cancel and the bottom bar and shows the back image again.
     */
    private void onCancelClicked() {
        receivedTaskWithFriendsAdapter.setEditMode(false);
        tvCancel.setVisibility(View.GONE);
        getLeftImageView().setVisibility(View.VISIBLE);
        vgBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // In edit mode Back leaves edit mode instead of closing the screen.
        if (receivedTaskWithFriendsAdapter != null && receivedTaskWithFriendsAdapter.getEditMode()) {
            onCancelClicked();
        } else {
            super.onBackPressed();
        }
    }

    private void onEditClicked() {
        if (receivedTaskWithFriendsAdapter != null) {
            receivedTaskWithFriendsAdapter.setEditMode(true);
        }
        tvCancel.setVisibility(View.VISIBLE);
        getLeftImageView().setVisibility(View.GONE);
        vgBottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        tvCancel.setOnClickListener(this);
        refreshLayout.setPtrHandler(this);
        tvDelete.setOnClickListener(this);
        tvSelectAllOrCancelAll.setOnClickListener(this);
        receivedTaskWithFriendsAdapter.setOnItemClickedListener(this);
        receivedTaskWithFriendsAdapter.setOnCheckedChangedListener(this);
    }

    @Override
    protected void initData() {

    }

    /**
     * Builds the handler before the controller, since the controller is given it for its replies;
     * refresh and delete share both objects once created.
     */
    private void initHandlerAndTaskControllerIfNeed() {
        if (mHandler == null) {
            mHandler = new WeakCallBack(this);
        }
        if (mTaskController == null) {
            mTaskController = new TaskController(activity, mHandler);
        }
    }

    // Holds the activity weakly so pending messages don't leak it
    private static class WeakCallBack extends Handler {
        WeakReference<ReceivedTaskWithFriendsActivity> outerClassRef;

        public WeakCallBack(ReceivedTaskWithFriendsActivity outClassObj) {
            outerClassRef = new WeakReference<ReceivedTaskWithFriendsActivity>(outClassObj);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the activity has been collected are dropped.
            ReceivedTaskWithFriendsActivity outClassObj = outerClassRef.get();
            if (outClassObj != null) {
                if (msg.obj instanceof Response) {
                    Response res = (Response) msg.obj;
                    switch (msg.what) {
                        case HANDLER_WHAT_GET_RECEIVED_TASK:
                            // The refresh spinner is stopped for both successful and failed
                            // fetches.
                            if (outClassObj.refreshLayout != null) {
                                outClassObj.refreshLayout.refreshComplete();
                            }

                            if (res.isSuccessful) {
                                // On success res.obj is cast to the task list without a type
                                // check.
                                outClassObj.onReceivedTaskGetted((ArrayList<Task>) res.obj);
                            } else {
                                // A no-data error gets its own message; every other error code
                                // falls back to a generic failure toast.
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
                                // The list holds the tasks the controller reports as deleted; they
                                // are removed from the adapter.
                                outClassObj.onDeleteSuccessful((ArrayList<Task>) res.obj);
                            } else {
                                ShowToast.showShort(outClassObj, outClassObj.getString(R.string.delete_failure));
                            }
                            break;
                    }
                }
            }
        }
    }

    public void setAdapter() {
        // Starts with no data; rows arrive through onReceivedTaskGetted after the first refresh.
        receivedTaskWithFriendsAdapter = new ReceivedTaskWithFriendsAdapter(null, this);
        mListViewReceivedTask.setAdapter(receivedTaskWithFriendsAdapter);
    }

    /**
     * Adds a hidden Cancel text on the left of the title bar, shown only in edit mode in place of
     * the back image.
     */
    public void initTitleLeftText() {
        tvCancel = new TextView(this);
        tvCancel.setId(CANCEL_CANCEL_ID);
        tvCancel.setText(getString(R.string.cancel));
        tvCancel.setTextColor(0xffffffff);
        tvCancel.setPadding(10, 10, 10, 10);
        FrameLayout.LayoutParams leftlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT| Gravity.CENTER_VERTICAL);
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftlp.leftMargin = ViewUtils.dp2Pix(10.0F);
        tvCancel.setVisibility(View.GONE);
        addViewToTitleContainer(tvCancel, leftlp);
    }

    private void onReceivedTaskGetted(ArrayList<Task> obj) {
        receivedTaskWithFriendsAdapter.setData(obj);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pulling down is only allowed once the list itself is scrolled to the top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListViewReceivedTask, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The refresh ends at once when logged out, before the adapter exists, during edit mode or
        // without a valid friend ID, so the list is never reloaded while rows are being selected.
        if (!PaokeApplication.isLogind() || receivedTaskWithFriendsAdapter == null || receivedTaskWithFriendsAdapter.getEditMode() || mFriendUserId < 0) {
            frame.refreshComplete();
        } else {
            initHandlerAndTaskControllerIfNeed();
            mTaskController.getFriendsReceivedTask(mFriendUserId, HANDLER_WHAT_GET_RECEIVED_TASK);
        }
    }

    @Override
    public void onClicked(Task task) {
        if (receivedTaskWithFriendsAdapter != null) {
            if (!receivedTaskWithFriendsAdapter.getEditMode()) {
                Intent intent = new Intent(this, TaskDetailsForHomeActivity.class);
                intent.putExtra(Constent.IntentKey.TO_TASK_INFO_ACTIVITY_TASK_KEY, (Serializable) task);
                startActivity(intent);
            } else {
                receivedTaskWithFriendsAdapter.setChecked(task, !receivedTaskWithFriendsAdapter.isChecked(task));
            }
        } else {
            Log.e(TAG, "illegal state");
        }
    }

    @Override
    public void onCheckedChecked(Task task, boolean isAllChecked) {
        tvSelectAllOrCancelAll.setText(getString(!isAllChecked ? R.string.select_all : R.string.cancel_all));
        tvSelectAllOrCancelAll.setChecked(isAllChecked);
    }

    /**
     * Removes only the tasks the controller returned, leaving the rest of the list as is.
     */
    private void onDeleteSuccessful(ArrayList<Task> obj) {
        if (receivedTaskWithFriendsAdapter != null) {
            receivedTaskWithFriendsAdapter.delete(obj);
        }
    }
}
