/*
 * Carries the connection settings of a transfer request (network name, address, port, session,
 * mode, flags, buffer size) as an Android Parcelable so they can be passed between components.
 * fromTransferArgs fills an instance from the SDK arguments, writeToParcel flattens it, and the
 * Parcel constructor rebuilds it. Those two must write and read the same ten fields in the same
 * order and with the same types; otherwise every later field is read from the wrong slot.
 */
package com.tencent.qqpim.transfer.services.protocolsrv.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qqpim.transfer.sdk.TransferArgs;

public class ProtocolRequestCommInfo implements Parcelable {
    public CommRequestType type;
    public String wifiName;
    public int version;
    public String deviceName;
    public int port;
    public CommMode mode;
    public String sessionId;
    public String ipAddress;
    public int flags;
    public int bufferSize;

    /**
     * Strings start empty rather than null, and bufferSize defaults to 1048576 (1024 × 1024); type
     * and mode stay null, while version, port and flags stay 0.
     */
    public ProtocolRequestCommInfo() {
        this.wifiName = "";
        this.deviceName = "";
        this.sessionId = "";
        this.ipAddress = "";
        this.bufferSize = 1048576;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. The defaults set first are
     * each overwritten by the read that follows, so a null string written by the sender comes back
     * as null.
     */
    protected ProtocolRequestCommInfo(Parcel in) {
        this.wifiName = "";
        this.deviceName = "";
        this.sessionId = "";
        this.ipAddress = "";
        this.bufferSize = 1048576;
        // Enums are parcelled as their ordinal, -1 stands for null
        int tmpType = in.readInt();
        // The ordinal indexes all(), so all() must list the constants in ordinal order; a value
        // outside its range throws ArrayIndexOutOfBoundsException.
        this.type = tmpType == -1 ? null : CommRequestType.all()[tmpType];
        this.wifiName = in.readString();
        this.version = in.readInt();
        this.deviceName = in.readString();
        this.port = in.readInt();
        int tmpMode = in.readInt();
        this.mode = tmpMode == -1 ? null : CommMode.all()[tmpMode];
        this.sessionId = in.readString();
        this.ipAddress = in.readString();
        this.flags = in.readInt();
        this.bufferSize = in.readInt();
    }

    /**
     * Copies only the session, mode, network name, address, flags and device name. Type stays
     * null, version and port stay 0, and bufferSize stays 1048576, so a caller that needs them
     * must set them afterwards.
     */
    public static ProtocolRequestCommInfo fromTransferArgs(TransferArgs args) {
        ProtocolRequestCommInfo protocolRequestCommInfo = new ProtocolRequestCommInfo();
        protocolRequestCommInfo.sessionId = args.sessionId;
        protocolRequestCommInfo.mode = args.mode;
        protocolRequestCommInfo.wifiName = args.wifiName;
        protocolRequestCommInfo.ipAddress = args.ipAddress;
        protocolRequestCommInfo.flags = args.flags;
        protocolRequestCommInfo.deviceName = args.deviceName;
        return protocolRequestCommInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.wifiName);
        dest.writeInt(this.version);
        dest.writeString(this.deviceName);
        dest.writeInt(this.port);
        dest.writeInt(this.mode != null
                ? this.mode.ordinal()
                : -1);
        dest.writeString(this.sessionId);
        dest.writeString(this.ipAddress);
        dest.writeInt(this.flags);
        dest.writeInt(this.bufferSize);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances when unparcelling.
     */
    public static final Parcelable.Creator CREATOR = new CommInfoCreator();
}
