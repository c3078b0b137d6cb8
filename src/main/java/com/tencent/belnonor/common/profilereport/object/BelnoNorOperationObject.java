/*
 * Parcelable pair of an operation kind and an action, defaulting to NULL and ADD. Each is sent as
 * its enum ordinal, with -1 standing for null, and is turned back into a constant on read.
 */
package com.tencent.belnonor.common.profilereport.object;

import android.os.Parcel;
import android.os.Parcelable;

public class BelnoNorOperationObject implements Parcelable {

    public static enum OperationKind {
        NULL, SYNC, BIND_MOBILE, RECOVER_SW, MIUI_BACKUP_CONTACT, MIUI_RESTORE_CONTACT,
    }
    public static enum OperationAction {
        ADD, // 加操作
        UPLOAD, //上传操作
    }

    public OperationKind kind = OperationKind.NULL;
    public OperationAction action = OperationAction.ADD;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ordinals tie the wire format to the order of the constants: BIND_MOBILE travels as 2, so
        // reordering or inserting constants would change what the reader gets.
        dest.writeInt(this.kind == null ? -1 : this.kind.ordinal());
        dest.writeInt(this.action == null ? -1 : this.action.ordinal());
    }

    public BelnoNorOperationObject() {
    }

    protected BelnoNorOperationObject(Parcel in) {
        int tmpKind = in.readInt();
        // An ordinal outside values(), such as one written by a longer enum, throws
        // ArrayIndexOutOfBoundsException here.
        this.kind = tmpKind == -1 ? null : OperationKind.values()[tmpKind];
        int tmpAction = in.readInt();
        this.action = tmpAction == -1 ? null : OperationAction.values()[tmpAction];
    }

    public static final Parcelable.Creator<BelnoNorOperationObject> CREATOR = new Parcelable.Creator<BelnoNorOperationObject>() {
        @Override
        public BelnoNorOperationObject createFromParcel(Parcel source) {
            return new BelnoNorOperationObject(source);
        }

        @Override
        public BelnoNorOperationObject[] newArray(int size) {
            return new BelnoNorOperationObject[size];
        }
    };
}
