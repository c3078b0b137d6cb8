/*
 * Shows the tasks held by TaskManager in a list, or an empty-state text when there are none, and
 * picks its task source from the launch intent. onCreate reads that source, defaulting to RECOVER,
 * binds the manager's task list to a SoftboxAdapter and then registers dataListener. onDestroy
 * removes the listener and calls ServiceManager.release(). postTaskUpdate moves task results onto
 * the UI thread as a TaskUpdateRunnable. The two dialog helpers build single-button dialogs whose
 * button goes to a listener holding this activity.
 */
package com.tencent.transfer.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.transfer.ui.component.DialogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adapters.SoftboxAdapter;
import manager.TaskListener;
import manager.TaskManager;
import com.tencent.belnonor.R;
import service.ServiceManager;
import task.DownloadTask;
import task.DownloadTask.TaskSource;

/**
 * 软件管理中心界面
 */

public class ObterelManageCenterActivity extends BaseActivity2 {

	ListView listView;


    private TextView emptyView;
	SoftboxAdapter adapter;
	long timestamp;
		
    /**
     * onCreate replaces this list with the one TaskManager returns, so the adapter and
     * updateEmptyState both read the manager's list, not this empty one.
     */
    List<DownloadTask> obterelList = Collections.synchronizedList(new ArrayList<DownloadTask>()); 
	TaskSource actionType = TaskSource.RECOVER;
	/**
	 * start writes the action's int value under this key, and onCreate reads it back through
	 * TaskSource.fromValue.
	 */
	public static final String EXTRA_FROM = ObterelManageCenterActivity.class.getSimpleName() + "_extras_from";
	
	int pendingCount = 0;

	static void postTaskUpdate(ObterelManageCenterActivity activity, int position,
			DownloadTask task, boolean success) {
		// Callers on other threads go through here so the view update in TaskUpdateRunnable runs
		// on the UI thread.
		activity.runOnUiThread(new TaskUpdateRunnable(activity, position, task, success));
	}

	static void showPromptDialog(ObterelManageCenterActivity activity) {
		DialogManager.Builder builder = new DialogManager.Builder(activity,
				ObterelManageCenterActivity.class);
		builder.setTitle(R.string.prompt_dialog_title).setMessage(R.string.dialog_message)
				.setSingleButton()
				.setPositiveButton(R.string.prompt_dialog_button, new PromptDialogListener(activity));
		builder.create(1).show();
	}

	static void showConfirmDialog(ObterelManageCenterActivity activity) {
		DialogManager.Builder builder = new DialogManager.Builder(activity,
				ObterelManageCenterActivity.class);
		builder.setTitle(R.string.confirm_dialog_title).setMessage(R.string.dialog_message)
				.setSingleButton()
				.setPositiveButton(R.string.confirm_dialog_button, new ConfirmDialogListener(activity));
		builder.create(1).show();
	}

	public static void start(Context context, TaskSource action){
		Intent intent = new Intent(context, ObterelManageCenterActivity.class);
		intent.putExtra(EXTRA_FROM, action.getValue());
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.local_activity_main_2);
		initTopBar(R.id.layout_top_fl, R.string.safe_manage_center);
		if(getIntent() != null){
			// A missing extra falls back to RECOVER's value, so actionType is RECOVER unless a
			// caller passed another source.
			actionType = TaskSource.fromValue(getIntent().getIntExtra(EXTRA_FROM, TaskSource.RECOVER.getValue()));
		}
		
        emptyView = (TextView) findViewById(R.id.empty_textview);

		listView = (ListView)findViewById(R.id.listview);
		
		obterelList = TaskManager.getInstance().getTasks();
		adapter = new SoftboxAdapter(this, obterelList,adapterListener);

		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
        // Runs after obterelList is assigned, so it checks the manager's tasks: none shows
        // emptyView and hides the list, one or more does the reverse.
        updateEmptyState();
		
		// Registered last, once the adapter exists, and paired with removeListener in onDestroy.
		TaskManager.getInstance().addListener(dataListener);
	}
	final void updateEmptyState(){
		if(obterelList.size()>0){
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TaskManager.getInstance().removeListener(dataListener);
		ServiceManager.release();
	}
	

	
	/**
	 * Field initializers run at construction, before onCreate, so these listeners hold the
	 * activity before any view exists.
	 */
	TaskListener dataListener = new DataListener(this
	);

	private SoftboxAdapter.AdapterListener adapterListener = new ObterelAdapterListener(this);

	@Override
	protected final void initData() {

	}

	@Override
	protected final void initViews() {

	}

	@Override
	protected final void loadData() {

	}

}
