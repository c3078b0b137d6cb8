/*
 * Hosts one of four full-screen content views chosen by the launching intent's integer extra. It
 * forwards the activity's lifecycle, activity-result and permission-result callbacks to that view.
 * The chosen object is added to the window in onCreate and gets its own onCreate right after.
 * Every later callback reaches it only if one was created.
 */
package com.tencent.ailenhu.feedbackassist.fg;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import fb.ContactView;
import fb.FeedbackView;
import fb.HelpView;
import fb.ReportView;
import com.tencent.qqpim.sdk.context.ContextHolder;

public class DeskTopBaseActivity extends Activity {

    /**
     * Stays null when viewId matches none of the four cases; each callback below checks for that
     * before forwarding.
     */
    LetterChangedListener content = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // May be null when the intent carries no extras; it is passed to the chosen view as is.
        Bundle extras = intent.getExtras();
        // Must run before any content is added to the window, because Android rejects window
        // features requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A missing extra yields 0, which selects no view; for example viewId 3 builds a HelpView.
        int viewId = intent.getIntExtra("viewId", 0);
        if (viewId == 1) {
            content = new FeedbackView(extras, this);
        } else if (viewId == 2) {
            content = new ReportView(extras, this);
        } else if (viewId == 3) {
            content = new HelpView(extras, this);
        } else if (viewId == 4) {
            content = new ContactView(extras, this);
        }

        if (content != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            // The view fills the whole window and is attached before its onCreate is called, so it
            // is already in the window when it sets itself up.
            getWindow().addContentView(content, params);
            content.onCreate();
        }
    }

    /**
     * Resources come from the context held in ContextHolder, not from this activity.
     */
    protected Resources getAppResources() {
        return ContextHolder.context.getResources();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (content != null) {
            content.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (content != null) {
            content.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (content != null) {
            content.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (content != null) {
            content.onResume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (content != null) {
            content.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (content != null) {
            content.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
