package com.tencent.qqpim.jumpcontroller;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qqpim.a.d.e.activity.ActivityEntry;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.Logger;
import app.util.Md5Utils;
import com.tencent.wscl.wslib.platform.Base64Util;

import java.util.Map;

/**
 * 跳转拉取类
 */
public class JumpLauncher {

    private static final String TAG = JumpLauncher.class.getSimpleName();

    /**
     * 打开一个内部activity，并包含参数
     */
    public static void openUrlWithParams(final String modelName, final String param, final String action) {
        // Any exception from building or handling the URI is caught and only printed, so callers
        // never see it; a null URI instead falls back to the default activity.
        try {
            final Uri buildFullActivityUri = JumpUriUtil.buildFullActivityUri(modelName, param,
                    action);
            if (buildFullActivityUri == null) {
                PackContactStats.reportError();
                HyperlinkJumper.jumpToDefaultActivity();
            } else {
                HyperlinkJumper.handleUri(buildFullActivityUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开一个内部activity,若Map不为空将转发该Map中的参数
     * 
     */
    public static void openUrlWithMap(final String urls, Map<String, String> extraMap, String action) {
        // TextUtils.isEmpty treats null and "" alike: both report and return without any jump.
        if (TextUtils.isEmpty(urls)) {
            PackContactStats.reportError();
            PackContactStats.reportJump();
        } else {
            String param = null;
            // A null or empty map leaves param null for buildFullActivityUri; otherwise the
            // entries are joined by JumpUriUtil.joinSemicolonParams.
            if (extraMap != null && extraMap.size() > 0) {
                param = JumpUriUtil.joinSemicolonParams(extraMap);
            }
            openUrlWithParams(urls, param, action);
        }
    }

    /**
     * 打开一个分享的网页
     */
    public static void openShareUrl(ActivityEntry data) {
        if (data == null) {
            PackContactStats.reportError();
            PackContactStats.reportJump();
        } else {
            StringBuilder shareParams = new StringBuilder();
            shareParams.append("belnonor://").append("urlShare").append("?").append("p").append("=");

            StringBuilder params = new StringBuilder();
            // StringBuilder appends a null title, url or share field as the text null.
            params.append("title").append("=").append(data.title).append("&").append("url").append("=")
                    .append(data.url);
            // When shareInfo is present, its four values follow in a fixed order as share_title,
            // share_descriptor, icon_url and share_url, each joined by &.
            if (data.shareInfo != null) {
                final String app_title_key = "share_title";
                final String share_descriptor_key = "share_descriptor";
                final String icon_url_key = "icon_url";
                final String share_url_key = "share_url";

                params.append("&").append(app_title_key).append("=").append(data.shareInfo.shareTitle)
                        .append("&").append(share_descriptor_key).append("=").append(data.shareInfo.shareDescriptor)
                        .append("&").append(icon_url_key).append("=").append(data.shareInfo.iconUrl)
                        .append("&").append(share_url_key).append("=").append(data.shareInfo.shareUrl);
            }
            String paramsString = params.toString();
            if (paramsString == null) {
                PackContactStats.reportError();
                PackContactStats.reportJump();
            } else {
                // getBytes() with no argument uses the platform default charset.
                byte[] bytes = paramsString.getBytes();
                if (bytes == null) {
                    PackContactStats.reportError();
                    PackContactStats.reportJump();
                } else {
                    byte[] encode = Base64Util.encode(bytes);
                    if (encode == null) {
                        PackContactStats.reportError();
                        PackContactStats.reportJump();
                    } else {
                        shareParams.append(Md5Utils.toHex(encode));
                        String args = shareParams.toString();
                        if (args == null) {
                            PackContactStats.reportError();
                            PackContactStats.reportJump();
                        } else {
                            Logger.i(TAG, "args = " + args);
                            Uri uri = Uri.parse(args);
                            if (uri == null) {
                                PackContactStats.reportError();
                                PackContactStats.reportJump();
                            } else {
                                HyperlinkJumper.handleUri(uri);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 打开一个url_secure类型的网页
     */
    public static void openSecureUrl(final String urls) {
        // Uses buildSecureUrl, so the link has host url_secure; a null url reports and opens
        // nothing.
        Uri uri = buildSecureUrl(urls);
        if (uri == null) {
            PackContactStats.reportError();
            PackContactStats.reportJump();
        } else {
            HyperlinkJumper.handleUri(uri);
        }
    }

    /**
     * 打开一个内部activity
     */
    public static void openActivity(String modelName, Uri data, String action) {
        // A null or empty model name reports and returns; any later exception is caught and
        // printed.
        if (TextUtils.isEmpty(modelName)) {
            PackContactStats.reportError();
            PackContactStats.reportJump();
        } else {
            try {
                // If getFullActivityName returns null for this model name, nothing is opened and
                // there is no fallback.
                final String fullActivityName = JumpUriUtil.getFullActivityName(modelName);
                if (fullActivityName == null) {
                    PackContactStats.reportError();
                    PackContactStats.reportJump();
                } else {
                    StringBuilder args = new StringBuilder();
                    final String activity_name = "activityname";
                    final String uri_parameter = "uri_param";
                    final String action_name_string = "action";

                    // Example: a model resolving to a.B, no data and action go give
                    // activityname=a.B&action=go; with data, &uri_param=<data.toString()> sits
                    // between them, unencoded.
                    args.append(activity_name).append("=").append(fullActivityName);
                    if (data != null) {
                        String dataString = data.toString();
                        dataString = uri_parameter + "=" + dataString;
                        args.append("&").append(dataString);
                    }

                    if (action != null && !TextUtils.isEmpty(action)) {
                        args.append("&").append(action_name_string).append("=").append(action);
                    } else {
                        // Without an explicit action, the string from getActionParamString is
                        // appended exactly as returned, with no & added here.
                        final String actionlink = JumpUriUtil.getActionParamString(modelName);
                        if (actionlink != null) {
                            args.append(actionlink);
                        }
                    }

                    String argsString = args.toString();
                    final Uri buildActivityUri = JumpUriUtil.buildActivityUri(argsString);

                    // Unlike a null class name above, a null URI here falls back to
                    // jumpToDefaultActivity.
                    if (buildActivityUri == null) {
                        PackContactStats.reportError();
                        PackContactStats.reportJump();
                        HyperlinkJumper.jumpToDefaultActivity();
                    } else {
                        HyperlinkJumper.handleUri(buildActivityUri);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void shareToFriends(boolean isTimeLine, String title, String desc, String imageData,
                                      String url) {
        Logger.i(TAG, "isTimeLine = " + isTimeLine);
        Logger.i(TAG, "title = " + title);
        Logger.i(TAG, "desc = " + desc);
        Logger.i(TAG, "imageData = " + imageData);
        Logger.i(TAG, "url = " + url);

        StringBuilder shareParams = new StringBuilder();
        shareParams.append("belnonor://").append("share").append("?").append("p").append("=");
        StringBuilder data = new StringBuilder();
        final String itemString = "friend_map";
        final String splitItem = "@@";
        data.append(itemString).append(splitItem).append(title).append(splitItem).append(desc)
                .append(splitItem).append(imageData);
        if (isTimeLine) {
            data.append(splitItem).append("1");
        } else {
            data.append(splitItem).append("0");
        }
        data.append(splitItem).append(url);
        String encodedData = JumpUriUtil.encodeParam(data.toString());
        shareParams.append(encodedData);
        HyperlinkJumper.handleUri(Uri.parse(shareParams.toString()));
    }

    private static Uri buildUrl(final String urls) {
        if (urls != null) {
            String encodeParam = JumpUriUtil.encodeParam(urls);
            if (encodeParam != null) {
                StringBuilder params = new StringBuilder();
                params.append("belnonor://").append("url").append("?").append("p").append("=")
                        .append(encodeParam);
                final String string = params.toString();
                if (string != null) {
                    return Uri.parse(string);
                }
            }
        }
        return null;
    }

    private static Uri buildSecureUrl(final String urls) {
        if (urls != null) {
            String encodeParam = JumpUriUtil.encodeParam(urls);
            if (encodeParam != null) {
                StringBuilder params = new StringBuilder();
                params.append("belnonor://").append("url_secure").append("?").append("p").append("=")
                        .append(encodeParam);
                final String string = params.toString();
                if (string != null) {
                    return Uri.parse(string);
                }
            }
        }
        return null;
    }

    private static Uri buildDownloadUrl(String url) {
        if (url != null) {
            String encodeParam = JumpUriUtil.encodeParam(url);
            if (encodeParam != null) {
                StringBuilder params = new StringBuilder();
                params.append("belnonor://").append("downloadUrl").append("?").append("p").append("=")
                        .append(encodeParam);
                final String string = params.toString();
                if (string != null) {
                    return Uri.parse(string);
                }
            }
        }
        return null;
    }

    /**
     * 生成一个special url的intent
     */
    public static Intent buildUrlIntent(final String urls) {
        // ContextHolder.context must be set before this runs, since setClass needs a package
        // context; callers must handle the null returned when buildUrl fails.
        Intent intent = new Intent();
        Uri buildUrl = buildUrl(urls);
        if (buildUrl == null) {
            PackContactStats.reportError();
            return null;
        } else {
            // Routing through BelnoNorEntryActivity with ACTION_VIEW means its onCreate passes the
            // URI to HyperlinkJumper.handleUri when the intent is started.
            intent.setClass(ContextHolder.context, BelnoNorEntryActivity.class);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setData(buildUrl);
            return intent;
        }
    }

    /**
     * 生成一个model的intent
     */
    public static Intent buildModelIntent(String modelName, String param) {
        // Only a null model name is rejected here; an empty one is passed on to
        // buildFullActivityUri.
        if (modelName == null) {
            PackContactStats.reportError();
            return null;
        } else {
            Intent intent = new Intent();
            Logger.d(TAG, "modelName = " + modelName);
            // No action is passed here, unlike openUrlWithParams.
            Uri buildFullActivityUri = JumpUriUtil.buildFullActivityUri(modelName, param, null);
            if (buildFullActivityUri == null) {
                PackContactStats.reportError();
                return null;
            } else {
                intent.setClass(ContextHolder.context, BelnoNorEntryActivity.class);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setData(buildFullActivityUri);
                return intent;
            }
        }
    }
    
    /**
     * Works like buildUrlIntent, but the data URI uses the downloadUrl host.
     */
    public static Intent buildDownloadIntent(String urls) {
        Intent intent = new Intent();
        Uri buildUrl = buildDownloadUrl(urls);
        if (buildUrl == null) {
            PackContactStats.reportError();
            return null;
        } else {
            intent.setClass(ContextHolder.context, BelnoNorEntryActivity.class);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setData(buildUrl);
            return intent;
        }
    }
}
