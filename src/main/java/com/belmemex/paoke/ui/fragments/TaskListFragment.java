/*
 * Shows nearby tasks in a pull-to-refresh list. Each refresh sets currentIndex to 0 and asks a
 * lazily created NearbyController for tasks, and the reply comes back as a Message to
 * HandlerCallBack. The callback closes the header and either passes the tasks to
 * onNearbyTaskGetted or shows a failure toast. Tapping a row opens a details screen with that
 * Task. The fragment listens for user changes between initListener and onDestroyView, and a change
 * only updates the adapter's user.
 */
package com.belmemex.paoke.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.TaskListAdapter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.NearbyController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.ui.activities.TaskDetailsForHomeActivity;
import com.belmemex.paoke.utils.Handler;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.ShowToast;
import com.belmemex.paoke.utils.ViewUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskListFragment extends BaseFragment implements AdapterView.OnItemClickListener, PtrHandler, PaokeApplication.OnUserChangedListener{

	public static final String TAG = null;
	/**
	 * Serves as the request tag for getNearyByTasks and as the msg.what that HandlerCallBack
	 * matches.
	 */
	private static final int HANDLER_WHAT_GET_NEARBY_TASK = 65500;
	
	private ListView lv;
	private View rootView;
	private TaskListAdapter mTaskAdapter;
	private PtrFrameLayout refreshLayout;
	private NearbyController mNearByController;
	private Handler mHandler;
	/**
	 * Set to 0 on each refresh; no other code in this class assigns it, so page 0 is the only page
	 * requested.
	 */
	private int currentIndex;
	
	@Override
	protected void executeDone(boolean hasSavedInstance) {
	}

	@Override
	protected void restoreInstance(Bundle savedInstanceState) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@NonNull
	@Override
	protected View initView(ViewGroup container) {
		rootView = getLayoutInflater().inflate(R.layout.fragment_nearyby_task_list, container, false);
		lv = (ListView) rootView.findViewById(R.id.lv_fragment_task_list);
		refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.refresh_fragment_task_list_ptr);
		initRefreshLayout();
		return rootView;
	}

	private void initRefreshLayout() {
		StoreHouseHeader storeHouseHeader = new StoreHouseHeader(activity);
        storeHouseHeader.setTextColor(0xffe50150);
        storeHouseHeader.setPadding(0, ViewUtils.dp2Pix(15), 0, ViewUtils.dp2Pix(15));
        storeHouseHeader.initWithString("YOU PAO");
        refreshLayout.setHeaderView(storeHouseHeader);
        refreshLayout.addPtrUIHandler(storeHouseHeader);
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setLoadingMinTime(1500);

		// The first load is posted 100 ms after the header setup, so it runs on the view's message
		// loop after initView has returned.
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.autoRefresh(true);
			}
		}, 100);
	}

	@Override
	protected void initListener(boolean hasRestoreInstance) {
		lv.setOnItemClickListener(this);
		refreshLayout.setPtrHandler(this);
		PaokeApplication.addUserChangedListener(this);
	}
	
	@Override
	protected void initData(boolean hasRestoreInstance) {
		// The adapter starts with the current user, which may be null, and no rows until the first
		// reply.
		mTaskAdapter = new TaskListAdapter(PaokeApplication.getCurrentUser(), null, getActivity());
		lv.setAdapter(mTaskAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), TaskDetailsForHomeActivity.class);
		// Task is also Parcelable: the cast puts it as the Serializable extra the details screen reads.
		intent.putExtra(Constent.IntentKey.TO_TASK_INFO_ACTIVITY_TASK_KEY, (Serializable) mTaskAdapter.getItem(position));
		startActivity(intent);
	}
	
	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {
		// Checks lv instead of the content argument, so a pull starts a refresh only when the list
		// is at its top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// The index is reset before the login check, so it is 0 whether or not a request is sent.
		currentIndex = 0;
		if (!PaokeApplication.isLogind()) {
			Log.e(TAG, "尚未登录");
			// Closing the header here keeps it from staying in its refreshing state when no
			// request is sent.
			frame.refreshComplete();
		} else {
			getNearbyTask();
		}
	}

	private void getNearbyTask() {
		// The handler must exist before the controller, since the controller is constructed with
		// it and posts replies there.
		initNearByControllerAndHandlerIfNeed();
		
		// This relies on getCurrentUser() being non-null whenever isLogind() is true.
		mNearByController.getNearyByTasks(PaokeApplication.getCurrentUser().getUserId(), currentIndex, HANDLER_WHAT_GET_NEARBY_TASK);
	}

	private void initNearByControllerAndHandlerIfNeed() {
		if (mHandler == null) {
			mHandler = new Handler(activity, new HandlerCallBack());
		}
		
		if (mNearByController == null) {
			mNearByController = new NearbyController(activity, mHandler);
		}
	}
	private class HandlerCallBack implements android.os.Handler.Callback{
		
		@Override
		public boolean handleMessage(Message msg) {
			
			if (msg.obj instanceof Response) {
				Response res = (Response)msg.obj;
				
				switch (msg.what) {
				case HANDLER_WHAT_GET_NEARBY_TASK:{
					// The header is closed for every reply with this what, whether it succeeded or
					// failed.
					if (refreshLayout != null) {
						refreshLayout.refreshComplete();
					}
					if (res.isSuccessful) {
						// addtinal carries the page index back from the request.
						onNearbyTaskGetted(res.addtinal, ((ArrayList<Task>)res.obj));
					} else {
						// On failure the list keeps its old rows. STATE_CODE_FAILURE_NOT_DATA gets
						// its own toast, and every other code gets the generic one.
						switch (res.errorCode) {
						case BaseController.STATE_CODE_FAILURE_NOT_DATA:
							ShowToast.showShort(activity, getString(R.string.code_failure_not_data));
							break;

						default:
							ShowToast.showShort(activity, getString(R.string.code_failure_unknown_exception));
							break;
						} 
						Log.e(TAG, "获取失败");
					}
				}
				break;
				}	
			}
			
			// Messages that are not a Response, or that have another what value, are dropped
			// without logging.
			return true;
		}
	}
	
	public void onNearbyTaskGetted(int index, ArrayList<Task> tasks) {
		if (mTaskAdapter != null) {
			// Index 0 replaces the adapter's data and any other index appends. Nothing happens
			// while the adapter is null.
			switch (index) {
			case 0:
				mTaskAdapter.setData(tasks);
				break;

			default:
				mTaskAdapter.addDataToLast(tasks);
				break;
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		PaokeApplication.removeUserChangedListener(this);
	}

	@Override
	public void onUserChanged(User user) {
		// Passes the user on even when it is null, and starts no reload, so the rows already shown
		// stay as they are.
		if (mTaskAdapter != null) {
			mTaskAdapter.setUser(user);
		}
	}
}
