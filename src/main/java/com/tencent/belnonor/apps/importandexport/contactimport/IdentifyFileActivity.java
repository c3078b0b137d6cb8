/*
 * Lets the user assign a contact field to each cell of a grid built from cached spreadsheet data,
 * then hands the edited grid to the contact preview. Tapping a cell saves its position in
 * selectedPosition and opens an in-page tag list. Picking a tag writes it both into the adapter
 * and into markedValues, which maps positions to tags and backs the required-field checks in
 * onClick, updateMarkState and onTagSelected. Four single-cell fields raise an overwrite dialog
 * when they are already marked elsewhere. A shared preference flag decides whether the one-time
 * guide overlay shows, and a launch flag decides whether leaving returns to the import/export
 * screen.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import prefs.SharedPrefsSettings;
import app.ui.util.StatusBarUtil;
import app.report2.SoftUseUploadController;
import app.util4.ToastHelper;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.importandexport.ExcelReadUtils;
import com.tencent.belnonor.apps.importandexport.ImportAndExportActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the rows from ExcelReadUtils.getCachedRows() in a grid where the user tags positions with
 * contact fields. A first name plus a home mobile or home phone tag must be present before the
 * preview opens.
 */
public class IdentifyFileActivity extends PimBaseActivity implements View.OnClickListener {
    /**
     * Filled from the extra_src_path extra and forwarded unchanged to ContactPreViewActivity when
     * marking finishes; getStringExtra replaces the empty default, so it becomes null if the extra
     * is missing.
     */
    private String srcPath = ""; // 文件源路径
    /**
     * Number of lists read from the cache. It sets the grid column cap, the initial capacity of
     * markedValues, and the count passed to clearDuplicateItem.
     */
    private int itemCount; // 项目数
    private ImportIdentifyAdapter gridAdapter;
    /**
     * Written when a grid cell is chosen and read when a tag is picked, so each tag lands on the
     * cell tapped most recently. It stays 0 until the first tap.
     */
    private int selectedPosition; // 正在选择的项目的position

    private RelativeLayout topBar;
    private ImageView backButton;
    private TextView titleView;
    private TextView descView;
    private TextView subDescView;
    private HorizontalScrollView excelScrollView;
    private RecyclerView identifyList;
    private TextView markTipsView;
    private RelativeLayout selectDialogLayout;
    private View topView;
    private RecyclerView tagList;
    private TextView cancelView;
    private View guideTopView;
    private View guideCenterView;
    private View guideBottomView;
    private ImageView guideFingerView;
    private TextView guideTextView;
    private TextView gotItView;
    private TextView markFinishView;
    /**
     * True when launched with key_from_outer. In that case back also reopens
     * ImportAndExportActivity, and a successful finish closes this screen behind the preview.
     */
    private boolean fromOuter = false;

