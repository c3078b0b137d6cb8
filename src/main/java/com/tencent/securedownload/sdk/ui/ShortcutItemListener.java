package com.tencent.securedownload.sdk.ui;

import com.tencent.securedownload.sdk.model.ShortCutInfo;
import com.tencent.wscl.wslib.codec.Base64Codec;

import java.io.File;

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

    /**
     * Opens the tapped shortcut: its description file lies in the group folder under its encoded
     * name.
     */
    @Override
    public void onItemClick(ShortCutInfo item)
    {
        ShortCutGroupActivity.openShortcut(activity,
                activity.uri + File.separator + Base64Codec.encode2(item.shortcutName.getBytes()), item.packageName);
    }
}
