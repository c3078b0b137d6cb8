/*
 * Looks up contact names and number locations for a list of numbers carried in an Intent, then
 * broadcasts the results inside this app. run reads the session id and the numbers from mParam,
 * then checks the contacts permission. Either callback passes a name map to handleLocation; on
 * denial the map is empty, so every name comes out blank. handleLocation turns each number into a
 * JSON string and sends them all in one package-scoped broadcast tagged with the session id.
 */
package com.tencent.qqpim.apps.startreceiver.tasks;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.tccdb.TelNumberLocator;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import dao.DaoFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

/**
 * 查询号码的通讯录姓名和归属地
 */
public class SearchNumsTask extends BgTaskBase {
    private final static String TAG = SearchNumsTask.class.getSimpleName();

    public SearchNumsTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }

    @Override
    public void run() {

        String sessionId = null;
        ArrayList<String> nums = null;
        // A failure here, such as mParam not being an Intent, is caught and leaves nums null, so
        // no lookup runs and nothing is broadcast.
        try {
            Intent intent = (Intent) mParam;
            sessionId = intent.getStringExtra("session");
            nums = intent.getStringArrayListExtra("nums");
        } catch (Throwable e) {
            e.printStackTrace();
            FileLog.logError(TAG, e.toString());
        }

        if (nums != null) {
            // Copied into final locals because the anonymous callback captures them.
            final String[] numArray = nums.toArray(new String[0]);
            final String sessionId2 = sessionId;
            new PermissionRequest.PermissionRequestBuilder().withContext(AppContext.context).permissions(
                    Manifest.permission.READ_CONTACTS).callback(new PermissionRequest.IPermissionRequestCallback() {

                @Override
                public void onAllowed() {
                    HashMap<String, String> numAndNameMap = new HashMap<String, String>();
                    // DaoFactory key 1 is cast to SYSContactDao. getPeopleNames receives the
                    // numbers and the map, and handleLocation later reads names from that map
                    // keyed by the exact number strings.
                    SYSContactDao sysContactDao = (SYSContactDao) DaoFactory.createDao(1);
                    sysContactDao.getPeopleNames(numArray, numAndNameMap);
                    FileLog.logInfo(TAG, numAndNameMap.toString());
                    handleLocation(sessionId2, numAndNameMap, numArray);
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    HashMap<String, String> numAndNameMap = new HashMap<String, String>();
                    handleLocation(sessionId2, numAndNameMap, numArray);
                }

            }).rationaleTips(R.string.str_sync_contact_permission_rationale).build()
                    .justCheckPermission();

        }
    }

    private void handleLocation(String sessionId, HashMap<String, String> numAndNameMap, String[] nums) {
        TelNumberLocator telNumberLocator = TelNumberLocator.getDefault(AppContext.context);
        ArrayList<String> failedList = new ArrayList<String>();
        // When no locator is available the loop is skipped, but an empty list is still broadcast
        // with the session id.
        if (telNumberLocator != null) {
            for (String num : nums) {
                StringBuffer area = new StringBuffer();
                StringBuffer city = new StringBuffer();
                StringBuffer operator = new StringBuffer();
                // The three buffers are handed to getLocation; only city and operator are put into
                // the JSON, and area is not sent.
                telNumberLocator.getLocation(area, city, operator, num, false);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("num", num);
                    // A number with no entry in the map gets an empty name, so the "name" key is
                    // always present, e.g.
                    // {"num":"123","name":"","location":"...","operator":"..."}.
                    jsonObject.put("name", StringUtil.nullToEmpty(numAndNameMap.get(num)));
                    jsonObject.put("location", city.toString());
                    jsonObject.put("operator", operator.toString());
                    // Each result is stored as a JSON string in failedList, which becomes
                    // failedIds below. A JSON error skips only that one number.
                    failedList.add(jsonObject.toString());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        JSCallbackResultObject jsCallbackResultObject = new JSCallbackResultObject();
        jsCallbackResultObject.openId = sessionId;
        jsCallbackResultObject.failedIds = failedList;
        Bundle bundle = new Bundle();
        // The class loader is set so the JSCallbackResultObject Parcelable can be unmarshalled
        // when the bundle is read back.
        bundle.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        bundle.putParcelable("OBJECT", jsCallbackResultObject);
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        mIntent.setAction("com.tencent.belnonor.ACTION_OPEN_VIP_RESULT");
        // setPackage limits delivery of the broadcast to receivers inside this app.
        mIntent.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(mIntent);
    }

}
