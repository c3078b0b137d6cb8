/*
 * Carries a software update command as public fields and moves it through Android Parcels.
 * writeToParcel writes the base part and then each field in a fixed order. The Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package com.tencent.belnonor.common.clound.object;

import DorveRio.TimeCtrl;
import DorveRio.TipsInfo;

import BELNONOR.Patch;
import BELNONOR.ProductVer;
import BELNONOR.SilentDownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.belnonor.service.background.protocol.PushNotifyBase;

/**
 * 软件更新调度命令
 */
public class SoftUpdateGalroDor extends PushNotifyBase {

    public String updateMessage = "";
    public int updateVersionCode = 0;
    public ProductVer productVersion = null;
    public int updateType = 0;
    public int updateFlags = 0;
    public String downloadUrl = "";
    public String updateMd5 = "";
    public Patch patchInfo = null;
    public String updateTitle = "";
    public boolean forceUpdate = true;
    public SilentDownload silentDownloadInfo = null;
    public TipsInfo tipsInfo = null;
    public TimeCtrl timeControl = null;
    public int updateStatus;

    /**
     * The platform finds this factory by the name CREATOR. createFromParcel goes through the
     * Parcel constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<SoftUpdateGalroDor>() {
        @Override
        public SoftUpdateGalroDor createFromParcel(Parcel pParcel) {
            return new SoftUpdateGalroDor(pParcel);
        }

        @Override
        public SoftUpdateGalroDor[] newArray(int pSize) {
            return new SoftUpdateGalroDor[pSize];
        }
    };

    /**
     * Leaves each field at its initializer, so forceUpdate starts true and every nested object
     * starts null.
     */
    public SoftUpdateGalroDor() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, with the base part first. Moving or
     * dropping any read shifts every later value onto the wrong field.
     */
    protected SoftUpdateGalroDor(Parcel pParcel) {
        super(pParcel);
        updateMessage = pParcel.readString();
        updateVersionCode = pParcel.readInt();
        productVersion = pParcel.readParcelable(ProductVer.class.getClassLoader());
        updateType = pParcel.readInt();
        updateFlags = pParcel.readInt();
        downloadUrl = pParcel.readString();
        updateMd5 = pParcel.readString();
        patchInfo = pParcel.readParcelable(Patch.class.getClassLoader());
        updateTitle = pParcel.readString();
        // Any nonzero byte reads back as true, which matches the 1 or 0 written for forceUpdate.
        forceUpdate = pParcel.readByte() == 0 ? false : true;
        silentDownloadInfo = pParcel.readParcelable(SilentDownload.class.getClassLoader());
        tipsInfo = pParcel.readParcelable(TipsInfo.class.getClassLoader());
        timeControl = pParcel.readParcelable(TimeCtrl.class.getClassLoader());
        updateStatus = pParcel.readInt();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel pParcel, int pFlags) {
        // The base part goes first because the constructor reads it first. A null nested object is
        // written as a null marker and reads back as null.
        super.writeToParcel(pParcel, pFlags);
        pParcel.writeString(updateMessage);
        pParcel.writeInt(updateVersionCode);
        pParcel.writeParcelable(productVersion, 0);
        pParcel.writeInt(updateType);
        pParcel.writeInt(updateFlags);
        pParcel.writeString(downloadUrl);
        pParcel.writeString(updateMd5);
        pParcel.writeParcelable(patchInfo, 0);
        pParcel.writeString(updateTitle);
        pParcel.writeByte(forceUpdate ? (byte) 1 : (byte) 0);
        pParcel.writeParcelable(silentDownloadInfo, 0);
        pParcel.writeParcelable(tipsInfo, 0);
        pParcel.writeParcelable(timeControl, 0);
        pParcel.writeInt(updateStatus);
    }

}
