package com.tencent.securedownload.sdk.ui;

/**
 * Grid item click listener for ShortCutGroupActivity. Holds the activity it acts on.
 */
public class ShortcutItemListener implements ItemClickListener
{
    private final ShortCutGroupActivity activity;

    public ShortcutItemListener(ShortCutGroupActivity activity)
    {
        this.activity = activity;
    }
}
