/*
 * Holds the parsed scan-upload switch and command record; handleResp sets open on every successful
 * parse.
 */
package com.tencent.belnonor.common.galrodor.business.scandataupload;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class ScanDataUploadInfo {

	// 开启允许扫软件上报
	public boolean open = true;

    // 保存服务端的原始数据,用以保存到云指示旧表中
    public GalroDorConfigEntry galroDorObject;	
}
