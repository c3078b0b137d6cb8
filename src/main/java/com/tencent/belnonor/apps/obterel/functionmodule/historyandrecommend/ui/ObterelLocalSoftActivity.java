/*
 * Lists the apps installed on the device and launches one when its row is tapped. onCreate sets up
 * the top bar and the list, with an adapter over the softItems list. It then shows a progress
 * dialog and starts loadLocalSoft, which builds SoftItem objects on a background executor. The
 * result comes back through SoftHandler on the main thread, which updates the list and closes the
 * dialog. The adapter calls onClick with a row position, and that starts the matching app.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import app.obterel.callback2.ViewClickListener;
import app.valrorex.LocalSoftAdapter;
import obterel.scan.AppInfoProcessor;
import executor.BackgroundExecutor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地软件列表
 */
public class ObterelLocalSoftActivity extends Activity implements ViewClickListener {
    private LocalSoftAdapter adapter;
    private SoftHandler handler;
    private TextView noDataText;
    private ListView listView;

    private AndroidLTopbar topbar;

    /**
     * Only SoftHandler appends to this list, on the main thread, and the adapter reads the same
     * list object. The background task never touches it.
     */
    private List<SoftItem> softItems = new ArrayList<SoftItem>();

    private Dialog progressDialog;

    /**
     * Finishes the activity when the top bar's left image is tapped; any other view id is ignored.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.left_edge_image_relative) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.obterel_localsoft_activity);

        noDataText = (TextView)findViewById(R.id.obterel_localsoft_no_data_text);
        listView = (ListView)findViewById(R.id.obterel_localsoft_listview);
        initTopbar();

        // The handler must exist before loadLocalSoft starts, because the background task posts
        // its result to it.
        handler = new SoftHandler(this);
        adapter = new LocalSoftAdapter(this, softItems, this);
        listView.setAdapter(adapter);

        // The dialog stays up until SoftHandler handles one of the two result messages.
        showProgress(getString(R.string.dialog_please_wait));
        loadLocalSoft();
    }

    private void initTopbar(){
        topbar = (AndroidLTopbar)findViewById(R.id.obterel_localsoft_topbar);
        topbar.setTitleText(R.string.obterel_local_soft_title);
        topbar.setLeftImageView(true, backClickListener, R.drawable.pimui_back_def_white);

    }

    /**
     * Reads installed apps off the main thread. Message 1 carries the items to add to softItems;
     * message 2 means the result was null or empty.
     */
    private void loadLocalSoft(){
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AppInfoProcessor processor = new AppInfoProcessor(ObterelLocalSoftActivity.this, true);
                List<LocalAppInfo>  infos = processor.fetchAppList(true, false, false);
                if (infos != null && infos.size() != 0) {
                    // Items are built in a fresh list and handed over inside the message, so the
                    // background thread never changes softItems while the adapter may be reading
                    // it.
                    List<SoftItem> items = new ArrayList<SoftItem>();
                    for (LocalAppInfo info : infos){
                        items.add(toSoftItem(info));
                    }

                    handler.obtainMessage(1, items).sendToTarget();
                }else {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    private void showProgress(String message) {
        // Nothing is shown once the activity is finishing. A dialog already on screen is kept
        // instead of opening a second one.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
            com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder builder = new com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder(this, ObterelLocalSoftActivity.class);
            builder.setMessage(message).setCancelable(true);
            progressDialog = builder.create(3);
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        // Clearing the reference lets a later showProgress build a new dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Copies the fields of one LocalAppInfo into a new SoftItem. onClick later passes item.name,
     * filled here from getPackageName, to find the launch intent.
     */
    private SoftItem toSoftItem(LocalAppInfo info){
        SoftItem item = new SoftItem();
        item.packageName = info.getAppName();
        item.sizeBytes = info.getSize();
        item.iconUrl = info.getSignature();
        item.name = info.getPackageName();
        item.installType = info.getUid();
        item.icon = info.getIcon();
        return item;
    }

    @Override
    public void onClick(int itemIndex) {
        // itemIndex is a position in softItems as reported by the adapter.
        SoftItem item = softItems.get(itemIndex);
        if (null != item) {
            // Any exception from getting or starting the launch intent is caught and printed, so a
            // failed launch leaves the screen as it was.
            try {
                this.startActivity(getPackageManager().getLaunchIntentForPackage(item.name));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The handler is static and holds the activity only weakly, so a pending message does not keep
     * a finished activity in memory. If the activity is already gone, the message is dropped
     * without any work.
     */
    private static class SoftHandler extends Handler {

        private final WeakReference<ObterelLocalSoftActivity> activityRef;

        public SoftHandler(ObterelLocalSoftActivity activity) {
            activityRef = new WeakReference<ObterelLocalSoftActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ObterelLocalSoftActivity selfRef = activityRef.get();
            if (selfRef == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    List<SoftItem> items = (List<SoftItem>) msg.obj;
                    // The items are appended to the existing list, and the adapter is told to
                    // redraw.
                    selfRef.softItems.addAll(items);
                    selfRef.adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // A null or empty result hides the list and shows the no-data text in its
                    // place.
                    selfRef.noDataText.setVisibility(View.VISIBLE);
                    selfRef.listView.setVisibility(View.GONE);
                default:
                    break;
            }

            // This runs after either result, so the progress dialog closes whether data arrived or
            // not.
            selfRef.dismissProgress();
        }
    }

}
