/*
 * Shows one group of duplicate contacts, lets the user choose which values to keep, and merges
 * them. initData reads the group and its list position from the launching Intent. buildGroups
 * folds every contact's values into one ContactProperty per property id, and that list goes to
 * ContactDetailAdapter. Taps come back through onClick, which toggles each entry's isDefault flag.
 * The merge button turns the selected entries into a ContactMergeItem with buildMergeResult and
 * runs MergeTask, which calls the merge service off the main thread and returns the updated group
 * and position to the caller with RESULT_OK. Without a logged-in account a login prompt may come
 * first; a completed login returns through onActivityResult with request code 1.
 */
package com.tencent.belnonor.apps.mergecontact;

import app.ui.util.UiTaskManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.tccdb.TelNumberLocator;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import app.postlogin.ReturnOkAndFinishTask;

import app.contact.merge.LabeledValue;
import app.contact.merge.ContactProperty;
import app.contact.merge.PropertyEntry;
import app.contact.merge.MergeGroup;
import app.contact.merge.DetailedContact;

import app.report2.SoftUseUploadController;

import account.AccountApiProvider;
import prefs.SharedPrefsSettings;
import doctor.stats.RunningState;
import app.AppContext;
import app.contacts.MergeServiceLocator;
import callback2.ContactMergeItem;
import callback2.MergeProcessor;
import callback2.DetailClickListener;
import ui.contact.ContactDetailAdapter;
import login.LoginHelper;

public class MergeContacDetailActivity extends PimBaseActivity implements DetailClickListener{
	
	protected static final String logTag = MergeContacDetailActivity.class.getSimpleName();
	
	/**
	 * Handles the merge button and the left edge image. For the merge button, a logged-in account
	 * merges at once with isLogined true. Otherwise the first tap sets a stored flag and shows the
	 * login prompt, and later taps merge with isLogined false without prompting.
	 */
	private final View.OnClickListener mergeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_merge_hand_detail:
				SoftUseUploadController.reportCount(30081, false);
				
				if (AccountApiProvider.getAccount().isLogined()) {
					handMergeContact2(true);
				} else {
					if (SharedPrefsSettings.getInstance().getBoolean("M_E_E_C_C_T_H_S_S_W_L_I_N_I_A", false)) {
						handMergeContact2(false);
					} else {
						SharedPrefsSettings.getInstance().putBoolean("M_E_E_C_C_T_H_S_S_W_L_I_N_I_A", true);
						// The flag is written before the dialog appears, so later taps while
						// logged out go straight to the merge.
						jumpToBackUriIfNeeded();
					}
				}
				break;
			case R.id.left_edge_image_relative:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The group shown here, read from the CONTACT_DETAIL extra. It stays null if the extra is
	 * missing, and then detailGroups also stays null.
	 */
	private MergeGroup contactDetail = null;
	
	/**
	 * Position of the group in the caller's list, -1 when not supplied. It is sent back unchanged
	 * in the result Intent.
	 */
	private int contactPosition = -1;
	
	/**
	 * Merged contact built from the current selections when the merge starts. MergeTask reads it
	 * both for the service call and for the result it returns.
	 */
	private ContactMergeItem resultContact = null;

	/**
	 * One ContactProperty per property id present in the group, in ascending id order. The adapter
	 * shares this list, so onClick's changes to isDefault appear after notifyDataSetChanged.
	 */
	private List<ContactProperty> detailGroups = null;

	private ContactDetailAdapter adapter = null;
	
	/**
	 * Set by showProgressDialog and dismissed on the first progress update.
	 */
	private Dialog progressDialog = null;
	
	/**
	 * Merge service taken from MergeServiceLocator in initData. If it is null, MergeTask skips the
	 * service call but still returns a result.
	 */
	private MergeProcessor contactController = null;	
	
