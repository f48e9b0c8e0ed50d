/*
 * Lists the tasks of one category, named by the intent, in a pull-to-refresh list that loads more
 * pages and switches between "recent" and "done" task types. The type switch appears twice: in the
 * list header under the category description, and in a sticky bar over the list that the scroll
 * listener shows once the description has scrolled away. Both copies are checked together.
 * Changing the type, refreshing or loading more sets currentType and currentIndex and then calls
 * getCategoryData, which sends them to a lazily created TaskController. HandlerCallBack unpacks
 * the tasks and page from the reply, closes the indicators, and replaces or appends adapter data
 * only if the reply's type still matches. The chosen type is kept across recreation through
 * onSaveInstanceState.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.CategoryAdapter;
import com.belmemex.paoke.adapter.ListAdapter;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.TaskController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.utils.Handler;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.ViewUtils;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description: 类别任务列表界面
 * 直接处理listView滑动隐藏显示头部分类的操作：
 * 为listView添加一个头部
 * 为listView设置滑动监听
 * 计算第一个可见item的顶端位置,如果它的绝对值大于或者等于描述栏布局的高度就显示布局上方的分类栏，否则隐藏它
 */
public class CategoryActivity extends TitleActivity implements
        ListAdapter.OnItemClickedListener<Task>,
        LoadMoreHandler,
        PtrHandler {
    /**
     * Message code for task requests; HandlerCallBack acts only on replies carrying it.
     */
    public static final int HANDLER_WHAT_GET_TASK = 0x000FF101;
    public static final int FIRST_PAGE_INDEX = 0;
    /**
     * Type codes are sent with each request and compared with the type the reply echoes back. The
     * default is TYPE_DONE.
     */
    public static final int TYPE_RECENT = 2;
    public static final int TYPE_DONE = 4;
    /**
     * Sticky copy of the type switch laid over the list. It is hidden while the header's own
     * switch is still in view.
     */
    private LinearLayout llStickHeader;

    private CheckedTextView cvStickyDone;
    private CheckedTextView cvStickyRecent;

    private LoadMoreListViewContainer loadMoreLayout;
    private CheckedTextView cvRecent;
    private CheckedTextView cvDone;
    private CategoryAdapter mCategoryAdapter;
    private PtrFrameLayout refreshLayout;
    private Handler mHandler;
    private TaskController mTaskController;
    private ListView lvTaskList;
    private TextView tvDesc;
    private String category;
    private View header;
    /**
     * Page last requested, with 0 as the first page. A load-more raises it and a failed later page
     * lowers it again.
     */
    private int currentIndex = 0;
    private int currentType = TYPE_DONE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One category string serves as the title, the key for the description text, and the
        // source of the keyword code sent with requests.
        category = getIntent().getStringExtra(Constent.IntentKey.TO_CATEGROY_ACTIVITY_CATEGROY_KEY);
        // Created before the views because the TaskController, built later on demand, posts its
        // replies to it.
        mHandler = new Handler(this, new HandlerCallBack());
        setContentView(R.layout.activity_category);
        setTitle(category);

        initViews();
        setAdapter();
        initListener();

        initData();
        // Runs after the views and listeners exist, so restoreViewTaskTypeState(true) can check
        // the saved type's buttons and start a refresh for it.
        if (savedInstanceState != null) {
            restoreInstacneState(savedInstanceState);
        }

    }

    private void initRefreshLayout() {
        final StoreHouseHeader header = new StoreHouseHeader(activity);
        header.setTextColor(0xFFE50150);
        header.setPadding(0, ViewUtils.dp2Pix(15), 0, ViewUtils.dp2Pix(15));
        header.initWithString("YOU PAO");
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setDurationToCloseHeader(1500);
        // No refresh is started here; initListener posts it once the PtrHandler is set.
        refreshLayout.setLoadingMinTime(1500);
    }

    private void initLoadMoreRefreshLayout() {
        loadMoreLayout.useDefaultHeader();
        loadMoreLayout.setAutoLoadMore(true);
    }

    private void setAdapter() {
        tvDesc.setText(Constent.DescSet.getDescByKey(category));
        mCategoryAdapter = new CategoryAdapter(null, this);
        lvTaskList.setAdapter(mCategoryAdapter);
    }

    private void restoreInstacneState(Bundle savedBundle) {
        // Falls back to TYPE_DONE when nothing was saved.
        currentType = savedBundle.getInt(SaveInstanceKey.VIEW_TYPE_KEY, TYPE_DONE);
        restoreViewTaskTypeState(true);
    }

    /**
     * Checks the header and sticky buttons of currentType and unchecks the other pair; an unknown
     * type leaves them unchanged. With notify set, it also reloads through onStateChanged.
     */
    private void restoreViewTaskTypeState(boolean notify) {
        switch (currentType) {
            case TYPE_RECENT:
                cvRecent.setChecked(true);
                cvStickyRecent.setChecked(true);
                cvDone.setChecked(false);
                cvStickyDone.setChecked(false);
                break;
            case TYPE_DONE:
                cvDone.setChecked(true);
                cvStickyDone.setChecked(true);
                cvRecent.setChecked(false);
                cvStickyRecent.setChecked(false);
                break;
        }
        if (notify) onStateChanged(currentType);
    }

    @Override
    protected void initViews() {
        lvTaskList = (ListView)findViewById(R.id.lv_activity_category_task_list);
        llStickHeader = (LinearLayout) findViewById(R.id.ll_activity_category_stick_header);
        // Inflated with the list as parent but not attached. addHeaderView adds it, so it scrolls
        // with the items as position 0.
        header = getHeader(lvTaskList);
        cvDone = (CheckedTextView) header.findViewById(R.id.cv_view_category_list_header_done);
        cvRecent = (CheckedTextView) header.findViewById(R.id.cv_view_category_list_header_recent);

        cvStickyRecent = (CheckedTextView) findViewById(R.id.cv_activity_category_stick_header_recent);
        cvStickyDone = (CheckedTextView) findViewById(R.id.cv_activity_category_stick_header_done);

        lvTaskList.addHeaderView(header);
        tvDesc = (TextView) header.findViewById(R.id.tv_view_category_list_header_descript);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.refresh_activity_category_ptr);
        loadMoreLayout = (LoadMoreListViewContainer) findViewById(R.id.load_refresh_activity_category);
        // Sets the buttons to the default type without sending a request.
        restoreViewTaskTypeState(false);
        initLoadMoreRefreshLayout();
        initRefreshLayout();
    }

    @Override
    protected void initSetting() {
    }

    @Override
    protected void initListener() {
        mCategoryAdapter.setOnItemClickedListener(this);
        loadMoreLayout.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view.getChildCount() >= 1) //listView中显示的元素必须>=1个
                    switch (firstVisibleItem) { //判断第一个可见元素的位置
                        case 0: //如果是第一个元素
                            int headerHeight = tvDesc.getHeight(); //描述文字的高度
                            //getChildAt(0)获得第一个可见的元素(getChildAt(i)获得第i个元素)
                            int firstItemTop = view.getChildAt(0).getTop(); //取得第一个元素的顶端的Y坐标
                            // The header is item 0, so its top moving up by the description's
                            // height means the description is out of view. With a 120 px
                            // description, a top of -80 keeps the bar hidden and -120 shows it.
                            if (Math.abs(firstItemTop) >= headerHeight) llStickHeader.setVisibility(View.VISIBLE);
                            else llStickHeader.setVisibility(View.GONE);
                            break;
                        // The header has scrolled off entirely, so the sticky bar must stand in
                        // for its switch.
                        default:
                            llStickHeader.setVisibility(View.VISIBLE);
                            break;
                    }
            }

        });
        // One listener serves all four buttons and picks the type by view id.
        TaskStateBtnClickedListener taskStateBtnClickedListener = new TaskStateBtnClickedListener();

        cvRecent.setOnClickListener(taskStateBtnClickedListener);
        cvStickyRecent.setOnClickListener(taskStateBtnClickedListener);
        cvDone.setOnClickListener(taskStateBtnClickedListener);
        cvStickyDone.setOnClickListener(taskStateBtnClickedListener);
        loadMoreLayout.setLoadMoreHandler(this);
        refreshLayout.setPtrHandler(this);

        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Starts the first load 200 ms after the handlers are set. onRefreshBegin then
                // requests page 0 of currentType.
                refreshLayout.autoRefresh(true);

            }
        }, 200);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the type is saved; the list itself is reloaded by the refresh.
        outState.putInt(SaveInstanceKey.VIEW_TYPE_KEY, currentType);
    }

    private View getHeader(ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.view_category_list_header, parent, false);
    }


    @Override
    protected void initData() {
    }

    private void getCategoryData() {
        initTaskControllerIfNeed();
        // Sends the category's keyword code, the type and the page. The reply echoes the type in
        // addtinal and the page inside its obj array.
        mTaskController.getCategoryTaskData(Constent.KeyWordsSet.getWordsCodeByWord(category), currentType, currentIndex, HANDLER_WHAT_GET_TASK);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Not rolled back here; the handler lowers the index again if this page fails.
        currentIndex++;
        getCategoryData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, lvTaskList, header);
    }


    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A refresh restarts at page 0 and keeps the current type.
        currentIndex = 0;
        getCategoryData();
    }

    private void onStateChanged(int type) {
        currentType = type;
        currentIndex = 0;
        Log.e(TAG, "switch state current state == " + type);
        // The refresh's onRefreshBegin sends the actual request for page 0 of the new type.
        if (refreshLayout != null) refreshLayout.autoRefresh(true);
    }

    /**
     * A view that is not Checkable is only logged. Otherwise the other type's buttons are
     * unchecked, and a reload happens only if the clicked type was not already checked.
     */
    public void onTaskStateClicked(View v, int type) {
        Log.e(TAG, "state changed current type == " + type);
        if (!(v instanceof Checkable)) Log.e(TAG, "异常操作");
        else {
            switch (type) {
                case TYPE_RECENT:
                    cvDone.setChecked(false);
                    cvStickyDone.setChecked(false);
                    // Both buttons already checked means the type did not change, so nothing is
                    // reloaded.
                    if (cvRecent.isChecked() && cvStickyRecent.isChecked()) ;
                    else {
                        cvRecent.setChecked(true);
                        cvStickyRecent.setChecked(true);
                        onStateChanged(type);
                    }
                    break;
                case TYPE_DONE:
                    cvRecent.setChecked(false);
                    cvStickyRecent.setChecked(false);
                    if (cvDone.isChecked() && cvStickyDone.isChecked()) ;
                    else {
                        cvDone.setChecked(true);
                        cvStickyDone.setChecked(true);
                        onStateChanged(type);
                    }
                    break;
            }


        }

    }

    private void initTaskControllerIfNeed() {
        if (mTaskController == null)
            mTaskController = new TaskController(this, mHandler);
    }

    /**
     * type is the type echoed by the reply. If the user switched from done to recent before done's
     * page arrived, that page is dropped instead of being mixed into the recent list.
     */
    private void onTaskGetted(ArrayList<Task> tasks, int type, int index) {
        if (type == currentType) {
            if (mCategoryAdapter != null)
                switch (index) {
                    case FIRST_PAGE_INDEX:
                        mCategoryAdapter.setData(tasks);
                        break;
                    default:
                        mCategoryAdapter.addDataToLast(tasks);
                        break;
                }
        } else {
            Log.e(TAG, String.format("类型匹配错误,当前的类型是%d,但是期望的是%d", currentType, type));
        }
    }

    @Override
    public void onClicked(Task task) {
        Intent toTaskInfoActivity = new Intent(this, TaskDetailsForHomeActivity.class);
        toTaskInfoActivity.putExtra(Constent.IntentKey.TO_TASK_INFO_ACTIVITY_TASK_KEY, (Serializable) task);
        startActivity(toTaskInfoActivity);
    }

    private static class SaveInstanceKey {
        /**
         * Bundle key under which the selected task type is saved.
         */
        public static final String VIEW_TYPE_KEY = "view.type.key";
    }

    private class TaskStateBtnClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cv_activity_category_stick_header_recent:
                case R.id.cv_view_category_list_header_recent:
                    onTaskStateClicked(v, TYPE_RECENT);
                    break;

                case R.id.cv_activity_category_stick_header_done:
                case R.id.cv_view_category_list_header_done:
                    onTaskStateClicked(v, TYPE_DONE);
                    break;
            }
        }
    }

    private class HandlerCallBack implements android.os.Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.obj instanceof Response) {
                Response res = (Response) msg.obj;
                switch (msg.what) {
                    case HANDLER_WHAT_GET_TASK:
                        // res.obj is read as {task list, Integer page}. A null obj gives null
                        // tasks and page -1, which is handled like a first page so the refresh
                        // header still closes.
                        Object[] params = (Object[]) res.obj;
                        ArrayList<Task> tasks = params != null ? (ArrayList<Task>) params[0] : null;
                        int index = params != null ? (Integer) params[1] : -1;
                        if (index == FIRST_PAGE_INDEX || index == -1) {
                            if (refreshLayout != null)
                                refreshLayout.refreshComplete();
                            if (loadMoreLayout != null)
                                loadMoreLayout.loadMoreFinish(true, true);
                        } else {
                            // For later pages: success leaves load-more open, no data stops it,
                            // and any other code steps back one page and shows the error.
                            switch (res.errorCode) {
                                case BaseController.STATE_CODE_SUCCESSFUL:
                                    loadMoreLayout.loadMoreFinish(false, true);
                                    break;
                                case BaseController.STATE_CODE_FAILURE_NOT_DATA:
                                    loadMoreLayout.loadMoreFinish(true, false);
                                    break;
                                default:
                                    currentIndex--;
                                    loadMoreLayout.loadMoreError(res.errorCode, BaseController.codeToString(activity, res.errorCode));
                                    break;
                            }
                        }
                        if (res.isSuccessful) {
                            // addtinal carries the task type the request was made for.
                            onTaskGetted(tasks, res.addtinal, index);
                        } else {
                            // A failed first page of the current type empties the list; a failed later
                            // page or a reply for another type keeps it. The reason is shown in a toast.
                            if (mCategoryAdapter != null && index <= FIRST_PAGE_INDEX && res.addtinal == currentType)
                                mCategoryAdapter.setData(null);
                            showToast(BaseController.codeToString(CategoryActivity.this, res.errorCode));
                        }
                        break;
                }
            }
            return true;
        }
    }
}
