/*
 * One set of duplicate contacts: the adapter shows primaryContact alone when isSingle and
 * otherwise shows matchedContacts, and MergeCountUtil sorts groups by isIgnored.
 */
package com.tencent.belnonor.apps.mergecontact.vcard;

import com.tencent.belnonor.apps.mergecontact.model.Contact;
import com.tencent.belnonor.apps.mergecontact.model.MergeCandidate;

import java.io.Serializable;
import java.util.List;

public class RepeatContactGroup implements Serializable {
	
	public List<MergeCandidate> matchedNames;
	
	public Contact primaryContact;
	
	public List<Contact> matchedContacts;

	public boolean isIgnored;

	public boolean isSingle;
}
