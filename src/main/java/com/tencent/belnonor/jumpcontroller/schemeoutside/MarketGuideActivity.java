/*
 * Handles links whose scheme is market. Host search opens the search screen, and host details
 * opens a software detail page for the id query parameter. Each recognized host reports its own
 * counter first. Other schemes or hosts only send the shared counters. The activity then finishes
 * right after super.onCreate.
 */
package com.tencent.belnonor.jumpcontroller.schemeoutside;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.search.ui.ObterelSearchActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;

public class MarketGuideActivity extends Activity {

    private static final String logTag =
            MarketGuideActivity.class.getSimpleName();
    /**
     * Compared case-sensitively with the URI scheme.
     */
    private final String source = "market";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Uri uri = null;

        Intent intent = getIntent();
        try {
            uri = intent.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileLog.logDebug(logTag, "parseIntent,uri=" + (uri == null ? "null" : uri.toString()));
        if (uri != null) {
            try {
                final String scheme = uri.getScheme();
                FileLog.logVerbose(logTag, "scheme=" + scheme);
                if (source.equals(scheme)) {
                    final String host = uri.getHost();
                    FileLog.logVerbose(logTag, "host=" + host);
                    if ("search".equals(host)) {
                        SoftUseUploadController.reportCount(36800, false);
                        Intent searchIntent = new Intent(this, ObterelSearchActivity.class);
                        startActivity(searchIntent);
                    } else if ("details".equals(host)) {
                        SoftUseUploadController.reportCount(36799, false);
                        SoftItem item = new SoftItem();
                        // The id parameter goes into the name field; a link without id leaves name
                        // null.
                        item.name = uri.getQueryParameter("id");
                        ObterelSoftwareDetailActivity.jumpToMe(this, item, ObterelEntryScene.MORE, 0, true);
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        // Sent for every launch, matched or not, then flushed.
        SoftUseUploadController.reportCount(37637, false);
        SoftUseUploadController.reportCount(37750, false);
        SoftUseUploadManager.uploadImmediately();

        // super.onCreate runs only after any jump was started, and finish follows without a
        // layout.
        super.onCreate(savedInstanceState);
        finish();
    }
}
