/*
 * Carries a push's start time, end time, a Conch payload and an optional size across Android
 * Parcels. writeToParcel and fromParcel must keep the same field order. The Conch is packed into
 * bytes by PerReqViewModel, and a missing Conch travels as a zero length, so null survives the
 * round trip.
 */
package com.tencent.ep.conch.api;

import android.os.Parcel;
import android.os.Parcelable;

import codec.PerReqViewModel;

public class ConchPushInfo implements Parcelable
{
    public long startTime;

    public long endTime;

    public Conch conchInfo;

    /**
     * Optional, and null unless set after construction. Its presence is written as a one-byte
     * flag.
     */
    public Size size;

    public static class Size
    {
        public int width;

        public int height;

        public Size(int width, int height)
        {
            this.width = width;
            this.height = height;
        }
    }

    public ConchPushInfo(long startTime, long endTime, Conch conch)
    {
        this.startTime = startTime;
        this.endTime = endTime;
        this.conchInfo = conch;
    }

    public static final Creator<ConchPushInfo> CREATOR = new Creator()
    {
        @Override
        public ConchPushInfo createFromParcel(Parcel in)
        {
            return ConchPushInfo.fromParcel(in);
        }

        @Override
        public ConchPushInfo[] newArray(int size)
        {
            return new ConchPushInfo[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Reads in the order writeToParcel wrote: two longs, an int length, the bytes only if that
     * length is positive, then a flag byte. Only 0x01 means width and height follow. For example,
     * a push written with no Conch and no size reads back as the length 0, no bytes and flag 0x00,
     * giving conchInfo null and size null.
     */
    private static ConchPushInfo fromParcel(Parcel parcel)
    {
        long startTime = parcel.readLong();
        long endTime = parcel.readLong();
        int dataLen = parcel.readInt();
        byte[] data = null;
        // A zero or negative length leaves data null, which decodeConch turns into a null Conch.
        if(dataLen > 0)
        {
            data = new byte[dataLen];
            parcel.readByteArray(data);
        }
        ConchPushInfo pushInfo = new ConchPushInfo(startTime, endTime, decodeConch(data));
        // Any flag other than 0x01 leaves size null.
        if(0x01 == parcel.readByte())
        {
            pushInfo.size = new ConchPushInfo.Size(parcel.readInt(), parcel.readInt());
        }

        return pushInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        // A null conchInfo becomes an empty array, so the length 0 is written and no byte array
        // follows.
        byte[] data = encodeConch(this.conchInfo);
        dest.writeInt(data.length);
        if(data.length > 0)
        {
            dest.writeByteArray(data);
        }

        // The flag byte is always written, so the reader can tell whether two size ints follow.
        if(null != size)
        {
            dest.writeByte((byte)0x01);
            dest.writeInt(size.width);
            dest.writeInt(size.height);
        }
        else
            dest.writeByte((byte)0x00);

    }

    /**
     * Null or empty input gives null without calling the decoder.
     */
    private static Conch decodeConch(byte[] data)
    {
        if(null == data || data.length == 0)
            return null;

        return PerReqViewModel.decode(data, new Conch(), false);
    }

    private static byte[] encodeConch(Conch conchInfo)
    {
        if(null == conchInfo)
            return new byte[0];

        return PerReqViewModel.encode(conchInfo);
    }
}
