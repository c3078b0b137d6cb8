/*
 * Handles contact messages that arrive on a Flutter BasicMessageChannel. onMessageBack moves each
 * message to a TaskRunner worker, where handleMessage reads the head info and dispatches on its
 * method name. For an import message, the code converts the ContactInfoBean list through
 * turn2Entity into HeadBindable entities and adds them in one batch to the CornerAdView from
 * CornerAdViewFactory; it then serializes the result code and replies on the main thread. A dial
 * message opens the phone dialer and sends no reply, and any other method is only logged.
 */
package com.tencent.flutter_core.service.localcontact;

import bratetec.AppContextHolder;

import aki.TaskRunner;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.flutter_core.json.NativeJsonUtils;
import com.tencent.flutter_core.service.IBaseService;
import com.tencent.flutter_core.service.ServiceHeadInfo;
import com.tencent.belnonor.dao.object.PerReqViewModel;
import com.tencent.wscl.wslib.platform.Logger;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import yy.CollectionUtil;
import app.util4.MainThread2;

import zj.CornerAdViewFactory;

import zl.AutoDetectViewModel;
import zl.CornerAdView;

import zm.HeadBindable;

public class LocalContactService implements IBaseService {
    private static final String TAG = LocalContactService.class.getSimpleName();
    /**
     * These strings are matched against headInfo.methodName, so they must equal the names the
     * Flutter side sends.
     */
    private static final String METHOD_DIAL = "dial";
    private static final String METHOD_IMPORT = "import";

    @Override
    public void onMessageBack(String json, BasicMessageChannel.Reply<String> reply) {
        handleMessage(json, reply);
    }

    /**
     * Parsing and importing run on a TaskRunner worker, not on the calling thread. When
     * getHeadInfo returns null, the message is dropped and no reply is sent.
     */
    private void handleMessage(final String json, final BasicMessageChannel.Reply<String> reply) {
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);
                if (headInfo != null) {
                    String methodName = headInfo.methodName;
                    Logger.i(TAG, "onMessageBack : headinfo = " + headInfo.toString());
                    Logger.i(TAG, "onMessageBack : methodName = " + methodName);
                    switch (methodName) {
                        case METHOD_IMPORT:
                            Logger.i(TAG, "import");
                            ImportMethod importMethod = NativeJsonUtils.fromJson(json, ImportMethod.class);
                            boolean success = import2Local(importMethod.contactList);
                            // Turns the boolean into the code Flutter receives. true gives 0, and
                            // false gives -1; false comes from an empty list or from a missing
                            // CornerAdView.
                            int resultCode = success ? 0 : -1;
                            String replyJson = NativeJsonUtils.toJson(new ImportRespMethod(headInfo, new ImportRespInfo(resultCode)));
                            Logger.i(TAG, "replyJson :" + replyJson);
                            // The wrapped value is cast back to String because the channel's Reply
                            // is typed to String.
                            String replyJsonEncode = (String) JSONUtil.wrap(replyJson);
                            Logger.i(TAG, "replyJsonEncode :" + replyJsonEncode);
                            callback(reply, replyJsonEncode);

                            break;
                        case METHOD_DIAL:
                            Logger.i(TAG, "dial");
                            DialMethod dialMethod = NativeJsonUtils.fromJson(json, DialMethod.class);
                            // Dial sends no reply, so the Flutter side gets no answer for this
                            // method.
                            dial(dialMethod.phoneNumber);
                            break;
                        default:
                            Logger.i(TAG, "no match method");
                            break;
                    }
                }
            }
        });
    }

    /**
     * Flutter channel replies have to be sent from the platform main thread, while handleMessage
     * runs on a worker, so the reply is posted through MainThread2.runOnMainThread.
     */
    private void callback(final BasicMessageChannel.Reply<String> reply, final String encodeJson) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                reply.reply(encodeJson);
            }
        });
    }

    @Override
    public void send(String json) {

    }


    /**
     * ACTION_DIAL only opens the dialer with the number filled in, and the user still places the
     * call. For the number 555 the data URI is tel:555.
     */
    private void dial(String number) {
        Logger.i(TAG, "dial : " + number);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHolder.context.startActivity(intent);
    }

    /**
     * Converts every non-null contact, then adds all of them in one batch. Example: three contacts
     * with one of them null give two entities, passed with an int array of length 2 and an empty
     * string list. Returns false for a null or empty list or when getInstance(1) yields no view,
     * and true once add has returned.
     */
    private boolean import2Local(List<ContactInfoBean> contactList) {
        if (contactList == null || contactList.size() == 0) {
            Logger.i(TAG, "import empty");
            return false;
        }
        List<AutoDetectViewModel> entityList = new ArrayList<>();
        AutoDetectViewModel entity;
        for (ContactInfoBean item : contactList) {
            Logger.i(TAG, "import contact : " + item.toString());
            entity = turn2Entity(item);
            if (entity != null) {
                Logger.i(TAG, "add entity  ");
                entityList.add(entity);
            }
        }
        List<String> strings = new ArrayList<>();
        int[] ints = new int[entityList.size()];
        CornerAdView contact = CornerAdViewFactory.getInstance(1);
        if (contact != null) {
            contact.add(entityList, strings, ints);
            return true;
        }
        return false;
    }

    /**
     * Builds one entity per contact: an N property for a non-empty name, a NOTE property for a
     * non-empty note and one TEL property per phone number. Each PerReqViewModel gets its property
     * name in slot 0 and its value in slot 2, and TEL also sets slot 1 to OTHER. A contact whose
     * fields are all empty still yields an entity with no properties; only a null contact gives
     * null.
     */
    private AutoDetectViewModel turn2Entity(ContactInfoBean src) {
        if (src == null) {
            return null;
        }
        AutoDetectViewModel entity = new HeadBindable();
        PerReqViewModel property;
        if (!TextUtils.isEmpty(src.name)) {
            property = new PerReqViewModel();
            property.set(0, "N");
            property.set(2, src.name);
            entity.addProperty(property);
        }
        if (!TextUtils.isEmpty(src.note)) {
            property = new PerReqViewModel();
            property.set(0, "NOTE");
            property.set(2, src.note);
            entity.addProperty(property);
        }
        if (!CollectionUtil.isEmpty(src.phoneNumber)) {
            // Example: the numbers ["123", "456"] add two TEL properties, in list order.
            for (int i = 0; i < src.phoneNumber.size(); i++) {
                property = new PerReqViewModel();
                property.set(0, "TEL");
                property.set(1, "OTHER");
                property.set(2, src.phoneNumber.get(i));
                entity.addProperty(property);
            }

        }
        return entity;
    }
}
