/*
 * Lists the logged-in user's friends in a sticky-header list inside a pull-to-refresh layout, with
 * a search header above them. Clicking the search header sends a local broadcast that
 * ConversationFragment handles by sliding its top bar away. A pull-to-refresh or a user change
 * calls getFriendsList, which asks ConversationController for friends using a request code.
 * FriendHandler routes the reply to onUserGeted, which refills the shared list, notifies the
 * adapter and caches the users. Clicking a row opens ChatActivity with that User.
 */
package com.belmemex.paoke.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.easemob.hunxin.applib.utils.UserTable;
import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.FriendsAdapter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.ConversationController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.ui.activities.ChatActivity;
import com.belmemex.paoke.utils.ConversationTopBarAnimaUtils;
import com.belmemex.paoke.utils.ViewUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FriendsFragment extends BaseFragment implements View.OnClickListener, PaokeApplication.OnUserChangedListener, AdapterView.OnItemClickListener, PtrHandler {
    private StickyListHeadersListView mStickyList;
    private View rootView, mSearchHeader;
    private FriendsAdapter mFriendsAdapter;
    /**
     * Created once per fragment instance and handed to the adapter in initData; onUserGeted
     * refills it in place rather than replacing it.
     */
    private ArrayList<User> friends = new ArrayList<>();
    private ConversationController mConversationController;
    private FriendHandler mHandler;
    /**
     * The request code passed to getFriendList and matched in FriendHandler; it is the only
     * message kind handled.
     */
    private final static int HANDLER_GET_FRIENDS_LIST = 835875;
    private PtrFrameLayout refreshLayout;
    private static final String TAG = "FriendsFragment";
    private TextView tvSearch;

    @Override
    protected View initView(ViewGroup container) {
        rootView = getLayoutInflater().inflate(R.layout.fragment_friends, container, false);
        mStickyList = (StickyListHeadersListView) rootView.findViewById(R.id.slh_fragment_friends_list);
        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.refresh_fragment_friends_ptr);
        addSearchHeader();
        initRefreshLayout();
        return rootView;
    }

    private void initRefreshLayout() {
        // Built with the host activity as context, so it needs the fragment to be attached, which
        // it is whenever initView runs.
        StoreHouseHeader storeHouseHeader = new StoreHouseHeader(activity);
        storeHouseHeader.setTextColor(0xFFE50150);
        storeHouseHeader.setPadding(0, ViewUtils.dp2Pix(15.0F), 0, ViewUtils.dp2Pix(15.0F));
        storeHouseHeader.initWithString("YOU PAO");
        refreshLayout.setHeaderView(storeHouseHeader);
        refreshLayout.addPtrUIHandler(storeHouseHeader);
        // Together these keep the loading header up for at least 1500 ms and close it over 1500
        // ms, even when the reply arrives sooner.
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setLoadingMinTime(1500);
    }

    private void addSearchHeader() {
        // Inflated with no parent and added before initData sets the adapter, as the header must
        // be.
        mSearchHeader = getLayoutInflater().inflate(R.layout.view_conversation_search_header, null);
        tvSearch = (TextView) mSearchHeader.findViewById(R.id.tv_fragment_conversation_search);
        // Added before initData sets the adapter; item clicks subtract the header count.
        mStickyList.addHeaderView(mSearchHeader);
    }

    @Override
    protected void restoreInstance(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void initListener(boolean hasRestoreInstance) {
        tvSearch.setOnClickListener(this);
        refreshLayout.setPtrHandler(this);
        // Registered on each view creation; onDestroyView removes it.
        PaokeApplication.addUserChangedListener(this);
        mStickyList.setOnItemClickListener(this);
    }

    @Override
    protected void initData(boolean hasRestoreInstance) {
        // Each view creation builds a new adapter over the same friends list, so data loaded
        // earlier is shown again without a new request.
        mFriendsAdapter = new FriendsAdapter(activity, friends);
        mStickyList.setAdapter(mFriendsAdapter);
    }

    /**
     * Created lazily on the first fetch and then reused. The handler is built before the
     * controller because the controller is given the handler.
     */
    private void initHandlerAndConversationController() {
        if (null == mHandler) {
            mHandler = new FriendHandler(this);
        }
        if (null == mConversationController) {
            mConversationController = new ConversationController(activity, mHandler);
        }
    }

    @Override
    protected void executeDone(boolean hasSavedInstance) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initListener, which runs on every view creation.
        PaokeApplication.removeUserChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fragment_conversation_search:
                sendHidenTopBarBroadcast();
                break;
        }
    }

    /**
     * 单击搜索按钮会发送一条广播，隐藏顶部栏并跳转至搜索界面
     */
    private void sendHidenTopBarBroadcast() {
        ConversationTopBarAnimaUtils.sendHidenBroadcast(activity);
    }

    @Override
    public void onUserChanged(User user) {
        // Skips the fetch until initData has created the adapter, since a logged-out fetch clears
        // the adapter.
        if (mFriendsAdapter != null) {
            getFriendsList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mFriendsAdapter != null) {
            // Row positions include header rows. With one search header, position 3 maps to friend
            // 2, and a tap on the header gives -1, which returns early.
            int headerCount = mStickyList.getHeaderViewsCount();
            int tempPosition = position - headerCount;
            if (tempPosition < 0 || tempPosition > mFriendsAdapter.getCount()) {
                return;
            }
            User user = mFriendsAdapter.getItem(tempPosition);
            Intent intent = new Intent(activity, ChatActivity.class);
            intent.putExtra(Constent.IntentKey.TO_CHAT_ACTIVITY_USER_KEY, user);
            startActivity(intent);
        }
    }

    /**
     * 获取好友表
     *
     * @param datas Response中的实例对象
     */
    public void onUserGeted(ArrayList<User> datas) {
        // Ends the refresh indicator whether or not the adapter exists, since this reply may
        // follow a pull-to-refresh.
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
        if (mFriendsAdapter != null) {
            friends.clear();
            friends.addAll(datas);
            mFriendsAdapter.notifyDataSetChanged();
        }
        // Caches the received list through UserTable even when the adapter is null.
        UserTable.getInstance().cacheAsync(datas, activity, null, -1);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Allows a pull only when the list can be pulled down, which is usually when it is
        // scrolled to the top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mStickyList, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        getFriendsList();
    }

    private void getFriendsList() {
        // When the user is flagged as logged in but there is no current user, it returns without
        // sending a request. When logged out, it ends any refresh and empties the adapter.
        if (PaokeApplication.isLogind()) {
            initHandlerAndConversationController();
            User user = PaokeApplication.getCurrentUser();
            if (null == user) {
                return;
            }
            mConversationController.getFriendList(user.getUserId(), HANDLER_GET_FRIENDS_LIST);
        } else {
            if (refreshLayout != null) {
                refreshLayout.refreshComplete();
            }
            mFriendsAdapter.clear();
        }
    }

    /**
     * Static and holding only a weak reference, so pending messages do not keep the fragment
     * alive; once the fragment has been collected, messages are dropped.
     */
    private static class FriendHandler extends Handler {
        WeakReference<FriendsFragment> fragmentRef;

        public FriendHandler(FriendsFragment fragment) {
            fragmentRef = new WeakReference<FriendsFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FriendsFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Handles only Response payloads, and the cast of res.obj to ArrayList<User> is
                // unchecked.
                if (msg.obj instanceof Response) {
                    Response res = (Response) msg.obj;
                    switch (msg.what) {
                        case HANDLER_GET_FRIENDS_LIST:
                            fragment.onUserGeted((ArrayList<User>) res.obj);
                            break;
                    }
                }
            }
            super.handleMessage(msg);
        }
    }
}
