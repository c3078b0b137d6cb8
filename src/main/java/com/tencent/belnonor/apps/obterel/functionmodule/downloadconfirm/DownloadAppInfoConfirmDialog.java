/*
 * Shows a dialog that lists the apps about to be downloaded and reports the user's choice through
 * a DownloadConfirm.Callback. Callers chain setData and setCallback before showing it. onCreate
 * then builds the list adapter, sizes the window from the app count, and wires the buttons. The
 * cancel button, the confirm button and a back-press or outside-tap cancel each dismiss the dialog
 * and report once to the callback.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.downloadconfirm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import bratetec.AppContextHolder;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;

import java.util.List;

public class DownloadAppInfoConfirmDialog extends Dialog {

    public DownloadAppInfoConfirmDialog(Context context) {
        super(context, R.style.dialog);
    }

    private TextView titleView;
    private ListView appInfoListView;
    private TextView cancelBtn;
    private TextView confirmBtn;
    private List<RcmAppInfo> appInfoList;
    private AppInfoConfirmAdapter adapter;
    private DownloadConfirm.Callback listener;

    /**
     * Must be called before the dialog is first shown, because onCreate reads appInfoList.size()
     * to size the window; with no list set that call throws a NullPointerException.
     */
    public DownloadAppInfoConfirmDialog setData(List<RcmAppInfo> appInfoList) {
        this.appInfoList = appInfoList;
        return this;
    }

    public DownloadAppInfoConfirmDialog setCallback(DownloadConfirm.Callback listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_app_download_confirm);
        titleView = findViewById(R.id.download_app_info_confirm_dialog_title);
        cancelBtn = findViewById(R.id.btn_cancel);
        confirmBtn = findViewById(R.id.btn_confirm);
        appInfoListView = findViewById(R.id.app_info_list);
        adapter = new AppInfoConfirmAdapter(getContext(), appInfoList);
        appInfoListView.setDivider(null);
        appInfoListView.setAdapter(adapter);
        Window window = getWindow();

        // Screen size comes from the application context's display metrics, not the dialog's own
        // context.
        int width = AppContextHolder.context.getResources().getDisplayMetrics().widthPixels;
        int height = AppContextHolder.context.getResources().getDisplayMetrics().heightPixels;

        // Width is always the screen width minus 40dp; height depends on the count. One app gives
        // 250dp, two give 360dp, and zero or three or more use 5/8 of the screen height (for
        // example, a 1600px screen gives 1000px).
        if (appInfoList.size() == 1) {
            window.setLayout(width - DisplayUtil.dpToPx(40.0F), DisplayUtil.dpToPx(250.0F));
        } else if (appInfoList.size() == 2) {
            window.setLayout(width - DisplayUtil.dpToPx(40.0F), DisplayUtil.dpToPx(360.0F));
        } else {
            window.setLayout(width - DisplayUtil.dpToPx(40.0F), height * 5 / 8);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons use dismiss(), which does not fire the OnCancelListener below, so
                // onCancel reaches the listener only once per tap.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        setCancelable(true);
        // Covers back-press and outside-tap cancels, which bypass the button handlers; without it
        // the callback would never hear of those closes.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

}
