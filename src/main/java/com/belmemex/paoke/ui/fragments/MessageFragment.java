/*
 * Shows the signed-in user's conversation list, built from chat-SDK conversations that have
 * messages, sorted newest first, with locally pushed conversations merged in through the adapter.
 * Refreshes come from resume, un-hiding, user changes, SDK message events and pull-to-refresh.
 * Each refresh starts an async controller query and rebuilds the SDK part on the UI thread. The
 * controller replies through WeakHandler, whose what codes route each result to a callback. One
 * lazily created handler and controller are shared by all async calls. Listeners added in
 * initListener and onResume are removed in onDestroyView and onStop.
 */
package com.belmemex.paoke.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.hunxin.applib.utils.UserTable;
import com.easemob.hunxin.applib.utils.UserUtils;
import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.ConversationAdapter;
import com.belmemex.paoke.adapter.ListAdapter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.ConversationController;
import com.belmemex.paoke.entities.Conversation;
import com.belmemex.paoke.entities.HXConversation;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.receiver.LocalPushReceiverListener;
import com.belmemex.paoke.receiver.PushReceiver;
import com.belmemex.paoke.ui.activities.AboutMeNewsActivity;
import com.belmemex.paoke.ui.activities.ChatActivity;
import com.belmemex.paoke.ui.activities.ConversationDetailsActivity;
import com.belmemex.paoke.ui.customviews.LeftScrollMore;
import com.belmemex.paoke.utils.ConversationTopBarAnimaUtils;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.ShowToast;
import com.belmemex.paoke.utils.ViewUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class MessageFragment extends BaseFragment implements ConversationAdapter.OnItemOpendCountChangedListener, View.OnClickListener, PaokeApplication.OnUserChangedListener, ConversationAdapter.OnDeleteConversationClickedListener, ListAdapter.OnItemClickedListener<Conversation>, EMEventListener, UserTable.OnCacheUserChangedListener, LocalPushReceiverListener.OnLocalPushConversationChangedListener, PtrHandler , View.OnTouchListener{

    private static final String TAG = "MessageFragment";
    private ConversationAdapter mConversationAdapter;
    private ListView mConversationList;
    private View mSearchHeader;
    private TextView tvSearch;
    /**
     * Backing list handed to the adapter's constructor in initData; refreshHXConversation clears
     * and refills it on the UI thread before notifying the adapter.
     */
    private ArrayList<Conversation> conversations = new ArrayList<Conversation>();
    private ConversationController mConversationController;
    /**
     * Created lazily together with the controller by initHandlerAndController, so every async
     * controller reply goes through this single handler.
     */
    private WeakHandler mHandler;
    /**
     * The three what codes are distinct, and WeakHandler uses them to route controller replies; a
     * reply with any other code is ignored.
     */
    private static final int HANDLER_WHAT_GET_LOCAL_CONVERSATION_UNREAD_NUMBER = 16;
    private static final int HANDLER_WHAT_GET_LOCAL_PUSHED_CONVERSATION = 0x99f;
    private static final int HANDLER_WHAT_DELETE_OS_CONVERSATION = 0xc012;
    private View rootView;
    private PtrFrameLayout refreshLayout;

    @Override
    protected void restoreInstance(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    protected View initView(ViewGroup container) {
        // The list view and refresh layout must be found before addSearchHeader and
        // initRefreshLayout run, because both of them use these fields.
        rootView = getLayoutInflater().inflate(R.layout.fragment_message, container, false);
        mConversationList = (ListView) rootView.findViewById(R.id.lv_fragment_conversation_list);
        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.refresh_fragment_message_ptr);
        addSearchHeader();
        initRefreshLayout();
        return rootView;
    }

    private void initRefreshLayout() {
        // Pull-to-refresh header draws the given text as its animation; it is registered as both
        // the header view and a UI handler so it follows pull progress.
        final StoreHouseHeader storeHouseHeader = new StoreHouseHeader(activity);
        storeHouseHeader.setTextColor(0xffe50150);
        storeHouseHeader.setPadding(0, ViewUtils.dp2Pix(15), 0, ViewUtils.dp2Pix(15));
        storeHouseHeader.initWithString("YOU PAO");

        refreshLayout.setHeaderView(storeHouseHeader);
        refreshLayout.addPtrUIHandler(storeHouseHeader);

        // Keeps the header visible for at least 500 ms per refresh and ignores mostly horizontal
        // drags, so swiping a row sideways doesn't start a refresh.
        refreshLayout.setDurationToCloseHeader(500);
        refreshLayout.setLoadingMinTime(500);
        refreshLayout.disableWhenHorizontalMove(true);

        // Triggers one automatic refresh shortly after the view is set up, which calls
        // onRefreshBegin and loads unread numbers at startup.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        }, 100);
    }

    private void addSearchHeader() {
        mSearchHeader = getLayoutInflater().inflate(R.layout.view_conversation_search_header, mConversationList, false);
        tvSearch = (TextView) mSearchHeader.findViewById(R.id.tv_fragment_conversation_search);
        // Added before initData sets the adapter; rows handle their own clicks by adapter position.
        mConversationList.addHeaderView(mSearchHeader);
    }

    @Override
    protected void initListener(boolean hasRestoreInstance) {
        // Dereferences mConversationAdapter, so initData must already have created the adapter
        // before this runs.
        mConversationList.setOnTouchListener(new ListViewOnTouchListener());
        mConversationAdapter.setOnOpendItemChangedListener(this);
        tvSearch.setOnClickListener(this);
        // Registrations made here are undone in onDestroyView, so a recreated view does not leave
        // duplicate listeners behind.
        PaokeApplication.addUserChangedListener(this);
        refreshLayout.setPtrHandler(this);
        UserTable.getInstance().registerCacheUserChangedListener(this);
        LocalPushReceiverListener.registerOnLocalPushConversationChangedListener(this);
        // The same close-open-rows logic is hooked into the refresh layout's dispatch, so a touch
        // anywhere in the layout can close swiped rows.
        refreshLayout.setOnDispatchTouchListener(new ListViewOnTouchListener());
    }


    @Override
    protected void initData(boolean hasRestoreInstance) {
        // Clearing first means a re-created view starts empty; the adapter is rebuilt around the
        // same list object.
        conversations.clear();
        mConversationAdapter = new ConversationAdapter(conversations,activity);
        mConversationList.setAdapter(mConversationAdapter);
    }

    /**
     * Idempotent: safe to call before every controller use, and it never replaces an existing
     * handler or controller.
     */
    private void initHandlerAndController() {
        if (mHandler == null) {
            mHandler = new WeakHandler(this);
        }
        if (mConversationController == null) {
            mConversationController = new ConversationController(activity, mHandler);
        }
    }

    @Override
    public void onItemCountChanged(int preCount, int count) {
        Log.e("ConversationFragment", "openItemNumber" + count);
    }

    /**
     * Attaches the delete and click callbacks only once the adapter exists; if it is still null,
     * rows get no callbacks.
     */
    @Override
    protected void executeDone(boolean hasSavedInstance) {
        if (mConversationAdapter != null) {
            mConversationAdapter.setOnDeleteClickedListener(this);
            mConversationAdapter.setOnItemClickedListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fragment_conversation_search:
                sendHiddenTopBarBroadcast();
                break;
            default:
                break;
        }
    }

    /**
     * Tapping the search header only sends the hide-top-bar broadcast through
     * ConversationTopBarAnimaUtils; no search runs here.
     */
    private void sendHiddenTopBarBroadcast() {
        ConversationTopBarAnimaUtils.sendHidenBroadcast(activity);
    }

    /**
     * On a logged-in user change, SDK conversations are first loaded from the database into
     * memory, so the following refresh's getAllConversations call sees them.
     */
    @Override
    public void onUserChanged(User user) {
        if (PaokeApplication.isLogind()) {
            fromDBLoadConversationToMemory();
            refreshHXConversation();
        }
    }

    /**
     * Wraps each SDK conversation in an HXConversation; a null collection yields an empty list
     * rather than failing.
     */
    private ArrayList<Conversation> getConversations(Collection<EMConversation> collection) {
        ArrayList<Conversation> localConversations = new ArrayList<Conversation>();
        if(collection!=null){
            for (EMConversation conversation : collection) {
                localConversations.add(new HXConversation(activity, conversation)) ;
            }
        }
        return localConversations;
    }

    /**
     * The message itself is unused; any new message just triggers a full list rebuild once the
     * adapter exists.
     */
    private void onNewMessage(final EMMessage message) {
        if (mConversationAdapter != null) {
            refreshHXConversation();
        }
    }

    /**
     * Types 12, 121, 137, 169 and 201 are deleted through the controller, whose reply arrives as
     * HANDLER_WHAT_DELETE_OS_CONVERSATION and refreshes on success. Type 1000 is an SDK
     * conversation, deleted at once by user name and then refreshed. Any other type shows a toast.
     */
    @Override
    public void onDelete(int position, Conversation conversation) {
        switch (conversation.getConversationType()) {
            case 12:
            case 121:
            case 137:
            case 169:
            case 201:
                if (PaokeApplication.isLogind()) {
                    initHandlerAndController();
                    mConversationController.deleteConversationAsync(PaokeApplication.getCurrentUser().getUserId(), conversation.getConversationType(), HANDLER_WHAT_DELETE_OS_CONVERSATION);
                }
                break;
            case 1000:
                EMChatManager.getInstance().deleteConversation(((HXConversation) conversation).getConversation().getUserName());
                refreshHXConversation();
                break;
            default:
                ShowToast.showShort(activity, "无法删除");
                break;
        }
    }

    /**
     * Registration for new, offline and logout events is paired with unregistration in onStop;
     * logout events reach onEvent's default branch and are only logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        if (PaokeApplication.isLogind()) {
            EMChatManager.getInstance().registerEventListener(MessageFragment.this, new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage, EMNotifierEvent.Event.EventLogout});
            refreshHXConversation();
        }
    }

    /**
     * Java matches case 137 to its own branch even though default is written before it; every type
     * other than 1000 and 137 falls to default.
     */
    @Override
    public void onClicked(Conversation conversation) {
        switch (conversation.getConversationType()) {
            case 1000:
                // Only SDK user names that UserUtils accepts are opened in chat. The numeric id
                // comes from the name, and a cached User is used when there is one. Otherwise a
                // placeholder User with that id and an unknown-name label is passed.
                String userName = ((HXConversation) conversation).getConversation().getUserName();
                if (UserUtils.isValidUserId(userName)) {
                    Intent intent = new Intent(activity, ChatActivity.class);
                    int userId = Integer.parseInt(UserUtils.getUserIdFromHXUserName(userName));
                    User user = UserTable.getInstance().getUserFromCacheSync(userId);
                    if (user == null) {
                        user = new User();
                        user.setUserId(Integer.parseInt(UserUtils.getUserIdFromHXUserName(userName)));
                        user.setUserName(getString(R.string.unknown));
                    }
                    intent.putExtra(Constent.IntentKey.TO_CHAT_ACTIVITY_USER_KEY, user);
                    startActivity(intent);
                } else {
                    ShowToast.showShort(activity, getString(R.string.unsupport_operator));
                }
                break;
            default:
                // Zeroes the unread count locally and persists it before opening details, so the
                // badge is cleared even if the detail screen fails.
                conversation.setUnreadNumber(0);
                changeConversationUnreadNumber(conversation);
                Intent intent = new Intent(activity, ConversationDetailsActivity.class);
                intent.putExtra(Constent.IntentKey.TO_CONVERSATION_DETAILS_CONVERSATION_KEY, (Parcelable) conversation);
                startActivity(intent);
                break;
            case 137:
                conversation.setUnreadNumber(0);
                changeConversationUnreadNumber(conversation);
                startActivity(new Intent(activity, AboutMeNewsActivity.class));
                break;
        }
    }

    /**
     * Requires a current user. It passes what -1, which WeakHandler has no case for, so the
     * update's reply is ignored.
     */
    private void changeConversationUnreadNumber(Conversation conversation) {
        initHandlerAndController();
        mConversationController.updateConversationAsync(PaokeApplication.getCurrentUser().getUserId(),conversation,-1);
    }

    @Override
    public void onEvent(EMNotifierEvent emNotifierEvent) {
        Log.e(TAG, "onEvent >>>>> " + emNotifierEvent);
        // New and offline messages are handled the same way; the conversation-list-changed case
        // rebuilds directly.
        switch (emNotifierEvent.getEvent()) {
            case EventNewMessage:
                Log.e(TAG, "onEvent >>>>> 普通消息");
                onNewMessage((EMMessage) emNotifierEvent.getData());
                break;
            case EventOfflineMessage:
                Log.e(TAG, "onEvent >>>>> 离线消息");
                onNewMessage((EMMessage) emNotifierEvent.getData());
                break;
            case EventConversationListChanged:
                Log.e(TAG, "onEvent >>>>> 会话变化消息");
                refreshHXConversation();
                break;
            default:
                Log.e(TAG, "onEvent >>>>> 未知类型消息");
                break;
        }
    }

    @Override
    public void onStart() {
        Log.e(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here pairs with the registration in onResume, so SDK events are not
        // delivered while the fragment is stopped.
        EMChatManager.getInstance().unregisterEventListener(MessageFragment.this);
    }

    @Override
    public void onDestroyView() {
        Log.e(TAG, "onDestroyView");
        super.onDestroyView();
        UserTable.getInstance().unregisterCacheUserChangedListener(this);
        LocalPushReceiverListener.unregisterOnLocalPushConversationChangedListener();
        PaokeApplication.removeUserChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts the async query for locally pushed conversations, whose reply is added by
     * onLocalPushConversationQueried. The SDK conversations are rebuilt on the UI thread because
     * callers such as onEvent may run on other threads.
     */
    private void refreshHXConversation() {
        if (PaokeApplication.isLogind()) {
            initHandlerAndController();
            mConversationController.queryConversationsByUserIdAsync(PaokeApplication.getCurrentUser().getUserId(), HANDLER_WHAT_GET_LOCAL_PUSHED_CONVERSATION);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mConversationAdapter != null) {
                        conversations.clear();
                        conversations.addAll(getConversations(loadConversationsWithRecentChat())) ;
                        mConversationAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Show and hide don't run onResume, so a fragment coming back from hidden refreshes here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.e(TAG, "onHiddenChanged");
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshHXConversation();
        }
    }

    /**
     * Holds the Hashtable's monitor while iterating so the SDK can't change it mid-loop.
     * Conversations with no messages are skipped because they have no last message time. If
     * sorting throws, the pairs keep whatever order the sort left them in.
     */
    private List<EMConversation> loadConversationsWithRecentChat() {
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                if (conversation.getAllMessages().size() != 0) {
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }
        try {
            sortConversationByLastChatTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }
        return list;
    }

    /**
     * Runs when the HANDLER_WHAT_GET_LOCAL_PUSHED_CONVERSATION reply succeeds and hands the
     * queried list to the adapter's triedAddNotAdded.
     */
    private void onLocalPushConversationQueried(ArrayList<Conversation> localConversations) {
        Log.e(TAG, "本地会话查询完成." + localConversations);
        if (mConversationAdapter != null) {
            mConversationAdapter.triedAddNotAdded(localConversations);
        }
    }

    /**
     * Sorts newest first. For times 100 and 200, compare(100, 200) returns 1, so the pair with 200
     * comes first. Equal Long values compare by equals, not by reference.
     */
    private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

                if (con1.first.equals(con2.first)) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    /**
     * Loads stored SDK conversations into memory; onUserChanged calls this before
     * refreshHXConversation.
     */
    private void fromDBLoadConversationToMemory() {
        EMChatManager.getInstance().loadAllConversations();
    }

    @Override
    public void onCacheUserChanged() {
        if (mConversationAdapter!=null) {
            mConversationList.post(new Runnable() {
                @Override
                public void run() {
                    mConversationAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onLocalPushConversationChanged(Conversation conversation, final int toUserId) {
        Log.e(TAG, "onLocalPushConversationChanged >>>> " + conversation);
        // A pushed conversation is added only when its target id matches the logged-in user, so
        // pushes meant for another account are dropped.
        if (mConversationAdapter != null && PaokeApplication.isLogind()) {
            if (PaokeApplication.getCurrentUser().getUserId() == toUserId) {
                mConversationAdapter.triedAdd(conversation);
            }
        }
    }

    private void addConversationToAdapter(Conversation conversation) {
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Tests the ListView rather than the passed content view, so a pull starts only when the
        // list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mConversationList, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Without a current user the refresh completes at once so the header doesn't stay open.
        // Otherwise it closes when the unread-number reply arrives in WeakHandler, whether or not
        // the query succeeded.
        initHandlerAndController();
        User user = PaokeApplication.getCurrentUser();
        if (user != null) {
            mConversationController.getLocalConversationUnreadNumber(user.getUserId(), HANDLER_WHAT_GET_LOCAL_CONVERSATION_UNREAD_NUMBER);
        }else {
            refreshLayout.refreshComplete();
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Getting Integer.MIN_VALUE or 0 open rows lets the touch pass. Otherwise every shown
        // LeftScrollMore row is closed and true is returned, consuming the touch so it only closes
        // rows.
        final int opendCount = mConversationAdapter.getOpendItemCount();
        boolean close = false;
        switch (opendCount) {
            case Integer.MIN_VALUE :
            case 0 :
                close = false;
                break;
            default:
                // ListView children are only the rows currently on screen, so off-screen rows are
                // not touched here.
                for (int i = 0; i < mConversationList.getChildCount(); i++) {
                    View tmp = mConversationList.getChildAt(i);
                    if (tmp instanceof LeftScrollMore) {
                        if (tmp.isShown()) {
                            ((LeftScrollMore) tmp).closeBlack();
                        }
                    }
                }
                close = true;
                break;
        }
        return close;
    }

    /**
     * After unread numbers are fetched, the list is rebuilt so the new counts show.
     */
    private void onLocalPushConversationUnreadNumberObtained() {
        refreshHXConversation();
    }

    /**
     * The deleted type in msgType is unused; a successful delete just rebuilds the list.
     */
    private void onLocalMsgDeleted(int msgType) {
        refreshHXConversation();
    }

    /**
     * Holds the fragment weakly so pending replies don't keep a destroyed fragment alive. Messages
     * are dropped when the fragment is gone or when obj is not a Response.
     */
    private static class WeakHandler extends Handler {
        WeakReference<MessageFragment> outClassRef;

        public WeakHandler(MessageFragment outClassObj) {
            outClassRef = new WeakReference<MessageFragment>(outClassObj);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageFragment outClassObj = outClassRef.get();
            if (outClassObj != null && msg.obj instanceof Response) {
                Response res = (Response) msg.obj;
                switch (msg.what) {
                    case HANDLER_WHAT_GET_LOCAL_CONVERSATION_UNREAD_NUMBER:
                        // The refresh header is closed before success is checked, so a failed
                        // query still ends the pull animation.
                        if (outClassObj.refreshLayout != null) {
                            outClassObj.refreshLayout.refreshComplete();
                        }
                        if (res.isSuccessful) {
                            outClassObj.onLocalPushConversationUnreadNumberObtained();
                        } else {
                            Log.e(TAG, "query failure.");
                        }
                        break;
                    case HANDLER_WHAT_GET_LOCAL_PUSHED_CONVERSATION:
                        if (res.isSuccessful) {
                            outClassObj.onLocalPushConversationQueried((ArrayList<Conversation>) res.obj);
                        } else {
                            Log.e(TAG, "查询本地会话失败");
                        }
                        break;
                    case HANDLER_WHAT_DELETE_OS_CONVERSATION:
                        if (res.isSuccessful) {
                            outClassObj.onLocalMsgDeleted(res.addtinal);
                        } else {
                            Log.e(TAG, "delete failure . please check logcat view details.");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Holds the fragment weakly and reads the messageType extra from each push.
     */
    private static class LocalServicePushMessageListener extends PushReceiver.SimpleJpushListener {
        WeakReference<MessageFragment> outClassRef;

        public LocalServicePushMessageListener(MessageFragment outClass) {
            outClassRef = new WeakReference<MessageFragment>(outClass);
        }

        @Override
        public void onReceivedMessage(int msgId, String msgTitle, String msgContent, HashMap<String, String> extraPiar) {
            String strType = extraPiar.get("messageType");
            // Returns early when the extra is absent or the fragment has been collected. A
            // non-numeric value makes parseInt throw NumberFormatException.
            if (strType == null || outClassRef.get() == null) {
                Log.d(TAG, "unsupported operator.");
                return;
            }
            int type = Integer.parseInt(strType);
            switch (type) {
                default:
                    break;
            }
        }
    }

    /**
     * Attached both to the ListView and to the refresh layout's dispatch hook. It closes shown
     * swiped rows and consumes the touch whenever the adapter reports a count other than 0 or
     * Integer.MIN_VALUE.
     */
    private class ListViewOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int opendCount = mConversationAdapter.getOpendItemCount();
            boolean close = false;
            switch (opendCount) {
                case Integer.MIN_VALUE :
                case 0 :
                    close = false;
                    break;
                default:
                    for (int i = 0; i < mConversationList.getChildCount(); i++) {
                        View tmp = mConversationList.getChildAt(i);
                        if (tmp instanceof LeftScrollMore) {
                            if (tmp.isShown()) {
                                ((LeftScrollMore) tmp).closeBlack();
                            }
                        }
                    }
                    close = true;
                    break;
            }
            return close;
        }
    }
}
