/*
 * Shows the logged-in user's published tasks in a pull-to-refresh list and lets the user select
 * several of them and delete them in an edit mode. A pull, or the automatic refresh shortly after
 * start, asks TaskController for the tasks. The answer comes back as a Response message to the
 * WeakCallBack handler, which closes the refresh header and hands the tasks to the adapter. The
 * "edit" and "cancel" title texts switch edit mode on and off, which also swaps the left title
 * icon and shows or hides the bottom bar with the select-all and delete buttons. A local broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, removes or updates single tasks
 * in the adapter when they change elsewhere.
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
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.ListAdapter;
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
 *我发布的任务界面
 */
public class PublishedTaskWithMeActivity extends TitleActivity implements View.OnClickListener, 
                                                                        PtrHandler, ListAdapter.OnItemClickedListener<Task>, PublishedTaskWithMeAdapter.OnCheckChangedListener{
    // View ids of the title bar "edit" and "cancel" texts
    private static final int EDIT_MODE_ID = 0xff0034;
    private static final int MENU_MYTASK_CANCEL_ID = 0xff00344;

    /**
     * Message.what codes passed to TaskController with each request and matched in
     * WeakCallBack.handleMessage to tell a list load from a delete result.
     */
    public static final int HANDLER_WHAT_GET_PUBLISHED_TASK = 0x00010001;
    private static final int HANDLER_WHAT_DELETE_TASK = 0x00ff00d1;

    //activity控件变量
    private PtrFrameLayout refreshLayout;
    private ListView mListViewPublishedTask;
    private PublishedTaskWithMeAdapter mPublishedTaskAdapter;
    private ArrayList<SendtaskGsonModle> list = new ArrayList<>();
    private TextView tvEdit, tvCancel;
    private TextView tvDelete;
    private LinearLayout mLinSendtaskisNO;
    private CheckedTextView tvSelectAllOrCancelAll;
    private ViewGroup vgBottomBar;

    //删除和状态变化广播接收者
    private TaskDeleteReceiver taskDeleteReceiver;

    //TasKController and Handler
    private TaskController mTaskController;
    /**
     * Created lazily together with mTaskController; both stay null until the first refresh or
     * delete request.
     */
    private Handler mHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before any layout or receiver is set up, so a logged-out user only sees a toast
        // and the activity closes; onDestroy then finds taskDeleteReceiver still null.
        if(!PaokeApplication.isLogind()) {
            ShowToast.showShort(this, getString(R.string.not_login));
            finish();
            return;
        }
        setContentView(R.layout.activity_published_task_with_me);
        setTitle(R.string.published_task_with_me);
        // Order matters: the title texts and the adapter must exist before initListener attaches
        // listeners to them, or it would fail on null fields.
        registerTaskChangedReceiver();
        initViews();
        initTitleRightText();
        initTitleLeftText();
        setAdapter();
        initListener();
        initData();
    }

    /**
     * set onClick Event
     * @param v 被点击的视图
     */
    @Override
    public void onClick(View v) {
        // The title texts get their ids in code, so the same switch can route them alongside the
        // layout's own view ids.
        switch (v.getId()){
            case EDIT_MODE_ID:
                onEditClicked();
                break;
            case MENU_MYTASK_CANCEL_ID:
                onCancelClicked();
                break;
            case R.id.tv_activity_published_task_delete:
                onDeleteClicked();
                break;
            case R.id.tv_activity_published_task_choice_all_or_cancel_all:
                onCancelOrSelectAll();
                break;
        }

    }

    /**
     * 取消编辑模式
     */
    private void onCancelClicked() {
        // Undoes every visible change made by onEditClicked, so the screen returns to its normal
        // browsing state.
        mPublishedTaskAdapter.setEditMode(false);
        tvCancel.setVisibility(View.GONE);
        tvEdit.setVisibility(View.VISIBLE);
        getLeftImageView().setVisibility(View.VISIBLE);
        vgBottomBar.setVisibility(View.GONE);
    }

    /**
     * 如果当前为编辑模式,则退出编辑模式
     */
    @Override
    public void onBackPressed() {
        // In edit mode back only leaves edit mode; a second press then closes the activity as
        // usual.
        if(mPublishedTaskAdapter != null && mPublishedTaskAdapter.getEditMode()){
            onCancelClicked();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * 进入编辑模式
     */
    private void onEditClicked() {
        if (mPublishedTaskAdapter != null){
            mPublishedTaskAdapter.setEditMode(true);
        }
        tvEdit.setVisibility(View.GONE);
        tvCancel.setVisibility(View.VISIBLE);
        // The left title image is hidden while editing; the cancel text sits at the left of the
        // title container in its place.
        getLeftImageView().setVisibility(View.GONE);
        vgBottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initViews() {
        refreshLayout = (PtrFrameLayout) findViewById(R.id.refresh_activity_published_task_ptr);
        mListViewPublishedTask = (ListView) findViewById(R.id.listView_menu_mytask);
        tvDelete = (TextView) findViewById(R.id.tv_activity_published_task_delete);
        tvSelectAllOrCancelAll = (CheckedTextView) findViewById(R.id.tv_activity_published_task_choice_all_or_cancel_all);
        vgBottomBar = (ViewGroup) findViewById(R.id.rel_activity_publish_task_with_me_bottom_bar);
        // Runs last because initRefreshLayout needs refreshLayout to be found first.
        initRefreshLayout();
    }

    private void initRefreshLayout() {
        final StoreHouseHeader storeHouseHeader = new StoreHouseHeader(activity);
        // The store-house header draws the given string as its loading animation, with 15 dp of
        // padding above and below.
        storeHouseHeader.setTextColor(0xffe50150);
        storeHouseHeader.setPadding(0, ViewUtils.dp2Pix(15), 0, ViewUtils.dp2Pix(15));
        storeHouseHeader.initWithString("YOU PAO");
        refreshLayout.setHeaderView(storeHouseHeader);
        refreshLayout.addPtrUIHandler(storeHouseHeader);
        // Both 1500 ms settings keep the loading header up for at least 1.5 s even if the request
        // returns sooner, and take 1.5 s to close it.
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setLoadingMinTime(1500);
        // The delay lets onCreate finish first, so by the time autoRefresh calls onRefreshBegin
        // the adapter exists and the PtrHandler set in initListener is in place.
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
        tvCancel.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        refreshLayout.setPtrHandler(this);
        tvDelete.setOnClickListener(this);
        tvSelectAllOrCancelAll.setOnClickListener(this);
        mPublishedTaskAdapter.setOnItemClickedListener(this);
        mPublishedTaskAdapter.setOnCheckedChangedListener(this);
    }

    @Override
    protected void initData() {

    }

    /**
     * Both refresh and delete call this before using mTaskController; the controller is built with
     * this same handler, so all its responses reach WeakCallBack.
     */
    private void initHandlerAndTaskControllerIfNeed(){
        if(mHandler == null)
            mHandler = new WeakCallBack(this);

        if(mTaskController == null)
            mTaskController = new TaskController(activity, mHandler);
    }

    public void setAdapter() {
        // Starts without data; the list fills only when onPublishedTaskGetted passes the loaded
        // tasks to setData.
        mPublishedTaskAdapter = new PublishedTaskWithMeAdapter(null , this);
        mListViewPublishedTask.setAdapter(mPublishedTaskAdapter);
    }

    public void initTitleLeftText() {
        tvCancel = new TextView(this);
        // This id is what onClick matches to leave edit mode.
        tvCancel.setId(MENU_MYTASK_CANCEL_ID);
        tvCancel.setText(getString(R.string.cancel));
        tvCancel.setTextColor(Color.WHITE);
        tvCancel.setPadding(10, 10, 10, 10);
        FrameLayout.LayoutParams leftlp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL|Gravity.LEFT);
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftlp.leftMargin = ViewUtils.dp2Pix(10);
        // Hidden until onEditClicked shows it.
        tvCancel.setVisibility(View.GONE);
        addViewToTitleContainer(tvCancel, leftlp);
    }

    public void initTitleRightText() {
        tvEdit = new TextView(this);
        tvEdit.setId(EDIT_MODE_ID);
        tvEdit.setText("编辑");
        tvEdit.setTextColor(Color.WHITE);
        tvEdit.setPadding(10, 10, 10, 10);
        FrameLayout.LayoutParams rightlp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        tvEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightlp.rightMargin = ViewUtils.dp2Pix(10);
        addViewToTitleContainer(tvEdit, rightlp);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Checks the list rather than the given content view, so a pull starts a refresh only when
        // the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame , mListViewPublishedTask , header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // When logged out, while the adapter is missing, or in edit mode, no request is sent and
        // the header is closed at once instead of spinning with no answer coming.
        if(PaokeApplication.isLogind() && mPublishedTaskAdapter != null && !mPublishedTaskAdapter.getEditMode()){
            initHandlerAndTaskControllerIfNeed();
            // The result arrives on mHandler as HANDLER_WHAT_GET_PUBLISHED_TASK, where the header
            // is closed.
            mTaskController.getPublishedTask(PaokeApplication.getCurrentUser().getUserId() , HANDLER_WHAT_GET_PUBLISHED_TASK);
        }else{
            frame.refreshComplete();
        }
    }

    /**
     * 发布的任务被点击事件
     * @param task 被点击的任务
     */
    @Override
    public void onClicked(Task task) {
        if(mPublishedTaskAdapter != null){
            if(!mPublishedTaskAdapter.getEditMode()){
                // 进入到 <我发布的任务> 详情界面
                Intent intent = new Intent(this, TaskDetailsForMePublishTaskActivity.class);
                intent.putExtra(Constent.IntentKey.TO_TASK_INFO_ACTIVITY_TASK_KEY, (Serializable) task);
                startActivity(intent);
            }else{
                // In edit mode a tap toggles the task's check state instead of opening details.
                mPublishedTaskAdapter.setChecked(task, !mPublishedTaskAdapter.isChecked(task));
            }
        }else{
            Log.e(TAG, "illegal state");
        }
    }

    /**
     * 获取发布的任务成功后设置adapter数据
     * @param tasks 发布的任务
     */
    private void onPublishedTaskGetted(ArrayList<Task> tasks) {
        // Replaces the adapter's data with the fresh list from the server.
        mPublishedTaskAdapter.setData(tasks);
    }

    /**
     * 处理获取和删除任务结果的Handler
     */
    private static class WeakCallBack extends Handler {
        /**
         * Holds the activity weakly, so a response arriving after the activity is gone is simply
         * dropped.
         */
        WeakReference<PublishedTaskWithMeActivity> outerClassRef;

        public WeakCallBack(PublishedTaskWithMeActivity outClassObj){
            this.outerClassRef = new WeakReference(outClassObj);
        }

        @Override
        public void handleMessage(Message msg) {
            PublishedTaskWithMeActivity outClassObj = outerClassRef.get();
            if(outClassObj != null){
                // Messages whose obj is not a Response are ignored.
                if(msg.obj instanceof Response){
                    Response res = (Response) msg.obj;
                    switch (msg.what){
                        case HANDLER_WHAT_DELETE_TASK:
                            if(res.isSuccessful){
                                // On success the Response carries the deleted tasks, which are
                                // removed from the list.
                                outClassObj.onDeleteSuccessful((ArrayList<Task>) res.obj);
                            }else{
                                ShowToast.showShort(outClassObj, outClassObj.getString(R.string.delete_failure));
                            }
                            break;
                        case HANDLER_WHAT_GET_PUBLISHED_TASK:
                            // Closed before the success check, so the header also closes when
                            // loading fails.
                            if(outClassObj.refreshLayout != null)
                                outClassObj.refreshLayout.refreshComplete();

                            if(res.isSuccessful){
                                outClassObj.onPublishedTaskGetted((ArrayList<Task>)res.obj);
                            }else{
                                switch (res.errorCode){
                                    // A "no data" error gets its own message; every other error
                                    // shows the generic failure text.
                                    case BaseController.STATE_CODE_FAILURE_NOT_DATA:
                                        outClassObj.showToast(outClassObj.getString(R.string.code_failure_not_data));
                                        break;
                                    default:
                                        outClassObj.showToast(outClassObj.getString(R.string.get_failure));
                                        break;
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * 广播接受者
     */
    private class TaskDeleteReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "task changed");
            // Both actions carry the affected Task under TASK_KEY; if the extra is missing or the
            // adapter is not set yet, the broadcast is ignored.
            if(Constent.BroadCastReceiverAction.ACTION_PUBLISHED_TASK_FOR_ME_DELETE_TASK.equals(intent.getAction())){
                Task task = (Task) intent.getSerializableExtra(Constent.BroadCastReceiverAction.DataKey.TASK_KEY);
                if(task != null && mPublishedTaskAdapter != null){
                    boolean result = mPublishedTaskAdapter.delete(task);
                    Log.e(TAG, "delete result >>> " + result);
                }
            }else if(Constent.BroadCastReceiverAction.ACTION_TASK_STATE_CHANGED.equals(intent.getAction())){
                Task task = (Task) intent.getSerializableExtra(Constent.BroadCastReceiverAction.DataKey.TASK_KEY);
                if(task != null && mPublishedTaskAdapter != null){
                    // Replaces the matching task in the list with the changed copy from the
                    // broadcast.
                    boolean result = mPublishedTaskAdapter.update(task);
                    Log.e(TAG, "changed task state result >>> " + result);
                }
            }
        }
    }

    /**
     * toggle "select all" and "cancel all" button
     * @param task if task is null, the select all button was clicked
     * @param isAllChecked whether all tasks are checked
     */
    @Override
    public void onCheckedChecked(Task task, boolean isAllChecked) {
        // The label offers the opposite action: with every task checked it reads cancel_all,
        // otherwise select_all.
        tvSelectAllOrCancelAll.setText(getString(!isAllChecked ? R.string.select_all : R.string.cancel_all));
        tvSelectAllOrCancelAll.setChecked(isAllChecked);
    }

    /**
     * 点击“选中”或“取消选中”时
     */
    private void onCancelOrSelectAll() {
        if(mPublishedTaskAdapter != null) {
            // Example: with all tasks selected, isSelectedAll is true, so false is passed to
            // deselect everything and the label turns back to select_all.
            boolean isSelectedAll = mPublishedTaskAdapter.isAllSelected();
            //如果已经全部选中,那么点击将取消全部选中
            mPublishedTaskAdapter.selectedOrCancelAll(!isSelectedAll);
            onCheckedChecked(null, !isSelectedAll);
        }
    }

    /**
     * 点击删除时
     */
    private void onDeleteClicked() {
        if(mPublishedTaskAdapter != null){
            SparseArray<Boolean> receivedList = mPublishedTaskAdapter.getSelectedTaskList();
            ArrayList<Task> needDeleteList = new ArrayList<>();
            // The selection is keyed by task id and may hold false entries; with {5: true, 8:
            // false} only one Task, with id 5, is added.
            for(int i=0,count=receivedList.size(); i < count; i++){
                int key = receivedList.keyAt(i);
                Boolean isSelected = receivedList.get(key);
                if(isSelected != null && isSelected){
                    Task task = new Task();
                    // These Task objects carry only the id that the delete request needs.
                    task.setTaskId(key);
                    needDeleteList.add(task);
                }
            }

            if(!needDeleteList.isEmpty()){
                initHandlerAndTaskControllerIfNeed();
                // The result comes back on mHandler as HANDLER_WHAT_DELETE_TASK and is handled by
                // onDeleteSuccessful.
                mTaskController.deleteTask(2 , needDeleteList , HANDLER_WHAT_DELETE_TASK);
            }else{
                Log.e(TAG, "don't delete. because task list is empty.");
                // With nothing selected no request is sent; the user gets a toast instead.
                ShowToast.showShort(this, getString(R.string.delete_failure_empty));
            }

        }
    }

    /**
     * 删除成功后界面更新
     */
    private void onDeleteSuccessful(ArrayList<Task> task) {
        if(mPublishedTaskAdapter != null){
            // Only removes the deleted rows; edit mode and the bottom bar stay as they are.
            mPublishedTaskAdapter.delete(task);
        }
    }

    /**
     * 注册广播接受者
     */
    private void registerTaskChangedReceiver() {
        IntentFilter filter = new IntentFilter(Constent.BroadCastReceiverAction.ACTION_PUBLISHED_TASK_FOR_ME_DELETE_TASK);
        filter.addAction(Constent.BroadCastReceiverAction.ACTION_TASK_STATE_CHANGED);
        taskDeleteReceiver = new TaskDeleteReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(taskDeleteReceiver, filter);
    }

    /**
     * 如果Activity销毁,则需要注销广播
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null when onCreate returned early for a logged-out user, and
        // unregistering one that was never registered is avoided.
        if(taskDeleteReceiver != null){
            //注销广播接收者
            LocalBroadcastManager.getInstance(this).unregisterReceiver(taskDeleteReceiver);
        }
    }
}
