/*
 * One entry of a ContactProperty, with key, data, subtype and default flag.
 */
package app.contact.merge;

/**
 * 触点合并结果属性条目
 */
public class PropertyEntry {
   public String key;
   public String data;
   public boolean isDefault;
   public String subType;
}
