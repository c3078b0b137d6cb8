/*
 * A JSON object that crosses Binder as its JSON text. writeToParcel writes toString(), and the
 * Parcel constructor reparses that string.
 */
package com.tencent.qqpimlite.commom;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataEntity extends JSONObject implements Parcelable {
    
    public DataEntity() {
    }

    /**
     * Reads exactly one string, matching writeToParcel.
     */
    public DataEntity(Parcel in) throws JSONException {
        super(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.toString());
    }
    
    public static final Parcelable.Creator<DataEntity> CREATOR = new Parcelable.Creator<DataEntity>() {
        @Override
        public DataEntity createFromParcel(Parcel source) {
            DataEntity ret = null;
            try {
                // Malformed JSON is printed and yields null, so receivers get a null entity
                // instead of an exception.
                ret = new DataEntity(source);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public DataEntity[] newArray(int size) {
            return new DataEntity[size];
        }
    };
}
