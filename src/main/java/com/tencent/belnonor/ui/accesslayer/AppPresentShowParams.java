/*
 * Parcelable entry parameters for an app showcase page: a sync initialisation type and an
 * auto-sync flag. Both are written to a Parcel and rebuilt from it in the same field order.
 */
package com.tencent.belnonor.ui.accesslayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * app展示页入口参数
 */
public class AppPresentShowParams implements Parcelable {
  /** 同步初始化类型 */
  public SyncInitType syncInitType;
  /** 是否自动同步 */
  public boolean autoSync;

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // A null type is written as -1, otherwise as the enum ordinal rather than its flag, so
    // reordering the constants changes what existing parcels decode to.
    dest.writeInt(this.syncInitType == null ? -1 : this.syncInitType.ordinal());
    dest.writeByte(this.autoSync ? (byte) 1 : (byte) 0);
  }

  public AppPresentShowParams() {
  }

  /**
   * Must read the int and then the byte, matching the order used by writeToParcel.
   */
  protected AppPresentShowParams(Parcel in) {
    int tmpSyncInitType = in.readInt();
    this.syncInitType = tmpSyncInitType == -1 ? null : SyncInitType.values()[tmpSyncInitType];
    this.autoSync = in.readByte() != 0;
  }

  public static final Parcelable.Creator<AppPresentShowParams> CREATOR = new Parcelable.Creator<AppPresentShowParams>() {
    @Override
    public AppPresentShowParams createFromParcel(Parcel source) {
      return new AppPresentShowParams(source);
    }

    @Override
    public AppPresentShowParams[] newArray(int size) {
      return new AppPresentShowParams[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }


  /**
   * 同步初始化类型定义
   */
  public enum SyncInitType {
    NONE(0),
    /**
     * 初始化恢复数据
     */
    SYNCINIT_RECOVER(1),
    /**
     * 初始化推荐数据
     */
    SYNCINIT_RECOMMEND(2),
    /**
     * 初始化所有数据
     */
    SYNCINIT_ALL(3),
    /**
     * 初始化新用户
     */
    SYNCINIT_NEW_CUSTOMER(4);


    public int toInt() {
      return flag;
    }

    SyncInitType(int flag) {
      this.flag = flag;
    }

    int flag;

    /**
     * Values 0 to 4 map to the constant with that flag, and any other value maps to NONE, so
     * fromInt(7) returns NONE.
     */
    public static SyncInitType fromInt(int flag) {
      switch (flag) {
        case 0:
          return NONE;
        case 1:
          return SYNCINIT_RECOVER;
        case 2:
          return SYNCINIT_RECOMMEND;
        case 3:
          return SYNCINIT_ALL;
        case 4:
          return SYNCINIT_NEW_CUSTOMER;
        default:
          return NONE;
      }
    }
  }


}
