// Stand-in for the feedback-assistant SDK's page view base (no registry serves the SDK; the tree
// names the class LetterChangedListener): a page that DeskTopBaseActivity shows and hands its
// lifecycle, results and permission answers to. The SDK's pages and their server are not
// available: each stand-in page shows its title only.
package com.tencent.ailenhu.feedbackassist.fg;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class LetterChangedListener extends FrameLayout {

    protected final Activity activity;

    protected LetterChangedListener(Activity activity, int titleRes) {
        super(activity);
        this.activity = activity;
        TextView title = new TextView(activity);
        title.setText(titleRes);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        addView(title, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP));
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
