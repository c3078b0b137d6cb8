/*
 * Entry activity that reads its launching intent and forwards to another screen. onCreate runs
 * four extras handlers in a fixed order and then, for an ACTION_VIEW intent, hands the data URI to
 * HyperlinkJumper.handleUri; intents from JumpLauncher.buildUrlIntent, buildModelIntent and
 * buildDownloadIntent arrive by that last path. The handlers share no fields: each reads
 * getIntent() on its own and, on a match, opens its target and calls finish(), catching any
 * exception and calling PackContactStats.reportError(). An intent that is not ACTION_VIEW and
 * matches no handler leaves the activity open.
 */
package com.tencent.qqpim.jumpcontroller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.qqpim.apps.mergecontact.MergeContactAutoActivity;
import com.tencent.belnonor.apps.recommamd.AppRecommendActivity;
import com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.ui.ObteRelHistoryAndRecommendActivity;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import app.ui.util.MiuiJumpUtil;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 跳转管理 QQ PIM 的入口Activity
 */
public class BelnoNorEntryActivity extends Activity {
    private static final String TAG = BelnoNorEntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.i(TAG, "onCreate()");

        // finish() only asks the system to close the activity and does not return from onCreate,
        // so every later handler and the ACTION_VIEW check still run on the same intent; an intent
        // matching several handlers opens each matching target.
        handleProductExtra();

        handleFromExtra();

        //外网跳转源是手机QQ的情况
        handleMobileQqJump();

        //qqtransfer外网跳转源是QQtransfer的情况
        handleQqTransferJump();

        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            HyperlinkJumper.handleUri(uri);
            finish();
        }
    }

    private void handleProductExtra() {
        // Runs on every launch, so reportJump and reportEntry are called even when no extra
        // matches.
        PackContactStats.reportJump();
        PackContactStats.reportEntry();
        Intent intent = getIntent();
        Intent passIntent = new Intent();
        if (intent != null) {
            try {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // getByte returns 0 when the key is missing, so only a nonzero product byte
                    // forwards, and every original extra is copied onto the new intent. For
                    // example, product=2 plus one other extra opens the getHomeActivityClass()
                    // screen carrying both.
                    byte product = extras.getByte("product", (byte) 0);
                    if(product != 0){
                        Bundle transBundle = new Bundle();
                        transBundle.putByte("product", product);
                        passIntent.setClass(this, MiuiJumpUtil.getHomeActivityClass());
                        passIntent.putExtras(extras);
                        startActivity(passIntent);
                        finish();
                    }
                }
            } catch (Exception e) {
                PackContactStats.reportError();
                e.printStackTrace();
            }
        }
    }

    private void handleFromExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // Nothing below runs unless product_package holds a string; its value travels
                    // on as INTENT_EXTRA_JUMPFROM or inside the forwarded link.
                    String JUMPFROM = extras.getString("product_package");
                    if (JUMPFROM != null) {
                        Logger.i(TAG, "jumpFromNewQQSecure()");
                        // 根据is_for_merge标志判断是否是联系人合并入口
                        if (extras.getBoolean("is_for_merge") == true) {
                            Intent jumpintent = new Intent(getApplicationContext(),
                                    MergeContactAutoActivity.class);
                            jumpintent.putExtra("INTENT_EXTRA_JUMPFROM", JUMPFROM);
                            startActivity(jumpintent);
                            finish();
                        } else {
                            // FROM defaults to -1, which lands in the default branch; 1 opens the
                            // same merge screen as is_for_merge, and 2 opens
                            // ObteRelHistoryAndRecommendActivity tagged with the BELNONOR_SECURE
                            // origin code.
                            switch (extras.getInt("FROM", -1)) {
                                case 1: {
                                    Intent jumpintent = new Intent(getApplicationContext(),
                                            MergeContactAutoActivity.class);
                                    jumpintent.putExtra("INTENT_EXTRA_JUMPFROM", JUMPFROM);
                                    startActivity(jumpintent);
                                    finish();
                                    break;
                                }

                                case 2: {
                                    PerfStatsDelegate.recordCount(30972);
                                    Intent jumpintent = new Intent(this, ObteRelHistoryAndRecommendActivity.class);
                                    jumpintent.putExtra(ObteRelHistoryAndRecommendActivity.EXTRA_FROM,
                                            AppRecommendActivity.Origin.BELNONOR_SECURE.getCode());
                                    // CLEAR_TOP closes any activities stacked above an existing
                                    // instance of the target in this task.
                                    jumpintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(jumpintent);
                                    finish();
                                    break;
                                }
                                default:
                                    // This one package value is left to handleMobileQqJump, which
                                    // runs next and opens the home screen; breaking here keeps it
                                    // from also being forwarded as a mainui link.
                                    if ("com.tencent.mobileqq".equals(JUMPFROM)) {
                                        break;
                                    }
                                    logExtraAndForward("product_package", JUMPFROM);
                                    finish();
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                PackContactStats.reportError();
                e.printStackTrace();
            }
        }
    }

    private void handleMobileQqJump() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String JUMPFROM = extras.getString("product_package");
                    if (JUMPFROM != null && JUMPFROM.equals("com.tencent.mobileqq")) {
                        Logger.i(TAG, "jumpFromMobileQQ()");
                        PerfStatsDelegate.recordCount(30844);
                        Intent jumpIntent = new Intent(this, MiuiJumpUtil.getHomeActivityClass());
                        jumpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(jumpIntent);
                        finish();
                    }
                }
            } catch (Exception e) {
                PackContactStats.reportError();
                e.printStackTrace();
            }
        }
    }

    private void handleQqTransferJump() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String qqtransferPackageName = extras.getString("qqtransfer_productPackage");
                    // isEmpty covers both a missing key and an empty string; any value other than
                    // the exact package string is ignored.
                    if (!TextUtils.isEmpty(qqtransferPackageName)) {
                        if (qqtransferPackageName.equals("com.tencent.transfer")) {
                            Logger.i(TAG, "BelnoNorEntryActivity jump from qqtransfer");
                            Logger.i(TAG, "BelnoNorEntryActivity qqtransferPackageName = " + qqtransferPackageName);
                            logExtraAndForward("qqtransfer_productPackage", qqtransferPackageName);
                            finish();
                        }
                    }
                }
            } catch (Exception e) {
                PackContactStats.reportError();
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: key product_package and value p give the parameter string product_package=p, which
     * is passed with model mainui and a null action to buildFullActivityUri; the value is appended
     * as is, without encoding.
     */
    private void logExtraAndForward(String key, String value) {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append("=").append(value);
        HyperlinkJumper.handleUri(JumpUriUtil.buildFullActivityUri("mainui", sb.toString(), null));
    }
}
