/*
 * Shows a preview of the contacts read from an import source, then gates the import behind login,
 * a membership check for spreadsheet files, and contact permissions. initData binds the views,
 * reads the intent, registers with EventBus and starts loadContacts. loadContacts reads and
 * filters lines on a background thread, then fills the list, the title and the skipped-row tip on
 * the main thread. The next-step button either sends the user to login, which relaunches this
 * screen with key_import so the check runs by itself, or runs checkAndImport. A sticky
 * CallbackHolder event can also resume the flow at the permission request, which on success hands
 * over to ContactImportingActivity.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import app.ui.util.StatusBarUtil;
import app.util4.MainThread2;
import account.AccountInfo2;
import storage.StorageInfo;
import storage.StorageManager2;
import storage.TipType;
import common.display.ScreenUtil;
import file.FileVipReporter;
import app.report2.SoftUseUploadController;
import app.coupon2.CouponChecker;
import model.CallbackHolder;
import executor.BackgroundExecutor;
import login.LoginHelper;
import callback.ActivityCallback;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.importandexport.ExcelContactLine;
import com.tencent.belnonor.apps.importandexport.ExcelReadUtils;
import com.tencent.belnonor.apps.importandexport.ImportAndExportActivity;
import com.tencent.qqpim.apps.importandexport.contactexport.ContactExportAndImportVipDialog;
import com.tencent.belnonor.filescanner.FileExtensions;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactPreViewActivity extends PimBaseActivity implements View.OnClickListener {

    private RecyclerView contactRecyclerView;
    private TextView nextStepView, emptyView, tipsView, identifyingView,titleView;
    private ImageView backView;
    private RelativeLayout importTipsLayout;
    /**
     * Source kind taken from EXTRA_SRC_TYPE, 0 when absent. loadContacts parses the file for 0,
     * uses ContactImporter for 3 and ContactImportHelper's parsed lines for anything else; report
     * counts are sent only for 0 and 1.
     */
    private int sourceType;
    /**
     * Created only when the filtered list is non-empty, so null means nothing is listed yet or
     * nothing could be imported; back handling treats null as leave-at-once.
     */
    private ContactPreviewAdapter adapter;
    private String sourcePath;
    /**
     * All lines read from the source before filtering; assigned on the background thread and read
     * afterwards in the posted main-thread runnable to count skipped rows.
     */
    private List<ExcelContactLine> contactLines;
    /**
     * Set from the refreshed storage info inside checkAndImport; false until the first refresh
     * returns.
     */
    private boolean isVip;
    /**
     * True when the source file name has a spreadsheet extension; such files need membership
     * before import.
     */
    private boolean isSpecialFile;

    // 是否从外部跳回来
    private boolean fromOuter = false;

    /**
     * Set once the back-confirmation dialog has been shown and never cleared, so any later back
     * press or back-icon tap leaves without asking again.
     */
    private boolean backDialogShowing;
    /**
     * 传过来的参数
     */
    public static final String EXTRA_SRC_PATH = "extra_src_path";
    /**
     * Also passed on to ContactImportingActivity and to the relaunch after login, so later screens
     * see the same source kind.
     */
    public static final String EXTRA_SRC_TYPE = "extra_src_type";

    /**
     * Overridden with an empty body; initData sets the status bar mode itself.
     */
    @Override
    protected void applyStatusBarColor() {
    }

    @Override
    protected void onUIInitFinished() {
    }

    @Override
    protected void initData() {
        // The layout must be set before readJumpFromIntent, which looks up its views.
        setContentView(R.layout.layout_local_contact_pre_view);
        readJumpFromIntent();
        // Registered after readJumpFromIntent so that sourceType is already known if a pending
        // sticky CallbackHolder is delivered at once and onEvent starts the permission request.
        EventBus.getDefault().register(this);
        loadContacts();
        // Status bar mode is only applied from API level 11 upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            StatusBarUtil.setStatusBarMode(this, true);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the sticky event here keeps a stale CallbackHolder from being delivered again
        // on a later registration and restarting the permission request.
        EventBus.getDefault().removeStickyEvent(CallbackHolder.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Leaves directly when the confirmation was already shown or no list exists; otherwise it
        // asks first, and with an adapter holding zero items nothing happens.
        if (backDialogShowing || adapter == null) {
            super.onBackPressed();
            // 返回需要回到外面的页面
            if (fromOuter) {
                // When opened from outside, the import/export hub is started as this screen
                // closes, so the user lands there rather than on whatever was below.
                startActivity(new Intent(this, ImportAndExportActivity.class));
            }
        } else {
            if (adapter.getItemCount() > 0) {
                showBackTipsDialog();
            }
        }
    }

    /**
     * 从外部启动此界面
     *
     * @param context 上下文
     * @param path    文件路径
     * @param type   文件类型
     */
    public static void jumpToMe(@NonNull Context context, String path, int type) {
        // Leaves key_from_outer unset, so fromOuter reads as false and back only closes this
        // screen.
        Intent intent = new Intent(context, ContactPreViewActivity.class);
        intent.putExtra(EXTRA_SRC_PATH, path);
        intent.putExtra(EXTRA_SRC_TYPE, type);
        Log.i("JumpToRead", "jumpToMe: " + path);
        context.startActivity(intent);
    }

    /**
     * 从外部启动此界面
     *
     * @param context 上下文
     * @param path    文件路径
     * @param type   文件类型
     */
    public static void jumpToMe(@NonNull Context context, String path, int type, boolean isOuter) {
        Intent intent = new Intent(context, ContactPreViewActivity.class);
        intent.putExtra(EXTRA_SRC_PATH, path);
        intent.putExtra(EXTRA_SRC_TYPE, type);
        // Read back as fromOuter in readJumpFromIntent; it decides whether back reopens
        // ImportAndExportActivity.
        intent.putExtra("key_from_outer", isOuter);
        Log.i("JumpToRead", "jumpToMe: " + path);
        context.startActivity(intent);
    }

    /**
     * 读取跳过来的Intent
     */
    private void readJumpFromIntent() {
        // Binds every view and click listener before loadContacts touches them; the source path
        // itself is read later, in loadContacts.
        contactRecyclerView = findViewById(R.id.rl_contact_selected);
        nextStepView = findViewById(R.id.tv_contact_pre_view_next_step);
        emptyView = findViewById(R.id.tv_list_empty);
        backView = findViewById(R.id.iv_contact_select_back);
        importTipsLayout = findViewById(R.id.rl_contact_import_tips);
        tipsView = findViewById(R.id.tv_contact_pre_view_tips);
        identifyingView = findViewById(R.id.tv_identifying);
        titleView = findViewById(R.id.tv_contact_preview_title);
        nextStepView.setOnClickListener(this);
        backView.setOnClickListener(this);
        importTipsLayout.setOnClickListener(this);
        if (getIntent() != null) {
            // Missing extras default to type 0 and to not-from-outer.
            sourceType = getIntent().getIntExtra(EXTRA_SRC_TYPE, 0);
            fromOuter = getIntent().getBooleanExtra("key_from_outer", false);
        }
        // Only types 0 and 1 send an open count; other types report nothing.
        if (sourceType == 0) {
            SoftUseUploadController.reportCount(36960, false);
        } else if (sourceType == 1) {
            SoftUseUploadController.reportCount(36973, false);
        }
    }

    /**
     * Shows the skipped row numbers in a one-button dialog whose button only closes it. The rows
     * come from ContactImportHelper, and buildErrorLinesText needs at least one of them.
     */
    private void jumpToBackUriIfNeeded() {
        List<Integer> skippedRows = ContactImportHelper.getSkippedRows();
        String errLines = buildErrorLinesText(skippedRows);

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, ContactPreViewActivity.class);

        builder.setMessage("温馨提示")
                .setSecondaryMessage(errLines)
                .setPositiveButtonRes(R.string.import_contact_import_file_search_file_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

        Dialog dialog = builder.create(1);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Asks before leaving while contacts are listed, with the item count in the message. The
     * positive button only closes the dialog and keeps the user here; the negative one finishes
     * the activity.
     */
    private void showBackTipsDialog() {
        DialogManager.DialogBuilder builder =
                new DialogManager.DialogBuilder(this, LocalContactFileSelectActivity.class);
        builder.setSecondaryMessage(getString(R.string.contact_import_back_tips_title, adapter.getItemCount()))
                .setMessage("温馨提示")
                .setPositiveButtonRes(R.string.contact_import_back_tips_positive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setNegativeButtonRes(R.string.contact_import_back_tips_negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create(2);
        dialog.setCancelable(true);
        dialog.show();
        // The flag is set as soon as the dialog shows, so another back press exits even while it
        // is still open or after the user chose to stay.
        backDialogShowing = true;
    }

    /**
     * Joins at most the first ten row numbers with commas. Example: [3, 5, 8] gives "3,5,8" in the
     * short format, while twelve rows give the first ten followed by "……" in the longer format
     * that also shows 12. With exactly ten rows the loop stops at index 9 with no ellipsis; with
     * eleven it reaches index 10 and switches format.
     */
    private String buildErrorLinesText(List<Integer> skippedRows) {
        // Element 0 is read unconditionally, so callers must pass a list holding at least one row.
        String errLines = String.valueOf(skippedRows.get(0));
        for (int i = 1; i < skippedRows.size(); i++) {
            if (i == 10) {
                errLines += "……";
                break;
            } else {
                errLines += "," + skippedRows.get(i);
            }
        }

        if (skippedRows.size() > 10) {
            return getString(R.string.import_contact_import_error_lines_more, errLines, skippedRows.size());
        } else {
            return getString(R.string.import_contact_import_error_lines, errLines);
        }
    }

    @Override
    public void onClick(View v) {
        // Importing needs a signed-in account; without one this screen closes and is relaunched
        // after login.
        if (v.getId() == R.id.tv_contact_pre_view_next_step) {
            if (!AccountInfo2.getInstance().isLogined()) {
                requireLoginThenRestart();
            } else {
                checkAndImport();
            }
        } else if (v.getId() == R.id.iv_contact_select_back) {
            // Same rule as onBackPressed, but the back icon never reopens the import/export hub.
            if (backDialogShowing || adapter == null) {
                finish();
            } else {
                if (adapter.getItemCount() > 0) {
                    showBackTipsDialog();
                }
            }
        } else if (v.getId() == R.id.rl_contact_import_tips) {
            // The tips row opens the skipped-rows dialog.
            jumpToBackUriIfNeeded();
        }
    }

    /**
     * Refreshes storage info asynchronously, then picks between the permission request and the
     * membership dialog. A null result ends the flow silently, so the user has to tap the button
     * again.
     */
    private void checkAndImport() {
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(StorageInfo storageInfo) {
                if (storageInfo == null) {
                    return;
                }
                FileVipReporter.reportVipState(storageInfo);
                // Any non-zero level counts as membership.
                isVip = storageInfo.vipLevel.toInt() != 0;

                // The reports, dialogs and activity starts below are posted to the main thread.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sourceType == 0) {
                            SoftUseUploadController.reportCount(36961, false);
                        } else if (sourceType == 1) {
                            SoftUseUploadController.reportCount(36975, false);
                        }

                        if (isVip) {
                            SoftUseUploadController.reportCount(37014, false);
                        } else {
                            SoftUseUploadController.reportCount(37015, false);
                        }
                        // Non-spreadsheet files go straight on; spreadsheets need membership.
                        // Example: a spreadsheet with level 0 leads to the dialog, while the same
                        // file with any non-zero level goes to the permission request.
                        if (!isSpecialFile || isVip) {
                            requestContactPermission();
                        } else {
                            ContactExportAndImportVipDialog contactExportAndImportVipDialog =
                                    new ContactExportAndImportVipDialog(ContactPreViewActivity.this, false,
                                            new ArrayList<>(), TipType.CONTACT_IMPORT, sourceType,
                                            new ContactExportAndImportVipDialog.JumpVipListener() {
                                                @Override
                                                public void onJump() {
                                                }

                                                @Override
                                                public void onUseCoupon() {
                                                }
                                            });
                            // Only free users get the coupon prompt when the membership dialog
                            // closes.
                            if (StorageManager2.getInstance().isFreeUser()) {
                                contactExportAndImportVipDialog.setOnDismissListener(dialog -> onVipDialogDismissed(dialog));
                            }
                            // The dialog is not shown on a finishing activity, but the counts
                            // below are still reported.
                            if (!isFinishing()) {
                                contactExportAndImportVipDialog.show();
                            }
                            SoftUseUploadController.reportCount(37016, false);
                            if (sourceType == 0) {
                                SoftUseUploadController.reportCount(36964, false);
                            } else if (sourceType == 1) {
                                SoftUseUploadController.reportCount(36978, false);
                            }
                        }

                    }

                    // The coupon dialog is shown only while this activity is still alive, since
                    // the dismissal can come during teardown.
                    private void onVipDialogDismissed(DialogInterface dialog) {
                        if (!isDestroyed() && !isFinishing()) {
                            CouponChecker.showCouponDialog("500201", ContactPreViewActivity.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Needs both read and write contact access. On success the import continues in
     * ContactImportingActivity with the same source type, and this screen finishes so back does
     * not return to the preview.
     */
    private void requestContactPermission() {
        new PermissionRequest.PermissionRequestBuilder()
                .with(this)
                .permissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        Intent intent = new Intent(ContactPreViewActivity.this, ContactImportingActivity.class);
                        intent.putExtra(EXTRA_SRC_TYPE, sourceType);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        // The denial callback is not assumed to run on the UI thread, so the toast
                        // is posted to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ContactPreViewActivity.this, R.string.cannot_use_without_permission,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                })
                .rationaleTips(R.string.rationale_save_contact)
                .build()
                .request();
    }

    /**
     * 读取要导入的联系人并显示预览
     */
    private void loadContacts() {
        if (getIntent() != null) {
            sourcePath = getIntent().getStringExtra(EXTRA_SRC_PATH);
            // sourcePath must be non-null here, because new File rejects a null path.
            isSpecialFile=FileExtensions.isSpreadsheet( new File(sourcePath).getName());

            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Picks the reader by sourceType: 0 parses the file at sourcePath, 3 uses
                    // ContactImporter's contacts, and any other value reuses ContactImportHelper's
                    // parsed lines.
                    if (sourceType == 0) {
                        contactLines = ExcelReadUtils.parseToLines(sourcePath);
                    } else if (sourceType == 3) {
                        contactLines = ContactImporter.getImportedContacts();
                    } else {
                        contactLines = ContactImportHelper.getParsedLines();
                    }
                    // Only the filtered lines are kept as the shared list in ContactImportHelper
                    // for the later steps; contactLines still holds the unfiltered count.
                    List<ExcelContactLine> validLines = ContactImportHelper.filterRows(contactLines);
                    ContactImportHelper.setContactLines(validLines);

                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: 12 lines read and 9 kept give skippedCount 3, which hides
                            // the title and shows the tip with 9 and 3.
                            int skippedCount = contactLines.size() - validLines.size();
                            // 空列表
                            if (validLines.size() == 0) {
                                // With nothing importable the next-step button is disabled and
                                // restyled, and no adapter is created, so back exits directly.
                                SoftUseUploadController.reportCount(36972, false);
                                emptyView.setVisibility(View.VISIBLE);
                                nextStepView.setClickable(false);
                                nextStepView.setBackgroundResource(R.drawable.bg_contact_select_btn_unchecked);
                            } else {
                                // 隐藏空界面
                                if (sourceType == 1) {
                                    SoftUseUploadController.reportCount(36971, false);
                                }
                                emptyView.setVisibility(View.GONE);
                                contactRecyclerView.setLayoutManager(
                                        new LinearLayoutManager(ContactPreViewActivity.this));
                                contactRecyclerView.addItemDecoration(new ContactItemDecoration());
                                // Creating the adapter is what turns on the back confirmation,
                                // which checks adapter for null.
                                adapter = new ContactPreviewAdapter(validLines);
                                adapter.setOnContactClickListener(new ContactPreviewAdapter.OnContactClickListener() {
                                    @Override
                                    public void onClick(ExcelContactLine line) {
                                        // The tapped line is handed over through
                                        // ContactImportHelper before the detail screen opens.
                                        ContactImportHelper.setCurrentLine(line);
                                        // jump to info detail
                                        ContactImportDetailActivity.jumpToMe(ContactPreViewActivity.this);
                                    }
                                });
                                contactRecyclerView.setAdapter(adapter);
                            }

                            if (skippedCount == 0) {
                                importTipsLayout.setVisibility(View.INVISIBLE);
                                titleView.setVisibility(View.VISIBLE);
                                titleView.setText(getString(R.string.import_contact_import_pre_view_title,
                                        validLines.size()));
                            } else {
                                if (sourceType == 1) {
                                    SoftUseUploadController.reportCount(36974, false);
                                }
                                importTipsLayout.setVisibility(View.VISIBLE);
                                titleView.setVisibility(View.GONE);
                                tipsView.setText(getString(R.string.import_contact_import_pre_view_tips_title,
                                        validLines.size(), skippedCount));
                            }

                            // The identifying indicator is hidden only once loading has ended,
                            // whether or not anything was found.
                            identifyingView.setVisibility(View.GONE);

                            // key_import is set only by the relaunch in requireLoginThenRestart.
                            // After login the import check therefore starts without a second tap,
                            // and only once the list is ready.
                            boolean importExe = getIntent().getBooleanExtra("key_import", false);
                            Log.i("JumpToRead", "importExe: " + importExe);
                            if (importExe) {
                                checkAndImport();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Sticky delivery on the main thread lets an event posted earlier reach this screen when it
     * registers. Only CONTACT_IMPORT events resume the flow, at the permission request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CallbackHolder callbackHolder) {
        if (callbackHolder.callback == TipType.CONTACT_IMPORT) {
            if (sourceType == 0) {
                SoftUseUploadController.reportCount(36967, false);
            } else if (sourceType == 1) {
                SoftUseUploadController.reportCount(36981, false);
            }
            SoftUseUploadController.reportCount(37019, false);
            requestContactPermission();
        }
    }

    /**
     * Starts login and finishes this screen at once. Once login succeeds, the callback starts a
     * fresh preview with the same path and type plus key_import, then finishes the activity it was
     * given. If the user is not logged in, or that activity is null or finishing, nothing is
     * relaunched.
     */
    private void requireLoginThenRestart() {
        LoginHelper.getInstance().login(this, new ActivityCallback() {
            @Override
            public void run(Activity activity) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (AccountInfo2.getInstance().isLogined()) {
                    Intent intent = new Intent(activity, ContactPreViewActivity.class);
                    intent.putExtra("key_import", true);
                    intent.putExtra(EXTRA_SRC_PATH, sourcePath);
                    intent.putExtra(EXTRA_SRC_TYPE, sourceType);
                    startActivity(intent);
                    activity.finish();
                }
            }
        });
        finish();
    }

    /**
     * RecyclerView内部的Item的Decoration
     */
    class ContactItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * One light colour drawable is reused for every divider; its bounds are reset before each
         * draw.
         */
        private final ColorDrawable dividerDrawable = new ColorDrawable(0xFFF7F7F9);
        /**
         * Dividers start 61 dp from the left, end 11 dp before the right edge, and are half a dp
         * tall.
         */
        private final int dividerStartX = ScreenUtil.dpToPx(61f);
        private final int dividerHeight = ScreenUtil.dpToPx(.5f);
        private final int dividerEndMargin = ScreenUtil.dpToPx(11f);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                @NonNull RecyclerView.State state) {
            // No extra spacing is reserved, so dividers are painted over the rows rather than
            // between them.
            super.getItemOffsets(outRect, view, parent, state);
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            final int right = parent.getWidth() - dividerEndMargin;
            final int count = parent.getChildCount();
            // Starting at index 1 skips the first visible child, so dividers appear only between
            // visible rows. Example: with five visible rows, four dividers are drawn, one at the
            // top of each of rows 2 to 5.
            for (int i = 1; i < count; i++) {
                final View child = parent.getChildAt(i);
                final int top = child.getTop();
                dividerDrawable.setBounds(dividerStartX, top, right, top + dividerHeight);
                dividerDrawable.draw(c);
            }
        }
    }
}
