/*
 * Holds one step of an automated UI sequence: an activity or app to open, or the view text and
 * node classes to match, plus its timing. The step is passed between components as a Parcelable.
 * writeToParcel fixes the field order that CREATOR must read back. toString gives a readable form
 * only in debug builds.
 */
package com.tencent.qqpim.apps.permissionguidance.logic;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qqpim.common.config.DebugConfig;

import java.util.ArrayList;

public class Action implements Parcelable {
	public String title = null;
	public String packageName = "";
	public String activityName = "";
	public String viewText = null;
	public String eventClass = null;
	public String nodeClass = null;
	public String parentClass = "";
	/* type:
	 * 1. 打开某个Activity指令
	 * 6. 打开第三方应用包名
	 * 
	 * */
	public int type;
	public boolean enabled = false;
	public int sortIndex = 0;
	public long overTime = 0L;//单个操作超时时间
	public boolean fast = false;//是否加快模拟点击的频率
	public String extraText = "";
	public String extraDesc = "";
	public ArrayList<String> texts = new ArrayList<String>(1);
	
	
	public static final Parcelable.Creator<Action> CREATOR = new ActionCreator();
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here is the wire format. CREATOR must read type, enabled, the six strings,
		// the text count and list, eventClass, sortIndex and overTime in exactly this order.
		dest.writeInt(type);
		dest.writeInt(enabled ? 1 : 0);
		dest.writeString(title);
		dest.writeString(activityName);
		dest.writeString(viewText);
		dest.writeString(packageName);
		dest.writeString(nodeClass);
		dest.writeString(parentClass);
		// A null list and an empty list both become a single count of 0 with no list after it, so
		// a list follows only when the count is positive; for example ["OK"] writes 1 and then the
		// list.
		if (texts == null || texts.isEmpty()) {
			dest.writeInt(0);
		} else {
			dest.writeInt(texts.size());
			dest.writeStringList(texts);
		}
		dest.writeString(eventClass);
		dest.writeInt(sortIndex);
		dest.writeLong(overTime);
	}
	
	@Override
	public String toString() {
		// Outside debug builds, or for a type outside 1 to 7, this falls through to Object's
		// default form.
		if (DebugConfig.isDebug()) {
			if (1 == type) {
				return "openActivitySettingAction[" + packageName + " | "
						+ activityName + "] overTime|" + overTime;
			} else if (6 == type) {
				return "openAppActivityAction[" + packageName + "] overTime|" + overTime;
			} else if (2 == type
					|| 3 == type
					|| 7 == type
					|| 5 == type
					|| 4 == type) {
				return "[type|" + type +
						" text|" + texts +
						" mNodeClass|" + nodeClass +
						" parentClass|" + parentClass +
						" eventClass|" + eventClass + "] overTime|" + this.overTime;
				
			}
		}
		
		return super.toString();
	}
}
