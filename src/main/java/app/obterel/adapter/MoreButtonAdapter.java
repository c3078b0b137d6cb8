/*
 * Binds a single action button row in a recycler list, with the button's colors and default label
 * following the network state. A tap reports exposure statistics for item types 16 and 1 and asks
 * for storage permissions, plus phone state before API 29. Once permission is granted, type 16
 * calls onLoadMore and type 1 calls onHeaderClick with the item's extra value. For any other type
 * the permission flow still runs but neither callback fires.
 */
package app.obterel.adapter;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.upload.ModulePermissionReportUtil;
import com.tencent.belnonor.apps.jalmerex.JalmeRexUtils;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;

import network.NetworkChecker;
import app.AppContext;
import app.obterel.item.ButtonItem;
import app.report2.SoftUseUploadController;
import recommend.ui2.RecommendCardManager;
import app.util4.MainThread2;

public class MoreButtonAdapter implements AdapterDelegate {

    class ButtonHolder extends RecyclerView.ViewHolder {

        View button;
        TextView buttonText;

        public ButtonHolder(View itemView) {
            super(itemView);

            button = itemView.findViewById(R.id.btn);
            buttonText = (TextView) itemView.findViewById(R.id.btn_tv);
        }
    }

    private LayoutInflater inflater;
    private Activity activity;
    private int count;
    private RecommendCardManager.HeaderListener listener;

    /**
     * Count is stored as the view type that getViewType returns.
     */
    public MoreButtonAdapter(final LayoutInflater inflater, Activity activity, int count) {
        this.inflater = inflater;
        this.activity = activity;
        this.count = count;
    }

