/*
 * Row model for the contact-change list, holding either one contact (type 0) or a group header.
 */
package contactchange.model;

/**
 * 通讯录变化时显示的界面上呈现的每个item数据模型
 */
public class ContactChangeItem {
    /**
     * 0: 联系人; 1-5: 分组标签
     */
    public int type;
    public String name;
    public String phone;
    /**
     * 分组的标签
     */
    public String label;
    public int position;
    public boolean checked;
}
