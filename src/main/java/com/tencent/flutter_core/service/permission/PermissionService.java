/*
 * Answers permission messages from the Flutter side over a BasicMessageChannel. Each message is
 * first read for its head info, whose method name picks either a synchronous check of the listed
 * permissions or an interactive request started on the current activity. Both paths wrap their
 * result together with the original head info, serialize it to JSON, pass it through JSONUtil.wrap
 * and send it back with callback on the main thread. Messages without head info or with an unknown
 * method name get no reply.
 */
package com.tencent.flutter_core.service.permission;

import com.idlefish.flutterboost.FlutterBoost;
import com.tencent.belnonor.flutter.json.NativeJsonUtils;
import com.tencent.belnonor.flutter.service.IBaseService;
import com.tencent.belnonor.flutter.service.ServiceHeadInfo;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.wscl.wslib.platform.Logger;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import app.util4.MainThread2;

public class PermissionService implements IBaseService {
    private static final String TAG = "PermissionService";

    /**
     * Method names compared against the head info; they must match the strings the Flutter side
     * sends exactly.
     */
    private static final String METHOD_CHECK = "permissionCheck";
    private static final String METHOD_REQUEST = "permissionRequest";

    /**
     * Handles the message directly on the calling thread; only the final reply is posted to the
     * main thread.
     */
    @Override
    public void onMessageBack(String msg, final BasicMessageChannel.Reply<String> reply) {

        handleMessage(msg, reply);
    }

    private void handleMessage(String msg, BasicMessageChannel.Reply<String> reply) {
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(msg);
        // Returns without replying when the head info cannot be read.
        if (headInfo == null) {
            return;
        }
        String methodName = headInfo.methodName;

        Logger.i(TAG, "onMessageBack : headinfo = " + headInfo.toString());
        Logger.i(TAG, "onMessageBack : methodName = " + methodName);
        switch (methodName) {
            case METHOD_CHECK:
                Logger.i(TAG, "METHOD_CHECK");
                // The whole message is parsed again, this time into CheckPermissionMethod, to
                // reach the permission list stored beside the head info.
                CheckPermissionMethod method = NativeJsonUtils.fromJson(msg, CheckPermissionMethod.class);
                PermissionCheckRespBean respBean = checkPermission(method.permissionCheckBean);
                // The reply reuses the incoming head info, so it carries the same method name and
                // header fields as the request.
                CheckPermissionRespMethod resp = new CheckPermissionRespMethod(headInfo, respBean);
                String replyJson = NativeJsonUtils.toJson(resp);
                Logger.i(TAG, "replyJson :" + replyJson);
                // For a String argument JSONUtil.wrap returns that same string, so the cast holds.
                String replyJsonEncode = (String) JSONUtil.wrap(replyJson);
                Logger.i(TAG, "replyJsonEncode :" + replyJsonEncode);
                callback(reply, replyJsonEncode);
                break;
            case METHOD_REQUEST:
                Logger.i(TAG, "METHOD_REQUEST");
                RequestPermissionMethod requestPermissionMethod = NativeJsonUtils.fromJson(msg, RequestPermissionMethod.class);
                // The reply is deferred until the permission flow calls back, which can be after
                // handleMessage has returned; headInfo and reply are captured by the anonymous
                // class for that.
                permissionRequest(requestPermissionMethod.permissionRequestBean, new RequestCallback() {
                    @Override
                    public void onCallback(RequestPermissionRespBean respBean) {
                        RequestPermissionRespMethod resp = new RequestPermissionRespMethod(headInfo, respBean);
                        String replyJson = NativeJsonUtils.toJson(resp);
                        Logger.i(TAG, "replyJson :" + replyJson);
                        String replyJsonEncode = (String) JSONUtil.wrap(replyJson);
                        Logger.i(TAG, "replyJsonEncode :" + replyJsonEncode);
                        callback(reply, replyJsonEncode);
                    }
                });
                break;
            default:
                // Unknown method names are only logged; no reply is sent.
                Logger.i(TAG, "no match method");

        }
    }

