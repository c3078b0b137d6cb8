package com.tencent.transfer.apps.datacount;

public interface IDataCountProcess{
	/**
	 * 获取联系人信息条数
	 * @return 返回联系人信息统计数量
	 */
	DataNumObject getContactNum();

	/**
	 * 获取短信信息条数
	 * 
	 * @return 返回短信信息统计数量
	 */
	DataNumObject getSmsNum();

	
	/**
	 * 获取通话记录信息条数
	 * 
	 * @return 返回通话记录信息数量
	 */
	DataNumObject getCallLogNum();

	/**
	 * 获取书签信息条数
	 * 
	 * @return 返回书签信息数量
	 */
	DataNumObject getBookmarkNum();
	

	/**
	 * 获取日历信息条数
	 * 
	 * @return 返回日历信息的统计数
	 */
	DataNumObject getCalendarNum();

	
	/**
	 * 获取应用软件带条数
	 * 
	 * @return 返回软件信息的统计数
	 */
	DataNumObject getSoftwareNum();
	
	/**
	 * These return nothing; each result goes to the implementation's count listener before the
	 * method returns.
	 */
	void getPhotoNum();
	void getMusicNum();
	void getVideoNum();
}
