/*
 * Plain data for one check-up result row, holding its code, title, count, result level and detail
 * status. All fields are public and are filled by the constructor.
 */
package com.tencent.qqpim.apps.doctor.ui.detail;

import com.tencent.qqpim.apps.doctor.model.CheckStatus;

public class DoctorItem {
    /**
     * 项目ID
     */
	public int code;
	
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 文件个数or联系人个数
	 */
	public int count;
	
	/**
	 * 体检结果分级
	 */
	public int level;
	
	/**
	 * 体检结果详情
	 */
	public CheckStatus detail;
	
	public DoctorItem(int paramCode, String paramTitle, int paramCount, int paramLevel, CheckStatus paramDetail) {
		this.code = paramCode;
		this.title = paramTitle;
		this.count = paramCount;
		this.level = paramLevel;
		this.detail = paramDetail;
	}
	
	
}
