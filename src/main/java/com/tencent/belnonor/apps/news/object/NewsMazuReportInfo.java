/*
 * Carries one report record (scene, content id, action and extra) plus an operation telling
 * NewsMazuReportUploadIntentService whether to store the record or start an upload. The service
 * receives it as a Parcelable intent extra. Both enums are written as their ordinal, with -1 for
 * null, and writeToParcel uses the same field order as the Parcel constructor.
 */
package com.tencent.belnonor.apps.news.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 资讯上报对象
 */

public class NewsMazuReportInfo implements Parcelable {

    /**
     * 位置编码
     */
    public int scene;

    /**
     * 内容id
     */
    public String content;

    /**
     * 行为标识
     */
    public ReportAction action = ReportAction.EXPOSE;

    /**
     * 附加字段
     */
    public int extra;

    /**
     * 上报列表操作枚举
     */
    public enum ReportOperation {
        ADD,
        UPLOAD
    }

    /**
     * Has no default, so an unset operation is written as -1 and comes back null.
     */
    public ReportOperation operation;

    /**
     * 上报的对应的行为标识
     */
    public enum ReportAction {
        /**
         * 曝光
         */
        EXPOSE(0),

        /**
         * 点击
         */
        CLICK(1);

        private int flag;

        public int toInt() {
            return this.flag;
        }

        ReportAction(int flag) {
            this.flag = flag;
        }

        /**
         * Maps 0 to EXPOSE and 1 to CLICK and returns EXPOSE for any other value. Here the flag
         * values match the ordinals used in the parcel.
         */
        public static ReportAction fromInt(int flag) {
            switch (flag) {
                case 0:
                    return EXPOSE;
                case 1:
                    return CLICK;
            }
            return EXPOSE;
        }
    }

    public NewsMazuReportInfo() {
    }

    protected NewsMazuReportInfo(Parcel in) {
        scene = in.readInt();
        content = in.readString();
        int tmpAction = in.readInt();
        // A stored 1 indexes values() and gives CLICK; -1 gives back null.
        action = tmpAction == -1 ? null : ReportAction.values()[tmpAction];
        extra = in.readInt();
        int tmpOperation = in.readInt();
        // A stored 1 gives UPLOAD and 0 gives ADD, the order in which the constants are declared.
        operation = tmpOperation == -1 ? null : ReportOperation.values()[tmpOperation];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(scene);
        dest.writeString(content);
        dest.writeInt(action == null ? -1 : action.ordinal());
        dest.writeInt(extra);
        dest.writeInt(operation == null ? -1 : operation.ordinal());
    }

    public static final Creator<NewsMazuReportInfo> CREATOR = new Creator<NewsMazuReportInfo>() {
        @Override
        public NewsMazuReportInfo createFromParcel(Parcel in) {
            return new NewsMazuReportInfo(in);
        }

        @Override
        public NewsMazuReportInfo[] newArray(int size) {
            return new NewsMazuReportInfo[size];
        }
    };
}
