/*
 * Search screen that filters a list of apps by name as the user types and shows each match's
 * backup or restore state. The integer extra TYPE picks the mode: 1 uses SearchDownloadAdapter
 * with URL icons and restore labels, any other value uses SearchInstalledAdapter, and only 0 shows
 * per-state text. The chosen SearchAdapterBase loads items into allApps through ResultListener,
 * and pushes transfer updates through ProgressListener, which changes items in place and refreshes
 * their rows. Typing schedules a filter pass that rebuilds shownApps from allApps, and the
 * controller is released in onDestroy.
 */
package com.tencent.belnonor.apps.obterel.v3.advbk.search;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.v3.advbk.AppViewHolder;
import com.tencent.belnonor.file.ui.transfercenter.downloader.FileTransferBtn;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import app.util4.CollectionUtils;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;
import common.display.StatusBarUtil;
import common.display.StatusBarUtil2;
import app.launcher.AppLauncher;

import java.util.ArrayList;
import java.util.List;

public class AdvancedBackupSearchActivity extends PimBaseActivity {
    public static final String TYPE = "type";

    /**
     * Called by the controller with the loaded items; a null list keeps the previous allApps.
     */
    interface ResultListener {
        void onResultLoaded(List<SearchItem> items);
    }

    /**
     * Called by the controller with a package name, a transfer state, and a progress value that
     * onBindViewHolder treats as a percentage.
     */
    interface ProgressListener {
        void onProgress(String pkg, TransferState state, float progress);
    }

    private EditText searchInput;

