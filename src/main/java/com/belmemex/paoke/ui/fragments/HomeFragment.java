/*
 * Shows a home screen of tasks, in which the first eight loaded tasks fill a fixed grid header and
 * any further tasks go to a list adapter. Pull-to-refresh resets the page index to the first page,
 * and load-more increments it. Either one asks TaskController for that page, whose reply comes
 * back as a Response message to HandlerCallBack, is merged into the shared tasks list, and is
 * split again for the header and the list. Location updates are reverse-geocoded into an automatic
 * work city stored in PaokeApplication, and local broadcasts slide the top bar (swapping in a
 * search fragment) or patch the state of a loaded task.
 */
package com.belmemex.paoke.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.HomeListAdapter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.TaskController;
import com.belmemex.paoke.entities.City;
import com.belmemex.paoke.entities.Latlng;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.entities.WorkCityInfo;
import com.belmemex.paoke.interfaces.ListenLocation;
import com.belmemex.paoke.ui.activities.CategoryActivity;
import com.belmemex.paoke.ui.activities.CitySelectActivity;
import com.belmemex.paoke.ui.activities.TaskDetailsForHomeActivity;
import com.belmemex.paoke.utils.GeoCoder;
import com.belmemex.paoke.utils.HomeTopBarAnimaUtils;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.ViewUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, HomeListAdapter.OnClickedListener, GeocodeSearch.OnGeocodeSearchListener, PtrHandler, LoadMoreHandler, ListenLocation.OnLocationChangedListener, PaokeApplication.OnUserChangedListener, PaokeApplication.OnCityInfoChangedListener {
    public static final String TAG = "HomeFragment";
    /**
     * Number of tasks the header takes.
     */
    public static final int HEADER_TASK_NUMBER = 8;
    //下拉刷新，上拉加载更多控件
    private PtrFrameLayout refreshLayout;
    /**
     * Wraps the list and calls onLoadMore when the user scrolls to its end; HandlerCallBack ends
     * each load with loadMoreFinish or loadMoreError.
     */
    private LoadMoreListViewContainer loadMoreLayout;
    //绑定view
    private View rootView;
    private ListView mListView;
    //应用条顶部
    private ImageView ivHeader;
    private ViewGroup relTopBar;
    //首页listView头部view
    private View header;
    private View emptyHeader;
    private TextView tvLocation;
    private TextView tvZeroPositionTaskState;//头部首行位置0的任务状态
    private TextView tvThreePositionTaskState;//头部第二行位置3的任务状态
    private TextView tvSevenPositionTaskState;//头部第三行位置7的 的任务状态
    private LinearLayout llFirstRowContainer;//头部首行
    private LinearLayout llSecondRowContainer;//头部第二行
    private LinearLayout llThreeRowContainer;//头部第三行
    private LinearLayout llThreeRowBigContainer;//头部第三行于首页列表item对应的大view
    private LinearLayout llThreeRowSmallContainer;//头部第三行与首页列表item对应的大view向右三个小view

    //列表view
    private HomeListAdapter mListViewAdapter;
    private TaskController mHomeController;
    /**
     * Every task loaded so far, in page order: a first-page reply replaces the contents and later
     * pages append. The header and the list are always re-derived from this whole list, and
     * TaskStateChangedReceiver edits its elements in place.
     */
    private ArrayList<Task> tasks = new ArrayList<Task>();
    /**
     * Receives TaskController replies through HandlerCallBack; home data replies carry what
     * HANDLER_WHAT_GET_HOME_DATA.
     */
    private Handler mHandler;
    private ImageLoader mImageLoader;
    //首页key words header
    private View viewKeyWordsHeader;
    private TextView tvSearch;
    //动画接收器
    private TranslateTopBarAnimReceiver translateAnimaReceiver;
    //task数据改变广播接收器
    private TaskStateChangedReceiver mTaskStateChangedReceiver;


    @Override
    protected void restoreInstance(Bundle savedInstanceState) {
        //do nothing
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //do nothing
    }

    @NonNull
    @Override
    protected View initView(ViewGroup container) {
        // The handler is built before the controller because the controller is given it to post
        // its results back.
        mHandler = new com.belmemex.paoke.utils.Handler(getActivity(), new HandlerCallBack());
        mHomeController = new TaskController(getActivity(), mHandler);
        mImageLoader = ImageLoader.getInstance();
        rootView = getLayoutInflater().inflate(R.layout.fragment_home, container, false);
        mListView = (ListView) rootView.findViewById(R.id.grid_fragment_home);
        //下拉刷新
        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.refresh_fragment_home_ptr);
        loadMoreLayout = (LoadMoreListViewContainer) rootView.findViewById(R.id.load_more_fragment_home);
        ivHeader = (ImageView) rootView.findViewById(R.id.iv_fragment_home_user_header);
        relTopBar = (ViewGroup) rootView.findViewById(R.id.rel_fragment_home_top_bar);
        tvLocation = (TextView) rootView.findViewById(R.id.tv_fragment_home_location);
        // The keyword header must exist before addHeaderView runs, since addHeaderView looks up
        // the category rows inside it; it is also added first, so it sits above the task grid
        // header in the list.
        addKeyWordsHeader();
        addHeaderView();
        initRefreshLayout();
        initLoadMoreRefreshLayout();
        return rootView;
    }

    /**
     * 添加首页头部inflate进来的view
     */
    private void addKeyWordsHeader() {
        // Passing the list as parent with attach false only supplies layout params; the ListView
        // itself attaches the view as a header.
        viewKeyWordsHeader = getLayoutInflater().inflate(R.layout.view_home_page_key_words_header, mListView, false);
        tvSearch = (TextView) viewKeyWordsHeader.findViewById(R.id.tv_view_home_list_header_search);
        mListView.addHeaderView(viewKeyWordsHeader);
    }

    /**
     * 上拉加载更多刷新控件初始化
     */
    private void initLoadMoreRefreshLayout() {
        // Auto load means onLoadMore fires as soon as the list reaches its bottom, without a tap
        // on the footer.
        loadMoreLayout.useDefaultHeader();
        loadMoreLayout.setLoadMoreHandler(this);
        loadMoreLayout.setAutoLoadMore(true);
    }

    /**
     * 下拉刷新控件初始化
     */
    private void initRefreshLayout() {
        // The header draws the given string as its pull animation and is also registered as a UI
        // handler so it follows pull progress.
        StoreHouseHeader storeHouseHeader = new StoreHouseHeader(activity);
        storeHouseHeader.setTextColor(0xffe50150);
        storeHouseHeader.setPadding(0, ViewUtils.dp2Pix(15), 0, ViewUtils.dp2Pix(15));
        storeHouseHeader.initWithString("YOU PAO");
        refreshLayout.setHeaderView(storeHouseHeader);
        refreshLayout.addPtrUIHandler(storeHouseHeader);
        // Both set to 500 ms, so the header stays visible for at least half a second even when the
        // reply arrives sooner.
        refreshLayout.setDurationToCloseHeader(500);
        refreshLayout.setLoadingMinTime(500);
        //listview下拉自动出发刷新
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        }, 100);
    }

    /**
     * 添加ListView头部
     */
    private void addHeaderView() {
        // Task header holding the three grid rows; initHeader finds its row containers.
        header = getLayoutInflater().inflate(R.layout.view_home_list_header, mListView, false);
        // The category rows are looked up in the keyword header, not in the task header inflated
        // just above.
        LinearLayout firstRow = (LinearLayout) viewKeyWordsHeader.findViewById(R.id.ll_view_home_list_header_first_row);
        LinearLayout secondRow = (LinearLayout) viewKeyWordsHeader.findViewById(R.id.ll_view_home_list_header_second_row);
        int i = 0;
        CategoryOnClickedListener categoryListener = new CategoryOnClickedListener();
        // Every direct child of both rows shares one listener, which reacts only to TextView
        // children and uses their text as the category.
        for (i = 0; i < firstRow.getChildCount(); i++) {
            firstRow.getChildAt(i).setOnClickListener(categoryListener);
        }
        for (i = 0; i < secondRow.getChildCount(); i++) {
            secondRow.getChildAt(i).setOnClickListener(categoryListener);
        }
        initHeader(header);
        mListView.addHeaderView(header);
    }

    /**
     * 分派任务数据
     *
     * @param datas 待分派任务数据
     */
    private void dispatchTaskData(ArrayList<Task> datas) {
        // Example: with 20 tasks, tasks 0 to 7 go to the header and tasks 8 to 19 go to the list.
        ArrayList<Task>[] tasks = spTasks(datas);
        setHeaderData(tasks[0]);
        setAdapterData(tasks[1]);
    }

    /**
     * 当page size为零时处理
     */
    private void onHomeDataIsEmpty() {
        llFirstRowContainer.setVisibility(View.GONE);
        llSecondRowContainer.setVisibility(View.GONE);
        llThreeRowContainer.setVisibility(View.GONE);
    }

    /**
     * 设置头部任务数据
     *
     * @param headerTask 头部任务数据
     */
    private void setHeaderData(ArrayList<Task> headerTask) {
        // The order of adding fixes which slot task i lands in: first row, then second row, then
        // the third row's small tiles, and the big tile last.
        ArrayList<HeaderTaskViewHolder> headerTaskViewHolders = new HeaderTaskViewFinder(llFirstRowContainer).holders;
        headerTaskViewHolders.addAll(new HeaderTaskViewFinder(llSecondRowContainer).holders);
        headerTaskViewHolders.addAll(new HeaderTaskViewFinder(llThreeRowSmallContainer).holders);
        headerTaskViewHolders.addAll(new HeaderTaskViewFinder(llThreeRowBigContainer).holders);
        headerTaskHolderDispatcher(headerTaskViewHolders, headerTask);
    }

    /**
     * Fills holder i with task i while tasks remain. Spare slots get the placeholder image, the
     * "none" text and no click listener, so tapping them does nothing. The row is derived from the
     * index: i = 1 gives row 0, i = 4 gives row 1, i = 6 gives row 2.
     */
    private void headerTaskHolderDispatcher(ArrayList<HeaderTaskViewHolder> headerTaskviewHolder, ArrayList<Task> headerTask) {
        for (int i = 0; i < headerTaskviewHolder.size(); i++) {
            if (i < headerTask.size()) {
                int row = i <= 2 ? 0 : i <= 4 ? 1 : 2;//1行 2行 or 第三行
                setHeaderTaskData(headerTaskviewHolder.get(i), headerTask.get(i), row, i);
            } else {
                HeaderTaskViewHolder holder = headerTaskviewHolder.get(i);
                holder.container.setOnClickListener(null);
                holder.ivTaskImgDesc.setImageResource(R.drawable.test_img);
                holder.tvTaskName.setText(activity.getResources().getString(R.string.none));
                holder.tvTaskState.setText(activity.getResources().getString(R.string.none));
            }
        }
    }


    /**
     * row and realPosition are captured for the click, and from = 2 marks it as coming from the
     * header. The image is the posting user's icon, so task.getUser() must not be null here.
     */
    private void setHeaderTaskData(HeaderTaskViewHolder holder, final Task task, final int row, final int realPosition) {
        holder.tvTaskName.setText(task.getTaskName());
        holder.tvTaskState.setText(task.getDescriptState());
        mImageLoader.displayImage(task.getUser().getUserIcon(), holder.ivTaskImgDesc);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.onClick(row, realPosition, task, 2);
            }
        });
    }


    /**
     * 设置Adapter数据
     *
     * @param adapterData 待设置数据
     */
    private void setAdapterData(ArrayList<Task> adapterData) {
        // Until initData creates the adapter, list data is dropped and only the header is updated.
        if (mListViewAdapter != null) {
            mListViewAdapter.setData(adapterData);
        }
    }

    /**
     * 分类任务数据
     *
     * @param datas 分类数据
     * @return 返回二维数组，一维0组为头部任务，1组为listview数据
     */
    private ArrayList<Task>[] spTasks(ArrayList<Task> datas) {
        // With 8 tasks or fewer, all of them go to the header and the list stays empty. For
        // example, 5 tasks fill 5 header slots and leave the rest as placeholders, while 12 tasks
        // put 0 to 7 in the header and 8 to 11 in the list. A null input yields two empty lists,
        // which clears both.
        ArrayList<Task> headerTask = new ArrayList<Task>();
        ArrayList<Task> adapterTask = new ArrayList<Task>();
        if (datas != null) {
            if (datas.size() <= HEADER_TASK_NUMBER) {
                for (Task task : datas) {
                    headerTask.add(task);
                }
            } else {
                for (int i = HEADER_TASK_NUMBER; i < datas.size(); i++) {
                    adapterTask.add(datas.get(i));
                }
                for (int i = 0; i < HEADER_TASK_NUMBER; i++) {
                    headerTask.add(datas.get(i));
                }
            }
        }
        // Java cannot create a generic array, so a raw array is returned under an unchecked
        // conversion.
        return new ArrayList[]{headerTask, adapterTask};
    }

    /**
     * 初始化头部各行容器
     *
     * @param headerView
     */
    private void initHeader(View headerView) {
        // setHeaderData and the adjust methods use these fields, so this must run before any task
        // data is dispatched.
        llFirstRowContainer = (LinearLayout) headerView.findViewById(R.id.ll_view_home_list_item_first_row_container);
        tvZeroPositionTaskState = (TextView) headerView.findViewById(R.id.tv_view_home_list_item_header_position_zero_state);
        llSecondRowContainer = (LinearLayout) headerView.findViewById(R.id.ll_view_home_list_item_second_row_container);
        tvThreePositionTaskState = (TextView) headerView.findViewById(R.id.tv_view_home_list_item_header_position_three_state);
        llThreeRowContainer = (LinearLayout) headerView.findViewById(R.id.ll_view_home_list_item_three_row_container);
        tvSevenPositionTaskState = (TextView) headerView.findViewById(R.id.tv_view_home_list_item_header_position_sevens_state);
        llThreeRowBigContainer = (LinearLayout) headerView.findViewById(R.id.ll_view_home_list_big_container);
        llThreeRowSmallContainer = (LinearLayout) headerView.findViewById(R.id.ll_view_home_list_header_three_small_container);
        adjustFirstRow();
        adjustSecondRow();
        adjustThreeRow();
    }

    /**
     * 调整第一行
     */
    private void adjustFirstRow() {
        // Row height is the tile width plus the measured height of the state text under it. For
        // example, on a 1080 px wide screen where 15 dp is 45 px: 1080 / 3 - 45 = 315, so the row
        // is 315 plus the state height. Measuring with AT_MOST lets the text report its wrapped
        // height before layout.
        int width = (int) (ViewUtils.screenSize()[0] / 3.0f - ViewUtils.dp2Pix(15));
        tvZeroPositionTaskState.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST));
        int stateHeight = tvZeroPositionTaskState.getMeasuredHeight();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width + stateHeight);
        lp.topMargin = ViewUtils.dp2Pix(5);
        llFirstRowContainer.setLayoutParams(lp);
    }

    /**
     * 调整第二行
     */
    private void adjustSecondRow() {
        // Two tiles per row; at the same density, 1080 / 2 - 30 = 510 px, and the row is 510 plus
        // the state height.
        int width = (int) (ViewUtils.screenSize()[0] / 2.0f - ViewUtils.dp2Pix(10));
        tvThreePositionTaskState.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST));
        int stateHeight = tvThreePositionTaskState.getMeasuredHeight();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width + stateHeight);
        lp.topMargin = ViewUtils.dp2Pix(5);
        llSecondRowContainer.setLayoutParams(lp);

    }

    /**
     * 调整第三行
     */
    private void adjustThreeRow() {
        // The big tile spans two thirds of the width left after a 10 dp margin; for example, (1080
        // - 30) * 0.6666667 = 700 px. That width sets both the big tile's width and, with the
        // state height added, the row height.
        int width = (int) ((ViewUtils.screenSize()[0] - ViewUtils.dp2Pix(10)) * 0.6666667f);
        tvSevenPositionTaskState.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST));
        int stateHeight = tvSevenPositionTaskState.getMeasuredHeight();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width + stateHeight);
        lp.topMargin = ViewUtils.dp2Pix(5);
        llThreeRowContainer.setLayoutParams(lp);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        // The same 2.5 dp margin is used on both sides of the big tile.
        lp1.rightMargin = ViewUtils.dp2Pix(2.5f);
        lp1.leftMargin = lp1.rightMargin;
        llThreeRowBigContainer.setLayoutParams(lp1);

    }

    @Override
    protected void initListener(boolean hasRestoreInstance) {
        ivHeader.setOnClickListener(this);
        // Needs the adapter that initData creates, so initData must have run before this.
        mListViewAdapter.setOnTaskClickedListener(this);
        tvSearch.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        // Location updates are followed only when no work city is set or the current one was set
        // automatically, so a manually chosen city is not overwritten.
        if (PaokeApplication.getWorkCity() == null) {
            activity.addLocationChangedListener(this);
        } else {
            if (PaokeApplication.getWorkCity().isAutoCity) {
                activity.addLocationChangedListener(this);
            }
        }
        // Until this handler is set, pulls neither check scroll position nor start a refresh.
        refreshLayout.setPtrHandler(this);
        addUserChangedListener(this);
        PaokeApplication.addCityInfoChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initData(boolean hasRestoreInstance) {
        String cityName = null;
        // Falls back to the default city string when the work city, its city or its name is
        // missing or empty.
        if (PaokeApplication.getWorkCity() != null && PaokeApplication.getWorkCity().city != null && !TextUtils.isEmpty(PaokeApplication.getWorkCity().city.getName())) {
            cityName = PaokeApplication.getWorkCity().city.getName();
        } else {
            cityName = getString(R.string.city);
        }
        tvLocation.setText(cityName);
        // Starts with no data; setAdapterData fills it once a reply arrives.
        mListViewAdapter = new HomeListAdapter(null, activity);
        mListView.setAdapter(mListViewAdapter);
        // Requests the page at currentIndex, which is the first page while the field is still 0.
        getHomePageData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fragment_home_user_header:
                toggleMenu();
                break;
            case R.id.tv_fragment_home_location:
                showCitySelectActivity();
                break;
            // The search text does not open search directly. It broadcasts a hide request, which
            // TranslateTopBarAnimReceiver turns into hiddenTopBar, whose animation end opens the
            // search fragment.
            case R.id.tv_view_home_list_header_search:
                HomeTopBarAnimaUtils.sendHiddenTopBarAnima(activity);
                break;
        }
    }

    private void showCitySelectActivity() {
        Intent intent = new Intent(activity, CitySelectActivity.class);
        // Passes the label's current text to the city screen.
        intent.putExtra(Constent.IntentKey.HOME_TO_CITY_SELECTED_ACTIVITY_CITY_KEY, tvLocation.getText().toString());
        getActivity().startActivity(intent);
    }


    /**
     * 1）当from为1时，realPosition 表示 listview列表项位置
     * 2）当from为2时，realPosition 表示 头部listview列表项位置
     * <p/>
     * 3) position表示在所在行的位置
     */
    @Override
    public void onClick(int position, int realPosition, Task task, int from) {
        // List clicks are shifted so that realPosition indexes the whole tasks list, since list
        // item 0 becomes 8, the ninth task. Position moves past the header's three rows. Either
        // way, the detail screen receives the task itself.
        switch (from) {
            case HomeListAdapter.FROM_LIST:
                realPosition += HEADER_TASK_NUMBER;
                position += 3;
                break;
            case 2:

                break;
        }
        Intent intent = new Intent(activity, TaskDetailsForHomeActivity.class);
        // The cast requires Task to be Serializable, otherwise it throws ClassCastException.
        intent.putExtra(Constent.IntentKey.TO_TASK_INFO_ACTIVITY_TASK_KEY, (Serializable) task);
        activity.startActivity(intent);
    }

    @Override
    protected void executeDone(boolean hasSavedInstance) {
        // One receiver handles both the hide and the show action. It is registered on the
        // LocalBroadcastManager, so only broadcasts from inside the app reach it.
        IntentFilter filter = new IntentFilter(HomeTopBarAnimaUtils.ACTION_HIDDEN_TOP_BAR);
        filter.addAction(HomeTopBarAnimaUtils.ACTION_SHOW_TOP_BAR);
        translateAnimaReceiver = new TranslateTopBarAnimReceiver();
        LocalBroadcastManager.getInstance(activity).registerReceiver(translateAnimaReceiver, filter);
        registerTaskDataChangedBroadCastReceiver();
        // When following location, a location that is already known is geocoded now instead of
        // waiting for the next update.
        if (mListenLocation != null && (PaokeApplication.getWorkCity() == null || PaokeApplication.getWorkCity().isAutoCity)) {
            onLocationChanged(mListenLocation.getCurrentLocation());
        }
    }

    /**
     * Hides every fragment in the manager, this one included, then adds the search fragment under
     * the tag that showTopBar looks up. It goes on the back stack so Back pops it.
     * commitAllowingStateLoss lets both commits run even after state has been saved.
     */
    private void showSearchFragment() {
        TaskSearchFragment tsf = new TaskSearchFragment();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fs : fragments) {
                if (fs != null) {
                    activity.getSupportFragmentManager().beginTransaction().hide(fs).commitAllowingStateLoss();
                }
            }
        }
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_activity_main_fragment_container, tsf, "task_search_fragment").addToBackStack(null).commitAllowingStateLoss();
    }

    private class CategoryOnClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clicks on children that are not TextViews are ignored.
            if (v instanceof TextView) {
                onCategoryClicked(((TextView) v).getText().toString());
            }
        }
    }

    private class TranslateTopBarAnimReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Picks the hide or show animation from the broadcast action; any other action is
            // ignored.
            if (HomeTopBarAnimaUtils.ACTION_HIDDEN_TOP_BAR.equals(intent.getAction())) {
                hiddenTopBar();
            } else if (HomeTopBarAnimaUtils.ACTION_SHOW_TOP_BAR.equals(intent.getAction())) {
                showTopBar();
            }
        }
    }

    /**
     * 隐藏自定义应用标题栏
     */
    private void hiddenTopBar() {
        // Slides the whole root view up by the top bar's measured height over 200 ms, so the bar
        // and the list move together.
        ObjectAnimator anima = ObjectAnimator.ofFloat(rootView, "translationY", 0, -relTopBar.getMeasuredHeight());
        anima.setDuration(200);
        anima.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The bottom bar is hidden and search is opened only once the slide has finished,
                // so the slide is seen first.
                HomeFragment.this.hidenBottombar();
                showSearchFragment();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        anima.start();
    }

    /**
     * 显示自定义应用标题栏
     */
    private void showTopBar() {
        // The tag must match the one used in showSearchFragment.
        Fragment search = getActivity().getSupportFragmentManager().findFragmentByTag("task_search_fragment");
        if (search == null) {
        } else {
            // Removes the search fragment and shows this fragment again, which showSearchFragment
            // hid, before the top bar slides back down.
            getActivity().getSupportFragmentManager().beginTransaction().remove(search).show(HomeFragment.this).commitAllowingStateLoss();
        }
        // Reverses the hide slide, from minus the bar height back to 0, and restores the bottom
        // bar when it ends.
        ObjectAnimator anima = ObjectAnimator.ofFloat(rootView, "translationY", -relTopBar.getMeasuredHeight(), 0);
        anima.setDuration(200);
        anima.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                HomeFragment.this.showBottomBar();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        anima.start();
    }

    @Override
    public void onLocationChanged(Location loc) {
        Log.e(TAG, "onLocationChnaged >>>>>>>>>> prepare regeo");
        // A null location is ignored; otherwise the result arrives later through
        // onRegeocodeSearched, since this fragment is passed as listener.
        if (loc != null) {
            GeoCoder.regeocode(activity, loc.getLatitude(), loc.getLongitude(), this);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        //不需要实现，暂时
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int code) {
        Log.e(TAG, "onRegeocodeSearched >>>>>>>>>>>> ");
        // Also drops results that arrive while tvLocation is null, such as before initView has
        // run.
        if (result == null || tvLocation == null) {
            return;
        } else {
            if (result == null) {
                return;
            }
            RegeocodeAddress address = result.getRegeocodeAddress();
            if (address != null) {
                // The address's province field is used as the city name, falling back to the
                // unknown string when it is empty.
                String regeocodeCity = address.getProvince();
                Log.e(TAG, "onRegeocodeSearched >>>>>>>>>>>> " + regeocodeCity);
                if (TextUtils.isEmpty(regeocodeCity)) {
                    regeocodeCity = getString(R.string.unknown);
                }
                // The city is built with -1 in both numeric arguments. Its coordinates come from
                // the geocode query's point, and isAutoCity keeps location listening on when the
                // change is reported. Once stored, getHomePageData sends this name with its next
                // request.
                WorkCityInfo info = new WorkCityInfo();
                info.city = new City(-1, regeocodeCity, -1);
                LatLonPoint latlng = result.getRegeocodeQuery().getPoint();
                info.fineLocation = new Latlng(latlng.getLatitude(), latlng.getLongitude(), info.city.getName());
                info.isAutoCity = true;
                PaokeApplication.setWorkCity(info);
            }
        }
    }

    private void onCategoryClicked(String category) {
        Intent intent = new Intent(getActivity(), CategoryActivity.class);
        intent.putExtra(Constent.IntentKey.TO_CATEGROY_ACTIVITY_CATEGROY_KEY, category);
        startActivity(intent);
    }

    /**
     * Message what for home data replies; HandlerCallBack switches on the same value.
     */
    public static final int HANDLER_WHAT_GET_HOME_DATA = 15;
    //分页索引
    private int currentIndex;
    //首页第一页索引
    private static final int FIRST_PAGE_INDEX = 0;


    /**
     * 获取首页data
     */
    private void getHomePageData() {
        WorkCityInfo city = PaokeApplication.getWorkCity();
        // A missing work city or city sends an empty city name.
        String cityName = city == null ? "" : city.city == null ? "" : city.city.getName();
        mHomeController.getHomeTaskData(currentIndex, cityName, HANDLER_WHAT_GET_HOME_DATA);
    }


    /**
     * 首页数据获取成功
     *
     * @param datas     网络后台数据
     * @param pageIndex 当前分页索引
     */
    private void onHomePageDataGetted(ArrayList<Task> datas, int pageIndex) {
        // Page 0 replaces the list and any other page appends to it. For example, 10 tasks plus a
        // second page of 10 gives 20: 8 go to the header and 12 to the list.
        switch (pageIndex) {
            case FIRST_PAGE_INDEX:
                tasks.clear();
                tasks.addAll(0, datas);
                break;
            default:
                tasks.addAll(datas);
                break;
        }
        dispatchTaskData(tasks);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Allows a pull only when the list is scrolled to its top; it checks mListView rather than
        // the given content view.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Reset before the request so the reply takes the replace path in onHomePageDataGetted.
        currentIndex = FIRST_PAGE_INDEX;
        getHomePageData();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Incremented before the request; HandlerCallBack decrements it on failure, so the next
        // load asks for the same page again.
        currentIndex++;
        getHomePageData();
    }

    private class HandlerCallBack implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Messages whose obj is not a Response are consumed and ignored, because the method
            // always returns true.
            if (msg.obj instanceof Response) {
                Response res = (Response) msg.obj;
                switch (msg.what) {
                    case HANDLER_WHAT_GET_HOME_DATA:
                        //下拉刷新
                        int index = res.addtinal;
                        // First page: stops the refresh animation and resets the load-more footer
                        // so it can load again. A failure with any code other than no-data leaves
                        // the loaded tasks unchanged.
                        if (refreshLayout != null && index == FIRST_PAGE_INDEX) {
                            refreshLayout.refreshComplete();
                            if (loadMoreLayout != null) {
                                loadMoreLayout.loadMoreFinish(true, true);
                            }
                            if (res.isSuccessful) {
                                onHomePageDataGetted((ArrayList<Task>) res.obj, index);
                            } else {
                                //错误码10008时按空数据处理
                                if (res.errorCode == BaseController.STATE_CODE_FAILURE_NOT_DATA) {
                                    onHomePageDataGetted(new ArrayList<Task>(), index);
                                }
                            }
                        }
                        //上拉加载更多
                        if (loadMoreLayout != null && res.addtinal != FIRST_PAGE_INDEX) {
                            // Later pages: success leaves more pages loadable, the no-data code
                            // marks the end of the list, and any other error steps the index back
                            // and shows the error text. Data is appended only on success.
                            switch (res.errorCode) {
                                case BaseController.STATE_CODE_SUCCESSFUL:
                                    loadMoreLayout.loadMoreFinish(false, true);
                                    break;
                                case BaseController.STATE_CODE_FAILURE_NOT_DATA:
                                    loadMoreLayout.loadMoreFinish(true, false);
                                    break;
                                default:
                                    //获取失败，自动将页面索引-1
                                    currentIndex--;
                                    loadMoreLayout.loadMoreError(res.errorCode, BaseController.codeToString(activity, res.errorCode));
                                    break;

                            }
                            if (res.isSuccessful) {
                                onHomePageDataGetted((ArrayList<Task>) res.obj, index);
                            }
                        }
                        break;
                }
            }
            return true;
        }
    }


    @Override
    public void onDestroyView() {
        Log.e(TAG, "onDestroyView");
        super.onDestroyView();
        // Undoes every registration made in initListener and executeDone, so nothing calls into
        // this fragment after its view is gone.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(translateAnimaReceiver);
        unregisterTaskChangedBroadCastReceiver();
        removeUserChangedListener(this);
        PaokeApplication.removeCityInfoChangedListener(this);
        if (mListenLocation != null) {
            mListenLocation.removeLocationChangedListener(this);
        }
    }

    @Override
    public void onUserChanged(User user) {
        // The icon is loaded only for a logged-in user and only once the header view exists.
        if (PaokeApplication.isLogind()) {
            if (ivHeader != null) {
                mImageLoader.displayImage(user.getUserIcon(), ivHeader);
            }
        }
    }


    /**
     * 注册任务状态改变广播接收者
     */
    private void registerTaskDataChangedBroadCastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constent.BroadCastReceiverAction.ACTION_TASK_STATE_CHANGED);
        mTaskStateChangedReceiver = new TaskStateChangedReceiver();
        LocalBroadcastManager.getInstance(activity).registerReceiver(mTaskStateChangedReceiver, filter);
    }

    /**
     * 注销广播接收者
     */
    public void unregisterTaskChangedBroadCastReceiver() {
        // The receiver is created in executeDone; before that runs there is nothing to unregister.
        if (mTaskStateChangedReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mTaskStateChangedReceiver);
        }
    }

    private class TaskStateChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constent.BroadCastReceiverAction.ACTION_TASK_STATE_CHANGED.equals(intent.getAction())) {
                Task task = (Task) intent.getSerializableExtra(Constent.BroadCastReceiverAction.DataKey.TASK_KEY);
                Log.e(TAG, "received task changed broadcast >>> " + task);
                // indexOf matches by Task.equals, so a broadcast task that matches none of the
                // loaded tasks is ignored. Only a changed state is copied in, and the whole list
                // is then re-dispatched so both the header and the list show it.
                int taskIndex = tasks.indexOf(task);
                if (taskIndex != -1) {
                    Task tempTask = tasks.get(taskIndex);
                    if (tempTask != null && tempTask.getTaskState() != task.getTaskState()) {
                        tempTask.setTaskState(task.getTaskState());
                        dispatchTaskData(tasks);
                    }
                }
            }
        }
    }

    //头部View view holrder类
    private class HeaderTaskViewHolder {
        /**
         * container takes the tile's click; the image and the two texts are filled by
         * setHeaderTaskData.
         */
        ViewGroup container;
        ImageView ivTaskImgDesc;
        TextView tvTaskName;
        TextView tvTaskState;
    }

    /**
     * Collects one holder per direct child of a row, in child order. In each tile, a direct
     * TextView child is the state text, and any other child must be a FrameLayout holding the
     * image and the name text. A child of another type throws ClassCastException, and when a tile
     * has several matches the last one wins.
     */
    private class HeaderTaskViewFinder {
        /**
         * Starts with capacity 6 and grows as tiles are added.
         */
        ArrayList<HeaderTaskViewHolder> holders = new ArrayList<HomeFragment.HeaderTaskViewHolder>(6);

        public HeaderTaskViewFinder(View v) {
            // The passed view must be a LinearLayout, or the cast throws.
            find((LinearLayout) v);
        }

        private void find(LinearLayout v) {
            int count = v.getChildCount();
            for (int i = 0; i < count; i++) {
                HeaderTaskViewHolder holder = new HeaderTaskViewHolder();
                ViewGroup childVg = (ViewGroup) v.getChildAt(i);
                holder.container = childVg;
                int childVgCount = childVg.getChildCount();
				/*
                 * 分析view精心布局
				 */
                for (int j = 0; j < childVgCount; j++) {
                    View childView = childVg.getChildAt(j);
                    if (childView instanceof TextView) {
                        holder.tvTaskState = (TextView) childView;
                    } else {
                        FrameLayout fl = (FrameLayout) childView;
                        int flCount = fl.getChildCount();
                        for (int k = 0; k < flCount; k++) {
                            View flChildView = fl.getChildAt(k);
                            if (flChildView instanceof ImageView) {
                                holder.ivTaskImgDesc = (ImageView) flChildView;
                            } else if (flChildView instanceof TextView) {
                                holder.tvTaskName = (TextView) flChildView;
                            }
                        }
                    }
                }
                holders.add(holder);
            }
        }
    }

    @Override
    public void onCityInfochanged(WorkCityInfo newInfo) {
        Log.e(TAG, "OnCityInfoChanged >>>>>>>>>>>> " + newInfo);
        if (tvLocation != null) {
            // The label changes only for a non-null city name. A manual city stops location
            // updates, while an automatic or null city turns them back on.
            if (newInfo != null && newInfo.city != null && newInfo.city.getName() != null) {
                tvLocation.setText(newInfo.city.getName());
            }
        }
        if (newInfo != null) {
            if (!newInfo.isAutoCity) {
                activity.removeLocationChangedListener(this);
            } else {
                activity.addLocationChangedListener(this);
            }
        } else {
            activity.addLocationChangedListener(this);
        }
    }

}
