/*
 * Bundles one set of duplicate contacts with same-name and auto-merge flags.
 */
package com.tencent.belnonor.apps.mergecontact.image;

import com.tencent.belnonor.sdk.contract.SyncItem;

import java.util.List;

public class ContactGroup {
	public boolean sameName;
	public boolean autoMerged;
	public List<SyncItem> contacts;
}
