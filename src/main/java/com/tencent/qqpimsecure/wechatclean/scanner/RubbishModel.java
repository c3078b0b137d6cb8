/*
 * Holds one group of scan findings for display and cleanup: the paths, their total byte size, the
 * owning app, the rule's description and display data, and whether deletion is suggested. It can
 * pass between components as a Parcelable, but only part of its state is written.
 */
package com.tencent.qqpimsecure.wechatclean.scanner;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RubbishModel implements Parcelable{


    /**
     * These values match SoftDetailPath.mDataType; ScanHelper.setToSingleFile treats types 1 to 5
     * as media.
     */
    public static final int
    DATATYPE_OTHER = 0,
    DATATYPE_IMG = 1,
    DATATYPE_VIDEO = 2,
    DATATYPE_RADIO = 3,
    DATATYPE_IMG_IMPORTABLE = 4,
    DATATYPE_VIDEO_IMPORTABLE = 5;
    /**
     * 建议删除
     */
    public boolean suggest;
    /**
     * 文件夹包含的总大小,总文件大小
     */
    public long size;
    /**
     * app的名称 
     */
    public String appName;

    /**
     * app包名
     */
    public String packageName;
    /**
     * 垃圾描述信息，UI显示
     */
    public String description;

    /**
     * 该组垃圾的路径
     */
    public ArrayList<String> paths = new ArrayList<String>();

    /**
     * 这组垃圾的MD5值，用于Cache，唯一标识某一组垃圾。
     */
    public String md5;

    /**
     * 垃圾模块
     */
    public int type;
    
    /**
     * 垃圾显示类型
     */
    @SuppressWarnings({ "unused" })
	public int dataType;
    
    public String selectedCond; 
    
    /**
     * 清除提示
     */
    public String cleanTips;
    
    public int cleanPercent;
    
    public List<Integer> groups;
    /**
     * 一般用于存储详细信息
     */
    public Object extAttr;

    /**
     * Reads must follow writeToParcel's exact order: type, suggest, size, appName, packageName,
     * description, md5, paths. dataType, selectedCond, cleanTips, cleanPercent, groups and extAttr
     * are not parcelled and come back as 0 or null.
     */
    public static final Parcelable.Creator<RubbishModel> CREATOR = new Parcelable.Creator<RubbishModel>(){
        public RubbishModel createFromParcel(Parcel in){
            RubbishModel model = new RubbishModel();
            model.type = in.readInt();
            model.suggest = in.readInt() == 1;
            model.size = in.readLong();
            model.appName = in.readString();
            model.packageName = in.readString();
            model.description = in.readString();
            model.md5 = in.readString();
            // Fills the empty list created by the field initializer instead of allocating a new
            // one.
            in.readStringList(model.paths);
            return model;
        }
        public RubbishModel[] newArray(int size){
            return new RubbishModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(suggest ? 1 : 0);
        dest.writeLong(size);
        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeString(description);
        dest.writeString(md5);
        dest.writeStringList(paths);
    }
}
