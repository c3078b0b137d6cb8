/*
 * Describes one file of a transfer request (name, size, kind and path) as a Parcelable;
 * writeToParcel flattens it and the Parcel constructor rebuilds it in the same field order.
 */
package com.tencent.qqpim.transfer.services.protocolsrv.object;

import android.os.Parcel;
import android.os.Parcelable;

public class ProtocolRequestFileInfo implements Parcelable {
    public String fileName;
    public int size;
    public FileRequestType type;
    public String path;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeInt(this.size);
        // A null type is written as -1 so the reader can tell it apart from ordinal 0.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.path);
    }

    public ProtocolRequestFileInfo() {
    }

    protected ProtocolRequestFileInfo(Parcel in) {
        this.fileName = in.readString();
        this.size = in.readInt();
        // The enum is parcelled as its ordinal, -1 stands for null
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : FileRequestType.all()[tmpType];
        this.path = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new FileInfoCreator();
}
