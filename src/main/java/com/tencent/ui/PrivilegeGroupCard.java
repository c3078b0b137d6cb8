/*
 * Card that shows one category title and a table of privilege items, four per row, built from a
 * CardModel. Callers set the model and PrivilegeConfig through the chained setters and then call
 * render. Each item click opens a PrivilegeDialog at that item's index, after copying the current
 * login state into the config. All the LifecycleObserver callbacks are empty.
 */
package com.tencent.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.ep.vipui.api.privilege.PrivilegeConfig;
import com.tencent.ep.vipui.api.privilege.PrivilegeDialog;
import com.tencent.vipcenter.R;

import account.AccountApiProvider;
import app.lifecycle.LifecycleObserver;

public class PrivilegeGroupCard extends FrameLayout implements LifecycleObserver {
    private Context context;
    private TextView titleView;
    private TableLayout gridLayout;
    private CardModel model;
    private PrivilegeConfig privilegeListener;

    public PrivilegeGroupCard(@NonNull Context context) {
        this(context, null);
    }

    public PrivilegeGroupCard(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivilegeGroupCard(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only stores the context; nothing is inflated until render runs.
        this.context = context;
    }

    /**
     * Returns this so the setters can be chained before render.
     */
    public PrivilegeGroupCard setCardModel(CardModel model) {
        this.model = model;
        return this;
    }

    public PrivilegeGroupCard setPrivilegeConfig(PrivilegeConfig config) {
        this.privilegeListener = config;
        return this;
    }

    /**
     * Needs model, model.appModel and its privileges list to be set first; render inflates into
     * this view with attachToRoot true, so each call adds another copy of the layout.
     */
    public void render() {
        LayoutInflater.from(this.context).inflate(R.layout.vip_privilege_group, this, true);
        this.titleView = (TextView) findViewById(R.id.privilege_group_title);
        this.gridLayout = (TableLayout) findViewById(R.id.privilege_group_table);
        this.titleView.setText(model.category);
        // This first row is replaced at index 0, so it never holds items; an empty privileges list
        // adds no rows at all.
        TableRow row = new TableRow(this.context);
        for (int index = 0; index < this.model.appModel.privileges.size(); ++index) {
            // A new row starts at indices 0, 4, 8 and so on.
            if ((index % columnCount) == 0) {
                row = new TableRow(this.context);
            }
            PrivilegeItemView itemView = new PrivilegeItemView(this.context, this.model.appModel.privileges.get(index));
            // The click handler reads the index back from the clicked view's tag.
            itemView.setTag(R.id.privilege_index, index);
            row.addView(itemView);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int at = (Integer) v.getTag(R.id.privilege_index);

                    // showBanner is set on the shared config just before each dialog, so it
                    // reflects the login state at click time; setPrivilegeConfig must have been
                    // called first.
                    privilegeListener.showBanner = AccountApiProvider.getAccount().isLogined();
                    // The stored context must be an Activity for this cast.
                    new PrivilegeDialog((Activity) PrivilegeGroupCard.this.context, at,
                            PrivilegeGroupCard.this.model.appModel,
                            PrivilegeGroupCard.this.privilegeListener).show();
                }
            });
            // A row is attached when it fills its fourth column or when the last item is placed.
            // For example, with 6 privileges, row one is added at index 3 and row two, holding 4
            // and 5, at index 5.
            if (((index % columnCount) == (columnCount - 1)) || index == (this.model.appModel.privileges.size() - 1)) {
                gridLayout.addView(row);
            }
        }
    }

    /**
     * Items per table row.
     */
    private static int columnCount = 4;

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
}
