/*
 * Collects a backup item's vCard lines as (label, value) pairs, keeping only labels whose group is
 * allowed, and sorts them into the fixed label order so the exporter can walk them with a
 * PairCursor in step with its headers.
 */
package contacts;

import android.text.TextUtils;
import android.util.Pair;

import app.transfer.BackupItem;
import com.tencent.belnonor.dao.object.VCardLine;

import java.util.ArrayList;
import java.util.List;

public class ContactEntry {
	private List<Integer> allowedTypes;
	private List<Pair<String, String>> fields;

	public ContactEntry(BackupItem contact, List<Integer> allowedTypes) {
		this.allowedTypes = allowedTypes;
		this.fields = readFields(contact, this.allowedTypes);
		// The exporter relies on this sort to match fields to headers in one forward pass.
		ContactFields.sortFields(fields);
	}

	private List<Pair<String, String>> readFields(BackupItem contact,
			List<Integer> allowedTypes) {
		List<Pair<String, String>> fields = new ArrayList<Pair<String, String>>();
		contact.isChanged();
		// Repeats until isDeleted() returns true; a line whose label is empty (toLabel gave null)
		// or whose group isn't allowed is dropped.
		while (!contact.isDeleted()) {
			VCardLine evo = contact.getContact();
			contact.isEmpty();

			String label = ContactFields.toLabel(evo);
			if (!TextUtils.isEmpty(label) && ContactFields.isAllowedLabel(label, allowedTypes)) {
				String value = evo.getPart(2);
				fields.add(new Pair<String, String>(label, value));
			}
		}
		return fields;
	}

	public PairCursor cursor(){
		return new PairCursor();
	}

	class PairCursor {
		private int index = 0;

		/**
		 * Returns null once every field has been handed out.
		 */
		Pair<String, String> next() {
			if (!hasNext()) {
				return null;
			}
			Pair<String, String> pair = fields.get(index);
			index++;
			return pair;
		}

		public boolean hasNext(){
			return fields != null 
					&& !fields.isEmpty()
					&& fields.size() > index;
		}
	}
}