    public void setListener(RecommendCardManager.HeaderListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isForViewType(RecyclerView.ViewHolder viewHolder) {
        return viewHolder instanceof ButtonHolder;
    }

    @Override
    public int getViewType() {
        return count;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new ButtonHolder(inflater.inflate(R.layout.soft_recommend_btn_more_item, parent, false));
    }

    @Override
    public void bindViewHolder(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder, boolean isCardFooter) {

        // Both casts assume the item and holder belong to this delegate: a ButtonItem must be
        // bound with a ButtonHolder.
        final ButtonHolder buttonHolder = (ButtonHolder) holder;
        final ButtonItem buttonItem = (ButtonItem) item;

        applyButtonStyle(buttonHolder);

        // A blank label falls back to the network-dependent install text from getButtonText.
        buttonHolder.buttonText.setText(StringUtil.isBlank(buttonItem.label) ? getButtonText() : buttonItem.label);

        // The type 1 count is reported on every bind, so a row re-bound while scrolling reports it
        // again.
        if (buttonItem.type == 1) {
            SoftUseUploadController.reportCount(34527, false);
        }

        buttonHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a listener the tap does nothing: no statistics, no permission prompt.
                if (listener != null) {

                    // Type 16 sends one general count and then one more chosen by network: Wi-Fi
                    // first, then JalmeRex, otherwise the fallback count.
                    if ( buttonItem.type == 16 ) {
                        ModulePermissionReportUtil.expose(ModulePermissionReportUtil.ModuleName.OBTEREL_MAIN_PAGE_RECOVER_ALL);
                        SoftUseUploadController.reportCount(36411, false);
                        if (NetworkChecker.isWifi(AppContext.context)) {
                            SoftUseUploadController.reportCount(36415, false);
                        } else if (JalmeRexUtils.isJalmeRex()) {
                            SoftUseUploadController.reportCount(36417, false);
                        } else {
                            SoftUseUploadController.reportCount(36413, false);
                        }
                    } else if ( buttonItem.type == 1 ) {
                        ModulePermissionReportUtil.expose(ModulePermissionReportUtil.ModuleName.OBTEREL_MAIN_PAGE_RECOMMEND_ALL);
                    }

                    String[] perms;
                    // API 29 and above drop READ_PHONE_STATE from the request. The rationale text
                    // passed below switches at the same threshold to its without_imei variant.
                    if (Build.VERSION.SDK_INT < 29) {
                        perms = new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE,
                        };
                    } else {
                        perms = new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                        };
                    }
                    // The request is built per click with the stored activity. The callback closes
                    // over buttonItem, so the types checked later are the ones from this bind.
                    new PermissionRequest.PermissionRequestBuilder()
                            .with(activity)
                            .permissions(perms)
                            .callback(new PermissionRequest.IPermissionRequestCallback() {
                                @Override
                                public void onAllowed() {

                                    // Each type reports its allow event, fires its listener
                                    // callback, and then sends its own count.
                                    if ( buttonItem.type == 16 ) {
                                        ModulePermissionReportUtil.allow(ModulePermissionReportUtil.ModuleName.OBTEREL_MAIN_PAGE_RECOVER_ALL);
                                        listener.onLoadMore();
                                        SoftUseUploadController.reportCount(34519, false);
                                    } else if ( buttonItem.type == 1 ) {
                                        ModulePermissionReportUtil.allow(ModulePermissionReportUtil.ModuleName.OBTEREL_MAIN_PAGE_RECOMMEND_ALL);
                                        listener.onHeaderClick(buttonItem.extra);
                                        SoftUseUploadController.reportCount(34524, false);
                                    }
                                }

                                @Override
                                public void onDenied(List<String> list) {

                                    if ( buttonItem.type == 16 ) {
                                        ModulePermissionReportUtil.deny(ModulePermissionReportUtil.ModuleName.OBTEREL_MAIN_PAGE_RECOVER_ALL, list);
                                    } else if ( buttonItem.type == 1 ) {
                                        ModulePermissionReportUtil.deny(ModulePermissionReportUtil.ModuleName.OBTEREL_MAIN_PAGE_RECOMMEND_ALL, list);
                                    }
                                    // The toast is posted through MainThread2 so it is shown on
                                    // the main thread whichever thread delivers the denial.
                                    MainThread2.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            android.widget.Toast.makeText(AppContext.context, R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            })
                            .rationaleTips((Build.VERSION.SDK_INT < 29) ? R.string.str_obterel_download_permission_rationale : R.string.str_obterel_download_permission_rationale_without_imei)
                            .build()
                            .request();
                }

            }
        });
    }

    /**
     * Wi-Fi is checked before JalmeRex, so on Wi-Fi the green style wins. JalmeRex gets its own
     * background and text color, and every other case uses the same green and white as Wi-Fi.
     */
    private void applyButtonStyle(ButtonHolder buttonHolder) {
        if (NetworkChecker.isWifi(activity)) {
            buttonHolder.button.setBackgroundResource(R.drawable.pimui_btn_green);
            buttonHolder.buttonText.setTextColor(activity.getResources().getColor(R.color.white));
        } else if (JalmeRexUtils.isJalmeRex()) {
            buttonHolder.button.setBackgroundResource(R.drawable.btn_jalmerex);
            buttonHolder.buttonText.setTextColor(activity.getResources().getColor(R.color.obterel_jalmerex_color));
        } else {
            buttonHolder.button.setBackgroundResource(R.drawable.pimui_btn_green);
            buttonHolder.buttonText.setTextColor(activity.getResources().getColor(R.color.white));
        }

    }

    /**
     * Uses the same check order as applyButtonStyle so label and style match: Wi-Fi text, then
     * JalmeRex text, otherwise the plain install text.
     */
    private String getButtonText() {
        if (NetworkChecker.isWifi(activity)) {
            return AppContext.context.getString(R.string.belnonor_onekey_install_wifi);
        } else if (JalmeRexUtils.isJalmeRex()) {
            return AppContext.context.getString(R.string.belnonor_onekey_install_king_card);
        }
        return AppContext.context.getString(R.string.belnonor_onekey_install);
    }

}
