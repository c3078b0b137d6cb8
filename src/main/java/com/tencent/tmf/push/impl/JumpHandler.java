/*
 * Starts the activity a clicked push notification asks for and reports whether that worked. launch
 * turns the jump type and parameter into an Intent, keeping intent URIs only when isOwnActivity
 * finds a target in this app. It then adds flags and a source extra and starts the Intent from the
 * given context.
 */
package com.tencent.tmf.push.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.tmf.push.api.PushCenter;

import java.net.URISyntaxException;
import java.util.List;

public class JumpHandler {

    public static boolean launch(Context context, int type, String param) {
        boolean success = true;
        Intent jumpIntent = null;
        // An empty param, or a type other than 1, 2 or 3, builds no Intent, so launch starts
        // nothing and returns the initial true.
        if (!TextUtils.isEmpty(param)) {
            // 1: 启动应用
            if (type == 1) {
                // Type 1 accepts only the LAUNCHER marker, which maps to this package's launch
                // intent; any other value fails without starting anything.
                if (ManuPushManager.LAUNCHER.equals(param)) {
                    jumpIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                } else {
                    success = false;
                }
            // 3: Intent URI
            } else if (type == 3) {
                try {
                    // 兼容自定义Intent Extra字段
                    jumpIntent = Intent.parseUri(param, Intent.URI_INTENT_SCHEME);
                    // A parsed URI could name another app's activity, so it is kept only if one of
                    // its resolved activities belongs to this package; otherwise the Intent is
                    // dropped and false is returned.
                    success = isOwnActivity(context, jumpIntent);
                    if (!success) {
                        jumpIntent = null;
                    }
                } catch (URISyntaxException ignore) {
                    success = false;
                }
            // 2: 网页
            } else if (type == 2) {
                // Type 2 uses the app-supplied URL opener when one is registered, else a plain
                // ACTION_VIEW on the parsed URI; no package check applies here.
                if (PushCenter.getOpenUrlImpl() != null) {
                    jumpIntent = PushCenter.getOpenUrlImpl().getIntent2OpenUrl(context, param);
                } else {
                    Uri uri = Uri.parse(param);
                    jumpIntent = new Intent(Intent.ACTION_VIEW, uri);
                }
            }
        }
        if (jumpIntent != null) {
            // NEW_TASK is added when the intent has no flags or the context is not an Activity,
            // so it can start from a non-Activity context. Flags parsed from the URI are kept.
            if (jumpIntent.getFlags() == 0 || !(context instanceof Activity)) {
                jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            jumpIntent.putExtra("source", "tmfpush");
            try {
                context.startActivity(jumpIntent);
                success = true;
            } catch (ActivityNotFoundException e) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Asks the package manager which activities resolve the intent and returns true at the first
     * one in this package; an empty result or any thrown error gives false.
     */
    private static boolean isOwnActivity(Context context, Intent intent) {
        boolean ret = false;
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> result = pm.queryIntentActivities(intent, 0);
            if (result != null && result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    if (result.get(i).activityInfo != null) {
                        String pkg = result.get(i).activityInfo.applicationInfo.packageName;
                        if (context.getPackageName().equals(pkg)) {
                            ret = true;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            ret = false;
        }
        return ret;
    }
}
