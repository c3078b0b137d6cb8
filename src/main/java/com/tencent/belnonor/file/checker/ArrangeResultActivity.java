/*
 * Shows the scanned file problems as grouped cards in a RecyclerView, with a total file count, or
 * an empty-state layout when no files remain. onCreate builds the groups from
 * ProblemCollector.collectAllProblems, wires the views and hands the groups to FileGroupAdapter.
 * updateViewState then chooses between the list and the empty layout each time the groups change.
 * Two EventBus handlers on the main thread prune problemGroups, one by a list of names and one by
 * a single selected WeChat-import file, and each posts a ProblemListEmptyEvent afterwards. Intent
 * extras can pick a group to open on entry and a screen to return to on exit.
 */
package com.tencent.belnonor.file.checker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.display.StatusBarUtil;
import app.report2.SoftUseUploadController;
import app.share.FileTypeHelper;
import common.display.ScreenUtil;
import app.util4.CollectionUtils;
import com.tencent.belnonor.file.R;
import file.TextStyler;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import model.NameList;
import model.SelectedItem;
import prefs.SharedPrefsSettings;
import com.tencent.belnonor.ui.dialog.DialogManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArrangeResultActivity extends Activity {
    /**
     * Set in onCreate and cleared in onDestroy, so other code can ask whether this screen exists
     * without holding an instance.
     */
    public static boolean isAlive = false;

    //本界面要用到的view
    private NestedScrollView scrollView;
    private RecyclerView recyclerView;
    private FileGroupAdapter adapter;//滚动多问题界面
    private ImageView backButton;
    private TextView countText;
    private RelativeLayout emptyLayout;
    //展示的所有问题
    private List<FileGroup> problemGroups = new ArrayList<>();
    //常量region
    public static final int RESULT_CODE_RESERVE_OK = 274;
    /**
     * The extra holds a Class, read back as Serializable; when it is absent, back simply finishes
     * this screen.
     */
    public static final String EXTRA_BACK_TO = "backto";
    //用于不同界面传值，直接跳转到指定问题类型
    public static final String EXTRA_DEFAULT_JUMP2_PROBLEM_TYPE = "defaultJump2ProblemType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarDarkMode(this, true);
        // Unregistered in onDestroy; the two onEvent methods receive NameList and SelectedItem
        // posts on the main thread.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_arrange_result);
        //获取所有扫描到的问题
        problemGroups = ProblemCollector.collectAllProblems();
        isAlive = true;
        initViews();
        // Must follow initViews, because it uses scrollView, emptyLayout and adapter, which are
        // only assigned there.
        updateViewState();
        //检查是否有默认进入的问题
        jumpToDefaultProblem();
        SoftUseUploadController.reportCount(36595, false);
    }

    /**
     * Reads the type from whichever intent is current; -1, the default when the extra is missing,
     * means no group is opened. It runs from onCreate and again from onNewIntent, so a reused
     * instance also jumps.
     */
    private void jumpToDefaultProblem() {
        if (getIntent() != null) {
            int defaultProblemType = getIntent().getIntExtra(EXTRA_DEFAULT_JUMP2_PROBLEM_TYPE, -1);
            if (defaultProblemType != -1 && adapter != null) {
                adapter.openGroupByType(defaultProblemType);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so jumpToDefaultProblem and onBackPressed read the new extras
        // rather than those from launch.
        setIntent(intent);
        jumpToDefaultProblem();
    }

    @Override
    public void onBackPressed() {
        // On API 22 and up (SDK_INT above 21) the list's transition name is cleared before
        // leaving, so no shared-element transition matches it.
        if (Build.VERSION.SDK_INT > 21) {
            recyclerView.setTransitionName("");
        }
        // The flag defaults to true, so the prompt only appears once it has been stored as false.
        // A missing time reads as 0, which counts as more than a day ago.
        boolean isTipsBoolenable = SharedPrefsSettings.getInstance().getBoolean("K_P_N_E", true);
        long lastTipTime = SharedPrefsSettings.getInstance().getLong("K_L_T_T_P_N_F", 0L);
        //距上次提示超过一天才再次提示
        if (!isTipsBoolenable && System.currentTimeMillis() - lastTipTime > 86400000) {
            //通知栏快捷方式未开启，需要弹出开启提示框
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(ArrangeResultActivity.this, ArrangeResultActivity.class);
            // Both buttons dismiss and call onBackPressed again. By then the flag is true
            // (positive) or the time was just stored (negative), so the second pass takes the else
            // branch and really leaves.
            builder.setTitle("温馨提示").setMessage("是否开启该功能的通知栏快捷方式？").setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //启用通知栏快捷方式
                    SharedPrefsSettings.getInstance().putBoolean("K_P_N_E", true);
                    Intent intent = new Intent();
                    // Same broadcast the else branch sends, so the positive path sends it twice in
                    // total once onBackPressed re-enters.
                    intent.setAction("com.tencent.belnonor.notification.setup");
                    sendBroadcast(intent);
                    dialog.dismiss();
                    ArrangeResultActivity.this.onBackPressed();
                }
            }).setNegativeButton("暂不开启", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ArrangeResultActivity.this.onBackPressed();
                }
            });
            int dialogType = 2;
            builder.create(dialogType).show();
            // Stored when the dialog is shown, not when a button is pressed, so any way of closing
            // it still holds the prompt back for 86,400,000 ms, one day.
            SharedPrefsSettings.getInstance().putLong("K_L_T_T_P_N_F", System.currentTimeMillis());
        } else {
            Intent intent = new Intent();
            intent.setAction("com.tencent.belnonor.notification.setup");
            sendBroadcast(intent);
            //需要回退到指定界面
            Class<?> jumpOutTo = (Class<?>) getIntent().getSerializableExtra(EXTRA_BACK_TO);
            if (jumpOutTo != null) {
                Intent backTo = new Intent(this, jumpOutTo);
                // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target class
                // forward and removes the activities above it in the task, instead of stacking a
                // new copy.
                backTo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(backTo);
            }
            // The activity finishes in both cases; when a back target exists, that target is
            // started first.
            super.onBackPressed();
        }
    }

    private void initViews() {
        scrollView = findViewById(R.id.arrange_result_scroll_view);
        backButton = findViewById(R.id.arrange_result_back);
        countText = findViewById(R.id.arrange_result_count_text);
        emptyLayout = findViewById(R.id.arrange_result_empty_layout);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the on-screen button gets the same prompt and
                // broadcast as the system back key.
                ArrangeResultActivity.this.onBackPressed();
            }
        });
        //问题数
        countText.setText(getResources().getString(R.string.arrange_result_count, ProblemCollector.countProblemFiles(problemGroups)));
        recyclerView = findViewById(R.id.arrange_result_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FileGroupAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item gets 10 dp of bottom spacing, converted to pixels for the screen
                // density.
                outRect.set(0, 0, 0, ScreenUtil.dpToPx(10.0f));
            }
        });
        TextView arrange_result_des_text = (TextView) findViewById(R.id.arrange_result_des_text);
        TextStyler.applyStroke(arrange_result_des_text);
    }

    /**
     * Emptiness is judged by total file count, not group count. When files remain, the adapter is
     * refilled from problemGroups on every call.
     */
    private void updateViewState() {
        if (ProblemCollector.countProblemFiles(problemGroups) == 0) {
            scrollView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            adapter.replaceGroups(problemGroups);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NameList targetList) {
        // Each group's files are replaced by FileTypeHelper.excludeFiles applied with
        // targetList.names, and only groups that still have files are kept. For example, groups of
        // 3 and 2 files, where both files of the second match, leave one group of 3.
        List<FileGroup> tmpGroups = new ArrayList<>();
        for (int i = 0; i < problemGroups.size(); i++) {
            FileGroup group = problemGroups.get(i);
            group.files = FileTypeHelper.excludeFiles(group.files, targetList.names);
            if (!CollectionUtils.isCollectionEmpty(group.files)) {
                tmpGroups.add(group);
            }
        }
        // Cleared and refilled rather than reassigned, so every holder of this list reference sees
        // the pruned groups.
        problemGroups.clear();
        problemGroups.addAll(tmpGroups);
        countText.setText(getResources().getString(R.string.arrange_result_count, ProblemCollector.countProblemFiles(problemGroups)));
        EventBus.getDefault().post(new ProblemListEmptyEvent(CollectionUtils.isCollectionEmpty(problemGroups)));
        updateViewState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectedItem event) {
        // Only items whose belong is 1 are handled, and they are looked for in the
        // WECHAT_IMPORT_FILE group alone.
        if (event.item.fileInfo.belong == 1) {
            FileGroup target = null;
            for (FileGroup fileGroup : problemGroups) {
                if (fileGroup.type == FileGroupType.WECHAT_IMPORT_FILE) {
                    target = fileGroup;
                    break;
                }
            }
            Iterator<LocalFileInfo> iterator = target.files.iterator();
            while (iterator.hasNext()) {
                // Removes the first file with the same path, and only when the item's taskId
                // equals the import_tag string; break stops after one removal.
                if (iterator.next().path.equals(event.item.fileInfo.path) && event.item.taskId.equals(getString(R.string.import_tag))) {
                    iterator.remove();
                    break;
                }
            }
            // The group is taken out and put back at the same index only if files remain, so an
            // emptied group leaves the list while the others keep their order.
            for (int i = 0; i < problemGroups.size(); i++) {
                if (problemGroups.get(i).type == FileGroupType.WECHAT_IMPORT_FILE) {
                    problemGroups.remove(i);
                    if (target.files.size() >= 1) {
                        problemGroups.add(i, target);
                    }
                }
            }
            EventBus.getDefault().post(new ProblemListEmptyEvent(CollectionUtils.isCollectionEmpty(problemGroups)));
            updateViewState();
        }
    }


    /**
     * Rebuilds the groups from ProblemCollector rather than reading any activity instance. It
     * returns a new list holding the files of the first group with the given type, or an empty
     * list when none matches. synchronized locks on the class.
     */
    public static synchronized ArrayList<LocalFileInfo> getOneProblem(final FileGroupType type) {
        List<FileGroup> groups = ProblemCollector.collectAllProblems();
        if (!CollectionUtils.isCollectionEmpty(groups)) {
            for (int i = 0; i < groups.size(); i++) {
                if (type == groups.get(i).type) {
                    return new ArrayList<LocalFileInfo>(groups.get(i).files);
                }
            }
        }
        return new ArrayList<LocalFileInfo>();
    }

    //下面是生命周期的常规操作
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from calling this destroyed activity; clearing problemGroups
        // drops the file lists it held.
        EventBus.getDefault().unregister(this);
        isAlive = false;
        problemGroups.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