	@Override
	protected void initData() {
		Intent i = getIntent();
		if (i != null) {
			if (i.getSerializableExtra("CONTACT_DETAIL") != null) {
				contactDetail = (MergeGroup)i.getSerializableExtra("CONTACT_DETAIL");
			}
			// -1 doubles as the absent marker, so an explicit -1 is treated the same as no extra.
			if (i.getIntExtra("CONTACT_POSITION", -1) != -1) {
				contactPosition = i.getIntExtra("CONTACT_POSITION", -1);
			}
		}
	     contactController = MergeServiceLocator.getMergeService();
		
		setContentView(R.layout.merge_contact_detail);
		readJumpFromIntent();
		
		ListView list = (ListView) findViewById(R.id.contact_detail_list);
		list.setDivider(null);
		// Built only when not yet set and a group was received. Otherwise the adapter is given
		// null.
		if (detailGroups == null) {
			if (contactDetail != null) {
				detailGroups = buildGroups(contactDetail.details);
			}
		}
		
		adapter = new ContactDetailAdapter(this, detailGroups, this);
		list.setAdapter(adapter);
		
		Button handMergeBtn = (Button) findViewById(R.id.btn_merge_hand_detail);
		handMergeBtn.setOnClickListener(mergeClickListener);
	}
	
	/**
	 * Creates an empty group for a property id. isMutiple is stored as primary, which onClick uses
	 * to allow several selected entries (true) or only one (false).
	 */
	private ContactProperty createGroup(boolean isMutiple, int id, int etype) {
		ContactProperty baseItem = new ContactProperty();
		baseItem.primary = isMutiple;
		baseItem.label = ContactProperty.getPropertyLabel(id);
		baseItem.propertyType = id;
		baseItem.valueType = etype;
		baseItem.items = new ArrayList<PropertyEntry>();
		return baseItem;
	}	

