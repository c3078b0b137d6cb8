/*
 * Lets a tap on the shortcut-group screen's root layout close that activity.
 */
package com.tencent.securedownload.sdk.ui;

import android.view.View;

public class RootClickListener implements View.OnClickListener
{
    private final ShortCutGroupActivity activity;

    public RootClickListener(ShortCutGroupActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
