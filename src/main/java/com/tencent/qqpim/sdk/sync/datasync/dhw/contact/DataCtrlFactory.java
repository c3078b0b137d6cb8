/*
 * Maps a numeric data type to its controller: 1 contacts, 2 groups, 3 photos, 4 SMS, each built
 * with the same guid.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.contact;

import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.DataSyncCtrl;

/**
 * 根据数据类型创建对应的数据控制器
 *
 */
public class DataCtrlFactory {
	
	
	public static DataSyncCtrl createCtrl(final int opType, final String guid){

        AbstractDataCtrl dataBase = null;
		switch (opType){
            case 1: //联系人
                dataBase = new ContactDataController(guid);
                break;
            case 2: //群组
                dataBase = new GroupDataCtrl(guid);
                break;
            case 3: //头像
                dataBase = new PhotoDataCtrl(guid);
                break;
            case 4: //短信
                dataBase = new SmsDataCtrl(guid);
                break;
		}

		// Any other type leaves dataBase null, so callers must check the result before use.
		return dataBase;
		
	}

}
