/*
 * Shows nearby users in a paged list that supports pull-to-refresh and load-more, filtered by the
 * current sex value. Requests go through a NearbyController, and each reply comes back as a
 * Message to HandlerCallBack, which uses the reply's page index to decide whether to replace or
 * append rows. A refresh can be started by a pull, by the delayed first load, by the fragment
 * being shown again, by a user change or by setSex; each resets currentIndex to page 0. Load-more
 * increments the index, and a failure other than "no data" decrements it again. The handler and
 * controller are created lazily and shared by both paths.
 */
package com.belmemex.paoke.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.ListAdapter;
import com.belmemex.paoke.adapter.PaokeListAdapter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.NearbyController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.ui.activities.CopyOfCopyOfMyActivityAddFriendPersonadata;
import com.belmemex.paoke.ui.activities.SendFriendsRequestActivity;
import com.belmemex.paoke.utils.Handler;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.ShowToast;
import com.belmemex.paoke.utils.ViewUtils;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;

public class PaokeListFragment extends BaseFragment implements PtrHandler, PaokeApplication.OnUserChangedListener, PaokeListAdapter.OnAddFollowClickedListener, ListAdapter.OnItemClickedListener<User>, LoadMoreHandler{

	public static final String TAG = "PaokeListFragment";
	
	private static final int HANDLER_WHAT_ADD_FRIEND_REQUEST = 838658;
	/**
	 * Used both as the request tag passed to getNearyByUsers and as msg.what when HandlerCallBack
	 * routes the reply.
	 */
	public static final int HANDLER_WHAT_GET_NEARY_BY_USER = 1047553;
	
	/**
	 * These values are forwarded unchanged as the sex argument of getNearyByUsers; the field
	 * starts at SEX_ALL_MAN until setSex changes it.
	 */
	public static final int SEX_ALL_MAN = -1;
	public static final int SEX_MAN = 1;
	public static final int SEX_WOMAN = 2;
	
	/**
	 * A reply whose addtinal equals this index replaces the adapter's data; a reply with any other
	 * index is appended.
	 */
	private static final int FIRST_PAGE_INDEX = 0;
	
	private ListView lv;
	private TextView tvReport;
	private PtrFrameLayout refreshLayout;
	private PaokeListAdapter mPaokeListAdapter;
	private View rootView;
	private int sex = SEX_ALL_MAN;
	private NearbyController mNearbyController;
	private Handler mHandler;
	/**
	 * Holds the page requested last. It is reset to 0 by refresh and setSex, incremented by
	 * onLoadMore and decremented when a load-more fails. For example, with pages 0 and 1 loaded, a
	 * failed request for page 2 brings it back to 1, so the next load-more asks for page 2 again.
	 */
	private int currentIndex;
	private LoadMoreListViewContainer loadMoreLayout;

	@Override
	protected void executeDone(boolean hasSavedInstance) {
		// The adapter is built in initData; the null check skips the wiring when it does not exist
		// yet.
		if (mPaokeListAdapter != null) {
			mPaokeListAdapter.setOnFollowClickedListener(this);
			mPaokeListAdapter.setOnItemClickedListener(this);
		}
	}

	
	@Override
	protected void restoreInstance(Bundle savedInstanceState) {

	}
	
