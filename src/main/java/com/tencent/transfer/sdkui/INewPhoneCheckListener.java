/*
 * Callback that receives a new-phone check's boolean outcome and its error code.
 */
package com.tencent.transfer.sdkui;

public interface INewPhoneCheckListener {
	
	void onResult(boolean needShowChooseUI, int errorCode);

}
