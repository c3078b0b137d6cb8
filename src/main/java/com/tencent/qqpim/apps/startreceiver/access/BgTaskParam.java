/*
 * Immutable task settings, built through TaskParamBuilder or restored from a Parcel when crossing
 * processes. The builder exposes only param, flag and delay. taskType and sourceType are therefore
 * 0 on any builder-made instance and differ only when read from a Parcel that carried other
 * values.
 */
package com.tencent.qqpim.apps.startreceiver.access;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 启动任务所需要的参数类，通过该类访问任务
 *
 */
public class BgTaskParam implements Parcelable {

    /**
     * 回调结果跟随Bundle传递过来
     */
    public final Parcelable param;

    /**
     * 标识查询接口；
     * true以json方式返回查询结果
     * false以Object方式返回查询结果
     */
    public final boolean flag;

    /**
     * 任务延迟时间，单位毫秒
     */
    public final long delay;

    /**
     * 任务类型
     * 暂不提供外部设置此字段
     */
    public final int taskType;

    /**
     * 发送回调的来源
     * 暂不提供外部设置此字段
     */
    public final int sourceType;

    /**
     * 请求启动任务所需要的数据，这里主要用于任务内部保存请求数据，
     * 通道赋值
     */
    public BgTaskParam(TaskParamBuilder builder) {
        this.param = builder.param;
        this.flag = builder.flag;
        this.delay = builder.delay;
        this.taskType = builder.taskType;
        this.sourceType = builder.sourceType;
    }
    /**
     * 请求启动任务所需要的数据，这里主要用于任务内部保存请求数据，
     * build设值
     */
    public static class TaskParamBuilder {
        /**
         * Defaults that build() uses for any setter not called: no param, flag false, no delay,
         * and type and source 0.
         */
        private Parcelable param = null;
        private boolean flag = false;
        private long delay = 0;
        private int taskType = 0;
        private int sourceType = 0;
        /**
         * 数据回调返回参数
         */
        public TaskParamBuilder setParam(Parcelable param) {
            this.param = param;
            return this;
        }

        /**
         * 设定查询接口返回的结果类型
         * true以json方式返回查询结果
         * false以Object方式返回查询结果
         */
        public TaskParamBuilder setFlag(boolean flag) {
            this.flag = flag;
            return this;
        }

        /**
         * 设置任务的延迟时间，单位毫秒
         * 如果任务需要延迟一段时间再执行，可以使用此接口
         */
        public TaskParamBuilder setDelay(long delay) {
            // Stored as given. No check on negative values is made here.
            this.delay = delay;
            return this;
        }


        /**
         * 创建请求
         */
        public BgTaskParam build() {
            return new BgTaskParam(this);
        }
    }
	/**
	 * Must read in the same order writeToParcel writes: param, flag as a byte, delay, taskType,
	 * sourceType.
	 */
	protected BgTaskParam(Parcel in) {
        param = in.readParcelable(getClass().getClassLoader());
        // Any non-zero byte reads as true. writeToParcel writes only 1 or 0.
        flag = in.readByte() != 0;
        delay = in.readLong();
        taskType = in.readInt();
        sourceType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name with the data, and the read side resolves it with
        // this class's loader.
        dest.writeParcelable(param, flags);
        dest.writeByte((byte) (flag ? 1 : 0));
        dest.writeLong(delay);
        dest.writeInt(taskType);
        dest.writeInt(sourceType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

	public static final Creator<BgTaskParam> CREATOR = new Creator<BgTaskParam>() {
        @Override
        public BgTaskParam createFromParcel(Parcel in) {
            return new BgTaskParam(in);
        }

        @Override
        public BgTaskParam[] newArray(int size) {
            return new BgTaskParam[size];
        }
    };

}
