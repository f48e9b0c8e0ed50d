/*
 * Shows the tasks the current user has received in a pull-to-refresh list, and lets the user
 * delete several at once in an edit mode. Each pull asks TaskController for the user's received
 * tasks, and so does one automatic pull shortly after start. The controller answers through the
 * WeakCallBack handler, which ends the refresh and fills ReceivedTaskWithMeAdapter. The title-bar
 * edit and cancel texts switch the adapter's edit mode and show or hide the bottom bar with
 * select-all and delete. Delete sends the checked task ids and, on success, removes the returned
 * tasks from the adapter. A local broadcast receiver, registered in onCreate and removed in
 * onDestroy, keeps the list in step when tasks are deleted or change state elsewhere.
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

public class ReceivedTaskWithMeActivity extends TitleActivity implements
		View.OnClickListener, PtrHandler,
		ListAdapter.OnItemClickedListener<Task>,
		PublishedTaskWithMeAdapter.OnCheckChangedListener,
		ReceivedTaskWithMeAdapter.OnCheckChangedListener {
	
	/**
	 * Message what for the received-task request: onRefreshBegin passes it to TaskController, and
	 * WeakCallBack switches on it.
	 */
	public static final int HANDLER_WHAT_GET_RECEIVED_TASK = 0x10001;
	// View ids of the title bar "edit" and "cancel" texts
	private static final int EDIT_MODE_ID = 0x00FF0034;
	private static final int CANCEL_CANCEL_ID = 0x0FF00344;
	/**
	 * Message what for the delete request sent by onDeleteClicked and matched in WeakCallBack.
	 */
	private static final int HANDLER_WHAT_DELETE_TASK = 0xFF98;

	private PtrFrameLayout refreshLayout;
	private ListView mListViewReceivedTask;
	private ReceivedTaskWithMeAdapter receivedTaskWithMeAdapter;
	private Handler mHandler;
	private TaskController mTaskController;
	private TaskChangedReceiver mTaskChangedReceiver;
	private TextView tvCancel;
	private TextView tvEdit;
	private TextView tvDelete;
	private CheckedTextView tvSelectAllOrCancelAll;
	private ViewGroup vgBottomBar;
	private LinearLayout mLinSendtaskisNO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user the screen closes before any view or receiver is set up.
		if (!PaokeApplication.isLogind()) {
			ShowToast.showShort(this, getString(R.string.not_login));
			finish();
			return;
		}
		
		setContentView(R.layout.activity_received_task_with_me);
		setTitle(R.string.activity_received_task_with_me);
		// The order below matters: initListener attaches click listeners to tvEdit, tvCancel and
		// the adapter, so the title texts and setAdapter must run first, and setAdapter needs the
		// list view found by initViews.
		registerTaskChangedListener();
		initViews();
		initTitleRightText();
		initTitleLeftText();
		setAdapter();
		initListener();
		initData();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// These ids are set in code on the title texts, so they are matched here alongside the
		// layout ids.
		case EDIT_MODE_ID: {
			onEditClicked();
			break;
		}
		case CANCEL_CANCEL_ID: {
			onCancelClicked();
			break;
		}
		case R.id.tv_activity_received_task_choice_all_or_cancel_all: {
			onCancelOrSelectAll();
			break;
		}
		case R.id.tv_activity_received_task_delete: {
			onDeleteClicked();
			break;
		}
		default: 
			break;
		}
	}

	private void onDeleteClicked() {
		if (null != receivedTaskWithMeAdapter) {
			// The adapter's selection map is keyed by task id, and only keys mapped to TRUE are
			// sent; for example {5: true, 8: false, 9: null} builds one Task with id 5.
			SparseArray<Boolean> receivedList = receivedTaskWithMeAdapter.getSelectedTaskList();
			ArrayList<Task> needDeleteList = new ArrayList<Task>();
			int count = receivedList.size();
			for (int i = 0; i < count; i++) {
				int key = receivedList.keyAt(i);
				Boolean isSelected = receivedList.get(key);
				if (null != isSelected && isSelected) {
					// Only the id is filled in, and that id is all the delete request is given for
					// each task.
					Task task = new Task();
					task.setTaskId(key);
					needDeleteList.add(task);
				}
			}
			
			if (!needDeleteList.isEmpty()) {
				// The result comes back as HANDLER_WHAT_DELETE_TASK in WeakCallBack, which removes
				// the returned tasks on success.
				initHandlerAndTaskControllerIfNeed();
				mTaskController.deleteTask(1, needDeleteList, HANDLER_WHAT_DELETE_TASK);
			} else {
				Log.e(TAG, "don't delete. because task list is empty.");
				ShowToast.showShort(this, getString(R.string.delete_failure_empty));
			}
		}
	}

	private void onCancelOrSelectAll() {
		if (null != receivedTaskWithMeAdapter) {
			// Toggles the selection: when every row is checked all are cleared, otherwise all are
			// checked. The label is then updated with a null task, since onCheckedChecked uses
			// only the all-checked flag.
			boolean isSelectedAll = receivedTaskWithMeAdapter.isAllSelected();
			receivedTaskWithMeAdapter.selectedOrCancelAll(!isSelectedAll);
			onCheckedChecked(null, isSelectedAll ? false : true);
		}
	}
	
	private void registerTaskChangedListener() {
		// One receiver handles both actions, and each carries the affected Task under TASK_KEY.
		IntentFilter filter = new IntentFilter(Constent.BroadCastReceiverAction.ACTION_RECEIVED_TASK_FOR_ME_DELETE_TASK);
		filter.addAction(Constent.BroadCastReceiverAction.ACTION_TASK_STATE_CHANGED);
		mTaskChangedReceiver = new TaskChangedReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(mTaskChangedReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when onCreate finished early for a logged-out user, so in that case nothing was
		// registered and nothing is unregistered.
		if (null != mTaskChangedReceiver) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mTaskChangedReceiver);
		}
	}
	
	private class TaskChangedReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Removes the task named in the broadcast from the list and logs whether the adapter
			// found it.
			if (Constent.BroadCastReceiverAction.ACTION_RECEIVED_TASK_FOR_ME_DELETE_TASK.equals(intent.getAction())) {
				if (null != receivedTaskWithMeAdapter) {
					Task task = (Task) intent.getSerializableExtra(Constent.BroadCastReceiverAction.DataKey.TASK_KEY);
					boolean result = receivedTaskWithMeAdapter.delete(task);
					Log.e(TAG, "delete result" + result);
				}
			} else if (Constent.BroadCastReceiverAction.ACTION_TASK_STATE_CHANGED.equals(intent.getAction())) {
				// Replaces the matching row with the changed task so its new state is shown; a
				// broadcast without a task is ignored.
				Task task = (Task) intent.getSerializableExtra(Constent.BroadCastReceiverAction.DataKey.TASK_KEY);
				if (null != task && null != receivedTaskWithMeAdapter) {
					boolean result = receivedTaskWithMeAdapter.update(task);
					Log.e(TAG, "changed task state result >>> " + result);
				}
			}
		}
	}

	protected void initViews() {
		refreshLayout = (PtrFrameLayout) findViewById(R.id.refresh_activity_received_task_ptr);
		mListViewReceivedTask = (ListView) findViewById(R.id.listView_menu_mytask);
		tvDelete = (TextView) findViewById(R.id.tv_activity_received_task_delete);
		tvSelectAllOrCancelAll = (CheckedTextView) findViewById(R.id.tv_activity_received_task_choice_all_or_cancel_all);
		vgBottomBar = (ViewGroup) findViewById(R.id.rel_activity_recived_task_with_me_bottom_bar);
		
		initRefreshLayout();
	}
	
	private void initRefreshLayout() {
		// The header draws the given text as its pull animation, and it is added as a UI handler
		// so it follows the pull progress.
		StoreHouseHeader storeHouseHeader = new StoreHouseHeader(activity);
		storeHouseHeader.setTextColor(0xFFE50150);
		storeHouseHeader.setPadding(0, ViewUtils.dp2Pix(15), 0,
				ViewUtils.dp2Pix(15));
		storeHouseHeader.initWithString("YOU PAO");
		refreshLayout.setHeaderView(storeHouseHeader);
		refreshLayout.addPtrUIHandler(storeHouseHeader);
		// The loading state lasts at least 1500 ms, and the header takes 1500 ms to close.
		refreshLayout.setDurationToCloseHeader(1500);
		refreshLayout.setLoadingMinTime(1500);
		// Starts the first load by triggering a refresh 200 ms after setup, which calls
		// onRefreshBegin; initData sends no separate initial request.
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.autoRefresh(true);
			}
		}, 200);
	}
	
	protected void initSetting() {
	}
	
	private void onCancelClicked() {
		// Leaves edit mode and restores the normal title bar; onBackPressed uses it too. It
		// requires setAdapter to have run.
		receivedTaskWithMeAdapter.setEditMode(false);
		tvCancel.setVisibility(View.GONE);
		tvEdit.setVisibility(View.VISIBLE);
		getLeftImageView().setVisibility(View.VISIBLE);
		vgBottomBar.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// In edit mode, Back only leaves edit mode, and a second Back closes the screen.
		if (null != receivedTaskWithMeAdapter) {
			if (receivedTaskWithMeAdapter.getEditMode()) {
				onCancelClicked();
				return;
			}
		}
		super.onBackPressed();
	}

	private void onEditClicked() {
		if (null != receivedTaskWithMeAdapter) {
			receivedTaskWithMeAdapter.setEditMode(true);
		}
		// Swaps the edit text for the cancel text, hides the left title image and shows the
		// select-all/delete bar.
		tvEdit.setVisibility(View.GONE);
		tvCancel.setVisibility(View.VISIBLE);
		getLeftImageView().setVisibility(View.GONE);
		vgBottomBar.setVisibility(View.VISIBLE);
	}
	
	protected void initListener() {
		tvCancel.setOnClickListener(this);
		tvEdit.setOnClickListener(this);
		refreshLayout.setPtrHandler(this);
		tvDelete.setOnClickListener(this);
		tvSelectAllOrCancelAll.setOnClickListener(this);
		// The adapter reports row clicks to onClicked and selection changes to onCheckedChecked.
		receivedTaskWithMeAdapter.setOnItemClickedListener(this);
		receivedTaskWithMeAdapter.setOnCheckedChangedListener(this);
	}
	
	protected void initData() {
	}

	private void initHandlerAndTaskControllerIfNeed() {
		// Created lazily and shared by the refresh and delete requests; the controller is bound to
		// mHandler, so all its responses arrive in WeakCallBack.
		if (null == mHandler) {
			mHandler = new WeakCallBack(this);
		}
		if (null == mTaskController) {
			mTaskController = new TaskController(activity, mHandler);
		}
	}

	public void setAdapter() {
		// Starts with no data, and onReceivedTaskGetted fills it after a successful refresh.
		receivedTaskWithMeAdapter = new ReceivedTaskWithMeAdapter(null, this);
		mListViewReceivedTask.setAdapter(receivedTaskWithMeAdapter);
	}

	public void initTitleLeftText() {
		tvCancel = new TextView(this);
		tvCancel.setId(CANCEL_CANCEL_ID);
		tvCancel.setText(getString(R.string.cancel));
		tvCancel.setTextColor(Color.WHITE);
		tvCancel.setPadding(10, 10, 10, 10);
		FrameLayout.LayoutParams leftlp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		leftlp.leftMargin = ViewUtils.dp2Pix(10);
		// Hidden until edit mode, when onEditClicked and onCancelClicked swap it with tvEdit.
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
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tvEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		rightlp.rightMargin = ViewUtils.dp2Pix(10);

		addViewToTitleContainer(tvEdit, rightlp);
	}

	private void onReceivedTaskGetted(ArrayList<Task> tasks) {
		// Replaces the whole list with the fetched result.
		receivedTaskWithMeAdapter.setData(tasks);
	}

	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {
		// Checks the list view instead of the given content view, so a pull starts a refresh only
		// when the list is scrolled to its top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame,
				mListViewReceivedTask, header);
	}

	public void onRefreshBegin(PtrFrameLayout frame) {
		// Both early exits call refreshComplete so the header closes when no request is sent, and
		// a pull in edit mode never reloads the list.
		if (!PaokeApplication.isLogind()) {
			frame.refreshComplete();
			return;
		}
		
		if (null == receivedTaskWithMeAdapter || receivedTaskWithMeAdapter.getEditMode()) {
			frame.refreshComplete();
			return;
		}

		initHandlerAndTaskControllerIfNeed();
		// For this request, refreshComplete is called in WeakCallBack when the response arrives,
		// whether it succeeded or not.
		mTaskController.getReceivedTask(PaokeApplication.getCurrentUser().getUserId(),
				HANDLER_WHAT_GET_RECEIVED_TASK);
	}

	// Holds the activity weakly so pending messages don't leak it
	private static class WeakCallBack extends Handler {
		WeakReference<ReceivedTaskWithMeActivity> outerClassRef;

		public WeakCallBack(ReceivedTaskWithMeActivity outClassObj) {
			this.outerClassRef = new WeakReference<ReceivedTaskWithMeActivity>(
					outClassObj);
		}

		@Override
		public void handleMessage(Message msg) {
			// The activity may be gone by the time the response arrives, and then the message is
			// dropped.
			ReceivedTaskWithMeActivity outClassObj = this.outerClassRef.get();
			if (null == outClassObj) {
				return;
			}

			Object obj = msg.obj;

			// Messages whose obj is not a Response are ignored.
			if (obj instanceof Response) {
				Response res = (Response) obj;
				switch (msg.what) {
				case HANDLER_WHAT_GET_RECEIVED_TASK: {
					if (null != outClassObj.refreshLayout) {
						// Ends the pull animation before handling the outcome, so it closes on
						// failure too.
						outClassObj.refreshLayout.refreshComplete();
					}

					if (res.isSuccessful) {
						// On a successful fetch, res.obj is taken as the task list.
						outClassObj.onReceivedTaskGetted((ArrayList<Task>) res.obj);
					} else {
						switch (res.errorCode) {
						// The no-data code gets its own message, and any other error code gets a
						// generic failure message.
						case BaseController.STATE_CODE_FAILURE_NOT_DATA: {
							outClassObj.showToast(outClassObj.getString(R.string.code_failure_not_data));
							break;
						}

						default:
							outClassObj.showToast(outClassObj.getString(R.string.get_failure));
							break;
						}
					}
					break;
				}
				
				case HANDLER_WHAT_DELETE_TASK: {
					if (res.isSuccessful) {
						// res.obj lists the deleted tasks, and only those are removed from the
						// adapter.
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

	public void onClicked(Task task) {
		if (null != receivedTaskWithMeAdapter) {
			// Outside edit mode a tap opens the task's details; in edit mode it toggles the row's
			// check instead.
			if (!receivedTaskWithMeAdapter.getEditMode()) {
				Intent intent = new Intent(this,
						TaskDetailsForMeReceivedTaskActivity.class);
				intent.putExtra(Constent.IntentKey.TO_TASK_INFO_ACTIVITY_TASK_KEY, (Serializable) task);
				startActivity(intent);
			} else {
				receivedTaskWithMeAdapter.setChecked(task, !receivedTaskWithMeAdapter.isChecked(task));
			}
		} else {
			Log.e(TAG, "illegal state");
		}
	}

	public void onCheckedChecked(Task task, boolean isAllChecked) {
		// Called by the adapter on selection changes and by onCancelOrSelectAll. Only isAllChecked
		// is used, so the label reads cancel_all exactly when that flag is true.
		tvSelectAllOrCancelAll.setText(getString(isAllChecked ? R.string.cancel_all : R.string.select_all));
		tvSelectAllOrCancelAll.setChecked(isAllChecked);
	}
	
	private void onDeleteSuccessful(ArrayList<Task> tasks) {
		if (null != receivedTaskWithMeAdapter) {
			receivedTaskWithMeAdapter.delete(tasks);
		}
	}
}