    /**
     * Checks each listed permission with PermissionChecker and collects the ones not granted;
     * allAllowed is true exactly when none were collected. A null bean or null list yields
     * allAllowed true with an empty denied list. Example: [CAMERA, LOCATION] with only CAMERA
     * granted gives allAllowed false and deniedPermissions [LOCATION].
     */
    PermissionCheckRespBean checkPermission(PermissionCheckRequestBean permissionCheckBean) {
        PermissionCheckRespBean permissionCheckRespBean = new PermissionCheckRespBean();
        // Created up front so the reply always holds a non-null denied list, even when nothing is
        // checked.
        permissionCheckRespBean.deniedPermissions = new ArrayList<>();
        if(permissionCheckBean != null && permissionCheckBean.permissions != null) {
            for(String permission : permissionCheckBean.permissions) {
                boolean allowed = PermissionChecker.checkPermission(permission);
                Logger.i(TAG, "checkPermission : " + permission + "   allowed : " + allowed);
                if(!allowed) {
                    // A duplicated denied name is added once per occurrence.
                    permissionCheckRespBean.deniedPermissions.add(permission);
                }
            }
        }
        if(permissionCheckRespBean.deniedPermissions.size() == 0) {
            permissionCheckRespBean.allAllowed = true;
        } else {
            permissionCheckRespBean.allAllowed = false;
        }
        return permissionCheckRespBean;
    }

    /**
     * Lets permissionRequest hand its result back asynchronously to the reply code in
     * handleMessage.
     */
    interface RequestCallback {
        void onCallback(RequestPermissionRespBean respBean);
    }
    /**
     * Asks for the given permissions through PermissionRequest on the activity FlutterBoost
     * reports as current, and reports the outcome through callback from onAllowed or onDenied.
     * With a null callback nothing is requested.
     */
    void permissionRequest(RequestPermissionReqBean bean, final RequestCallback callback) {
        if(callback == null) {
            return;
        }
        // One result object is shared by both outcome handlers below.
        final RequestPermissionRespBean result = new RequestPermissionRespBean();

        // A missing permission list or rationale text is answered at once as all allowed, without
        // asking; deniedPermissions stays null in that reply.
        if(bean == null || bean.permissions == null || bean.rationaleStr == null) {
            result.allAllowed = true;
            if(callback != null) {
                callback.onCallback(result);
                return;
            }

        }
        // The builder takes a String array, so the list is copied in order; an empty list gives an
        // empty array.
        String[] permissions = bean.permissions.toArray(new String[bean.permissions.size()]);
        // title is passed as is and may be null; only permissions and rationaleStr were checked
        // above.
        PermissionRequest.PermissionRequestBuilder builder = new PermissionRequest.PermissionRequestBuilder()
                .with(FlutterBoost.instance().currentActivity())
                .permissions(permissions)
                .title(bean.title)
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        Logger.i(TAG, "onAllowed");
                        // deniedPermissions stays null on this path.
                        result.allAllowed = true;
                        if(callback != null) {
                            callback.onCallback(result);
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissionList) {
                        Logger.i(TAG, "onDenied");
                        result.allAllowed = false;
                        // A fresh list means a null deniedPermissionList still replies with an
                        // empty list rather than null.
                        result.deniedPermissions = new ArrayList<>();
                        if (callback != null) {
                            // the callback serializes the result right away, so fill it first
                            if (deniedPermissionList != null) {
                                result.deniedPermissions.addAll(deniedPermissionList);
                            }
                            callback.onCallback(result);
                        }
                    }
                })
                .rationaleTips(bean.rationaleStr)
                .rationaleFloatTips(bean.rationaleStr);
        PermissionRequest permissionRequest = builder.build();
        // Starts the flow; the reply to Flutter is sent only when one of the callbacks above runs.
        permissionRequest.request();

    }
    /**
     * Posts the reply through MainThread2 so it can be called from the permission callbacks or any
     * other thread, since Flutter channel replies are expected on the platform thread.
     */
    private void callback(final BasicMessageChannel.Reply<String> reply, final  String encodeJson) {
        MainThread2.runOnMainThread(new Runnable(){
            @Override
            public void run() {
                reply.reply(encodeJson);
            }
        });
    }

    /**
     * This service sends nothing on its own; the body is empty.
     */
    @Override
    public void send(String msg) {

    }
}
