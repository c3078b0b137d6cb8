package com.tencent.belnonor.ui.object;

/**
 * Option state set through setters. Defaults are position 0, index -1, hidden, unchecked and a
 * null label.
 */
public class SyncOptions {

	/**
	 * 选项显示位置
	 */
	private int position = 0;
	/**
	 * 索引
	 */
	private int index = -1;
	/**
	 * 是否可见
	 */
	private boolean visible = false;
	/**
	 * 选项文本
	 */
	private String label = null;
	/**
	 * 是否选中
	 */
	private boolean checked = false;

	/**
	 * @return the checked
	 */
	public boolean isChecked() {
		return checked;
	}

	/**
	 * @param checked
	 *            the checked to set
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param index
	 *            the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		// Returns -1 until setIndex is called.
		return index;
	}

	/**
	 * @param visible
	 *            the visible to set
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Keeps the field defaults; callers fill in every value through setters.
	 */
	public SyncOptions() {

	}

	/**
	 * @param position
	 *            the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}
}
