/*
 * Plain holder for a type number and label, value and detail strings, set and read through
 * accessors with no checks; type starts at 0 and the strings at null.
 */
package com.tencent.belnonor.dao.object;

public class VCardMeta {
	private int type;

	private String label;
	private String value;
	private String detail;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}

}