	/**
	 * Collects the values of all contacts into one group per property type, ordered by type.
	 */
	private List<ContactProperty> buildGroups(List<ContactMergeItem> contactMergeItems) {
		if (contactMergeItems == null) {
			return null;
		}
		
		// A TreeMap keyed by property id keeps groups in ascending id order whichever contact
		// supplies a value first, and lets each group be created on first use. Example: contact A
		// with a name and an email, plus contact B with only a different name, yields groups 2 and
		// 9, and group 2 holds both names.
		SortedMap<Integer, ContactProperty> groups = new TreeMap<Integer, ContactProperty>();
			
		List<ContactProperty> result = new ArrayList<ContactProperty>();
		for (ContactMergeItem contactDetail : contactMergeItems) {
			// Group 1 is filled from getPhone() of contacts whose isDeleted() returns true.
			if (contactDetail.isDeleted()) {
				ContactProperty baseItem = groups.get(1);
				if (baseItem == null) {
					baseItem = createGroup(false, 1, 1);
					groups.put(1, baseItem);
				}
				addValueItem(baseItem.items, contactDetail.getPhone());
			}
			
			if (!StringUtil.isBlank(contactDetail.getName())) {
				ContactProperty baseItem = groups.get(2);
				if (baseItem == null) {
					baseItem = createGroup(false, 2, 2);
					groups.put(2, baseItem);
				}
				addValueItem(baseItem.items, contactDetail.getName());
			}
			// List-valued properties are created with primary true and filled through addContacts.
			// Only the contacts list (id 3) asks for a location lookup.
			if (contactDetail.getContacts() != null && contactDetail.getContacts().size() > 0) {
				ContactProperty baseItem = groups.get(3);
				if (baseItem == null) {
					baseItem = createGroup(true, 3, 2);
					groups.put(3, baseItem);
				}
				addContacts(baseItem.items, contactDetail.getContacts(), true);
			}
			if (contactDetail.getGroups() != null && contactDetail.getGroups().size() > 0) {
				ContactProperty baseItem = groups.get(4);
				if (baseItem == null) {
					baseItem = createGroup(true, 4, 2);
					groups.put(4, baseItem);
				}
				addContacts(baseItem.items, contactDetail.getGroups(), false);
			}
			if (contactDetail.getOthers() != null && contactDetail.getOthers().size() > 0) {
				ContactProperty baseItem = groups.get(5);
				if (baseItem == null) {
					baseItem = createGroup(true, 5, 2);
					groups.put(5, baseItem);
				}
				addContacts(baseItem.items, contactDetail.getOthers(), false);
			}
			if (!StringUtil.isBlank(contactDetail.getCompany())) {
				ContactProperty baseItem = groups.get(6);
				if (baseItem == null) {
					baseItem = createGroup(false, 6, 2);
					groups.put(6, baseItem);
				}
				addValueItem(baseItem.items, contactDetail.getCompany());
			}
			if (!StringUtil.isBlank(contactDetail.getTitle())) {
				ContactProperty baseItem = groups.get(7);
				if (baseItem == null) {
					baseItem = createGroup(false, 7, 2);
					groups.put(7, baseItem);
				}
				addValueItem(baseItem.items, contactDetail.getTitle());
			}
			if (contactDetail.getTags() != null && contactDetail.getTags().size() > 0) {
				ContactProperty baseItem = groups.get(8);
				if (baseItem == null) {
					baseItem = createGroup(true, 8, 2);
					groups.put(8, baseItem);
				}
				addContacts(baseItem.items, contactDetail.getTags(), false);
			}
			if (!StringUtil.isBlank(contactDetail.getEmail())) {
				ContactProperty baseItem = groups.get(9);
				if (baseItem == null) {
					baseItem = createGroup(false, 9, 2);
					groups.put(9, baseItem);
				}
				addValueItem(baseItem.items, contactDetail.getEmail());
			}
			if (!StringUtil.isBlank(contactDetail.getNote())) {
				ContactProperty baseItem = groups.get(10);
				if (baseItem == null) {
					baseItem = createGroup(false, 10, 2);
					groups.put(10, baseItem);
				}
				addValueItem(baseItem.items, contactDetail.getNote());
			}
			if (contactDetail.getAccounts() != null && contactDetail.getAccounts().size() > 0) {
				ContactProperty baseItem = groups.get(11);
				if (baseItem == null) {
					baseItem = createGroup(true, 11, 2);
					groups.put(11, baseItem);
				}
				addContacts(baseItem.items, contactDetail.getAccounts(), false);
			}
			if (!StringUtil.isBlank(contactDetail.getAddress())) {
				ContactProperty baseItem = groups.get(12);
				if (baseItem == null) {
					baseItem = createGroup(false, 12, 2);
					groups.put(12, baseItem);
				}
				addValueItem(baseItem.items, contactDetail.getAddress());
			}
		}
		
		// Ids that no contact supplied are absent, so an empty input list gives an empty, non-null
		// result.
		result.addAll(groups.values());
		
		return result;
	}
	
	/**
	 * Appends each labelled value whose text is not yet in items and marks every new entry
	 * selected, so list groups start with all distinct values chosen. Duplicates are compared by
	 * value only, so the same value under two labels keeps the first label. With showLocation,
	 * subType gets the string from queryPhoneLocation.
	 */
	private void addContacts(List<PropertyEntry> items, List<LabeledValue> data, boolean showLocation) {
		if (items == null || data == null) {
			return;
		}
		for (LabeledValue labledValue : data) {
			boolean needAdd = true;
			for (PropertyEntry item : items) {
				if (item.data.equals(labledValue.value)) {
					needAdd = false;
				}
			}
			
			if (needAdd) {
    			PropertyEntry defaultItem = new PropertyEntry();
    			defaultItem.isDefault = true;
    			defaultItem.data = labledValue.value;
    			defaultItem.key = labledValue.label;
    			
    			if (showLocation) {
    				defaultItem.subType = queryPhoneLocation(labledValue.value);
    			}
    			
    			items.add(defaultItem);
			}
		}
	}
	