	@Override
	protected void initSetting(boolean hasRestoreInstance) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		PaokeApplication.removeUserChangedListener(this);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads page 0 each time the fragment becomes visible again; refreshLayout is null until
		// initView has run.
		if (hidden == false && refreshLayout != null) {
			refreshLayout.autoRefresh(true);
		}
	}

	/**
	 * Called by both onRefreshBegin and onLoadMore, so whichever runs first creates the handler;
	 * the controller is bound to that same handler so its replies reach HandlerCallBack.
	 */
	private void initControllerAndHandlerIfNeed() {
		if (mHandler == null) {
			mHandler = new Handler(activity, new HandlerCallBack());
		}
		
		if (mNearbyController == null) {
			mNearbyController = new NearbyController(activity, mHandler);
		}
	}
	
	@Override
	@NonNull
	protected View initView(ViewGroup container) {
		rootView = getLayoutInflater().inflate(R.layout.fragment_paoke_list, container, false);
		lv = (ListView) rootView.findViewById(R.id.lv_fragment_paoke_list);
		refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.refresh_fragment_paoke_list_ptr);
		loadMoreLayout = (LoadMoreListViewContainer) rootView.findViewById(R.id.load_more_fragment_paoke_list);
		// The header and load-more container are set up here because refreshLayout and
		// loadMoreLayout only exist after inflation.
		initRefreshLayout();
		initLoadMoreRefreshLayout();
		return rootView;
	}

	@Override
	protected void initListener(boolean hasRestoreInstance) {
		refreshLayout.setPtrHandler(this);
		// Paired with removeUserChangedListener in onDestroyView.
		PaokeApplication.addUserChangedListener(this);
	}

	private void initRefreshLayout() {
		StoreHouseHeader storeHouseHeader = new StoreHouseHeader(activity);
        storeHouseHeader.setTextColor(0xffe50150);
        storeHouseHeader.setPadding(0, ViewUtils.dp2Pix(15), 0, ViewUtils.dp2Pix(15));
        storeHouseHeader.initWithString("YOU PAO");
        refreshLayout.setHeaderView(storeHouseHeader);
        refreshLayout.addPtrUIHandler(storeHouseHeader);
        // The header takes 1500 ms to close, and the loading state stays visible for at least 1500
        // ms even if the reply comes back sooner.
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setLoadingMinTime(1500);

		// The first load is posted with a 200 ms delay instead of being started directly, so it
		// runs on the view's message loop after initView has returned.
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.autoRefresh(true); // 第一次加载
			}
		}, 200);

	}


	/**
	 * Index 0 replaces the list and any other index appends to it. Replies that arrive while the
	 * adapter is null are dropped.
	 */
	private void onNearbyUsersGetted(int index, ArrayList<User> users) {
		if (mPaokeListAdapter != null) {
			switch (index) {
			case FIRST_PAGE_INDEX:
				mPaokeListAdapter.setData(users);
				break;

			default:
				mPaokeListAdapter.addDataToLast(users);
				break;
			}
		}
	}
	
	/* 加一个关注 */
	@Override
	public void onAddFollowClicked(int position, User user) {
		User currentUser = PaokeApplication.getCurrentUser();
		
		// Without a logged-in user, the toast is shown and the login screen is returned to;
		// otherwise the tapped user is handed to the request screen as an extra.
		if (currentUser == null) {
			ShowToast.showShort(activity, getString(R.string.not_login));
			PaokeApplication.returnToLogin(activity, null, false, true);
		} else {
			final Intent intent = new Intent(activity, SendFriendsRequestActivity.class);
			intent.putExtra(Constent.IntentKey.TO_SEND_FRIENDS_REQUEST_USER_KEY, user);
			startActivity(intent);
		}
	}
	
	@Override
	protected void initData(boolean hasRestoreInstance) {
		// The adapter starts with the current user, which may be null, and no rows; onUserChanged
		// updates the user later.
		mPaokeListAdapter = new PaokeListAdapter(PaokeApplication.getCurrentUser(), null, activity);
		lv.setAdapter(mPaokeListAdapter);
	}
	
	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {
		// Checks lv instead of the content argument, so a pull starts a refresh only when the list
		// is scrolled to its top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv,
				header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		if (!PaokeApplication.isLogind()) {
			// The header must be closed even when nothing is requested, or it stays in the
			// refreshing state. setSex passes a null layout before the view exists.
			if (frame != null) {
				frame.refreshComplete();
			}
			Log.e(TAG, "没有登陆");
			ShowToast.showShort(activity, "没有登陆.");
		} else {
			initControllerAndHandlerIfNeed();
			// Reset before the request so that the reply carries index 0 back and replaces the
			// list.
			currentIndex = FIRST_PAGE_INDEX;
			// This relies on getCurrentUser() being non-null whenever isLogind() is true.
			mNearbyController.getNearyByUsers(PaokeApplication.getCurrentUser().getUserId(), currentIndex, sex, HANDLER_WHAT_GET_NEARY_BY_USER);
		}
	}

	@Override
	public void onUserChanged(User user) {
		// A null user leaves the adapter's user unchanged but still triggers a refresh, which
		// shows the not-logged-in toast when nobody is logged in.
		if (user != null && mPaokeListAdapter != null) {
			mPaokeListAdapter.setUser(user);
		}
		
		if (refreshLayout != null) {
			refreshLayout.autoRefresh(true);
		}
	}
	
	@Override
	public void onClicked(User user) {
		if (user != null) {
			// Passes the user id and the friend flag separately; the details screen receives no
			// User object.
			Intent intent = new Intent(activity, CopyOfCopyOfMyActivityAddFriendPersonadata.class);
			intent.putExtra(Constent.IntentKey.TO_USER_DETAILS_ACTIVITY_USER_ID_KEY, user.getUserId());
			intent.putExtra("isfriends", user.isFriend());
			startActivity(intent);
		}
	}

	private class HandlerCallBack implements android.os.Handler.Callback{

		@Override
		public boolean handleMessage(Message msg) {
			// Messages whose obj is not a Response are only logged. The method returns true in
			// every case.
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				
				switch (msg.what) {
				case HANDLER_WHAT_ADD_FRIEND_REQUEST:{
					if (res.isSuccessful) {
						ShowToast.showShort(activity, getString(R.string.successful_of_send_add_friend_request));
					} else if (res.errorCode == 1002 ){
						ShowToast.showShort(activity, getString(R.string.failure_of_send_add_friend_request_repeat));
					} else{
						ShowToast.showShort(activity, getString(R.string.failure_of_send_add_friend_request));
					}
				}break;
				
				case HANDLER_WHAT_GET_NEARY_BY_USER:{
					// addtinal echoes back the page index sent with the request and selects which
					// branch handles the reply.
					final int index = res.addtinal;
					
					// A page-0 reply closes the header and resets the load-more footer. On
					// failure, only STATE_CODE_FAILURE_NOT_DATA still passes res.obj on to replace
					// the list; any other failure keeps the old rows.
					if (refreshLayout != null && index == FIRST_PAGE_INDEX) {
						refreshLayout.refreshComplete();
						if (loadMoreLayout != null) {
							loadMoreLayout.loadMoreFinish(true, true); //复位加载更多布局
						}
						if (res.isSuccessful) {
							onNearbyUsersGetted(index, ((ArrayList<User>)res.obj));
						} else { /*如果第一次没有获取到数据*/
							if (res.errorCode == BaseController.STATE_CODE_FAILURE_NOT_DATA) {
								onNearbyUsersGetted(index, ((ArrayList<User>)res.obj));
							}
						}
					} 
					
					// For a later page, STATE_CODE_SUCCESSFUL leaves more pages available,
					// STATE_CODE_FAILURE_NOT_DATA marks the end, and any other code rolls
					// currentIndex back and shows that code's text in the footer.
					if (loadMoreLayout != null && res.addtinal != FIRST_PAGE_INDEX) {
						switch (res.errorCode) {
						case BaseController.STATE_CODE_SUCCESSFUL:
							loadMoreLayout.loadMoreFinish(false, true);
							break;
						case BaseController.STATE_CODE_FAILURE_NOT_DATA:
							loadMoreLayout.loadMoreFinish(true, false);
							break;
						default:
							currentIndex --;
							loadMoreLayout.loadMoreError(res.errorCode, BaseController.codeToString(activity, res.errorCode));
							break;
						}
						
						// Rows are appended only on success.
						if (res.isSuccessful) {
							onNearbyUsersGetted(index, ((ArrayList<User>)res.obj));
						}
					}
					
				}break;
				}
			}else {
				Log.e(TAG, "不规范的响应!");
			}
			
			return true;
		}
	}
	
	private void initLoadMoreRefreshLayout() {
		loadMoreLayout.useDefaultHeader();
		loadMoreLayout.setLoadMoreHandler(this);
		// With auto load-more on, the container calls onLoadMore when the list reaches its end,
		// without the user tapping the footer.
		loadMoreLayout.setAutoLoadMore(true);
	}

	/**
	 * Stores the filter, closes any running header, resets the footer and then requests page 0
	 * directly, without the pull animation.
	 */
	public void setSex(int value) {
		sex = value;
		currentIndex = FIRST_PAGE_INDEX;
		if (refreshLayout != null) {
			refreshLayout.refreshComplete();
		}
		if (loadMoreLayout != null) {
			loadMoreLayout.loadMoreFinish(true, true);
		}
		onRefreshBegin(refreshLayout);
	}

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		if (!PaokeApplication.isLogind()) {
			// Finishing the load-more here keeps the footer from staying in its loading state when
			// no request is sent.
			loadMoreContainer.loadMoreFinish(true, true);
			Log.e(TAG, "没有登陆");
			ShowToast.showShort(activity, "没有登陆.");
		} else {
			initControllerAndHandlerIfNeed();
			// Incremented before the request; the reply's addtinal carries this value back to
			// HandlerCallBack.
			currentIndex ++;
			mNearbyController.getNearyByUsers(PaokeApplication.getCurrentUser().getUserId(), currentIndex, sex, HANDLER_WHAT_GET_NEARY_BY_USER);
		}
	}
}
