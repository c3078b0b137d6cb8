/*
 * Single table cell for one privilege. On construction it inflates its layout, loads the model's
 * logo into the icon with Glide, sets the title, and shows the description only when it is not
 * blank. Everything comes from the model passed in at construction, and nothing updates it later.
 * The lifecycle callbacks are empty.
 */
package com.tencent.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.vipcenter.R;

import app.AppContext;
import app.lifecycle.LifecycleObserver;
import app.privilege.PrivilegeModel;
import com.tencent.wscl.wslib.platform.StringUtil;

public class PrivilegeItemView extends FrameLayout implements LifecycleObserver {

    private Context context;
    private ImageView iconView;
    private TextView nameView;
    private TextView tagView;
    private PrivilegeModel model;

    /**
     * The model must be non-null, since initViews reads its fields right away.
     */
    public PrivilegeItemView(Context context, PrivilegeModel model) {
        super(context);
        this.context = context;
        this.model = model;
        this.initViews();
    }

    private void initViews() {
        // attachToRoot is true, so the layout becomes this view's child and the findViewById calls
        // below can find its views.
        LayoutInflater.from(this.context).inflate(R.layout.vip_privilege_item, this, true);
        this.iconView = (ImageView) findViewById(R.id.privilege_icon);
        this.nameView = (TextView) findViewById(R.id.privilege_name);
        this.tagView = (TextView) findViewById(R.id.privilege_desc);
        // Glide is bound to the application context, so the image load is not tied to an
        // Activity's lifecycle.
        Glide.with(AppContext.context).load(model.sLogo).into(iconView);
        this.nameView.setText(model.title);
        if (!StringUtil.isBlank(model.desc)) {
            this.tagView.setText(model.desc);
            this.tagView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, keeps the description's space in the layout when it is blank.
            this.tagView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume(boolean e) {

    }

    @Override
    public void doResumeRunnable() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Overrides View.onKeyDown without calling super, so the view's default key handling is
     * skipped and every key is reported as not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
