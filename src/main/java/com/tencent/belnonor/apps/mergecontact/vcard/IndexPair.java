/*
 * Pairs a group index with a contact index inside that group.
 */
package com.tencent.belnonor.apps.mergecontact.vcard;

public class IndexPair {
	public int groupIndex = -1;
	public int contactIndex = -1;

	public IndexPair(int g, int c) {
		groupIndex = g;
		contactIndex = c;
	}
}
