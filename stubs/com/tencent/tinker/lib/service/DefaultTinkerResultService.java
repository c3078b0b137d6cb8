// Stand-in for com.tencent.tinker.lib.service.DefaultTinkerResultService of Tinker (hot patching;
// not served by any registry). It hands the PatchResult carried by the intent to onPatchResult.
// This stand-in applies and loads no patch.
package com.tencent.tinker.lib.service;

import android.app.IntentService;
import android.content.Intent;

public class DefaultTinkerResultService extends IntentService {

    public static final String RESULT_EXTRA = "result_extra";

    public DefaultTinkerResultService() {
        super("DefaultTinkerResultService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        onPatchResult((PatchResult) intent.getSerializableExtra(RESULT_EXTRA));
    }

    public void onPatchResult(PatchResult result) {
    }

    /** No patch is ever loaded here, so a restart would load nothing: never asks for one. */
    public boolean checkIfNeedKill(PatchResult result) {
        return false;
    }
}
