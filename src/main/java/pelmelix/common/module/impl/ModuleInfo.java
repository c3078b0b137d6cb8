package pelmelix.common.module.impl;

import java.util.HashMap;

import pelmelix.common.BaseModule;

/**
 * 
 * @Description 模块信息类
 * 各个模块的基础信息类，包含版本信息等属性，参见{@link pelmelix.common.BaseModule}。
 */

public class ModuleInfo extends BaseModule {
	
	private HashMap<String, Object> attributes = new HashMap<String, Object>(); // 属性数据

	 /**
	 * 
	 * @Description 设置属性
	 * 使用特定的key存放想要设置的属性，属性类型是Object.
	 * @param key 用来设置key值
	 * @param value 属性的值
	 */
	 public void setAttribute(String key, Object value) {
		 // An existing key is overwritten; a null key and null values are accepted.
		 attributes.put(key, value);
	 }
	 
	 /**
	 * 
	 * @Description 获取属性
	 * 通过key获取对应的属性值。
	 * @param key 通过给定的key获取属性
	 * @return 返回key所对应的属性。如果键不存在，返回null。
	 */
	 public Object getAttribute(String key) {
		return attributes.get(key);
	 }
	 
	 /**
	 * 
	 * @Description 是否系统模块
	 * 
	 * @return 根据key="isSystem"对应的值判断是否系统模块，不存在返回false.
	 */
	 public boolean isSystem() {
		Object o = attributes.get("isSystem");
		// A missing key means false; a stored value that is not a Boolean throws
		// ClassCastException.
		return o == null ? false : (Boolean) o;
	 }
	 
	 /**
	 * 
	 * @Description 获取模块的版本号
	 * 根据key="version"对应的值获取。
	 * @return 某个模块的版本号
	 */
	 public String getVersion() {
		// Non-String values go through toString(), so a stored number still yields text; missing
		// gives null.
		return toText(attributes.get("version"));
	 }
	 

	/**
	 * 强制转化为字符串
	 */
	private String toText(Object object) {
		String text = null;
		if (object == null) {
			text = null;
		} else if (object instanceof String) {
			text = (String) object;
		} else {
			text = object.toString();
		}
		return text;
	}
}
