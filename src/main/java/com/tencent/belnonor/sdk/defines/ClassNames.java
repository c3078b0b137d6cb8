/*
 * Maps integer indexes to fully qualified class name strings, grouped by role: login models, sync
 * processors, DAOs, vCard converters, a picture provider and a network adapter. Each group pairs a
 * private string array with a public enum whose getIndex value is a position in that array, plus a
 * static lookup method that reads the array at that position. For example,
 * LoginModelIndex.E_CLASS_INDEX_MobileLoginModel.getIndex() returns 1, and getLoginClassName2(1)
 * returns the mobile login model's name. The methods only return strings.
 */
package com.tencent.belnonor.sdk.defines;

import com.tencent.wscl.wslib.platform.Logger;

public class ClassNames {
	/**
	 * Position i must match the LoginModelIndex constant whose getIndex returns i. A new name
	 * therefore goes at the end, together with a new constant that uses the next number.
	 */
	private static final String[] loginClassNames = {
			"com.tencent.belnonor.sdk.apps.account.qq.QQLoginModel",
			"com.tencent.belnonor.sdk.apps.account.mobile.MobileLoginModel",
			"com.tencent.belnonor.sdk.apps.account.thirdparty.ThirdPartyLoginModel",
			"com.tencent.belnonor.sdk.apps.account.thirdparty.VKeyLoginModel",
			"com.tencent.belnonor.sdk.apps.account.qq.QQLoginModelVkey" } ;
	
	private static final String[] syncClassNames = {
		"com.tencent.belnonor.sdk.sync.datasync.dhw.DhwSyncProcessor",
		// TCC数据同步
		"com.tencent.belnonor.sdk.sync.datasync.tcc.TccSyncProcessor" };
	
	
	private static final String[] daoClassNames = {
		"com.tencent.belnonor.sdk.sync.contact.SYSContactDao",
		"com.tencent.belnonor.sdk.sync.sms.SYSSmsDao",
		"com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2"
		} ;

	private static final String[] vCardClassNames = {
		"com.tencent.belnonor.sdk.defines.VCard4Contact",
		"com.tencent.belnonor.sdk.defines.VCard4SMS",
		"com.tencent.belnonor.sdk.defines.VCard4CallLog"
	} ;
	
	//拍照备份所使用到得客户端的类名
	private static final String[] pictureClassNames = {
		"com.tencent.belnonor.transfer.services.data.dataprovider.media.dataProcess.PictureProvider"
		} ;
	
	//网络传输库所在类名
	private static final String[] netAdapterClassNames = {
		"com.tencent.belnonor.sdk.libs.netengine.DhwNetAdapter" } ;
	
	/**
	 * Each constant carries its array position explicitly instead of relying on ordinal().
	 * Reordering the constants keeps lookups working as long as each number still matches the
	 * array.
	 */
	public enum LoginModelIndex {
		E_CLASS_INDEX_QQLoginModel (0),
		E_CLASS_INDEX_MobileLoginModel (1),
		E_CLASS_INDEX_ThirdPartyLoginModel (2),
		E_CLASS_INDEX_VkeyLoginModel (3),
		E_CLASS_INDEX_QQLoginModelVkey (4) ;
		/**
		 * The -1 initializer is always overwritten, because every constant passes a number to the
		 * constructor.
		 */
		private int index = -1;
		
		LoginModelIndex (int index) {
			this.index = index;
		}
		
		public int getIndex() {
			return index;
		}
	}
	
	public enum SyncProcessorIndex {
		E_CLASS_INDEX_DhwSyncProcessor (0),
		E_CLASS_INDEX_SyncProcessor (1) ;
		private int index = -1;
		
		SyncProcessorIndex (int index) {
			this.index = index;
		}
		
		public int getIndex() {
			return index;
		}
	}
	
	public enum DaoIndex {
		E_CLASS_INDEX_SYSContactDao (0),
		E_CLASS_INDEX_SYSSmsDao (1),
		E_CLASS_INDEX_SYSCallLogDao (2) ;
		private int index = -1;
		
		DaoIndex (int index) {
			this.index = index;
		}
		
		public int getIndex() {
			return index;
		}
	}
	
	public enum VCardIndex {
		E_CLASS_INDEX_VCARD4CONTACT (0),
		E_CLASS_INDEX_VCARD4SMS (1),
		E_CLASS_INDEX_VCARD4CALLLOG (2) ;
		private int index = -1;
		
		VCardIndex (int index) {
			this.index = index;
		}
		
		public int getIndex() {
			return index;
		}
	}
	
	public enum PictureIndex{
		E_CLASS_INDEX_PhotoProvider (0);
		private int index = -1;
		
		PictureIndex(int index){
			this.index = index;
		}
		
		public int getIndex(){
			return index;
		}
	}
	
	public enum NetAdapterIndex{
		E_CLASS_INDEX_DHWNETADAPTER (0);
		private int index = -1;
		NetAdapterIndex(int index){
			this.index = index;
		}
		
		public int getIndex(){
			return index;
		}
	}

	/**
	 * Returns the name at index, or null when index is negative or at least 5. The out-of-range
	 * case is logged rather than thrown, so callers must check for null. For example, index 3
	 * gives the VKeyLoginModel name and index 5 gives null.
	 */
	public static String getLoginClassName2(int index){
		String name = null ;
		try {
			name = loginClassNames[index] ;
		} catch (IndexOutOfBoundsException ex) {
			Logger.e("ClassDefiner", "getLoginClassName()" + ex.toString());
		}
		return name ;
	}

	/**
	 * Same lookup over the two sync processor names: only 0 and 1 are valid, and anything else
	 * logs and yields null.
	 */
	public static String getSyncClassName2(int index){
		String name = null ;
		try {
			name = syncClassNames[index] ;
		} catch (IndexOutOfBoundsException ex) {
			Logger.e("ClassDefiner", "getSyncClassName()" + ex.toString());
		}
		return name ;
	}

	public static String getDaoClassName2(int index){
		String name = null ;
		try {
			name = daoClassNames[index] ;
		} catch (IndexOutOfBoundsException ex) {
			Logger.e("ClassDefiner", "getDaoClassName()" + ex.toString());
		}
		return name ;
	}
	
	public static String getVCardClassName2(int index){
		String name = null ;
		try {
			name = vCardClassNames[index] ;
		} catch (IndexOutOfBoundsException ex) {
			Logger.e("ClassDefiner", "getVCardClassName()" + ex.toString());
		}
		return name ;
	}
	
	public static String getPictureClassName(int index){
		String name = null;
		try {
			name = pictureClassNames[index] ;
		}catch(IndexOutOfBoundsException ex){
			Logger.e("ClassDefiner", "getVCardClassName()" + ex.toString());
		}
		return name;
	}
	
	/**
	 * Only index 0 is valid here, and every other value returns null.
	 */
	public static String getNetAdapterClassName2(int index){
		String name = null;
		try {
			name = netAdapterClassNames[index] ;
		}catch(IndexOutOfBoundsException ex){
			Logger.e("ClassDefiner", "getNetAdapterClassName()" + ex.toString());
		}
		return name;
	}
}
