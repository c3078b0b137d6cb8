/*
 * Contract for one backed-up record, tagged by ItemType as a contact, message, call log,
 * block/allow list, bookmark or calendar entry. It exposes status flags, a checksum computed under
 * a FilterType, an attached VCardLine contact, its list of items and a source id.
 */
package app.transfer;

import com.tencent.belnonor.dao.object.VCardLine;

import java.util.List;

public interface BackupItem {
    enum ItemType {
        VCARD,	// 标准Vcard
        VMESSAGE,	// 短信
        VCALLLOG,	// 通话记录
        VWBLIST,	// 黑白名单
        VBOOKMARK,	// 浏览器书签
        VCALENDAR  // 日历
    }

    /**
     * Passed to checksum to choose which content is summed, though WbListItem's implementation
     * ignores it.
     */
    public static enum FilterType {
        FILTER_ALL,           			//所有内容
        FILTER_CONTACT_ALL_WITH_PHOTO_MD5_WITHOUT_GROUP,
        FILTER_CONTACT_ALL_WITH_PHOTO_MD5,
        FILTER_CONTACT_ALL_ITEMS,
        FILTER_CONTACT_NO_PHOTO_NO_PHOTOMD5_NO_GROUP,  // 不含照片/分组/照片消息摘要
        FILTER_CONTACT_NO_PHOTO, // 不含照片
        FILTER_CONTACT_NO_GROUP,  // 不含分组
        FILTER_CONTACT_ONLY_PHOTO,
        FILTER_CONTACT_ONLY_GROUP_ID,
        FILTER_CONTACT_ONLY_DISPLAY_NAME,
        FILTER_CONTACT_NAME_AND_PHONE_AND_EMAIL, //只含联系人名字，电话和邮箱
        FILTER_SMS_ALL,           		//短信的所有内容
        FILTER_SMS_PHONENUM,      		//短信地址
        FILTER_CALLlOG_ALL ,      		//通话记录所有内容
        FILTER_CALLlOG_DATE,			//通话记录日期
        FILTER_CALLLOG_PHONENUM ,		//通话记录地址
        FILTER_CALLLOG_NAME
    }

    public boolean isEmpty();

    public boolean isChanged();

    public boolean isDeleted();

    public boolean isUploaded();

    public boolean isReady();
    /**
     * 获取backupitem类型
     */
    public ItemType getType();
    /**
     * 获取backupitem校验和
     */
    public long checksum(FilterType ftype);

	public boolean bindContact(VCardLine vc);
    public void setContact(VCardLine vc);
    public VCardLine getContact();
    /**
     * Returns a raw List, so callers must cast each element themselves.
     */
    public List getItems();

    public void setSourceId(String sid);
	public String getSourceId();
}
