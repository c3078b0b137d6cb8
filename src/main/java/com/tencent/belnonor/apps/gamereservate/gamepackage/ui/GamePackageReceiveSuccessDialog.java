/*
 * Activity shown as a dialog after a package is claimed. It displays the game icon and offers to
 * turn on new-package reminders for that game. Callers start it through jumpToMe, which passes the
 * icon URL and package name as intent extras; initData reads them back and onUIInitFinished
 * creates the GamePackageNotifier. The confirm button reports the click, saves the package with
 * that notifier, tells the static OpenNotifyListener if one is set, and finishes. Cancel only
 * finishes.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;

import notify.GamePackageNotifier;

import app.report2.SoftUseUploadController;

/**
 * 领取成功界面
 */
public class GamePackageReceiveSuccessDialog extends PimBaseActivity {
    /**
     * Extra keys shared by jumpToMe and initData; both sides must use the same strings.
     */
    private static String KEY_ICON_URL = "K_I";
    private static String KEY_PACKAGE_NAME = "K_P_N";

    public static void jumpToMe(Context context, String iconUrl, String packageName) {
        Intent intent = new Intent(context, GamePackageReceiveSuccessDialog.class);
        intent.putExtra(KEY_ICON_URL, iconUrl);
        intent.putExtra(KEY_PACKAGE_NAME, packageName);
        // Unlike GamePackageRuleShowDialog, no FLAG_ACTIVITY_NEW_TASK is added, and Android
        // normally requires that flag when starting from a non-Activity context.
        context.startActivity(intent);
    }

    private String iconUrl;
    private String packageName;
    private GamePackageNotifier reporter;


    @Override
    protected void initData() {
        iconUrl = getIntent().getStringExtra(KEY_ICON_URL);
        packageName = getIntent().getStringExtra(KEY_PACKAGE_NAME);
    }

    @Override
    protected void onUIInitFinished() {
        reporter = new GamePackageNotifier();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_game_package_receive_success);
        TextView textSuccess = (TextView) findViewById(R.id.game_package_dialog_text_sucdess);
        TextView textAppName = (TextView) findViewById(R.id.game_package_receive_dialog_text);
        TextView buttonCancel = (TextView) findViewById(R.id.button_cancle);
        TextView buttonConfirm = (TextView) findViewById(R.id.button_open_detail);

        ImageView icon = (ImageView) findViewById(R.id.game_package_dialog_icon);

        // Glide is bound to the application context, so the load is not tied to this activity's
        // lifecycle.
        Glide.with(getApplicationContext()).load(iconUrl).into(icon);
        textSuccess.setText("领取成功");
        String p = "开启" + packageName + "新礼包提醒";
        textAppName.setText(p);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GamePackageReceiveSuccessDialog.this.finish();
            }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GamePackageNotifier.isPackageSaved(packageName);

                SoftUseUploadController.reportCount(34105, false);
                // The reporter is created in onUIInitFinished, so this click depends on that step
                // having run.
                reporter.savePackage(packageName);
                if (openNotifyListener != null) {
                    openNotifyListener.notifyOpen();
                }

                GamePackageReceiveSuccessDialog.this.finish();
            }
        });
    }

    // 用户开启新礼包提醒后的回调
    private static OpenNotifyListener openNotifyListener;

    /**
     * The listener is static, so it stays set across activity instances until replaced; passing
     * null stops the callback.
     */
    public static void setOpenNotify(OpenNotifyListener listener) {
        openNotifyListener = listener;
    }

    public interface OpenNotifyListener {
        void notifyOpen();
    }

}
