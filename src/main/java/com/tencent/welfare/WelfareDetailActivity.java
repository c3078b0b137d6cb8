/*
 * Shows one welfare item fetched by its id and gates the item's action button on login and VIP
 * state. jump2WelfareDetailPage packs the id and a jump URL into extras, which onCreate reads back
 * before binding views. onCreate asks BonusFetcher for the item's info and fills the cover, title
 * and description on the main thread when a non-null result arrives. The action button sends
 * logged-out users to login, opens the URL for VIP users, and otherwise shows a toast and moves to
 * the VIP center with the pay dialog after a delay. The back button and the system back key both
 * return to the VIP center without the pay dialog and finish this screen.
 */
package com.tencent.welfare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.tencent.vipcenter.H5PageOpener;
import com.tencent.vipcenter.R;
import com.tencent.vipcenter.VIPCenterActivity;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import account.AccountApiProvider;

import storage.StorageManager2;

import app.util4.MainThread2;

import login.LoginHelper;

import callback.ActivityCallback;

import vip.bonus.BonusFetcher;

public class WelfareDetailActivity extends Activity {
    private static final String TAG = "WelfareDetailActivity";

    private static final String EXTRA_WELFARE_ID = "EXTRA_WELFARE_ID";
    private static final String EXTRA_WELFARE_JUMP_URL = "EXTRA_WELFARE_JUMP_URL";

    private Button actionButton;
    private TextView titleText;
    private TextView descText;
    private ImageView coverImage;
    private String welfareId;
    private String jumpUrl;

    /**
     * The extras are keyed by the two constants above, which onCreate uses to read them back;
     * FLAG_ACTIVITY_NEW_TASK is added before starting.
     */
    public static void jump2WelfareDetailPage(@NonNull Activity activity, @NonNull String advId, @NonNull String jumpUrl) {
        Intent intent = new Intent(activity, WelfareDetailActivity.class);
        intent.putExtra(EXTRA_WELFARE_ID, advId);
        intent.putExtra(EXTRA_WELFARE_JUMP_URL, jumpUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare_detail);
        actionButton = findViewById(R.id.btn_welfare_action);
        titleText = findViewById(R.id.tv_welfare_title);
        descText = findViewById(R.id.tv_welfare_desc);
        coverImage = findViewById(R.id.iv_welfare_cover);
        Intent startIntent = getIntent();
        // With no start intent both fields stay null; welfareId is still passed to fetchBonus and
        // jumpUrl then reaches the isBlank check on click.
        if (startIntent != null) {
            welfareId = startIntent.getStringExtra(EXTRA_WELFARE_ID);
            jumpUrl = startIntent.getStringExtra(EXTRA_WELFARE_JUMP_URL);
        }
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelfareDetailActivity.this, VIPCenterActivity.class);
                intent.putExtra("SHOW_PAY_DIALOG", false);
                startActivity(intent);
                finish();
            }
        });
        // The callback may run off the main thread, so views are touched only inside
        // runOnMainThread; a null info leaves the layout's defaults in place.
        BonusFetcher.fetchBonus(welfareId, new BonusFetcher.BonusCallback() {
            @Override
            public void onBonusResult(final BonusFetcher.BonusInfo info) {
                if (info != null){
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(WelfareDetailActivity.this)
                                    .load(info.logoUrl)
                                    .into(coverImage);
                            titleText.setText(info.title);
                            descText.setText(info.detail);
                        }
                    });
                }
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked before VIP state, so a logged-out user goes straight to login
                // and returns without any VIP check or navigation.
                if (!AccountApiProvider.getAccount().isLogined()) {
                    LoginHelper.getInstance().login(WelfareDetailActivity.this, new ActivityCallback() {
                        @Override
                        public void run(Activity activity) {
                            // Finishes the activity the login helper hands back, skipping it when
                            // it is null or already finishing.
                            if (activity != null && !activity.isFinishing()) {
                                activity.finish();
                            }
                        }
                    });
                    return;
                }
                if (StorageManager2.getInstance().isVip()) {
                    if (!StringUtil.isBlank(jumpUrl)) {
                        H5PageOpener.openH5Page(jumpUrl);
                    }
                } else {
                    ToastUtil.showToastByResId(R.string.welfare_need_vip, 0);
                    // The 2000 ms delay keeps the toast on screen before leaving; the isFinishing
                    // check drops the navigation if the screen was already closed, for example by
                    // back.
                    MainThread2.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            Intent intent = new Intent(WelfareDetailActivity.this, VIPCenterActivity.class);
                            intent.putExtra("SHOW_PAY_DIALOG", true);
                            startActivity(intent);
                            finish();
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Same navigation as the btn_back listener, so both exits land on the VIP center with
     * SHOW_PAY_DIALOG false.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(WelfareDetailActivity.this, VIPCenterActivity.class);
        intent.putExtra("SHOW_PAY_DIALOG", false);
        startActivity(intent);
        finish();
    }
}
