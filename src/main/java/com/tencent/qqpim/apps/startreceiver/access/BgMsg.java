/*
 * Carries a task request between processes, either as a Parcel or as a Bundle under fixed keys.
 * writeToParcel and the Parcel constructor must keep the same order: cmd, param, taskParam,
 * taskIds. toBundle and the Bundle constructor must use the same key names.
 */
package com.tencent.qqpim.apps.startreceiver.access;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务进程间，数据传送类
 * 
 *
 */
public class BgMsg implements Parcelable {

    public static final String TAG = BgMsg.class.getSimpleName();

	/**
	 * 命令码
	 */
	@Deprecated
	public int cmd ;
	/**
	 * 任务ID
	 */
	public List<Integer> taskIds;
	/**
	 * 回调传递参数
	 */
	public Parcelable param;
	/**
	 * 所需要执行的任务所需要的数据
	 */
	public BgTaskParam taskParam ;
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cmd);
		dest.writeParcelable(param, flags);
		dest.writeParcelable(taskParam, flags);
		dest.writeList(taskIds);
	}

	/**
	 * 构造函数
	 */
	public BgMsg() {

	}

	/**
	 * 构造函数
	 */
	public BgMsg(Bundle in) {
	    if(in == null){
	        return;
	    }
	    // Sets the class loader so that nested Parcelables such as BgTaskParam can be unmarshalled
	    // when read from the Bundle.
	    in.setClassLoader(BgMsg.class.getClassLoader());
		// A Bundle without a cmd entry yields -1. A null Bundle leaves cmd at 0 and every other
		// field null.
		cmd = in.getInt("cmd", -1);
		param = in.getParcelable("param");
		taskParam = in.getParcelable("taskParam");
        taskIds = in.getIntegerArrayList("taskIds");
	}
	/**
	 * 构造函数
	 */
	protected BgMsg(Parcel in) {
		cmd = in.readInt();
		param =  in.readParcelable(getClass().getClassLoader());
		taskParam= in.readParcelable(getClass().getClassLoader());
		// readArrayList returns an untyped list whose elements are the Integers written by
		// writeList.
		taskIds = in.readArrayList(getClass().getClassLoader());
	}
	/**
	 * Bundle
	 */
	public Bundle toBundle(){
		Bundle out = new Bundle();
		out.putInt("cmd", cmd);
		out.putParcelable("param", param);
		FileLog.logInfo(TAG, "param="+param);
		out.putParcelable("taskParam", taskParam);
		FileLog.logInfo(TAG, "taskParam="+taskParam);
		// The cast requires taskIds to be an ArrayList or null. sendTask supplies an ArrayList.
		out.putIntegerArrayList("taskIds", (ArrayList<Integer>)taskIds);
		return out;
	}
    public static final Parcelable.Creator<BgMsg> CREATOR = new Parcelable.Creator<BgMsg>() {
    	/**
    	 * 构造函数
    	 */
    	BgMsg parseParcel(Parcel in){
    		return new BgMsg(in);
    	}
    	/**
    	 * 构建数组
    	 */
		BgMsg[] createArray(int size){
			return new BgMsg[size];
		}
        // Delegates through parseParcel to the Parcel constructor.
        public BgMsg createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        public BgMsg[] newArray(int size) {
            return createArray(size);
        }
    };

}
