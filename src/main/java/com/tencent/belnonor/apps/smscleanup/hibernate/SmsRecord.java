/*
 * Holds one SMS id with its suspected flag, checks the id, and converts the pair to and from a
 * JSON object with keys _id and _ret, the form SmsHibernateStorage writes and reads. Equality
 * depends only on the id, and the manager relies on that to replace and remove cached records.
 */
package com.tencent.belnonor.apps.smscleanup.hibernate;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsRecord {

    // 对应短信的id，唯一标识，不能为空
    private String smsId = "";
    // 是否是疑似短信
    private boolean suspected = false;

    /**
     * Private, so records are built through SmsRecordFactory; an empty or non-digit id throws
     * IllegalArgumentException, so "15" passes and "1a" throws.
     */
    private SmsRecord(String smsId, boolean suspected) {
        if(TextUtils.isEmpty(smsId) || !TextUtils.isDigitsOnly(smsId)) {
            throw new IllegalArgumentException("sms id must be digits.");
        }
        this.smsId = smsId;
        this.suspected = suspected;
    }

    public boolean isSuspected() {
        return this.suspected;
    }

    public String getSmsId() {
        return this.smsId;
    }

    public JSONObject toJson() {

        JSONObject object = new JSONObject();
        try {
            // These keys must match the ones fromJson checks for, or the record is dropped on
            // load.
            object.put("_id", this.smsId);
            object.put("_ret", this.suspected);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public boolean equals(Object object2) {
        if (object2 instanceof SmsRecord) {
            // Two records with the same id are equal whatever their flags; an argument that is not
            // a SmsRecord falls back to identity.
            if (!TextUtils.isEmpty(smsId)) {
                return smsId.equals(((SmsRecord) object2).getSmsId());
            }
            return false;
        } else {
            return super.equals(object2);
        }
    }

    public static class SmsRecordFactory {

        public static SmsRecord create(String smsId, boolean suspected) {
            return new SmsRecord(smsId, suspected);
        }

        public static SmsRecord fromJson(JSONObject object) {


            SmsRecord ret = null;
            // Both keys must be present; otherwise null is returned, as it is when a value cannot
            // be read as the required type.
            if(object != null && object.has("_id") && object.has("_ret")) {
                try {
                    ret = create(object.getString("_id"), object.getBoolean("_ret"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ret = null;
                }
            }

            return ret;
        }
    }
}
