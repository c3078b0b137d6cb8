package com.tencent.belnonor.ui.object;

import app.model2.DefaultRecord;

/**
 * A DefaultRecord with a checked flag that starts unchecked, and the SMS conversation's address.
 */
public class SelectableContact extends DefaultRecord {
	private boolean checked = false;

	/**
	 * The conversation's address: its phone number, or several joined by ",".
	 */
	private String address;

	/** The thread's canonical-address ids, separated by spaces. */
	private String recipientIds;

	/** Thread columns snippet_cs, read, type, error and has_attachment. */
	private int snippetCharset;
	private int read;
	private int type;
	private int error;
	private boolean hasAttachment;
	
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRecipientIds() {
		return recipientIds;
	}

	public void setRecipientIds(String recipientIds) {
		this.recipientIds = recipientIds;
	}

	public void setSnippetCharset(int snippetCharset) {
		this.snippetCharset = snippetCharset;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setError(int error) {
		this.error = error;
	}

	public void setHasAttachment(boolean hasAttachment) {
		this.hasAttachment = hasAttachment;
	}

	public boolean isChecked() {
		return this.checked;
	}
}
