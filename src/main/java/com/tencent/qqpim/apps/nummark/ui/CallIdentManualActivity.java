/*
 * Lets the user type a phone number and look up its mark. The query button runs
 * jumpToBackUriIfNeeded, which rate-limits, validates, shows a loading dialog and calls
 * NumberQueryManager.queryNumber. The listener passes the first result, or null, to
 * showQueryResult. On the main thread it either shows the result or a "not found" toast, and it
 * always dismisses the dialog. beforeQueryView and resultView are swapped between the input state
 * and the result state, and "query more" returns to input.
 */
package com.tencent.qqpim.apps.nummark.ui;

import app.ui.util.StatusBarUtil;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.nummark.NumberMarkInfo;
import com.tencent.qqpim.apps.nummark.NumberQueryListener;
import com.tencent.qqpim.apps.nummark.NumberQueryManager;
import com.tencent.qqpim.apps.nummark.NumberUtil;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import java.util.List;

import add.LoadingDialogs;
import app.report2.SoftUseUploadController;

public class CallIdentManualActivity extends PimBaseActivity {
    private EditText inputBox;
    private AndroidLTopbar topbar;
    NumberQueryManager queryManager = NumberQueryManager.getInstance();
    private Dialog queryDialog;
    /**
     * Start time in milliseconds of the last query actually sent. It begins at 0, so the first
     * query is never blocked. It is updated only when a query goes out, so rejected input does not
     * restart the 3 second window.
     */
    long lastQueryTime = 0;

    /**
     * Together with resultView, this is swapped by displayResult, which shows the result, and
     * readJumpFromIntent, which shows the input again.
     */
    private View beforeQueryView;
    private View resultView;
    private TextView resultName;
    private TextView resultDetail;
    private ImageView resultIcon;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_call_ident_manual);

        inputBox = findViewById(R.id.call_ident_manual_et);
        beforeQueryView = findViewById(R.id.cl_call_ident_manual_before_query);
        resultView = findViewById(R.id.cl_call_ident_manual_result);
        resultName = findViewById(R.id.tv_call_ident_manual_result_name);
        resultDetail = findViewById(R.id.tv_call_ident_manual_result_detail);
        resultIcon = findViewById(R.id.iv_call_ident_manual_result_icon);

        topbar = findViewById(R.id.call_ident_manual_topbar);
        topbar.setBackgroundTransparent(true);
        topbar.setTitleText(R.string.call_identification_manual, getResources().getColor(R.color.white));
        topbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, R.drawable.pimui_back_def_white);
    }

    @Override
    protected void onUIInitFinished() {

    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setStatusBarMode(this, true);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.call_ident_manual_query:
                jumpToBackUriIfNeeded();
                break;
            case R.id.tv_call_ident_manual_result_query_more:
                readJumpFromIntent();
                break;
            default:
                break;
        }
    }

    /**
     * Resets the screen for a new lookup: it clears the text, hides the result, focuses the box
     * and asks for the soft keyboard.
     */
    private void readJumpFromIntent() {
        beforeQueryView.setVisibility(View.VISIBLE);
        inputBox.setText("");
        resultView.setVisibility(View.GONE);
        inputBox.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputBox, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Runs on the main thread via showQueryResult. It hides the keyboard and switches to the
     * result view. The name is info.name if non-empty, otherwise the category's default text, and
     * otherwise the "normal number" string. The detail line is the number and the area separated
     * by a space.
     */
    private void displayResult(@NonNull NumberMarkInfo info) {
        SoftUseUploadController.reportCount(37739, false);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputBox.getWindowToken(), 0);

        beforeQueryView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);

        String name = NumberUtil.defaultMarkText(info.category);
        if (!TextUtils.isEmpty(info.name)) {
            name = info.name;
        }

        if (TextUtils.isEmpty(name)) {
            name = getString(R.string.call_ident_normal_number);
        }

        resultName.setText(name);
        resultName.setTextColor(getResources().getColor(NumberUtil.markColorFor(info)));
        resultDetail.setText(info.number + " " + info.area);

        // A remote icon is loaded with Glide when a URL is given. Otherwise a local icon chosen by
        // NumberUtil.iconFor is used.
        if (!TextUtils.isEmpty(info.iconUrl)) {
            com.bumptech.glide.Glide.with(this)
                    .load(info.iconUrl)
                    .into(resultIcon);
        } else {
            resultIcon.setImageResource(NumberUtil.iconFor(info));
        }
    }

    /**
     * Safe to call from the query callback thread because all view work is posted to the main
     * thread. Null means nothing was found.
     */
    private void showQueryResult(NumberMarkInfo info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (info != null) {
                    displayResult(info);
                } else {
                    Toast.makeText(CallIdentManualActivity.this, "没找到你要的号码", Toast.LENGTH_SHORT).show();
                }

                if (queryDialog != null && queryDialog.isShowing()) {
                    queryDialog.dismiss();
                }
            }
        });
    }

    private void jumpToBackUriIfNeeded() {
        String toQuery = inputBox.getText().toString();
        // The check runs on elapsed time since the last sent query. With a query sent at 10000 ms,
        // a tap at 12500 ms gives 2500 < 3000 and is refused, while a tap at 13000 ms proceeds.
        if (System.currentTimeMillis() - lastQueryTime < 3000) {
            Toast.makeText(this, "操作太频繁，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }


        if (!NumberUtil.isValidNumber(toQuery)) {
            Toast.makeText(this, "没找到你要的号码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Reached only for input that passed NumberUtil.isValidNumber. Empty text gets its own
        // prompt instead of a query.
        if (!TextUtils.isEmpty(toQuery)) {
            queryDialog = LoadingDialogs.showLoadingDialog(this, "查询中", false, true, false, null);
            // The time is recorded when the query is sent, before any result arrives.
            lastQueryTime = System.currentTimeMillis();

            queryManager.queryNumber(toQuery, new NumberQueryListener() {
                @Override
                public void onResult(int code, List<NumberMarkInfo> infos) {
                    // Only the first result is shown. A null or empty list is handled as not
                    // found.
                    if (infos != null && infos.size() > 0) {
                        NumberMarkInfo result = infos.get(0);
                        showQueryResult(result);
                    } else {
                        showQueryResult(null);
                    }
                }
            });
        } else {
            Toast.makeText(this, "请输入需要查询的号码", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reports a count and starts the manual lookup screen. CallIdentActivity calls this from both
     * of its manual-query buttons.
     */
    public static void jumpToMe(Context context) {
        SoftUseUploadController.reportCount(37738, false);
        Intent intent = new Intent(context, CallIdentManualActivity.class);
        context.startActivity(intent);
    }
}
