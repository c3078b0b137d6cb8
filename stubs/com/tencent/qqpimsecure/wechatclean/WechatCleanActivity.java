// Stands in for com.tencent.qqpimsecure.wechatclean.WechatCleanActivity, the scan screen of the
// WeChat-clean SDK (no registry serves it), in its plainest form: it scans WeChat's folders
// (WechatScanner) and lists each group found with its size and whether cleaning it is suggested;
// "一键清理" deletes the suggested groups, "深度清理" hands over to the app (the listener's
// onSelmeVioClick). The listener (WechatCleanSDK.mWechatCleanListener) hears the size found and
// the size cleaned.
package com.tencent.qqpimsecure.wechatclean;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.qqpimsecure.wechatclean.scanner.RubbishModel;
import com.tencent.qqpimsecure.wechatclean.scanner.WechatScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WechatCleanActivity extends Activity {

    private final WechatScanner scanner = new WechatScanner();
    private TextView stateView;
    private LinearLayout groupList;
    private Button cleanButton;
    private boolean cleaning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText("微信清理");
        title.setTextSize(20);
        root.addView(title);
        stateView = new TextView(this);
        stateView.setText("正在扫描微信文件…");
        root.addView(stateView);
        cleanButton = new Button(this);
        cleanButton.setText("一键清理");
        cleanButton.setEnabled(false);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clean();
            }
        });
        root.addView(cleanButton);
        Button deepButton = new Button(this);
        deepButton.setText("深度清理");
        deepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WechatCleanSDK.mWechatCleanListener != null) {
                    WechatCleanSDK.mWechatCleanListener.onSelmeVioClick();
                }
            }
        });
        root.addView(deepButton);
        groupList = new LinearLayout(this);
        groupList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(groupList);
        root.addView(scroll);
        setContentView(root);
        scanner.start(getApplicationContext(), new WechatScanner.OnScannerListener() {
            @Override
            public void onScannerProgess(RubbishModel rubbish) {
            }

            @Override
            public void onScannerEnd() {
                final long size = scanner.getWechatDataMgr().getTotalSize();
                if (WechatCleanSDK.mWechatCleanListener != null) {
                    WechatCleanSDK.mWechatCleanListener.onScanFinish(size);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResult();
                    }
                });
            }
        });
    }

    private void showResult() {
        WechatScanner.WechatDataMgr data = scanner.getWechatDataMgr();
        stateView.setText("发现 " + Formatter.formatFileSize(this, data.getTotalSize()) + "，建议清理 "
                + Formatter.formatFileSize(this, data.getSuggestSize()));
        groupList.removeAllViews();
        for (RubbishModel model : data.getRubbishModels()) {
            TextView row = new TextView(this);
            row.setText(model.description + "  " + Formatter.formatFileSize(this, model.size) + "  "
                    + (model.suggest ? "建议清理" : "谨慎清理"));
            groupList.addView(row);
        }
        cleanButton.setEnabled(!cleaning && data.getSuggestSize() > 0);
    }

    /**
     * Deletes the files of the suggested groups on a worker thread.
     */
    private void clean() {
        cleaning = true;
        cleanButton.setEnabled(false);
        stateView.setText("正在清理…");
        final List<RubbishModel> suggested = new ArrayList<>();
        for (RubbishModel model : scanner.getWechatDataMgr().getRubbishModels()) {
            if (model.suggest) {
                suggested.add(model);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                long cleaned = 0;
                for (RubbishModel model : suggested) {
                    for (String path : model.paths) {
                        File file = new File(path);
                        long length = file.length();
                        if (file.delete()) {
                            cleaned += length;
                        }
                    }
                }
                scanner.getWechatDataMgr().remove(suggested);
                if (WechatCleanSDK.mWechatCleanListener != null) {
                    WechatCleanSDK.mWechatCleanListener.onOnekeyClean(cleaned);
                }
                final long cleanedSize = cleaned;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cleaning = false;
                        showResult();
                        stateView.setText("已清理 " + Formatter.formatFileSize(WechatCleanActivity.this, cleanedSize)
                                + "，" + stateView.getText());
                    }
                });
            }
        }, "WechatClean").start();
    }
}
