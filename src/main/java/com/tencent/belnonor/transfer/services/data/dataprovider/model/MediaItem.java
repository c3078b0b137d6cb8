/*
 * Plain mutable bean for a media item: a byte payload, a name, a checked flag and four integers
 * (index, count, start, end), each with a getter and setter. No checks link the fields, so start,
 * end, index and count may hold any values, and payload may be null.
 */
package com.tencent.belnonor.transfer.services.data.dataprovider.model;

public class MediaItem {
	private int index;
	private int count;
	private int start;
	private int end;
	/**
	 * getPayload returns the same array that was set, so changes made through either reference are
	 * shared.
	 */
	private byte[] payload;
	private String name;
	private boolean checked;

	public int getIndex() {
		return this.index;
	}

	public void setIndex(final int index) {
		this.index = index;
	}

	public int getCount() {
		return this.count;
	}

	public void setCount(final int count) {
		this.count = count;
	}

	public byte[] getPayload() {
		return this.payload;
	}

	public void setPayload(final byte[] payload) {
		this.payload = payload;
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return this.checked;
	}

	public void setChecked(final boolean checked) {
		this.checked = checked;
	}

	public int getStart() {
		return this.start;
	}

	public void setStart(final int start) {
		this.start = start;
	}

	public int getEnd() {
		return this.end;
	}

	public void setEnd(final int end) {
		this.end = end;
	}
}
