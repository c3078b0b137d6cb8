/*
 * Shows a screen with a top bar, a button and an image; the top-bar left button and the screen
 * button share one listener built from this activity. The image's top padding scales with screen
 * height, and the background service is attached when the screen is created.
 */
package com.tencent.transfer.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.tencent.transfer.sdk.logic.BackgroundServiceLogic;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.belnonor.R;

public class BeforeResourcePackActivity extends Activity {
    protected View.OnClickListener backClickListener = new BackClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_resource_pack);
        TopBar topBar = (TopBar) this.findViewById(R.id.before_resource_pack_top_bar);
        topBar.setTitleTextId(R.string.before_resource_pack_title, R.color.before_resource_pack_title_color);
        topBar.setLeftButton(true, backClickListener, R.drawable.before_resource_pack_back);
        findViewById(R.id.before_resource_pack_button).setOnClickListener(backClickListener);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int paddingTop;
        // Short screens get a larger share: 400 px gives 400/25 = 16 px, 800 px gives 800/50 = 16
        // px, but 431 px drops to 431/50 = 8 px.
        if (dm.heightPixels <= 430) {
            paddingTop = dm.heightPixels / 25;
        } else {
            paddingTop = dm.heightPixels / 50;
        }
        ((ImageView) this.findViewById(R.id.before_resource_pack_image)).setPadding(0,
                paddingTop, 0, 0);

        BackgroundServiceLogic backgroundAttacher = new BackgroundServiceLogic();
        backgroundAttacher.attachBackground(getApplicationContext(), null);
    }
}