	/**
	 * Adds a non-empty value once, and only the first entry in the list is marked selected, so
	 * single-value groups default to the first contact's value. Example: "Ann" then "Anne" gives
	 * two entries with only "Ann" selected, and a second "Ann" is skipped.
	 */
	private void addValueItem(List<PropertyEntry> contactData, String value) {
		if (contactData == null || value == null || value.length() == 0) {
			return;
		}
		
		boolean needAdd = true;
		for (PropertyEntry item : contactData) {
			if (item.data.equals(value)) {
				needAdd = false;
			}
		}
		
		if (needAdd) {
			PropertyEntry defaultItem = new PropertyEntry();
			defaultItem.data = value;
			contactData.add(defaultItem);
			if (contactData.size() > 0) {
				PropertyEntry p = contactData.get(0);
				p.isDefault = true; 
			}
		}
	}	
	
	/**
	 * Sets the top bar style and title, and a back action that finishes the activity. It reads
	 * nothing from the Intent.
	 */
	private void readJumpFromIntent() {
		AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.contact_detail_top_bar);
		topbar.setStyle(4);
		topbar.setTitleText(R.string.merge_detail);
		topbar.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MergeContacDetailActivity.this.finish();
			}
		});
	}
	
	/**
	 * Shows a two-button dialog, and each button reports a usage count first. The positive button
	 * starts login through goLogin, whose result arrives in onActivityResult. The negative button
	 * merges at once with isLogined false.
	 */
	private void jumpToBackUriIfNeeded() {
		DialogBuilder builder = new DialogBuilder(this, MergeContacDetailActivity.class);
		builder.setMessageRes(R.string.hand_merge_with_recycle_login_dialog_title)
		.setSecondaryMessageRes(R.string.hand_merge_with_recycle_login_dialog_content)
		.setPositiveButtonRes(R.string.hand_merge_with_recycle_login_dialog_login,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						FileLog.logInfo(logTag, "showLoginTipsDialog() login");
						SoftUseUploadController.reportCount(31410, false);
						goLogin();
					}
				}).setNegativeButtonRes(R.string.hand_merge_with_recycle_login_dialog_cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						FileLog.logInfo(logTag, "showLoginTipsDialog() cancel");
						SoftUseUploadController.reportCount(31409, false);
						handMergeContact2(false);
					}
				});
		builder.create(2).show();	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FileLog.logInfo(logTag, "onActivityResult requestCode : resultCode = " + requestCode + " : " + resultCode );
		
		// Request code 1 matches the one goLogin passes to LoginHelper. The UI task registered in
		// goLogin is removed whatever the result. The merge runs only when login returned
		// RESULT_OK and the account now reports logged in; otherwise the user stays on this
		// screen.
		if (requestCode == 1) {
			UiTaskManager.removeTask(); 
			if (resultCode == Activity.RESULT_OK) {
				FileLog.logInfo(logTag, "resultCode == RESULT_OK");
				if (AccountApiProvider.getAccount().isLogined()) {
					FileLog.logInfo(logTag, "isLogined = true");
					SoftUseUploadController.reportCount(31411, false);								
					handMergeContact2(true);
				} else {
					FileLog.logInfo(logTag, "isLogined = false");
				}
			} 
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Registers UI task 38 before starting login with request code 1. onActivityResult removes the
	 * task when the result comes back.
	 */
	private void goLogin() {
		UiTaskManager.setTask(38);
		LoginHelper.getInstance().login(this, 1, new ReturnOkAndFinishTask());
	}
	
	/**
	 * Builds resultContact from the current selections before starting MergeTask, so the merge
	 * uses that snapshot. The preference flag is written as soon as execute returns, without
	 * waiting for the task to finish.
	 */
	private void handMergeContact2(boolean isLogined) {
		FileLog.logInfo(logTag, "handMergeContact() isLogined = " + isLogined);		
		resultContact = buildMergeResult(detailGroups);
		
		(new MergeTask(isLogined)).execute(3);

		SharedPrefsSettings.getInstance().putBoolean("me_c_a", true);

	}
	
	/**
	 * 做合并处理
	 */
	private ContactMergeItem buildMergeResult(List<ContactProperty> groups) {
		// Null groups, as when no CONTACT_DETAIL extra was received, give a null result.
		if (groups == null) {
			return null;
		}
		// Compares each group's label with the label for a property id and copies that group's
		// selected entries into a new DetailedContact. Single-value branches take the first
		// selected entry; list branches collect every selected entry as label/value pairs. A group
		// whose label matches no branch is ignored, and a list group with nothing selected sets an
		// empty list.
		ContactMergeItem item = new DetailedContact();	
		for (int i = 0; i < groups.size(); i++ ) {
			ContactProperty group = groups.get(i);
			// Groups are matched by label text rather than propertyType, so each branch relies on
			// getPropertyLabel returning a distinct label per id.
			if (group.label.equals(ContactProperty.getPropertyLabel(2))) {
				Iterator<PropertyEntry> it = group.items.iterator();
				while (it.hasNext()) {
					PropertyEntry entry = it.next();
					if (entry.isDefault) {
						item.setName(entry.data);
						break;
					}
				}
			} else if (group.label.equals(ContactProperty.getPropertyLabel(3))) {
				List<LabeledValue> contact = new ArrayList<LabeledValue>();
				Iterator<PropertyEntry> it = group.items.iterator();
				while (it.hasNext()) {
					PropertyEntry entry = it.next();
					if (entry.isDefault) {
						LabeledValue data = new LabeledValue();
						data.value = entry.data;
						data.label = entry.key;
						contact.add(data);
					}
				}
				item.setContacts(contact);
			} else if (group.label.equals(ContactProperty.getPropertyLabel(4))) {
				List<LabeledValue> groupData = new ArrayList<LabeledValue>();

				Iterator<PropertyEntry> it = group.items.iterator();
				while (it.hasNext()) {
					PropertyEntry entry = it.next();
					if (entry.isDefault) {
						LabeledValue data = new LabeledValue();
						data.value = entry.data;
						data.label = entry.key;
						groupData.add(data);
					}
				}
				item.setGroups(groupData);
			} else if (group.label.equals(ContactProperty.getPropertyLabel(5))) {
				
				List<LabeledValue> others = new ArrayList<LabeledValue>();
				
				Iterator<PropertyEntry> it = group.items.iterator();
				while (it.hasNext()) {
					PropertyEntry entry = it.next();
					if (entry.isDefault) {
						LabeledValue data = new LabeledValue();
						data.value = entry.data;
						data.label = entry.key;
						others.add(data);
					}
				}
				item.setAccounts(others);
			} else if (group.label.equals(ContactProperty.getPropertyLabel(6))) {
				Iterator<PropertyEntry> it = group.items.iterator();
				
				while (it.hasNext()) {
					PropertyEntry entry = it.next();
					if (entry.isDefault) {
						item.setEmail(entry.data);
						break;
					}
				}
				
			} else if (group.label.equals(ContactProperty.getPropertyLabel(7))) {
				Iterator<PropertyEntry> it = group.items.iterator();
				
				while (it.hasNext()) {
					PropertyEntry entry = it.next();
					if (entry.isDefault) {
						item.setNote(entry.data);
						break;
					}
				}
			} else if (group.label.equals(ContactProperty.getPropertyLabel(8))) {
				List<LabeledValue> tags = new ArrayList<LabeledValue>();

				Iterator<PropertyEntry> it = group.items.iterator();
				while (it.hasNext()) {
					PropertyEntry entry = it.next();
					if (entry.isDefault) {
						LabeledValue data = new LabeledValue();
						data.value = entry.data;
						data.label = entry.key;
						tags.add(data);
					}
				}
				item.setTags(tags);
			} else if (group.label.equals(ContactProperty.getPropertyLabel(9))) {
				Iterator<PropertyEntry> it = group.items.iterator();
				
				while (it.hasNext()) {
					PropertyEntry entry = it.next();
					if (entry.isDefault) {
						item.setAddress(entry.data);
						break;
					}
				}
			} else if (group.label.equals(ContactProperty.getPropertyLabel(10))) {
				Iterator<PropertyEntry> it = group.items.iterator();
				
				while (it.hasNext()) {
					PropertyEntry entry = it.next();
					if (entry.isDefault) {
						item.setBirthday(entry.data);
						break;
					}
				}
			} else if (group.label.equals(ContactProperty.getPropertyLabel(11))) {
				List<LabeledValue> accounts = new ArrayList<LabeledValue>();
				
				Iterator<PropertyEntry> it = group.items.iterator();
				while (it.hasNext()) {
					PropertyEntry entry = it.next();
					if (entry.isDefault) {
						LabeledValue data = new LabeledValue();
						data.value = entry.data;
						data.label = entry.key;
						accounts.add(data);
					}
				}
				
				item.setOthers(accounts);
			} else if (group.label.equals(ContactProperty.getPropertyLabel(12))) {
				Iterator<PropertyEntry> it = group.items.iterator();
				
				while (it.hasNext()) {
					PropertyEntry entry = it.next();
					if (entry.isDefault) {
						item.setNickname(entry.data);
						break;
					}
				}
			} else if (group.label.equals(ContactProperty.getPropertyLabel(1))) {
				Iterator<PropertyEntry> it = group.items.iterator();
				
				while (it.hasNext()) {
					PropertyEntry entry = it.next();
					if (entry.isDefault) {
						item.setCompany(entry.data);
						break;
					}
				}
			}
		}
		
		return item;
	}
	
	/**
	 * Adapter callback for a tap on entry childPosition of group groupPosition. Selecting an
	 * unselected entry first clears the others when the group is not primary, so those groups
	 * allow one choice and primary groups allow several. Tapping a selected entry clears it,
	 * except when propertyType is 2. Example: in group 2 with "Ann" selected, tapping "Anne" moves
	 * the selection, and tapping "Anne" again changes nothing.
	 */
	@Override
	public void onClick(final int groupPosition, final int childPosition, View view) {		
		if (detailGroups.get(groupPosition) != null) {
			ContactProperty group = detailGroups.get(groupPosition);
			PropertyEntry item = group.items.get(childPosition);

			if (!item.isDefault) {
				// single-choice groups keep only one selected entry
				if (!group.primary) {
					for (PropertyEntry entry : group.items) {
						entry.isDefault = false;
					}
				}
				item.isDefault = true;
				adapter.notifyDataSetChanged();
			} else {
				if (group.propertyType != 2) {
					item.isDefault = false;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Runs the merge off the main thread. onPreExecute shows the progress dialog. doInBackground
	 * handles task code 3 by calling the merge service and publishing 3. onProgressUpdate
	 * dismisses the dialog and returns the updated group to the caller. isFromArrangement carries
	 * the isLogined flag from handMergeContact2 to the service.
	 */
	private class MergeTask extends AsyncTask<Integer, Integer, Void> {
		private boolean isFromArrangement = false;
		
		MergeTask(boolean fromarrangement) {
			super();
			this.isFromArrangement = fromarrangement;
		}

		@Override
		protected void onPreExecute() {
			if (!isFinishing()) {
				showProgressDialog();
			}
			FileLog.logInfo(logTag, "MergeContactAT, onPreExecute()");
		};
		
		@Override
		protected Void doInBackground(Integer... params) {
			if (params == null) {
				return null;
			}
			
			// Only code 3 does any work. RunningState is marked running before the service call
			// and reset in onProgressUpdate.
			for (Integer paramInteger : params) {
				int param = paramInteger.intValue();
				if (param == 3) {
					RunningState.setRunning(true);
					if (contactController != null && contactDetail != null) {
						contactController.findMatchIndex(contactDetail.details, resultContact, isFromArrangement);
					}

					// Decrements a stored counter once per merge; from the default 0 it becomes
					// -1.
					int count = SharedPrefsSettings.getInstance().getInt("me_c_d_c", 0);
					count--;
					SharedPrefsSettings.getInstance().putInt("me_c_d_c", count);

					// onProgressUpdate runs on the main thread, which is where the result is
					// delivered and the activity finishes.
					publishProgress(3);
					FileLog.logInfo(logTag, "MergeContactAT, TASK_REMOVE_REPEAT_CONTACT");
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values == null) {
				return;
			}
			
			for (int progress : values) {
				// Returns without dismissing the dialog when the activity is already finishing;
				// RunningState is reset first.
				if(isFinishing()) {
					RunningState.setRunning(false);
					return;
				}

				// A failure while dismissing is only logged as a warning, so the result below is
				// still delivered.
				if ((progressDialog != null) && (progressDialog.isShowing())) {
					if (!isFinishing()) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
							FileLog.logWarning(logTag, e.toString());
						}
					}
				}
				
				switch (progress) {
					// Marks the group excluded, attaches the merged contact as primaryDetails, and
					// returns it with the original position so the caller can update that list
					// entry. RunningState is reset before finish. Any other code only resets
					// RunningState.
					case 3:
						if(!isFinishing()) {
							Intent data = new Intent();
							if (contactDetail != null) {
								contactDetail.excluded = true;
								contactDetail.primaryDetails = resultContact;
							}
							data.putExtra("CONTACT_DETAIL", contactDetail);
							data.putExtra("CONTACT_POSITION", contactPosition);
							setResult(Activity.RESULT_OK, data);
						    RunningState.setRunning(false);
							finish();
						}
						FileLog.logInfo(logTag,"UPDATE_DEL_REPEAT_CONTACT_COMPLETE");
						break;
					default:RunningState.setRunning(false);
						break;
				}
			}
		}
		
	}
	
	/**
	 * Shows a dialog that cannot be cancelled while the merge runs. Any failure while building or
	 * showing it is printed and ignored, which can leave progressDialog null or hidden;
	 * onProgressUpdate checks both cases before dismissing.
	 */
	private void showProgressDialog() {
		if (!isFinishing()) {
			try {
				DialogBuilder builder = new DialogBuilder(MergeContacDetailActivity.this, MergeContacDetailActivity.class);
		        builder.setSecondaryMessageRes(R.string.dialog_merge_handler).setCancelable(false);
		        progressDialog = builder.create(3);
		        progressDialog.show();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onUIInitFinished() {
	
	}		
	
	/**
	 * Dismisses the dialogs DialogManager tracks under this class, which covers the login prompt
	 * and the progress dialog, since both are built with this class.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		DialogManager.dismissAll(MergeContacDetailActivity.class);
	}
	
	/**
	 * Fills three buffers through TelNumberLocator and returns the location followed directly by
	 * the city, a space, then the carrier. It returns an empty string when no locator is
	 * available. If all three buffers come back empty, the result is a single space.
	 */
	private String queryPhoneLocation(String phoneNumber) {
		StringBuffer phoneLocation = new StringBuffer();
		StringBuffer qCity = new StringBuffer();
		StringBuffer qCarrier = new StringBuffer();
		TelNumberLocator qq=  TelNumberLocator.getDefault(AppContext.context);
		if (qq != null) {
			qq.getLocation(phoneLocation, qCity, qCarrier, phoneNumber, false);
			phoneLocation.append(qCity.toString()).append(" ").append(qCarrier.toString());
		} else {
			return "";
		}
		return phoneLocation.toString();
	}
    
}
