/*
 * Holds a merge candidate's uid, display name, name list and phone list behind MergeCandidate.
 * getName falls back from the set name to the first non-null name, then the first non-null phone,
 * then a localized no-name string.
 */
package com.tencent.belnonor.apps.mergecontact.vcard;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.mergecontact.model.MergeCandidate;
import com.tencent.qqpim.sdk.context.ContextHolder;

import java.util.List;

public class ContactInfo implements MergeCandidate {
	private String d;
	public String a;
	public List<String> b;
	public List<String> c;
	
	
	@Override
	public void setName(String n) {
		d = n;
	}
	
	
	@Override
	public String getName() {
		String n;
		// When b is non-empty but holds only nulls, the loop ends and the unset d is returned; c
		// is checked only when b is null or empty.
		if (d==null || d.length()==0) {
			if (b!=null && b.size()>0) {
				for (int i=0; i<b.size(); i++) {
					n = b.get(i);
					if (n!=null)
						return n;
				}
			}
			else if (c!=null && c.size()>0) {
				for (int i=0; i<c.size(); i++) {
					n = c.get(i);
					if (n!=null)
						return n;
				}
			}
			else {
				return ContextHolder.context.getString(R.string.no_name);
			}
		}
		n = d;
		return n;
	}
	
	
	@Override
	public void setUid(String uid) {
		a = uid;
	}
	
	@Override
	public String getUid() {
		return a;
	}
	
	@Override
	public List<String> getNames() {
		return b;
	}
	
	@Override
	public void setNames(List<String> names) {
		b = names;
	}

	@Override
	public void setPhones(List<String> phones) {
		c = phones;
	}

	@Override
	public List<String> getPhones() {
		return c;
	}

	@Override
	public boolean hasNames() {
		if (b!=null && b.size()>0)
			return true;
		return false;
	}

	@Override
	public boolean hasPhones() {
		if (c!=null && c.size()>0)
			return true;
		return false;
	}

}
