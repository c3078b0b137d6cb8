/*
 * Shows one file page under a header with a back button and a menu button, the page being chosen
 * by an integer Intent extra. jump2Me puts the page type in the Intent. onCreate reads it back,
 * finishes with a toast when it is missing or 0, and otherwise places the matching fragment and
 * header title. setMenuImage lets other code set the menu icon and its click action once the views
 * have been found in onCreate.
 */
package com.tencent.belnonor.file.ui.wrapper;

import common.display.StatusBarUtil;
import common.display.StatusBarUtil2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.util4.ToastHelper;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.cloud.CloudFragment;
import com.tencent.qqpim.file.ui.fileconversion.FileToolsFragment;
import com.tencent.qqpim.file.ui.local.LocalFragment;

public class FilePageWrapperActivity extends AppCompatActivity {

    /**
     * Intent extra key: 1 is the local list, 2 the cloud page and 3 file tools; 0 or a missing
     * extra means there is nothing to show.
     */
    public static final String PAGE_TYPE = "pageType";
    private ImageView backButton;
    private ImageView menuButton;
    private TextView titleText;
    private ViewGroup headerLayout;
    private FrameLayout contentContainer;

    Fragment currentFragment;

    private int pageType;

    /**
     * No new-task flag is added, so the context should be an Activity for startActivity to
     * succeed.
     */
    public static void jump2Me(Context context, int pageType) {
        Intent intent = new Intent(context, FilePageWrapperActivity.class);
        intent.putExtra(PAGE_TYPE, pageType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarDarkMode(this, true);
        setContentView(R.layout.activityFilePageWrapper);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.statusBar));
        headerLayout = findViewById(R.id.headerLayout);
        backButton = findViewById(R.id.backButton);
        titleText = findViewById(R.id.title);
        contentContainer = findViewById(R.id.fragmentContainer);
        menuButton = findViewById(R.id.menuButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (getIntent() != null) {
            // The default 0 makes a missing extra fall into the same check below as an explicit 0.
            pageType = getIntent().getIntExtra(PAGE_TYPE, 0);
        }
        // Returning here skips setupFragment and setupTitle, so no fragment transaction is started
        // for an activity that is finishing.
        if (getIntent() == null || pageType == 0) {
            ToastHelper.showToast("数据丢失");
            finish();
            return;
        }
        setupFragment();
        setupTitle();
    }

    private void setupFragment() {
        switch (pageType) {
            case 1:
                currentFragment = new LocalFragment(6);
                break;
            case 2:
                currentFragment = new CloudFragment();
                break;
            case 3:
                currentFragment = new FileToolsFragment();
                break;
        }
        // The fragment is tagged with its class's simple name, for example "CloudFragment", and
        // commit applies the change asynchronously, after onCreate returns.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, currentFragment, currentFragment.getClass().getSimpleName())
                .commit();
    }

    private void setupTitle() {
        // The title follows the same type codes as setupFragment, so the two switches must be
        // changed together.
        switch (pageType) {
            case 1:
                titleText.setText("本地");
                break;
            case 2:
                titleText.setText("云端");
                break;
            case 3:
                titleText.setText("文件工具");
                break;
        }
    }

    /**
     * Replaces any earlier click action. A null listener leaves the button clickable but doing
     * nothing, and menuButton must already be set by onCreate.
     */
    public void setMenuImage(int menuRes, View.OnClickListener listener) {
        menuButton.setImageResource(menuRes);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
