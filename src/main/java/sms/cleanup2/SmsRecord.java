/*
 * Holds one message's digit-only id and a boolean result flag, and converts it to and from a JSON
 * object under the keys "_id" and "_ret". Two records count as equal when their ids match. The
 * constructor is private, so instances are made only through RecordFactory.
 */
package sms.cleanup2;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsRecord {

    private String id = "";
    private boolean result = false;

    private SmsRecord(String id, boolean result) {
        // Null, empty or non-digit ids throw, which keeps the cache comparator's parseInt working
        // on digit strings.
        if (TextUtils.isEmpty(id) || !TextUtils.isDigitsOnly(id)) {
            throw new IllegalArgumentException("sms id must be digits.");
        }
        this.id = id;
        this.result = result;
    }

    public boolean getResult() {
        return result;
    }

    public String getId() {
        return id;
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("_id", id);
            o.put("_ret", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SmsRecord) {
            // Only the id is compared, so 12:true equals 12:false; this lets removeAll in the
            // cache match records by id.
            return !TextUtils.isEmpty(id) ? id.equals(((SmsRecord) o).getId()) : false;
        } else {
            return super.equals(o);
        }
    }

    public static class RecordFactory {

        public static SmsRecord create(String id, boolean result) {
            return new SmsRecord(id, result);
        }

        public static SmsRecord fromJson(JSONObject o) {
            // Missing keys, or values of the wrong type, give null instead of a record.
            if (o != null && o.has("_id") && o.has("_ret")) {
                try {
                    return create(o.getString("_id"), o.getBoolean("_ret"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        }

    }

}
