/*
 * Turns a list of contact summaries into an alphabetical, sectioned list for an Android list view
 * where the user ticks contacts to delete. buildItems sorts the contacts and takes each section
 * letter from the pinyin of the name. It fills three structures together: items (headers of type 1
 * and contacts of type 2), contactsById, and charIndex from section letter to header position.
 * getView draws each row and toggles selection on click, while selectAll and deselectAll change it
 * in bulk; all three keep each item's checked flag and selectedContacts (keyed by contact id) in
 * step and report the new count to the listener. getSectionPosition lets an index bar jump to a
 * section.
 */
package com.tencent.belnonor.apps.previewcontacts.mainui4.preview.deletecontact;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.qqpim.jalterio.model.ContactSummary;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.previewcontacts.ContactSummaries;
import com.tencent.pinyin.PinYinMatch;
import com.tencent.wscl.wslib.platform.FileLog;

import contactchange.model.ContactChangeItem;

import app.report2.SoftUseUploadController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class ContactPreviewAdapter extends BaseAdapter {
	private static final String TAG = "d";

	/**
	 * Flat row list in display order: a type 1 header before each run of contacts sharing a
	 * section letter, then type 2 contact rows whose position field carries the contact id.
	 */
	private List<ContactChangeItem> items;
	private LayoutInflater inflater = null;
	private Activity activity;
	private List<ContactSummary> contacts;
	/**
	 * Contact id to summary, rebuilt with items; the selection handlers look up the summary to
	 * store from here.
	 */
	private Map<Integer, ContactSummary> contactsById;
	/** First char as key, position as value. **/
	private Map<Character, Integer> charIndex;
	private OnSelectionChangedListener listener;
	/**
	 * Currently ticked contacts keyed by contact id; its size is the count passed to the listener,
	 * and getSelectedContacts returns this same map.
	 */
	private Map<Integer, ContactSummary> selectedContacts;

	/**
	 * Builds the rows at once, so the adapter can show the given contacts as soon as it is
	 * constructed.
	 */
	public ContactPreviewAdapter(List<ContactSummary> contacts, Activity context) {
		super();
		this.contacts = contacts;
		this.activity = context;
		this.inflater = context.getLayoutInflater();
		this.contacts = contacts;
		this.items = new ArrayList<ContactChangeItem>();
		this.contactsById = new HashMap<Integer, ContactSummary>();
		selectedContacts = new HashMap<Integer, ContactSummary>();
		buildItems();
	}

	public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Rebuilds everything from the current contacts list and redraws; buildItems clears
	 * selectedContacts and creates new items, so any selection is dropped without notifying the
	 * listener.
	 */
	public void refresh() {
		buildItems();
		this.notifyDataSetChanged();
	}

	/**
	 * Build list items.
	 */
	private void buildItems() {
		// Clearing the collections first means a null or empty contact list yields no rows and no
		// selection.
		items.clear();
		contactsById.clear();
		selectedContacts.clear();
		if (null == contacts || contacts.isEmpty()) {
			return;
		}

		// Sorting must come before the loop because isNewSection only compares each contact with
		// the one before it, so unsorted names would open the same letter more than once.
		ContactSummaries.sortSummariesAsc(contacts);

		ContactChangeItem tmpHeaderTag = null;
		ContactChangeItem tmpInfoItem = null;
		ContactSummary tmpSummary = null;

		charIndex = new HashMap<Character, Integer>();
		int size = contacts.size();
		for (int i = 0; i < size; ++i) {
			tmpSummary = contacts.get(i);
			tmpInfoItem = buildContactItem(tmpSummary);
			contactsById.put(tmpSummary.id, tmpSummary);
			if (isNewSection(i)) {
				tmpHeaderTag = new ContactChangeItem();
				// 1: section header
				tmpHeaderTag.type = 1;
				tmpHeaderTag.label = getSectionTitle(i);
				items.add(tmpHeaderTag);
				// Records where the header landed; for three contacts whose pinyin starts with x,
				// x, y, items become header x at 0, contacts at 1 and 2, header y at 3, a contact
				// at 4, and charIndex holds x to 0 and y to 3.
				charIndex.put(tmpHeaderTag.label.charAt(0), items.indexOf(tmpHeaderTag));
			}
			items.add(tmpInfoItem);
		}
	}

	@Override
	public int getCount() {
		return null == this.items ? 0 : this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return null == this.items ? null : this.items.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Caches the row's child views in the view tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView nameText;
		TextView detailText;
		TextView descText;
		ViewGroup contGroup;
		ViewGroup tagGroup;
		TextView firstCharText;
		CheckBox checkBox;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_delete_cont_preview, parent, false);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.detailText = (TextView) convertView.findViewById(R.id.detail);
			holder.descText = (TextView) convertView.findViewById(R.id.desc);
			holder.contGroup = (ViewGroup) convertView.findViewById(R.id.contGroup);
			holder.tagGroup = (ViewGroup) convertView.findViewById(R.id.tagGroup);
			holder.firstCharText = (TextView) convertView.findViewById(R.id.first_char);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactChangeItem item = items.get(position);
		// The last contact of a group is one not followed by another contact.
		boolean isGroupBottom = (position < getCount() - 1) ? items.get(position + 1).type != 2 : true;
		switch (item.type) {
		case 1: // section header
			holder.tagGroup.setBackgroundResource(R.drawable.card_head);
			holder.tagGroup.setVisibility(View.VISIBLE);
			holder.contGroup.setVisibility(View.GONE);
			holder.detailText.setVisibility(View.GONE);
			holder.descText.setText(item.label);
			break;
		case 2: // contact
			holder.tagGroup.setVisibility(View.GONE);
			holder.contGroup.setVisibility(View.VISIBLE);
			holder.nameText.setText(item.name);
			// Shows the first character of the display name itself, not its pinyin, upper-cased,
			// so 'bob' shows 'B'; buildContactItem keeps the name non-empty.
			holder.firstCharText.setText(String.valueOf(item.name.charAt(0)).toUpperCase());
			holder.detailText.setVisibility(View.GONE);
			if (isGroupBottom) {
				holder.contGroup.setBackgroundResource(R.drawable.card_line_button);
			} else {
				holder.contGroup.setBackgroundResource(R.drawable.card_line_middle);
			}
			holder.checkBox.setChecked(item.checked);
			// The check box is stored on the row so the click handler reads the live view state
			// through v.getTag().
			holder.contGroup.setTag(holder.checkBox);
			holder.contGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v.getTag();
					ContactChangeItem item = (ContactChangeItem) getItem(position);

					// The box still holds the state from before the click, so checked means this
					// click deselects; the box is toggled only afterwards.
					if (cb.isChecked()) {
						selectedContacts.remove(item.position);
						FileLog.logInfo(TAG, "REMOVE : CURRENT " + selectedContacts.size());

						// 由选中状态 -> 未选中状态, 减少一个_id
					} else {
						SoftUseUploadController.reportCount(35030, false);
						ContactSummary tmp = contactsById.get(item.position);
						if (null != tmp) {
							selectedContacts.put(item.position, tmp);
							FileLog.logInfo(TAG, "ADD : CURRENT " + selectedContacts.size());
						}
						// 由未选中状态 -> 选中状态, 增加一个_id
					}

					// Copying the new state into item.checked keeps the flag right when this row
					// view is recycled for another position.
					cb.setChecked(!cb.isChecked());
					item.checked = cb.isChecked();

					if (null != listener) {
						listener.onSelectionChanged(selectedContacts.size());
					}
				}
			});
			break;
		default:
			break;
		}
		return convertView;
	}

	public Map<Integer, ContactSummary> getSelectedContacts() {
		return selectedContacts;
	}

	public void selectAll() {
		if (null == items || items.size() == 0) {
			return;
		}

		// Headers are skipped; every contact row is marked and put under its id, so repeated calls
		// overwrite the same keys instead of raising the count.
		for (ContactChangeItem item : items) {
			if (item.type == 2) {
				item.checked = true;
				selectedContacts.put(item.position, contactsById.get(item.position));
			}
		}

		notifyDataSetChanged();

		if (null != listener) {
			listener.onSelectionChanged(selectedContacts.size());
		}
	}

	public void deselectAll() {
		// The map is cleared before the empty check, so the selection is emptied even when there
		// are no rows, but the listener is then not called.
		selectedContacts.clear();
		if (null == items || items.size() == 0) {
			return;
		}
		for (ContactChangeItem item : items) {
			if (item.type == 2) {
				item.checked = false;
			}
		}

		notifyDataSetChanged();

		if (null != listener) {
			listener.onSelectionChanged(selectedContacts.size());
		}
	}

	/**
	 * Returns the header position for letter c, or that of the nearest earlier section when c has
	 * none; it returns 0 while charIndex is null, which holds until a build sees at least one
	 * contact.
	 */
	public int getSectionPosition(char c) {
		if (null == charIndex) {
			return 0;
		}

		if (charIndex.containsKey(c)) {
			return charIndex.get(c);
		} else {
			return findNearestSection(c);
		}
	}

	private int findNearestSection(char c) {
		int result = 0;
		if (null == charIndex) {
			return 0;
		}

		// '#' is the non-letter section, so it jumps to the largest stored header position; an
		// empty map makes Collections.max throw, leaving 0.
		if (c == '#') {
			try {
				result = Collections.max(charIndex.values());
			} catch (NoSuchElementException e) {
				FileLog.logError(TAG, e.toString());
			}
			return result;
		} else {
			// Walks back from the letter before c down to 'a' and returns the first section found;
			// with c='d' and only 'b' stored it checks 'c', then returns the 'b' header. Nothing
			// found gives 0.
			char index = --c;
			while (index >= 'a') {
				if (charIndex.containsKey(index)) {
					return charIndex.get(index);
				} else {
					--index;
				}
			}
			return 0;
		}
	}

	/**
	 * Judge whether a given position is indicating a new letter index in the
	 * list.
	 */
	private boolean isNewSection(int position) {
		if ((null == contacts || contacts.size() <= position)) {
			return false;
		}
		// The first item is always a letter.
		if (position == 0) {
			return true;
		}

		ContactSummary contact = contacts.get(position);

		ContactSummary preContact = contacts.get(position - 1);

		// A null contact compares as an empty string, which firstLetterOf maps to '#'.
		String fullName = PinYinMatch.getPinyin(contact == null ? "" : contact.name);
		String preFullName = PinYinMatch.getPinyin(preContact == null ? "" : preContact.name);

		// A new section starts whenever the first pinyin letter differs from the previous
		// contact's.
		return firstLetterOf(fullName) != firstLetterOf(preFullName);
	}

	/**
	 * Get the first letter of a pinyin string, or '#' if it does not start with a letter.
	 */
	private char firstLetterOf(String pinyin) {
		if (TextUtils.isEmpty(pinyin)) {
			return '#';
		}
		// A leading digit, symbol or space puts the contact under '#', so '123' yields '#'.
		if (!Character.isLetter(pinyin.charAt(0))) {
			return '#';
		}

		return pinyin.charAt(0);

	}

	/**
	 * Get the title of a new letter group.
	 */
	private String getSectionTitle(int position) {
		ContactSummary tmp = null;
		if ((null != contacts && contacts.size() > position)) {
			tmp = contacts.get(position);
		}
		if (null == tmp) {
			return null;
		} else {
			// Uses the same pinyin and first-letter rule as isNewSection, so the header label
			// matches the grouping.
			char sectionChar = firstLetterOf(PinYinMatch.getPinyin(tmp.name));
			return String.valueOf(sectionChar);
		}
	}

	private ContactChangeItem buildContactItem(ContactSummary contact) {
		if (null == contact) {
			return null;
		}
		ContactChangeItem item = new ContactChangeItem();
		// 2: contact
		item.type = 2;
		item.name = contact.name;
		// Empty or null names get a fixed placeholder so getView can always take charAt(0).
		if (TextUtils.isEmpty(item.name)) {
			item.name = "未命名";
		}
		item.phone = contact.phone;
		// position holds the contact id, not a list index; contactsById and selectedContacts are
		// both keyed by it.
		item.position = contact.id;
		return item;
	}

	/**
	 * Receives the number of selected contacts after every row click, selectAll, or deselectAll
	 * that finds rows.
	 */
	public interface OnSelectionChangedListener {
		public void onSelectionChanged(int currentSelectedCount);
	}
}
