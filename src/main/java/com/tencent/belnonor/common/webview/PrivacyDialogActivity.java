package com.tencent.belnonor.common.webview;

import executor.BackgroundExecutor;
import app.AppContext;
import app.ui.util.MiuiJumpUtil;
import common.display.ScreenUtil;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.AppInitializer;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;

/**
 * 隐私政策对话框
 *
 */
public class PrivacyDialogActivity extends Activity {
    /**
     * URL key
     */
    public static final String URL = "url";
    /**
     * 来源 key
     */
    public static String SRC = "SRC";
    /**
     * 来源 - 首次引导进入
     */
    public static final int SRC_FIRSTGUIDE = 1;
    /**
     * 来源 - 主界面
     */
    public static final int SRC_MAIN = 2;
    /**
     * 来源 - 处理外部文件时触发的弹窗
     */
    public static final int SRC_FILE_OUTER = 3;
    /**
     * 结果码
     */
    public static int RESULT_CODE = 222;


    // ========== 内部成员 ==========

    private static int requestCode = 111;// 请求码
    private TextView moreView;
    private TextView contentView;
    private String agreementUrl = "aggrement?id=22".toLowerCase();
    int source;

    public static boolean hasAllowed() {
        return SharedPrefsSettings.getInstance().getBoolean("", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            Intent intent = getIntent();
            source = intent.getIntExtra(SRC, 0);
            setContentView(R.layout.layout_webview_dialog_activity);
            // 更多按钮
            moreView = (TextView) findViewById(R.id.privacy_more);
            contentView = (TextView) findViewById(R.id.privacy_content);
            contentView.setMaxHeight(ScreenUtil.dpToPx(250.0F));
            contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
            String content = AppContext.context.getString(R.string.str_more_privacy_protocol_dialog);
            SpannableString spanStr = new SpannableString(content);

            // 添加点击事件，四个参数含义分别是
            // ClickableSpan：可点击的事件类型，用来生成一个可点击的区域
            // 开始位置：可点击区域的起始位置
            // 结束位置：可点击区域的结束位置
            // 标识符
            PrivacyClickableSpan clickableSpan = new PrivacyClickableSpan(this);
            spanStr.setSpan(clickableSpan, 9, 23, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            moreView.setText(spanStr);
            // 设置点击高亮颜色为透明
            moreView.setHighlightColor(getResources().getColor(android.R.color.transparent));
            // 一定要加上这一句
            moreView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Throwable ex) {
            ex.printStackTrace();
            finishWithResult();
            return;
        }
        switch (source) {
            case SRC_FIRSTGUIDE:
                SoftUseUploadController.reportCount(36635, false);
                break;
            case SRC_MAIN:
                SoftUseUploadController.reportCount(36638, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.privacy_cancel: {// 执行“拒绝”
                // 显示toast —— 拒绝隐私政策，无法使用应用
                Toast.makeText(this, getString(R.string.on_privacy_denied), Toast.LENGTH_SHORT).show();

                switch (source) {
                    case SRC_FIRSTGUIDE:
                        // 用户进入应用 - 点击不允许时
                        SoftUseUploadController.reportCount(36637, false);
                        break;
                    case SRC_MAIN:
                        SoftUseUploadController.reportCount(36640, false);
                        break;
                    default:
                        break;
                }
                // 拒绝后，退出应用
                Intent newIntent = new Intent();
                newIntent.setClass(this, MiuiJumpUtil.getHomeActivityClass());
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                BelnoNorHomeActivity.sExitApp = true;
                newIntent.putExtra(BelnoNorHomeActivity.EXTRA_EXIT_APP, true);
                startActivity(newIntent);

                // 权限通过 || 拒绝权限，都用结果码统一
                if (source == SRC_FILE_OUTER) {
                    setResult(RESULT_CODE);
                    finish();
                }
                break;
            }
            case R.id.privacy_confirm: {// 执行“同意”
                // 记录同意标识
                SharedPrefsSettings.getInstance().putBoolean("", true);
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        //生成标识文件
                        File file = new File(AppContext.context.getFilesDir() + "");
                        if (!file.exists()) {
                            try {
                                boolean res = file.createNewFile();
                                FileLog.logInfo(PrivacyDialogActivity.this.toString(), "markAllowed res=" + res);
                            } catch (Exception ex) {
                                FileLog.logError(PrivacyDialogActivity.this.toString(), ex.toString());
                            }
                        }
                    }
                });
                switch (source) {
                    case SRC_FIRSTGUIDE:
                        // 用户进入应用 - 点击允许时
                        SoftUseUploadController.reportCount(36636, false);
                        break;
                    case SRC_MAIN:
                        SoftUseUploadController.reportCount(36639, false);
                        break;
                    default:
                        break;
                }
                AppInitializer.initPrivacyModules(getApplication(), true);
                // 权限通过 || 拒绝权限，都用结果码统一
                finishWithResult();
                break;
            }
            default:
                break;
        }
    }

    private void finishWithResult() {
        // 权限通过 || 拒绝权限，都用结果码统一
        if (source == SRC_FILE_OUTER) {
            setResult(RESULT_CODE);
        }
        finish();
    }

    public static void jumpToMe(Context context, int src) {
        Intent intent = new Intent(context, PrivacyDialogActivity.class);
        intent.putExtra(SRC, src);
        context.startActivity(intent);
    }

    public static void jumpToMeWithResult(Activity activity) {
        Intent intent = new Intent(activity, PrivacyDialogActivity.class);
        intent.putExtra(SRC, SRC_FILE_OUTER);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 请求码 - 打开外部压缩包时触发的弹窗（同意后以 RESULT_CODE 返回）
     */
    public static final int UNZIP_REQUEST_CODE = 112;

    public static void jumpToMeWithResultFromUnzip(Activity activity) {
        Intent intent = new Intent(activity, PrivacyDialogActivity.class);
        intent.putExtra(SRC, SRC_FILE_OUTER);
        activity.startActivityForResult(intent, UNZIP_REQUEST_CODE);
    }
}