    /**
     * Maps grid position to tag. Each position holds at most one tag because put replaces the old
     * one, but a tag may sit at several positions unless it is one of the overwrite-checked
     * fields. The map is created in jumpToBackUriIfNeeded, and only when an intent is present.
     */
    private HashMap<Integer, String> markedValues;

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setStatusBarMode(this, true);
    }

    @Override
    protected void initData() {
        // The layout must be set first because bindViews looks up every view. The grid
        // and the tag list are set up only after their views are bound.
        setContentView(R.layout.layout_local_identify_file);
        bindViews();
        jumpToBackUriIfNeeded();
        initTagList();
    }

    @Override
    protected void onUIInitFinished() {

    }

    /**
     * Leaves key_from_outer unset, so bindViews reads false and fromOuter stays false.
     */
    public static void jumpToMe(@NonNull Context context, String srcPath) {
        Intent intent = new Intent(context, IdentifyFileActivity.class);
        intent.putExtra("extra_src_path", srcPath);
        context.startActivity(intent);
    }

    public static void jumpToMe(@NonNull Context context, String srcPath, boolean fromOuter) {
        Intent intent = new Intent(context, IdentifyFileActivity.class);
        intent.putExtra("extra_src_path", srcPath);
        intent.putExtra("key_from_outer", fromOuter);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the tag selection layer is visible; the layer must be closed
        // with the cancel view or by picking a tag. The import/export screen is started only after
        // the default back handling, and only for outer launches.
        if (selectDialogLayout.getVisibility() == View.GONE) {
            super.onBackPressed();
            if (fromOuter) {
                startActivity(new Intent(this, ImportAndExportActivity.class));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_identify_cancel) {
            // Hides the selection layer without touching the grid or markedValues, so the tapped
            // cell keeps its previous tag.
            selectDialogLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.tv_guide_got_it) {
            hideGuide();
        } else if (v.getId() == R.id.iv_file_identify_back) {
            finish();
        } else if (v.getId() == R.id.tv_mark_finish) {
            // A first name and at least one of home mobile or home phone must each be marked
            // somewhere; this is the same rule updateMarkState uses for the button background. For
            // example, {0: first name, 2: home phone} passes, while {0: first name, 1: company}
            // shows the toast.
            if ((markedValues.values().contains(ContactImportHelper.homeMobile) || markedValues.values().contains(ContactImportHelper.homePhone))
                    && markedValues.values().contains(ContactImportHelper.firstName)) {
                // The edited grid is handed to ContactImportHelper before the preview starts; the
                // preview call itself carries only srcPath and 1.
                ContactImportHelper.parseLines(gridAdapter.getEditedData());
                ContactPreViewActivity.jumpToMe(this, srcPath, 1);
                if (fromOuter) {
                    finish();
                }
            } else {
                ToastHelper.showToast("姓名和手机是必须标注的信息");
            }
        }
    }

    /**
     * This also sets the click listeners, may show the guide, and reads key_from_outer.
     */
    private void bindViews() {
        topBar = findViewById(R.id.identify_file_top_bar);
        backButton = findViewById(R.id.iv_file_identify_back);
        titleView = findViewById(R.id.iv_identify_file_title);
        descView = findViewById(R.id.tv_identify_des);
        subDescView = findViewById(R.id.tv_identify_subdes);
        excelScrollView = findViewById(R.id.hs_excel_scroll_view);
        identifyList = findViewById(R.id.rv_identify_list);
        markTipsView = findViewById(R.id.tv_mark_tips);
        selectDialogLayout = findViewById(R.id.rl_select_checked_dialog);
        topView = findViewById(R.id.view_identify_top);
        tagList = findViewById(R.id.rl_identify_tag_list);
        cancelView = findViewById(R.id.tv_identify_cancel);
        guideTopView = findViewById(R.id.view_guide_view_top);
        guideCenterView = findViewById(R.id.view_guide_view_center);
        guideBottomView = findViewById(R.id.view_guide_view_bottom);
        guideFingerView = findViewById(R.id.iv_guide_finger);
        guideTextView = findViewById(R.id.tv_guide_text);
        gotItView = findViewById(R.id.tv_guide_got_it);
        markFinishView = findViewById(R.id.tv_mark_finish);

        cancelView.setOnClickListener(this);
        gotItView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        markFinishView.setOnClickListener(this);

        // The flag defaults to true, so the guide appears on every launch until hideGuide stores
        // false.
        if (SharedPrefsSettings.getInstance().getBoolean("CONTACT_IMPORT_GUIDE_NEED_SHOW", true)) {
            showGuide();
        }

        if (getIntent() != null) {
            fromOuter = getIntent().getBooleanExtra("key_from_outer", false);
        }
    }

    /**
     * Reads the source path, but the grid rows come from ExcelReadUtils.getCachedRows() and not from
     * that path.
     */
    private void jumpToBackUriIfNeeded() {
        if (getIntent() != null) {
            srcPath = getIntent().getStringExtra("extra_src_path");

            // The result is not null-checked, so the cache must be filled before this screen
            // starts.
            List<List<String>> lists = ExcelReadUtils.getCachedRows();
            itemCount = lists.size();
            // For example, 5 lists give a 5-column grid, and 40 lists are capped at 32 columns.
            int columnCount = Math.min(itemCount, 32); // 如果小于32列，列数为itemCount，否则列数为32

            // With no lists the grid is hidden and gridAdapter is not created.
            if (columnCount > 0) {
                // 第一步：实例化GridLayoutManager、RecyclerView
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columnCount);
                identifyList.setLayoutManager(gridLayoutManager);
                // 第二步：实例化Adapter
                gridAdapter = new ImportIdentifyAdapter(lists, columnCount);
                // 第三步：Item点击监听
                gridAdapter.setItemChooseListener(new ImportIdentifyAdapter.ItemChooseListener() {
                    @Override
                    public void onItemChoose(int position) {
                        SoftUseUploadController.reportCount(36969, false);
                        // The position must be saved before the tag list shows, because onTagClick
                        // → onTagSelected reads it to know which cell to mark.
                        selectedPosition = position;
                        selectDialogLayout.setVisibility(View.VISIBLE);
                    }
                });
                // 第四步：设置RecyclerView的Adapter和ItemDecoration
                GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration.GridSpacingItemDecorationBuilder(this)
                        .setVerticalSpacing(R.dimen.contact_import_grid_line).setHorizontalSpacing(R.dimen.contact_import_grid_line)
                        .setColorRes(R.color.game_package_btn_gray).setIncludeEdge(true).build();
                identifyList.addItemDecoration(itemDecoration);

                identifyList.setAdapter(gridAdapter);
            } else {
                identifyList.setVisibility(View.GONE);
            }

            // The argument is only an initial capacity, so the map starts empty. It is created
            // even when the grid is hidden.
            markedValues = new HashMap<>(itemCount);
        }
    }

    /**
     * Builds the vertical tag list inside the selection layer. Each tag click hides the layer
     * before applying the tag, so the layer is already gone if an overwrite dialog appears.
     */
    private void initTagList() {
        // 第一步：实例化Adapter
        TagAdapter tagAdapter = new TagAdapter();
        // 第二步：Tag点击监听
        tagAdapter.setOnTagClickListener(new TagAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String tag) {
                selectDialogLayout.setVisibility(View.GONE);
                onTagSelected(tag);
            }
        });
        // 第三步：设置RecyclerView的Adapter和Item布局方向
        tagList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        tagList.setAdapter(tagAdapter);
    }

    /**
     * Runs after each change to markedValues. It refreshes the finish button background from the
     * required-field rule, may toast which required field is still missing, and then reports a
     * usage count.
     */
    private void updateMarkState(String tag) {
        if (markedValues.values().contains(ContactImportHelper.firstName)
                && (markedValues.values().contains(ContactImportHelper.homeMobile)
                || markedValues.values().contains(ContactImportHelper.homePhone))) {
            markFinishView.setBackgroundResource(R.drawable.bg_contact_select_btn_checked);
        } else {
            markFinishView.setBackgroundResource(R.drawable.bg_contact_select_btn_unchecked);
        }

        // Hints appear only when the new tag starts with the first-name or home-mobile value;
        // picking home phone updates the button but never toasts. Example: marking first name with
        // neither phone tag present asks for a phone number. Marking home mobile with no first
        // name and no home phone asks for a name.
        if (tag.startsWith(ContactImportHelper.firstName) || tag.startsWith(ContactImportHelper.homeMobile)) {
            if (markedValues.values().contains(ContactImportHelper.firstName)) {
                if (!markedValues.values().contains(ContactImportHelper.homeMobile)
                        && !markedValues.values().contains(ContactImportHelper.homePhone)) {
                    ToastHelper.showToast("还需要标注电话号码");
                }
            } else if (markedValues.values().contains(ContactImportHelper.homeMobile)) {
                if (!markedValues.values().contains(ContactImportHelper.homePhone)
                        && !markedValues.values().contains(ContactImportHelper.firstName)) {
                    ToastHelper.showToast("还需要标注姓名");
                }
            } else if (markedValues.values().contains(ContactImportHelper.homePhone)) {
                if (!markedValues.values().contains(ContactImportHelper.homeMobile)
                        && !markedValues.values().contains(ContactImportHelper.firstName)) {
                    ToastHelper.showToast("还需要标注姓名");
                }
            }
        }
        SoftUseUploadController.reportCount(36970, false);
    }

    private void onTagSelected(String tag) {
        // First name, company, birthday and note may each occupy one cell. If one of them is
        // already marked anywhere, even on this same cell, the overwrite dialog decides. Other
        // tags, such as the phone fields, are applied at once even when repeated, so several cells
        // can carry the same phone tag.
        if (markedValues.values().contains(tag)) {
            if (tag.equals(ContactImportHelper.firstName)
                    || tag.equals(ContactImportHelper.company)
                    || tag.equals(ContactImportHelper.birthday)
                    || tag.equals(ContactImportHelper.note)) {
                showOverwriteDialog(tag);
            } else {
                gridAdapter.updateItem(selectedPosition, tag);
                // Replaces whatever tag this position held, so re-tagging a cell also drops its
                // old tag from the required-field checks.
                markedValues.put(selectedPosition, tag);
                updateMarkState(tag);
            }
        } else {
            gridAdapter.updateItem(selectedPosition, tag);
            markedValues.put(selectedPosition, tag);
            updateMarkState(tag);
        }
    }

    /**
     * Confirming moves label to selectedPosition; declining leaves both the grid and the map
     * unchanged. The dialog is not cancelable, so one of the two buttons must be used.
     */
    private void showOverwriteDialog(final String label) {
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this,
                IdentifyFileActivity.class);
        dialogBuilder.setMessage(("此前已标注" + label + "标签，是否以这次标注为准？"));
        dialogBuilder.setTitleRes(R.string.import_contact_import_file_mark_title);
        dialogBuilder.setPositiveButtonRes(R.string.import_contact_import_file_mark_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                gridAdapter.clearDuplicateItem(itemCount, label);
                // removeAll on the values view deletes every entry whose value equals label. For
                // example, {1: company, 4: first name} with label company leaves {4: first name},
                // and the put that follows adds the new position.
                markedValues.values().removeAll(Collections.singleton(label));
                gridAdapter.updateItem(selectedPosition, label);
                markedValues.put(selectedPosition, label);
                updateMarkState(label);
                dialogInterface.dismiss();
            }
        });
        dialogBuilder.setNegativeButtonRes(R.string.import_contact_import_file_mark_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        Dialog dialog = dialogBuilder.create(2);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Hides all six overlay views and stores false, so later launches skip showGuide.
     */
    private void hideGuide() {
        guideTopView.setVisibility(View.GONE);
        guideCenterView.setVisibility(View.GONE);
        guideBottomView.setVisibility(View.GONE);
        guideFingerView.setVisibility(View.GONE);
        guideTextView.setVisibility(View.GONE);
        gotItView.setVisibility(View.GONE);

        SharedPrefsSettings.getInstance().putBoolean("CONTACT_IMPORT_GUIDE_NEED_SHOW", false);
    }

    /**
     * Only shows the views; the flag is cleared by hideGuide when the got-it view is tapped.
     */
    private void showGuide() {
        guideTopView.setVisibility(View.VISIBLE);
        guideCenterView.setVisibility(View.VISIBLE);
        guideBottomView.setVisibility(View.VISIBLE);
        guideFingerView.setVisibility(View.VISIBLE);
        guideTextView.setVisibility(View.VISIBLE);
        gotItView.setVisibility(View.VISIBLE);
    }
}
