/*
 * Serializable merge result group holding contacts, details, a primary detail and flags.
 * MergeCountLoader sorts groups by mergeable.
 */
package app.contact.merge;

import callback2.ContactMergeItem;
import callback2.ContactMergeState;

import java.io.Serializable;
import java.util.List;

/**
 * 触点合并结果简单封装类
 */
public class MergeGroup implements Serializable {

	public List<ContactMergeState> contacts;

	public List<ContactMergeItem> details;

	public ContactMergeItem primaryDetails;

	/** 是否可合并 */
	public boolean mergeable;

	public boolean excluded;
}
