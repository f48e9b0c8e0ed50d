/*
 * Shows the paged list of messages for the one conversation passed in the launching Intent, with
 * pull-to-refresh for page 0 and automatic load-more for later pages. The refresh and load-more
 * callbacks set currentIndex and call getData, which asks ConversationController for that page.
 * The reply comes back as a Message to WeakHandler, which ends the matching refresh or load-more
 * state and hands the list to the adapter, replacing rows for page 0 and appending them otherwise.
 * Tapping Agree on a friend request goes through the same controller and handler, and a local
 * broadcast carrying the handled FriendsMessage also updates that row.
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
import android.view.View;
import android.widget.ListView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.ConversationDetailsListAdapter;
import com.belmemex.paoke.adapter.ListAdapter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.ConversationController;
import com.belmemex.paoke.entities.Conversation;
import com.belmemex.paoke.entities.FriendsMessage;
import com.belmemex.paoke.entities.LocalConversationMessage;
import com.belmemex.paoke.entities.Response;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/** 在这里处理详情列表 */
public class ConversationDetailsActivity extends TitleActivity 
																	implements PtrHandler, LoadMoreHandler, 
																	ListAdapter.OnItemClickedListener<LocalConversationMessage>,
																	ConversationDetailsListAdapter.OnFriendsAgreeClickedListener {
	/**
	 * Created lazily by initHandlerAndController and shared by list requests and friend-request
	 * handling, so every reply lands on mHandler.
	 */
	private ConversationController mConversationController;
	
	/**
	 * Message.what codes that tell WeakHandler which request a reply belongs to.
	 */
	private static final int HANDLER_WHAT_GET_DETAILS_LIST = 209;
	private static final int HANDLER_WHAT_HANDLE_FRIENDS_REQUEST = 49453;
	public static final int FIRST_PAGE_INDEX = 0;
	private Conversation conversation;
	/**
	 * Stays -1 unless onCreate maps the conversation type; -1 makes onCreate finish the screen.
	 */
	private int queryCode = -1;
	
	private ListView mListView;
	private ConversationDetailsListAdapter mConversationDetailsListAdapter;
	private WeakHandler mHandler;
	
	private PtrFrameLayout refreshLayout;
	private LoadMoreListViewContainer loadMoreLayout;
	
	/**
	 * Page being requested: onRefreshBegin resets it to FIRST_PAGE_INDEX, onLoadMore adds one, and
	 * a failed load-more subtracts one so the next attempt asks for the same page again.
	 */
	private int currentIndex;
	/** A request answered on FriendsRequestProcessActivity shows its new state here too. */
	private final BroadcastReceiver mFriendsRequestHandledReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onFriendsRequestHandled((FriendsMessage) intent.getParcelableExtra(Constent.BroadCastReceiverAction.DataKey.FRIENDS_MESSAGE_KEY));
		}
	};
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		conversation = getIntent().getParcelableExtra(Constent.IntentKey.TO_CONVERSATION_DETAILS_CONVERSATION_KEY);
		// The assignment sits inside the condition after the null check, so queryCode is set only
		// when a conversation is present; an unmapped type (-1) takes the else branch.
		if (conversation != null && (queryCode = getQueryTypeByConversationType(conversation.getConversationType())) != -1) {
			setContentView(R.layout.activity_conversation_details);
			
			// Type 10 carries the title as a String and type 11 as a string resource id; any other
			// value leaves setTitle uncalled.
			switch (conversation.getDisplayNameType()) {
			case 10:
				setTitle((String) conversation.getDisplayName());
				break;
			case 11:
				setTitle(((Integer) conversation.getDisplayName()).intValue());
				break;
			}
			
			// initData is empty; the first page is loaded by the auto-refresh that
			// initRefreshLayout posts.
			initViews();
			initListener();
			initSetting();
			initData();
		} else {
			Log.e(TAG, "conversation can be not null.");
			finish();
		}
	}
	@Override
	protected void initViews() {
		refreshLayout = (PtrFrameLayout) findViewById(R.id.refresh_activity_conversation_details);
		mListView = (ListView) findViewById(R.id.lv_activity_conversation_list);
		loadMoreLayout = (LoadMoreListViewContainer) findViewById(R.id.load_more_activity_conversation_details);
		initRefreshLayout();
		initLoadMoreRefreshLayout();
	}
	@Override
	protected void initSetting() {
		// Starts with no data; the first refresh fills it through setData.
		mConversationDetailsListAdapter = new ConversationDetailsListAdapter(null, this);
		mListView.setAdapter(mConversationDetailsListAdapter);
		
		mConversationDetailsListAdapter.setOnItemClickedListener(this);
		mConversationDetailsListAdapter.setOnFriendsAgreeClickedListener(this);
	}
	
	/**
	 * The controller reports back to mHandler with HANDLER_WHAT_GET_DETAILS_LIST, and WeakHandler
	 * reads the requested page back from Response.addtinal.
	 */
	private void getData() {
		initHandlerAndController();
		final int userId = PaokeApplication.getCurrentUser().getUserId();
		mConversationController.getConversationDetailsList(conversation.getDetailsListURL(), userId, queryCode, currentIndex,  HANDLER_WHAT_GET_DETAILS_LIST);
	}
	/**
	 * Either getData or onAgreeClicked can run first, so both call this to create the handler and
	 * controller once and reuse them.
	 */
	private void initHandlerAndController() {
		if (mHandler == null) {
			mHandler = new WeakHandler(this);
		}
		
		if (mConversationController == null) {
			mConversationController = new ConversationController(this, mHandler);
		}
	}
	
	private void initLoadMoreRefreshLayout() {
		loadMoreLayout.useDefaultHeader();
		loadMoreLayout.setLoadMoreHandler(this);
		// Load-more fires on its own when the list is scrolled to its end, calling onLoadMore.
		loadMoreLayout.setAutoLoadMore(true);
	}
	private void initRefreshLayout() {
		final StoreHouseHeader storeHouseHeader = new StoreHouseHeader(activity);
		storeHouseHeader.setTextColor(0xffe50150);
		storeHouseHeader.setPadding(0, ViewUtils.dp2Pix(15), 0, ViewUtils.dp2Pix(15));
		storeHouseHeader.initWithString("YOU PAO");
		
		refreshLayout.setHeaderView(storeHouseHeader);
		refreshLayout.addPtrUIHandler(storeHouseHeader); 
		
		// Keeps the loading header up at least 1.5 s and closes it over 1.5 s, so a fast reply
		// does not just flash it.
		refreshLayout.setDurationToCloseHeader(1500);
		refreshLayout.setLoadingMinTime(1500);
		
		// The posted task runs only after onCreate returns, by which time initListener has set the
		// PtrHandler and initSetting the adapter, so autoRefresh reaches onRefreshBegin with both
		// in place.
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.autoRefresh(true);
			}
		}, 100);
	}
	@Override
	protected void initListener() {
		refreshLayout.setPtrHandler(this);
		// Registered only on the path where onCreate sets up the screen; onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(mFriendsRequestHandledReceiver, new IntentFilter(Constent.BroadCastReceiverAction.ACTION_FRIENDS_REQUEST_HANDLED));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mFriendsRequestHandledReceiver);
	}
	@Override
	protected void initData() {
	}
	
	/**
	 * Page 0 replaces the adapter's rows and any other index appends; a null list is ignored. E.g.
	 * index 2 with 10 items adds them after the existing rows.
	 */
	private void onConversationDetailsListObtained(ArrayList<LocalConversationMessage> list, int index) {
		if (mConversationDetailsListAdapter != null && list != null) {
			switch (index) {
			case FIRST_PAGE_INDEX:
				mConversationDetailsListAdapter.setData(list);
				break;
			default:
				mConversationDetailsListAdapter.addDataToLast(list);
				break;
			}
		}
	}
	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Passes mListView rather than content, so a pull starts a refresh only when the list is
		// at its top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
	}
	/** 刷新 必须要登录 */
	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// Without a login, refreshComplete closes the header opened by the pull or autoRefresh,
		// and nothing is requested.
		if (PaokeApplication.isLogind()) {
			currentIndex = FIRST_PAGE_INDEX;
			getData();
		} else {
			frame.refreshComplete();
			Log.e(TAG, "don't login");
		}
	}
	
	/** 根据conversationType获取到对应的一些queryCode */
	private int getQueryTypeByConversationType(int conversationType) {
		// Maps each supported conversation type to the query code sent with the list request, e.g.
		// 169 gives 2; any other type stays -1, which onCreate treats as unsupported.
		int queryCode = -1;
		switch (conversationType) {
		case 12:
			queryCode = 4;
			break;
		case 121:
			queryCode = 3;
			break;
		case 169:
			queryCode = 2;
			break;
			
		case 201:
			queryCode = 1;
			break;
		}
		return queryCode;
	}
	
	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		// currentIndex rises before the request and WeakHandler lowers it again on errors other
		// than "no data"; without a login, loadMoreFinish stops the footer and the index is left
		// alone.
		if (PaokeApplication.isLogind()) {
			currentIndex++;
			getData();
		} else {
			loadMoreContainer.loadMoreFinish(true, true);
			Log.e(TAG, "don't login");
		}
	}
	
	
	@Override
	public void onClicked(LocalConversationMessage localConversationMessage) {
		// Only friend-request rows open FriendsRequestProcessActivity; clicks on other message
		// kinds do nothing.
		if (localConversationMessage instanceof FriendsMessage) {
			Intent intent = new Intent(this, FriendsRequestProcessActivity.class);
			intent.putExtra(Constent.IntentKey.TO_FRIENDS_REQUEST_PROCESS_MESSAGE_KEY, (FriendsMessage) localConversationMessage);
			startActivity(intent);
		}
		
	}
	@Override
	public void onAgreeClicked(FriendsMessage msg) {
		// The circle is closed by onFriendsRequestHandled on success or by WeakHandler on failure.
		showProgressCircle();
		initHandlerAndController();
		mConversationController.handleFriendsRequest(true, msg, HANDLER_WHAT_HANDLE_FRIENDS_REQUEST);
	}
	/**
	 * Reached from the handler's success branch and from the broadcast receiver; the handled
	 * message goes to the adapter to update its row state.
	 */
	private void onFriendsRequestHandled(FriendsMessage message) {
		dismissProgressCircle();
		Log.e(TAG, "" + message);
		mConversationDetailsListAdapter.updateFriendsMessageState(message);
	}
	/**
	 * Holds the activity only weakly, so a reply arriving after it has been collected is dropped;
	 * messages whose obj is not a Response are ignored as well.
	 */
	private static final class WeakHandler extends Handler  {
		WeakReference<ConversationDetailsActivity> activityRef;
		public WeakHandler(ConversationDetailsActivity conversationActivity) {
			activityRef = new WeakReference<ConversationDetailsActivity>(conversationActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ConversationDetailsActivity conversationActivity = activityRef.get();
			if (conversationActivity != null) {
				if (msg.obj instanceof Response) {
					Response res = (Response) msg.obj;
					switch (msg.what) {
					case HANDLER_WHAT_GET_DETAILS_LIST:
						final int index = res.addtinal;
						// Page-0 reply: closes the refresh header and resets the footer so paging
						// can start over, then replaces the list on success or clears it when the
						// server reports no data; other failures keep the old rows.
						if (conversationActivity.refreshLayout != null && index == FIRST_PAGE_INDEX) {
							conversationActivity.refreshLayout.refreshComplete();
							if (conversationActivity.loadMoreLayout != null) {
								conversationActivity.loadMoreLayout.loadMoreFinish(true, true);
							}
							if (res.isSuccessful) {
								conversationActivity.onConversationDetailsListObtained((ArrayList<LocalConversationMessage>) res.obj, index);
							} else if (res.errorCode == BaseController.STATE_CODE_FAILURE_NOT_DATA) {
								conversationActivity.onConversationDetailsListObtained(new ArrayList<LocalConversationMessage>(), index);
							}
						}
						// Later-page reply: success finishes with more possible, "no data" marks
						// the end, and any other code rolls currentIndex back and shows the error,
						// so a failed page 3 leaves the index at 2 and the next load-more asks for
						// 3 again.
						if (conversationActivity.loadMoreLayout != null && res.addtinal != FIRST_PAGE_INDEX) {
							switch (res.errorCode) {
							case BaseController.STATE_CODE_SUCCESSFUL:
								conversationActivity.loadMoreLayout.loadMoreFinish(false, true);
								break;
							case BaseController.STATE_CODE_FAILURE_NOT_DATA:
								conversationActivity.loadMoreLayout.loadMoreFinish(true, false);
								break;
							default:
								conversationActivity.currentIndex--;
								conversationActivity.loadMoreLayout.loadMoreError(res.errorCode, BaseController.codeToString(conversationActivity.activity, res.errorCode));
								break;
							}
							// Rows are appended only when isSuccessful is set, independent of the
							// errorCode switch above.
							if (res.isSuccessful) {
								conversationActivity.onConversationDetailsListObtained((ArrayList<LocalConversationMessage>) res.obj, index);
							}
						}
						break;
					case HANDLER_WHAT_HANDLE_FRIENDS_REQUEST:
						// On failure only the progress circle is closed and a toast shown; the row
						// keeps its previous state.
						if (res.isSuccessful) {
							conversationActivity.onFriendsRequestHandled((FriendsMessage) res.obj);
						} else {
							conversationActivity.dismissProgressCircle();
							ShowToast.showShort(conversationActivity, conversationActivity.getString(R.string.handle_failure));
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	
}
