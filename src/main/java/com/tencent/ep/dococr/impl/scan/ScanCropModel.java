/*
 * Mutable data for one scan crop that can cover two sides. Each side has a crop rectangle, a
 * raw-image key, a cropped-image key and a scan type. It also holds a crop mode and two UI flags,
 * and is sent between components as a Parcelable. writeToParcel and the Parcel constructor handle
 * the fields in the same fixed order, so adding a field means changing both in step.
 */
package com.tencent.ep.dococr.impl.scan;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class ScanCropModel implements Parcelable {

    public int cropId;

    public RectF firstRect;

    public String firstRawKey;

    public String firstCropKey;

    // 第二面
    public RectF secondRect;
    public String secondRawKey;
    public String secondCropKey;
    /**
     * Both sides default to scan type 5 and the crop mode to 1 until the object is filled in or
     * read from a parcel.
     */
    public int firstScanType = 5;
    public int secondScanType = 5;
    public int cropMode = 1;

    /**
     * Starts on the first side and unselected; the flags travel with the parcel.
     */
    public boolean isFirst = true;

    public boolean isSelected = false;

    public static final Creator<ScanCropModel> CREATOR = new Creator<ScanCropModel>() {
        @Override
        public ScanCropModel createFromParcel(Parcel source) {
            return new ScanCropModel(source);
        }

        @Override
        public ScanCropModel[] newArray(int size) {
            return new ScanCropModel[size];
        }
    };


    @Override
    public String toString() {
        return "ScanCropModel{" +
                "id=" + cropId +
                ", firstBmpRectF=" + firstRect +
                ", firstRawKey='" + firstRawKey + '\'' +
                ", firstCropKey='" + firstCropKey + '\'' +
                ", secondBmpRectF=" + secondRect +
                ", secondRawKey='" + secondRawKey + '\'' +
                ", secondCropKey='" + secondCropKey + '\'' +
                ", firstScanType=" + firstScanType +
                ", secondScanType=" + secondScanType +
                ", isFirst=" + isFirst +
                '}';
    }

    protected ScanCropModel(Parcel in) {
        this.cropId = in.readInt();
        // Loading through RectF's class loader lets the framework type be rebuilt, and a null
        // rectangle written by writeParcelable comes back as null.
        this.firstRect = in.readParcelable(RectF.class.getClassLoader());
        this.firstRawKey = in.readString();
        this.firstCropKey = in.readString();
        this.secondRect = in.readParcelable(RectF.class.getClassLoader());
        this.secondRawKey = in.readString();
        this.secondCropKey = in.readString();
        this.firstScanType = in.readInt();
        this.secondScanType = in.readInt();
        this.cropMode = in.readInt();
        // Booleans travel as one byte each: 1 for true, 0 for false, and any nonzero byte reads
        // back as true.
        this.isFirst = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must stay identical to the Parcel constructor: id, first side, second
        // side, both scan types, crop mode, then the two flags.
        dest.writeInt(this.cropId);
        dest.writeParcelable(this.firstRect, flags);
        dest.writeString(this.firstRawKey);
        dest.writeString(this.firstCropKey);
        dest.writeParcelable(this.secondRect, flags);
        dest.writeString(this.secondRawKey);
        dest.writeString(this.secondCropKey);
        dest.writeInt(this.firstScanType);
        dest.writeInt(this.secondScanType);
        dest.writeInt(this.cropMode);
        dest.writeByte(this.isFirst ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }
}