    /**
     * Full item list from the controller; it stays null until the first ResultListener call, and
     * every filter pass starts from it.
     */
    private List<SearchItem> allApps;
    /**
     * Rows the adapter shows, rebuilt from allApps on each filter pass.
     */
    private List<SearchItem> shownApps = new ArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Message what value used to tell whether a filter pass is already pending on handler.
     */
    private int searchMessageWhat = 1;
    private RecyclerView resultList;
    private SearchAdapterBase searchController;
    private RecyclerView.Adapter resultAdapter;
    /**
     * Labels for the row transfer buttons, read in onCreateViewHolder and assigned in
     * setupResultList according to the mode.
     */
    private String[] stateLabels;
    /**
     * Value of the TYPE extra: 0 shows state text, and 1 switches to the download controller and
     * URL icons.
     */
    private int backupType = 0;
    private final String separator = "  |  ";
    private View closeButton;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_advacned_backup_search);
        closeButton = findViewById(R.id.iv_advbk_search_close);
        // Clearing the text fires the TextWatcher, so the next filter pass empties the result
        // list.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
        // Read before setupResultList, which uses it to pick the controller and the labels.
        backupType = getIntent().getIntExtra(TYPE, 0);
        setupResultList();
        searchInput = (EditText) findViewById(R.id.et_advbk_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Throttles rather than restarts: while a pass is pending, further edits schedule
                // nothing, and the pending pass reads the text only when it runs, so it still sees
                // the latest input. Example: three letters typed within 200 ms give one pass about
                // 200 ms after the first.
                if (!handler.hasMessages(searchMessageWhat)) {
                    Message message = Message.obtain(handler, new Runnable() {
                        @Override
                        public void run() {
                            updateShowingList();
                        }
                    });
                    message.what = searchMessageWhat;
                    handler.sendMessageDelayed(message, 200);
                }
            }
        });
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setStatusBarDarkMode(this, true);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.white));
    }

    /**
     * Case-insensitive substring match on appName: the keyword "ma" becomes "MA" and matches
     * "Maps". An empty keyword or an empty or missing item list leaves nothing shown, and all rows
     * are redrawn either way.
     */
    private void updateShowingList() {
        FileLog.logInfo(toString(), "updateShowingList");
        String keyword = searchInput.getText().toString();
        shownApps.clear();
        if (!TextUtils.isEmpty(keyword) && !CollectionUtils.isCollectionEmpty(allApps)) {
            for (SearchItem app : allApps) {
                if (app.appName.toUpperCase().contains(keyword.toUpperCase())) {
                    shownApps.add(app);
                }
            }
        }
        resultAdapter.notifyDataSetChanged();
    }

    private void setupResultList() {
        resultList = (RecyclerView) findViewById(R.id.rv_advbk_search_result);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, the notifyItemChanged calls from progress updates redraw rows
        // without a change animation.
        resultList.setItemAnimator(null);
        resultAdapter = new RecyclerView.Adapter() {
            @Override
            @NonNull
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // Each row is an AppViewHolder whose views are looked up once here and reused on
                // every bind.
                View view = inflater.inflate(R.layout.item_obterel_advbk_app, parent, false);
                AppViewHolder viewHolder = new AppViewHolder(view);
                viewHolder.iconView = (ImageView) view.findViewById(R.id.icon);
                viewHolder.titleView = (TextView) view.findViewById(R.id.title);
                viewHolder.descView = (TextView) view.findViewById(R.id.desc);
                viewHolder.transferButton = (FileTransferBtn) view.findViewById(R.id.btn);
                viewHolder.transferButton.setStateText(stateLabels);
                viewHolder.dividerView = view.findViewById(R.id.divider);
                viewHolder.finishButton = view.findViewById(R.id.finish_btn);
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holde, final int position) {
                final AppViewHolder holder = (AppViewHolder) holde;
                // The click listeners below capture this item, so they act on the item bound at
                // this time.
                final SearchItem item = shownApps.get(position);
                if (item != null) {
                    holder.titleView.setText(item.appName);
                    // Only type 0 shows state text; every other type shows version and size.
                    if (backupType == 0) {
                        if (item.state != null) {
                            switch (item.state) {
                                case WAITING:
                                    holder.descView.setText("等待备份");
                                    holder.finishButton.setVisibility(View.GONE);
                                    break;
                                case IN_PROGRESS:
                                    String text;
                                    // A progress of 0 shows the waiting text instead of a
                                    // 0-of-size line.
                                    if (item.progress == 0) {
                                        text = holder.itemView.getContext().getString(R.string.advbk_backup_waiting);
                                    } else {
                                        // progress is a percentage of size: 50 with a size of
                                        // 2,000,000 bytes gives (long)(0.5 * 2,000,000) =
                                        // 1,000,000 bytes done, then both numbers are formatted.
                                        String progress = FileSizeFormat.formatSizeMinimal((long) (item.progress / 100f * item.size));
                                        String size = FileSizeFormat.formatSizeMinimal(item.size);
                                        text = holder.itemView.getContext().getString(R.string.advbk_backup_inprogress, progress, size);
                                    }
                                    holder.descView.setText(text);
                                    holder.finishButton.setVisibility(View.GONE);
                                    break;
                                // FAILED shares the paused text.
                                case FAILED:
                                case PAUSED:
                                    holder.descView.setText("暂停备份");
                                    holder.finishButton.setVisibility(View.GONE);
                                    break;
                                case COMPLETED:
                                    holder.descView.setText("备份完成");
                                    holder.finishButton.setVisibility(View.VISIBLE);
                                    // The listener is set again on each bind, so a recycled row
                                    // launches the app of the item it now shows.
                                    holder.finishButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The dialog is built on the main thread; OK launches
                                            // the app by package name, while cancel and the cancel
                                            // listener only close it.
                                            MainThread2.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(AdvancedBackupSearchActivity.this, AdvancedBackupSearchActivity.class);
                                                    builder.setMessageRes(R.string.soft_download_reminder_title)
                                                            .setSecondaryMessage(AppContext.context.getString(R.string.str_opp_third_app, item.appName))
                                                            .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    AppLauncher.launchApp(item.packageName);
                                                                    dialog.dismiss();
                                                                }
                                                            })
                                                            .setNegativeButtonRes(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            })
                                                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                                @Override
                                                                public void onCancel(DialogInterface dialog) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                    builder.setCancelable(true);
                                                    builder.create(2).show();
                                                }
                                            });

                                        }
                                    });
                                    break;
                                default:
                                    holder.finishButton.setVisibility(View.GONE);
                                    // Any other state falls back to version and size, and a null
                                    // versionName shows as empty.
                                    holder.descView.setText("版本" + StringUtil.nullToEmpty(item.versionName) + separator + FileSizeFormat.formatSizeMinimal(item.size));
                                    break;
                            }
                        } else {
                            holder.descView.setText("版本" + StringUtil.nullToEmpty(item.versionName) + separator + FileSizeFormat.formatSizeMinimal(item.size));
                            holder.finishButton.setVisibility(View.GONE);
                        }
                    } else {
                        holder.descView.setText("版本" + StringUtil.nullToEmpty(item.versionName) + separator + FileSizeFormat.formatSizeMinimal(item.size));
                        holder.finishButton.setVisibility(View.GONE);
                    }

                    // Type 1 prefers the URL in item.message, loaded with Glide, and falls back to
                    // the drawable; every other type uses the drawable.
                    if (backupType != 1) {
                        holder.iconView.setImageDrawable(item.icon);
                    } else {
                        // 下载中心使用url地址的icon
                        if (!StringUtil.isBlank(item.message)) {
                            Glide.with(holder.itemView).load(item.message).into(holder.iconView);
                        } else if (item.icon != null) {
                            holder.iconView.setImageDrawable(item.icon);
                        }
                    }
                    // A divider appears between rows only and is hidden under the last one.
                    if (getItemCount() > position + 1) {
                        holder.dividerView.setVisibility(View.VISIBLE);
                    } else {
                        holder.dividerView.setVisibility(View.GONE);
                    }
                    // A null state is shown as UNKNOWN with 0 progress.
                    if (item.state != null) {
                        holder.transferButton.setStateAndProgress(item.state, item.progress);
                    } else {
                        holder.transferButton.setStateAndProgress(TransferState.UNKNOWN, 0);
                    }
                    holder.transferButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the position captured at bind time; the controller decides
                            // what the tap does.
                            searchController.bindButton(position, item, holder.transferButton);
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                if (shownApps == null) {
                    return 0;
                }
                return shownApps.size();
            }
        };
        resultList.setAdapter(resultAdapter);
        // Any type other than 1, not only 0, uses the installed-app controller.
        if (backupType != 1) {
            searchController = new SearchInstalledAdapter(this, resultAdapter);
            stateLabels = new String[]{"备份", "等待备份", "继续", "已备份", "等待备份"};
        } else {
            searchController = new SearchDownloadAdapter(this, resultAdapter);
            stateLabels = new String[]{"恢复", "打开", "继续", "待安装", "等待恢复"};
        }
        // Updates the first item in allApps with the same package, truncating progress to int
        // (42.7 becomes 42), and redraws its row only while it is shown.
        searchController.setProgressListener(new ProgressListener() {
            @Override
            public void onProgress(String packageName, TransferState state, float progress) {
                for (SearchItem app : allApps) {
                    if (StringUtil.isStringEqual(app.packageName, packageName)) {
                        app.state = state;
                        app.progress = (int) progress;
                        if (shownApps.contains(app)) {
                            int position = shownApps.indexOf(app);
                            resultAdapter.notifyItemChanged(position);
                        }
                        break;
                    }
                }
            }
        });
        // Replaces allApps and redraws the current rows on the UI thread; shownApps itself is
        // rebuilt only by the next filter pass.
        searchController.setResultListener(new ResultListener() {
            @Override
            public void onResultLoaded(List<SearchItem> items) {
                if (items != null) {
                    allApps = new ArrayList<>(items);
                }
                AdvancedBackupSearchActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    protected void onUIInitFinished() {

    }

    /**
     * Only the back icon is handled; other views are ignored.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the controller release what it holds once the activity is torn down.
        searchController.release();
    }

}
