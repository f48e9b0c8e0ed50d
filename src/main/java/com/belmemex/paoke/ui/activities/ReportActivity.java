/*
 * Lets the user report the Task passed in the intent by picking one of five fixed reasons and
 * sending it through TaskController. The list is in single-choice mode, and ReportAdapter redraws
 * its check marks from the list's checked state. The commit click sends the chosen reason text and
 * the task id, and WeakHandler receives the Response. On success the screen returns RESULT_OK,
 * with the task id and error code under TASK_ID and ERROR_CODE, and closes. The SHOW_TOAST extra,
 * true when absent, can turn off every toast this screen shows.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.ListAdapter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.TaskController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.ShowToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ReportActivity extends TitleActivity implements View.OnClickListener {
    /**
     * Message what used for the report request and matched in WeakHandler.
     */
    private static final int HANDLER_WHAT_REPORT_TASK = 0x0FF2;
    
    private Task mTask;
    private TextView tvCommit;
    private ListView lvReportItems;
    private ReportAdapter mAdapter;
    private TaskController mTaskController;
    private WeakHandler mHandler;
    /**
     * Read from SHOW_TOAST; each toast in this class is shown only when it is true.
     */
    private boolean showToast;
    
    /**
     * TASK_ID and ERROR_CODE are result extra keys set by onReportSuccessful; SHOW_TOAST is read
     * from the starting intent.
     */
    public static final String TASK_ID = "task.id";
    public static final String ERROR_CODE = "error.code";
    public static final String SHOW_TOAST = "show.toast";

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_report);
        mTask = (Task) getIntent().getSerializableExtra(Constent.IntentKey.TO_REPORT_ACTIVITY_TASK_KEY);
        showToast = getIntent().getBooleanExtra(SHOW_TOAST, true);
        
        // A task is required: without one the screen closes before any view is set up.
        if (null == mTask) {
            Log.e(TAG, "report task can be not null.");
            finish();
            return;
        }
        
        setTitle(R.string.report);
        initViews();
        initSetting();
        initListener();
        initData();
    }

    @Override
    protected void initViews() {
        tvCommit = (TextView) findViewById(R.id.tv_activity_report_commit);
        lvReportItems = (ListView) findViewById(R.id.lv_activity_report_content_items);
        // Single choice lets getCheckedItemPosition give the one chosen reason, or -1 when none is
        // picked.
        lvReportItems.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    protected void initSetting() {
        // The chosen entry's text, looked up by its position in this list, is what reportTask
        // receives as the reason.
        ArrayList<String> datas = new ArrayList<String>();
        datas.add(getString(R.string.sex_info));
        datas.add(getString(R.string.ad_info));
        datas.add(getString(R.string.violence_info));
        datas.add(getString(R.string.reactionary_info));
        datas.add(getString(R.string.other_info));
        
        // The adapter takes the list view so it can read its checked state and listen for item
        // clicks.
        mAdapter = new ReportAdapter(datas, this, lvReportItems);
        lvReportItems.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        tvCommit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_activity_report_commit: {
            if (PaokeApplication.isLogind()) {
                int position = lvReportItems.getCheckedItemPosition();
                // -1 means no reason is selected yet, and a toast asks for one.
                if (-1 != position) {
                    // The progress circle is dismissed in WeakHandler once the Response arrives.
                    showProgressCircle();
                    initHandlerAndController();
                    mTaskController.reportTask(PaokeApplication.getCurrentUser().getUserId(), mAdapter.getItem(lvReportItems.getCheckedItemPosition()),
                            mTask.getTaskId(), HANDLER_WHAT_REPORT_TASK);
                } else {
                    if (showToast) {
                        ShowToast.showShort(this, getString(R.string.noting_choice_method));
                    }
                }
            } else {
                if (showToast) {
                    ShowToast.showShort(this, getString(R.string.not_login));
                }
            }
            break;
        }
        }
    }
    
    private void initHandlerAndController() {
        if (null == mHandler) {
            // Both are created once and reused if the user commits again, for example after a
            // failure.
            mHandler = new WeakHandler(ReportActivity.this);
        }
        if (null == mTaskController) {
            mTaskController = new TaskController(this, mHandler);
        }
    }
    
    private static final class ReportAdapter extends ListAdapter<String> implements AdapterView.OnItemClickListener {
        private final ListView mListView;

        public ReportAdapter(ArrayList<String> datas, Context context, ListView listView) {
            super(datas, context);
            this.mListView = listView;
            // The ListView updates its checked position on an item click and then calls
            // onItemClick, which redraws the rows.
            this.mListView.setOnItemClickListener(this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // View recycling: a new row keeps its views in a ViewHolder tag so reused rows skip
            // findViewById.
            if (null == convertView) {
                convertView = getLayoutinfInflater().inflate(R.layout.view_report_item, parent, false);
                vh = new ViewHolder();
                vh.cbx = (CheckedTextView) convertView.findViewById(R.id.tv_view_report_item_checkbox);
                vh.tvContent = (TextView) convertView.findViewById(R.id.tv_view_report_item_content);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.tvContent.setText(datas.get(position));
            updateSelector(position, vh);
            return convertView;
        }

        private void updateSelector(int position, ViewHolder viewHolder) {
            // The check mark mirrors the ListView's checked state; the adapter keeps no selection
            // of its own.
            viewHolder.cbx.setChecked(mListView.isItemChecked(position));
        }

        // Redraw so the check marks follow the list's single choice
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            notifyDataSetChanged();
        }

        private static class ViewHolder {
            public TextView tvContent;
            public CheckedTextView cbx;
        }
    }
    
    private void onReportSuccessful(int errorCode) {
        if (showToast) {
            ShowToast.showShort(this, getString(R.string.report_successful));
        }
        Intent intent = new Intent();
        // Returns the reported task id and the response's error code to the caller.
        intent.putExtra(TASK_ID, mTask.getTaskId());
        intent.putExtra(ERROR_CODE, errorCode);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    private static class WeakHandler extends Handler {
        WeakReference<ReportActivity> outClassRef;
        
        public WeakHandler(ReportActivity outClassObj) {
            this.outClassRef = new WeakReference<ReportActivity>(outClassObj);
        }
        
        @Override
        public void handleMessage(Message msg) {
            ReportActivity outClass = this.outClassRef.get();
            if (null == outClass) {
                return;
            }
            
            Object obj = msg.obj;
            if (obj instanceof Response) {
                switch (msg.what) {
                case HANDLER_WHAT_REPORT_TASK: {
                    Response res = (Response) obj;
                    // The progress shown in onClick is closed first, on success and on failure
                    // alike.
                    outClass.dismissProgressCircle();
                    if (res.isSuccessful) {
                        outClass.onReportSuccessful(res.errorCode);
                    } else {
                        if (outClass.showToast) {
                            switch (res.errorCode) {
                            // Code 10003 gets the cant_report_self_task message, the controller's
                            // no-data code gets tasK_not_exists, and any other code gets a generic
                            // failure message.
                            case 10003: {
                                ShowToast.showShort(outClass, outClass.getString(R.string.cant_report_self_task));
                                break;
                            }
                            case BaseController.STATE_CODE_FAILURE_NOT_DATA: {
                                ShowToast.showShort(outClass, outClass.getString(R.string.tasK_not_exists));
                                break;
                            }
                            default:
                                ShowToast.showShort(outClass, outClass.getString(R.string.handle_failure));
                                break;
                            }
                        }
                    }
                    
                    break;
                }
                
                }
                
            }
            
        }
    }
}
