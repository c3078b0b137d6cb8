/*
 * Lets the user pick which contact fields to export and a file format, then hands both back to the
 * calling activity as a result. initData builds a fixed list of ExportTypeItem entries that
 * ExportTypeAdapter shows in a RecyclerView, and tapping an enabled row flips that entry's checked
 * flag in the shared list. Tapping the next button checks storage permissions, requesting them if
 * missing, and then opens ExportFormatSelectDialog. Choosing a format collects the ids of checked
 * entries, sets them as the result and leaves the screen through onBackPressed.
 */
package com.tencent.belnonor.apps.importandexport.contactexport;

import app.report2.SoftUseUploadController;
import app.ui.util.StatusBarUtil;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.apps.importandexport.contactexport.ExportFormatSelectDialog;

import java.util.ArrayList;
import java.util.List;

public class ExportTypeSelectActivity extends PimBaseActivity {

    /**
     * Key of the int extra: 1 for the excel button, 2 for vcard, or 0 if the dialog reports a
     * click from any other view.
     */
    public static final String EXPORT_PARAM_FORMAT = "format";
    /**
     * Key of the ArrayList<Integer> extra holding the ids of checked items, in display order.
     */
    public static final String EXPORT_PARAM_ID = "ids";
    /**
     * Passed to setResult in place of RESULT_OK, so the caller must compare against this value.
     */
    public static final int RES_CODE_EXPORT_PARAMS = 11;
    /**
     * Shared by the adapter, which reads it and toggles checked flags, and by the format dialog
     * callback, which reads the checked flags when building the result.
     */
    private List<ExportTypeItem> items;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_export_type_select);
        // Only configures the top bar title, style and back button here.
        readJumpFromIntent();
        RecyclerView recyclerview = findViewById(R.id.recyclerview);
        // With no animator, notifyItemChanged after a tap redraws the row without the default
        // change animation.
        recyclerview.setItemAnimator(null);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        ExportTypeAdapter exportTypeAdapter = new ExportTypeAdapter();
        recyclerview.setAdapter(exportTypeAdapter);

        // Filled after the adapter is attached; notifyDataSetChanged below tells the RecyclerView
        // the list is now populated.
        items = new ArrayList<>();
        ///元数据呈现
        items.add(new ExportTypeItem(1, R.drawable.icon_contact_name_tiny, "姓名", true, false));
        items.add(new ExportTypeItem(2, R.drawable.icon_contact_phone_tiny, "电话", true, false));

        //其它数据
        items.add(new ExportTypeItem(7, R.drawable.icon_contact_qq_tiny, "QQ"));
        items.add(new ExportTypeItem(3, R.drawable.icon_contact_firm_tiny, "公司"));
        items.add(new ExportTypeItem(4, R.drawable.icon_contact_address_tiny, "地址"));
        items.add(new ExportTypeItem(5, R.drawable.icon_contact_email_tiny, "邮箱"));
        items.add(new ExportTypeItem(6, R.drawable.icon_contact_note_tiny, "备注"));
        items.add(new ExportTypeItem(11, R.drawable.icon_contact_name_tiny, "昵称"));
        items.add(new ExportTypeItem(9, R.drawable.icon_contact_birthday_tiny, "生日"));

        exportTypeAdapter.notifyDataSetChanged();

        if (Build.VERSION.SDK_INT >= 11) {
            StatusBarUtil.setStatusBarMode(this, true);
        }
    }

    /**
     * Left empty so the base class's version does not run; the status bar is set through
     * StatusBarUtil in initData instead.
     */
    @Override
    protected void applyStatusBarColor() {
    }

    @Override
    protected void onUIInitFinished() {

    }

    private void readJumpFromIntent(){
        AndroidLTopbar androidLTopbar = findViewById(R.id.topbar);
        androidLTopbar.setStyle(4);
        androidLTopbar.setTitleText("选择导出信息");
        androidLTopbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }
    /**
     * Handles only the view with id next; clicks from any other view do nothing.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.next) {
            // Counted before the permission check, so the count includes taps where permission is
            // later denied.
            SoftUseUploadController.reportCount(36932, false);
            // Both storage permissions must already be held to skip the request and go straight to
            // the format dialog.
            if (PermissionChecker.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                jumpToBackUriIfNeeded();
            } else {
                PermissionRequest request =
                        new PermissionRequest.PermissionRequestBuilder().with(ExportTypeSelectActivity.this)
                                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                .callback(new PermissionRequest.IPermissionRequestCallback() {
                                    @Override
                                    public void onAllowed() {
                                        jumpToBackUriIfNeeded();
                                    }

                                    @Override
                                    public void onDenied(List<String> deniedPermissions) {
                                    }
                                }).rationaleTips(R.string.import_export_view_permission)
                                .permissionDetailRationale(new int[]{R.string.str_default_permission_rationale, R.string.str_default_permission_rationale, R.string.str_default_permission_rationale})
                                .build();
                request.request();
            }
        }
    }

    /**
     * Despite the name, always shows the format dialog; the result is only set once a format
     * button is tapped.
     */
    private void jumpToBackUriIfNeeded() {
        //选择完导出格式之后
        new ExportFormatSelectDialog(ExportTypeSelectActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the clicked view is neither excel nor vcard, format stays 0 and the result is
                // still sent.
                int format = 0;
                switch (view.getId()) {
                    case R.id.excel:
                        format = 1;
                        SoftUseUploadController.reportCount(36933, false);
                        break;
                    case R.id.vcard:
                        format = 2;
                        SoftUseUploadController.reportCount(36934, false);
                        break;
                }
                //构建参数。
                Intent intent = new Intent();
                ArrayList<Integer> ids = new ArrayList<>();

                //收集选中的导出项。
                for (ExportTypeItem exportTypeItem : items) {
                    if (exportTypeItem.checked) {
                        ids.add(exportTypeItem.id);
                    }
                }
                intent.putIntegerArrayListExtra(EXPORT_PARAM_ID, ids);
                intent.putExtra(EXPORT_PARAM_FORMAT, format);
                // Set before onBackPressed so the result is already in place when the activity
                // closes.
                setResult(RES_CODE_EXPORT_PARAMS, intent);
                ExportTypeSelectActivity.this.onBackPressed();

            }
        }).show();
    }

    private class ExportTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_export_type, parent, false);
            return new ExportTypeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The click listener below captures this item object, not the position, so it toggles
            // the right entry even after rebinding.
            ExportTypeItem item = items.get(position);
            final ExportTypeViewHolder viewHolder = (ExportTypeViewHolder) holder;

            viewHolder.icon.setImageDrawable(getResources().getDrawable(item.iconRes));
            viewHolder.titleView.setText(item.title);
            // Checkbox image follows checked; disabled rows such as name and phone are drawn at
            // half opacity.
            viewHolder.checkBox.setImageDrawable(getResources().getDrawable(item.checked ? R.drawable.checkbox_on : R.drawable.export_checkbox_off));
            if (item.enabled) {
                viewHolder.checkBox.setAlpha(1f);
            } else {
                viewHolder.checkBox.setAlpha(0.5f);
            }

            // Rebinding a recycled view replaces its previous listener, so a row never toggles a
            // stale item.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.enabled) {
                        //更改选中状态
                        item.checked = !item.checked;
                        // ExportTypeItem does not override equals, so indexOf finds this exact
                        // object and its row is rebound to show the new checkbox state.
                        notifyItemChanged(items.indexOf(item));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private class ExportTypeViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView titleView;
            ImageView checkBox;

            public ExportTypeViewHolder(View itemView) {
                super(itemView);
                this.icon = itemView.findViewById(R.id.icon);
                this.titleView = itemView.findViewById(R.id.title);
                this.checkBox = itemView.findViewById(R.id.checkbox);
            }
        }
    }


    /**
     * Mutable row model; checked is changed in place by the adapter and read when the result is
     * built.
     */
    class ExportTypeItem {
        int id;
        int iconRes;
        String title;
        boolean checked = false;
        boolean enabled = true;

        /**
         * Leaves checked false and enabled true, giving an optional, initially unselected field.
         */
        public ExportTypeItem(int id, int iconRes, String title) {
            this.id = id;
            this.iconRes = iconRes;
            this.title = title;
        }

        public ExportTypeItem(int id, int iconRes, String title, boolean checked, boolean enabled) {
            this.id = id;
            this.iconRes = iconRes;
            this.title = title;
            this.checked = checked;
            this.enabled = enabled;
        }
    }
}
