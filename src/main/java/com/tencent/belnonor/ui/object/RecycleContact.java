/*
 * Builds a recycle-bin row from a ContactSummary. The constructor copies the summary's fields,
 * maps belongTo to a RemoveState, then builds the removal hint and, for a non-empty number, a
 * location string. The hint reads deleteTime and the storage VIP level as they are when the object
 * is built.
 */
package com.tencent.belnonor.ui.object;

import android.text.TextUtils;

import protocol.ContactSummary;

import com.tencent.belnonor.R;
import com.tencent.tccdb.TelNumberLocator;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import storage.StorageInfo;
import storage.StorageManager2;

import java.io.Serializable;

/**
 * 回收站里的联系人
 */
public class RecycleContact implements Serializable {
    public String name = "";
    public String phoneNumber = "";
    public String timeText;
    public String location = "";
    public int contactId = 0;
    public int groupId = 0;
    public int sourceType = 0;
    public RemoveState state = RemoveState.LOCAL_DEL_EXIST_ON_WEB;
    public int recycleTime = 0;

    private boolean selected = false;
	public long deleteTime;

    /*
     恢复时的状态
     */
    public enum RemoveState {
        LOCAL_DEL_EXIST_ON_WEB,         //已同步，已删除-网络上仍存在
        WEB_RECYCLE,                    //未同步，已删除-网络上回收站
        LOCAL_NEW_ADD_THEN_DELETE       //新增未同步，被删除
    }

    public RecycleContact(ContactSummary contactSummary) {
        this.contactId = contactSummary.contactId;
        this.recycleTime = contactSummary.recycleTime;
        this.name = contactSummary.name;
        this.phoneNumber = contactSummary.phoneNumbers;
        this.sourceType = contactSummary.belongTo;
        this.selected = false;
        // deleteTime must be assigned before buildRemoveHint runs below, because the hint reads
        // this field rather than a parameter.
        this.deleteTime = contactSummary.deleteTime;

        // belongTo 2 maps to LOCAL_DEL_EXIST_ON_WEB, 32 to WEB_RECYCLE, and any other value,
        // including 0, to LOCAL_NEW_ADD_THEN_DELETE.
        if (contactSummary.belongTo == 2) {
            state = RemoveState.LOCAL_DEL_EXIST_ON_WEB;
        } else if(contactSummary.belongTo == 32) {
            state = RemoveState.WEB_RECYCLE;
        } else {
            state = RemoveState.LOCAL_NEW_ADD_THEN_DELETE;
        }
        timeText = buildRemoveHint(contactSummary.recycleTime, state);
        FileLog.logInfo("recyclelogic", "time:" + timeText);
        if (!TextUtils.isEmpty(phoneNumber)) {
            location = locatePhone(phoneNumber);
        }
    }

    /**
     * Joins region and city, then a space and the carrier, as the locator fills them; returns an
     * empty string when no default locator is available.
     */
    private String locatePhone(String phoneNumber) {
        StringBuffer bufLoc = new StringBuffer();
        StringBuffer bufCity = new StringBuffer();
        StringBuffer bufIsp = new StringBuffer();
        TelNumberLocator numLocator = TelNumberLocator.getDefault(AppContext.context);
        String localNumber = "";
        if (null != numLocator) {
            numLocator.getLocation(bufLoc, bufCity, bufIsp, phoneNumber, false);
            localNumber = bufLoc.toString() + bufCity.toString() + " " + bufIsp.toString();
        }
        return localNumber;
    }

    /**
     * 创建时间显示文本
     * 
     * @param timeMs
     *            联系人被删除时间
     * @param stats
     *            联系人删除前的状态信息
     */
    private String buildRemoveHint(int timeMs, RemoveState stats) {
        // A recycleTime of 0 returns the unknown-time text before any storage or deleteTime check.
        if (0 == timeMs) {
            return AppContext.context.getString(R.string.recover_contact_unknown);
        }
        
        StorageInfo sinfo = StorageManager2.getInstance().getStorageInfo();
        // Any VIP level other than NORMAL gets the VIP text whatever deleteTime is; a null storage
        // info falls through to the deleteTime check.
        if(null != sinfo && sinfo.vipLevel != StorageInfo.VipLevel.NORMAL) {
			return AppContext.context.getString(R.string.recycle_remove_days_vips);
        }

        String hint = "";
        // A deleteTime of 0 or below uses the zero-days text; otherwise deleteTime is the format
        // argument of the days string, e.g. 5 is substituted as 5.
        if(deleteTime <= 0) {
			hint = AppContext.context.getString(R.string.recycle_remove_days_zero);
        } else {
        	hint = AppContext.context.getString(R.string.recycle_remove_days, deleteTime);
        }
        return hint;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean sect) {
        this.selected = sect;
    }

}
