/*
 * Opens FileTransferCenterActivity with the entry scene stored as an int extra under EXTRA_FROM,
 * either as a plain start or for a result.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter.FileTransferCenterActivity;

public class TransferCenterJumpUtils {

    /**
     * The key is derived from this class's simple name. The scene goes in as the int from
     * ObterelEntryScene.toInt(), not as the enum.
     */
    public static final String EXTRA_FROM = TransferCenterJumpUtils.class.getSimpleName() + "_extras_from";

    /**
     * from must not be null, since its toInt() is called.
     */
    public static void start(Context context, ObterelEntryScene from) {
        Intent intent = new Intent(context, FileTransferCenterActivity.class);
        intent.putExtra(EXTRA_FROM, from.toInt());
        context.startActivity(intent);
    }

    /**
     * The result comes back to this Activity's onActivityResult under requestCode.
     */
    public static void startForResult(Activity context, ObterelEntryScene from, int requestCode) {
        Intent intent = new Intent(context, FileTransferCenterActivity.class);
        intent.putExtra(EXTRA_FROM, from.toInt());
        context.startActivityForResult(intent, requestCode);
    }
}
