/*
 * Shows the contacts of one duplicate group merged field by field, lets the user pick which values
 * to keep, then builds a merged Contact from the picks and hands it back. initData reads the group
 * and its list position from the Intent. initViews turns the group's matchedContacts into
 * PropertyType groups via buildGroups and shows them through ContactDetailAdapter, and onItemClick
 * toggles each value's isDefault flag. The merge button builds the result with buildMergeResult
 * and runs MergeContactTask, which calls MergeController.indexOfContact off the UI thread. The
 * task then returns the group, with isSingle and primaryContact set, and its position as the
 * activity result.
 */
package com.tencent.qqpim.apps.mergecontact;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.RunningStateChecker;
import com.tencent.qqpim.apps.mergecontact.adapter.ContactDetailAdapter;
import com.tencent.belnonor.apps.mergecontact.vcard.ContactProperty;
import com.tencent.belnonor.apps.mergecontact.vcard.FullContact;
import com.tencent.belnonor.apps.mergecontact.vcard.LabeledValue;
import com.tencent.belnonor.apps.mergecontact.vcard.PropertyType;
import com.tencent.belnonor.apps.mergecontact.vcard.RepeatContactGroup;
import com.tencent.belnonor.apps.mergecontact.model.Contact;
import com.tencent.belnonor.apps.mergecontact.model.ItemClickListener;
import com.tencent.belnonor.apps.mergecontact.model.MergeController;
import com.tencent.belnonor.apps.mergecontact.image.MergeServiceLocator;
import com.tencent.qqpim.perf.PerfTracker;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.tccdb.TelNumberLocator;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 联系人详情
 *
 */
public class MergeContacDetailActivity extends PimBaseActivity implements ItemClickListener {

    /**
     * Duplicate group read from the "CONTACT_DETAIL" extra. If it is absent this stays null,
     * contactList is never built and the merge task skips indexOfContact.
     */
    private RepeatContactGroup contactDetail = null;

    /**
     * Index of the group in the caller's list, read from "CONTACT_POSITION" and echoed back in the
     * result; stays -1 when the extra is missing.
     */
    private int contactPosition = -1;

    /**
     * Merged contact built when the merge button is clicked. The background task indexes it, and
     * the result hands it back as the group's primaryContact.
     */
    private Contact mergeResult = null;

    /**
     * Field groups shown by the adapter, in ascending type order; onItemClick uses its id argument
     * as an index into this list.
     */
    private List<PropertyType> contactList = null;

    private ContactDetailAdapter adapter = null;

    private ListView listView = null;

    /**
     * Obtained from MergeServiceLocator in initData. When it is null the background task skips
     * indexOfContact but still returns a result.
     */
    private MergeController mergeController = null;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getSerializableExtra("CONTACT_DETAIL") != null) {
                contactDetail = (RepeatContactGroup) intent.getSerializableExtra("CONTACT_DETAIL");
            }
            if (intent.getIntExtra("CONTACT_POSITION", -1) != -1) {
                contactPosition = intent.getIntExtra("CONTACT_POSITION", -1);
            }
        }
        mergeController = MergeServiceLocator.getService();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.merge_contact_detail);
        onDone();
        listView = (ListView) findViewById(R.id.contact_detail_list);
        listView.setDivider(null);
        // Built only if not already present; with no group in the Intent the adapter receives a
        // null list.
        if (contactList == null && contactDetail != null) {
            contactList = buildGroups(contactDetail.matchedContacts);
        }
        adapter = new ContactDetailAdapter(this, contactList, this);
        listView.setAdapter(adapter);
        Button mergeBtn = (Button) findViewById(R.id.btn_merge_hand_detail);
        mergeBtn.setOnClickListener(clickListener);

    }

    /**
     * primary decides the selection mode in onItemClick: true lets several values stay selected,
     * false keeps one at a time. label comes from the type number and is what buildMergeResult
     * matches on; index is 1 for type 1 and 2 for every other type.
     */
    private PropertyType createGroup(boolean multiProp, int type, int key) {
        PropertyType group = new PropertyType();
        group.primary = multiProp;
        group.label = PropertyType.getPropertyLabel(type);
        group.propertyType = type;
        group.index = key;
        group.fields = new ArrayList<ContactProperty>();
        return group;
    }

    /**
     * Merges the fields of all contacts into one group per field type, creating a group the first
     * time any contact has that field and adding only values not already in it. Groups are kept in
     * a TreeMap keyed by type 1 to 12, so the list comes back in type order whatever order the
     * contacts supplied them. For example, a first contact with only an email (4) and a second
     * with a display name (2) yield groups [2, 4]. Returns null for a null list and an empty list
     * when no contact has any of these fields.
     */
    private List<PropertyType> buildGroups(List<Contact> contacts) {
        List<PropertyType> elements = null;
        if (contacts == null) {
            return null;
        }
        final SortedMap<Integer, PropertyType> sortedGroupLookup =
                new TreeMap<Integer, PropertyType>();
        elements = new ArrayList<PropertyType>();
        PropertyType familyGroup = null;
        PropertyType displayGroup = null;
        PropertyType phoneGroup = null;
        PropertyType emailGroup = null;
        PropertyType addressGroup = null;
        PropertyType companyGroup = null;
        PropertyType jobGroup = null;
        PropertyType instantMessagingGroup = null;
        PropertyType nickNameGroup = null;
        PropertyType noteGroup = null;
        PropertyType urlGroup = null;
        PropertyType birthdayGroup = null;
        //分组
        for (Contact contact : contacts) {
            // Type 1 is filled only from contacts marked favorite and holds their family name. The
            // group is created even when that name is empty, since addDetailItem then simply adds
            // nothing.
            if (contact.isFavorite()) {
                familyGroup = sortedGroupLookup.get(1);
                if (familyGroup == null) {
                    familyGroup = createGroup(false, 1, 1);
                    sortedGroupLookup.put(1, familyGroup);
                }
                addDetailItem(familyGroup.fields, contact.getFamilyName());
            }

            if (!StringUtil.isEmpty(contact.getDisplayName())) {
                displayGroup = sortedGroupLookup.get(2);
                if (displayGroup == null) {
                    displayGroup = createGroup(false, 2, 2);
                    sortedGroupLookup.put(2, displayGroup);
                }
                addDetailItem(displayGroup.fields, contact.getDisplayName());
            }

            if (contact.getPhones() != null && contact.getPhones().size() > 0) {
                phoneGroup = sortedGroupLookup.get(3);
                if (phoneGroup == null) {
                    phoneGroup = createGroup(true, 3, 2);
                    sortedGroupLookup.put(3, phoneGroup);
                }
                // Only phones pass true, so each phone value also gets its number location stored
                // in type.
                addDetailItems(phoneGroup.fields, contact.getPhones(), true);
            }

            if (contact.getEmails() != null && contact.getEmails().size() > 0) {
                emailGroup = sortedGroupLookup.get(4);
                if (emailGroup == null) {
                    emailGroup = createGroup(true, 4, 2);
                    sortedGroupLookup.put(4, emailGroup);
                }
                addDetailItems(emailGroup.fields, contact.getEmails(), false);
            }
            if (contact.getAddresses() != null && contact.getAddresses().size() > 0) {
                addressGroup = sortedGroupLookup.get(5);
                if (addressGroup == null) {
                    addressGroup = createGroup(true, 5, 2);
                    sortedGroupLookup.put(5, addressGroup);
                }
                addDetailItems(addressGroup.fields, contact.getAddresses(), false);
            }
            if (!StringUtil.isEmpty(contact.getOrganization())) {
                companyGroup = sortedGroupLookup.get(6);
                if (companyGroup == null) {
                    companyGroup = createGroup(false, 6, 2);
                    sortedGroupLookup.put(6, companyGroup);
                }
                addDetailItem(companyGroup.fields, contact.getOrganization());
            }
            if (!StringUtil.isEmpty(contact.getTitle())) {
                jobGroup = sortedGroupLookup.get(7);
                if (jobGroup == null) {
                    jobGroup = createGroup(false, 7, 2);
                    sortedGroupLookup.put(7, jobGroup);
                }
                addDetailItem(jobGroup.fields, contact.getTitle());
            }
            if (contact.getInstantMessages() != null && contact.getInstantMessages().size() > 0) {
                instantMessagingGroup = sortedGroupLookup.get(8);
                if (instantMessagingGroup == null) {
                    instantMessagingGroup = createGroup(true, 8, 2);
                    sortedGroupLookup.put(8, instantMessagingGroup);
                }
                addDetailItems(instantMessagingGroup.fields, contact.getInstantMessages(), false);
            }
            if (!StringUtil.isEmpty(contact.getNickname())) {
                nickNameGroup = sortedGroupLookup.get(9);
                if (nickNameGroup == null) {
                    nickNameGroup = createGroup(false, 9, 2);
                    sortedGroupLookup.put(9, nickNameGroup);
                }
                addDetailItem(nickNameGroup.fields, contact.getNickname());
            }
            if (!StringUtil.isEmpty(contact.getNote())) {
                noteGroup = sortedGroupLookup.get(10);
                if (noteGroup == null) {
                    noteGroup = createGroup(false, 10, 2);
                    sortedGroupLookup.put(10, noteGroup);
                }
                addDetailItem(noteGroup.fields, contact.getNote());
            }

            if (contact.getUrls() != null && contact.getUrls().size() > 0) {
                urlGroup = sortedGroupLookup.get(11);
                if (urlGroup == null) {
                    urlGroup = createGroup(true, 11, 2);
                    sortedGroupLookup.put(11, urlGroup);
                }
                addDetailItems(urlGroup.fields, contact.getUrls(), false);
            }
            if (!StringUtil.isEmpty(contact.getBirthday())) {
                birthdayGroup = sortedGroupLookup.get(12);
                if (birthdayGroup == null) {
                    birthdayGroup = createGroup(false, 12, 2);
                    sortedGroupLookup.put(12, birthdayGroup);
                }
                addDetailItem(birthdayGroup.fields, contact.getBirthday());
            }
        }
        // values() iterates in ascending key order, which fixes the displayed group order.
        elements.addAll(sortedGroupLookup.values());
        return elements;
    }

    /**
     * Adds each LabeledValue whose text is not yet a value in fields, keeping its id as key and
     * marking it isDefault, so every distinct value of a multi-value field starts selected. When
     * two contacts share a value, the first one's id is kept, and a repeat of the same text later
     * in the same list is also skipped.
     */
    private void addDetailItems(List<ContactProperty> fields, List<LabeledValue> addressProperty,
            boolean withPhonesLocation) {
        if (fields == null || addressProperty == null) {
            return;
        }
        boolean exist = false;
        ContactProperty contactLabelValue = null;
        for (LabeledValue valuePair : addressProperty) {
            exist = false;
            for (ContactProperty labelValuePair : fields) {
                if (labelValuePair.value.equals(valuePair.text)) {
                    exist = true;
                }
            }
            if (!exist) {
                contactLabelValue = new ContactProperty();
                contactLabelValue.isDefault = true;
                contactLabelValue.value = valuePair.text;
                contactLabelValue.key = valuePair.id;
                if (withPhonesLocation) {
                    contactLabelValue.type = locatePhone(valuePair.text);
                }

                fields.add(contactLabelValue);
            }
        }
    }

    /**
     * Adds a single string, unselected, only if it is non-empty and not already present. After
     * each addition the first entry is marked default, so the first contact's value starts as the
     * choice. Example: display names A, B, A give fields [A selected, B].
     */
    private void addDetailItem(List<ContactProperty> fields, String addressProperty) {
        if (fields == null || addressProperty == null || addressProperty.length() == 0) {
            return;
        }
        boolean exist = false;
        ContactProperty contactLableValue = null;
        for (ContactProperty labelValuePair : fields) {
            if (labelValuePair.value.equals(addressProperty)) {
                exist = true;
            }
        }
        if (!exist) {
            contactLableValue = new ContactProperty();
            contactLableValue.value = addressProperty;
            fields.add(contactLableValue);
            if (fields.size() > 0) {
                fields.get(0).isDefault = true;
            }
        }
    }

    /**
     * The back image shares clickListener, whose left_edge_image_relative case finishes the
     * activity.
     */
    private final void onDone() {
        AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.contact_detail_top_bar);
        topBar.setTitleText(R.string.merge_detail);
        topBar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);
    }

    /**
     * A field initializer, so it already exists when initViews hands it to the top bar and the
     * merge button.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_edge_image_relative: {
                    finish();
                    return;
                }

                case R.id.btn_merge_hand_detail: {
                    PerfStatsDelegate.recordCount(30081);
                    PerfStatsDelegate.recordCount(30082);
                    // 根据选择的自己生成联系人
                    mergeResult = buildMergeResult(contactList);

                    // mergeResult is built on the UI thread just before the task starts, so
                    // doInBackground and onProgressUpdate read the final selection; a null
                    // contactList gives a null mergeResult.
                    new MergeContactTask().execute(Integer.valueOf(TASK_REMOVE_REPEAT_CONTACT));
                    break;
                }
            }
        }
    };

    /**
     * 构建联系人
     */
    private Contact buildMergeResult(List<PropertyType> groups) {
        // Turns each group's selected values into fields of a new FullContact, matching each group
        // by comparing its label with PropertyType.getPropertyLabel for each type number.
        // Single-value types take the first isDefault entry and leave the field unset when none is
        // selected. Multi-value types collect every isDefault entry as a LabeledValue, with its
        // text and its key as id, and call the setter even with an empty list. Each type goes to
        // the setter named in its branch, for example type 3 values to setAliases and type 5
        // values to setPhonesList.
        if (groups == null) {
            return null;
        }

        Contact mergeResult = new FullContact();
        for (int i = 0; i < groups.size(); i++) {
            PropertyType g = groups.get(i);
            LabeledValue lv = null;
            // The label string, not propertyType, selects the branch, so the first branch whose
            // label matches wins.
            if (g.label.equals(PropertyType.getPropertyLabel(2))) {
                for (ContactProperty ds : g.fields) {
                    if (ds.isDefault) {
                        mergeResult.setDisplayName(ds.value);
                        break;
                    }
                }
            } else if (g.label.equals(PropertyType.getPropertyLabel(3))) {
                List<LabeledValue> phones = new ArrayList<LabeledValue>();
                for (ContactProperty ds : g.fields) {
                    if (ds.isDefault) {
                        lv = new LabeledValue();
                        lv.text = ds.value;
                        lv.id = ds.key;
                        phones.add(lv);
                    }
                }
                mergeResult.setAliases(phones);
            } else if (g.label.equals(PropertyType.getPropertyLabel(4))) {
                List<LabeledValue> phones = new ArrayList<LabeledValue>();
                for (ContactProperty ds : g.fields) {
                    if (ds.isDefault) {
                        lv = new LabeledValue();
                        lv.text = ds.value;
                        lv.id = ds.key;
                        phones.add(lv);
                    }
                }
                mergeResult.setFaxes(phones);
            } else if (g.label.equals(PropertyType.getPropertyLabel(5))) {
                List<LabeledValue> addResses = new ArrayList<LabeledValue>();
                for (ContactProperty ds : g.fields) {
                    if (ds.isDefault) {
                        lv = new LabeledValue();
                        lv.text = ds.value;
                        lv.id = ds.key;
                        addResses.add(lv);
                    }
                }
                mergeResult.setPhonesList(addResses);
            } else if (g.label.equals(PropertyType.getPropertyLabel(6))) {
                for (ContactProperty ds : g.fields) {
                    if (ds.isDefault) {
                        mergeResult.setPhoneticName(ds.value);
                        break;
                    }
                }
            } else if (g.label.equals(PropertyType.getPropertyLabel(7))) {
                for (ContactProperty ds : g.fields) {
                    if (ds.isDefault) {
                        mergeResult.setPhotoPath(ds.value);
                        break;
                    }
                }
            } else if (g.label.equals(PropertyType.getPropertyLabel(8))) {
                List<LabeledValue> emails = new ArrayList<LabeledValue>();
                for (ContactProperty ds : g.fields) {
                    if (ds.isDefault) {
                        lv = new LabeledValue();
                        lv.text = ds.value;
                        lv.id = ds.key;
                        emails.add(lv);
                    }
                }
                mergeResult.setSocialProfiles(emails);
            } else if (g.label.equals(PropertyType.getPropertyLabel(9))) {
                for (ContactProperty ds : g.fields) {
                    if (ds.isDefault) {
                        mergeResult.setSortName(ds.value);
                        break;
                    }
                }
            } else if (g.label.equals(PropertyType.getPropertyLabel(10))) {
                for (ContactProperty ds : g.fields) {
                    if (ds.isDefault) {
                        mergeResult.setDepartment(ds.value);
                        break;
                    }
                }
            } else if (g.label.equals(PropertyType.getPropertyLabel(11))) {
                List<LabeledValue> webs = new ArrayList<LabeledValue>();
                for (ContactProperty ds : g.fields) {
                    if (ds.isDefault) {
                        lv = new LabeledValue();
                        lv.text = ds.value;
                        lv.id = ds.key;
                        webs.add(lv);
                    }
                }
                mergeResult.setEmails(webs);
            } else if (g.label.equals(PropertyType.getPropertyLabel(12))) {
                for (ContactProperty ds : g.fields) {
                    if (ds.isDefault) {
                        mergeResult.setPrefix(ds.value);
                        break;
                    }
                }
            } else if (g.label.equals(PropertyType.getPropertyLabel(1))) {
                for (ContactProperty ds : g.fields) {
                    if (ds.isDefault) {
                        mergeResult.setSuffix(ds.value);
                        break;
                    }
                }
            }

        }
        return mergeResult;
    }

    /**
     * id selects the group in contactList and position selects the value within its fields.
     * Tapping an unselected value selects it, first clearing the rest when the group's primary
     * flag is false. Tapping a selected value clears it, except in the type 2 group, where a
     * selection can only be moved. Example: phones [p1 on, p2 on], tap p2 gives [p1 on, p2 off];
     * names [A on, B off], tap B gives [A off, B on], and tapping B again changes nothing.
     */
    @Override
    public void onItemClick(int id, int position, View view) {
        if (contactList.get(id) != null) {
            PropertyType detailItem = contactList.get(id);
            ContactProperty item = detailItem.fields.get(position);
            if (!item.isDefault) {
                if (!detailItem.primary) {
                    for (ContactProperty i : detailItem.fields) {
                        i.isDefault = false;
                    }
                }
                item.isDefault = true;
                adapter.notifyDataSetChanged();
            } else {
                if (detailItem.propertyType != 2) {
                    item.isDefault = false;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onUIInitFinished() {
    }

    // 异步后台任务
    private static final int TASK_REMOVE_REPEAT_CONTACT = 3;

    /**
     * Inner class that reads and writes the activity's fields, so contactDetail and mergeResult
     * must be set before execute.
     */
    private class MergeContactTask extends AsyncTask<Integer, Integer, Void> {

        @Override
        protected void onPreExecute() {
            // No dialog is shown once the activity is finishing, and onProgressUpdate checks
            // progressDialog before dismissing it.
            if (!isFinishing()) {
                showProgressDialog();
            }
            Logger.i("MergeContacDetailActivity", "MergeContactAT, onPreExecute()");
        }

        @Override
        protected Void doInBackground(Integer... params) {
            if (params != null && params.length > 0) {
                for (int task : params) {
                    if (task == TASK_REMOVE_REPEAT_CONTACT) {
                        PerfTracker.begin("hand_merge_contact");
                        // Set on the worker thread; for each published value, every path through
                        // onProgressUpdate clears it again on the UI thread.
                        RunningStateChecker.setRunning(true);
                        if (mergeController != null && contactDetail != null) {
                            mergeController.indexOfContact(contactDetail.matchedContacts,
                                    mergeResult);
                        }
                        publishProgress(TASK_REMOVE_REPEAT_CONTACT);
                        Logger.i("MergeContacDetailActivity", "MergeContactAT, TASK_REMOVE_REPEAT_CONTACT");
                    }
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (progress == null || progress.length == 0) {
                return;
            }
            for (int p : progress) {
                // If the activity is already finishing, the flag is cleared and no result is set.
                if (isFinishing()) {
                    RunningStateChecker.setRunning(false);
                    return;
                }

                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                    // A failed dismiss is only logged, so the result below is still delivered.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        Logger.w("MergeContacDetailActivity", e.toString());
                    }
                }

                switch (p) {
                    case TASK_REMOVE_REPEAT_CONTACT: {
                        PerfTracker.report("hand_merge_contact", 30591, false, null);
                        if (!isFinishing()) {
                            Intent in = new Intent();
                            // The returned group is marked single with the merged contact as its
                            // primary, and the position read in initData goes back with it; a null
                            // group is put as a null extra.
                            if (contactDetail != null) {
                                contactDetail.isSingle = true;
                                contactDetail.primaryContact = mergeResult;
                            }
                            in.putExtra("CONTACT_DETAIL", contactDetail);
                            in.putExtra("CONTACT_POSITION", contactPosition);
                            setResult(RESULT_OK, in);
                            RunningStateChecker.setRunning(false);
                            finish();
                        }
                        Logger.i("MergeContacDetailActivity",
                                "UPDATE_DEL_REPEAT_CONTACT_COMPLETE");

                    }
                    break;
                    // Any other code only clears the running flag.
                    default:
                        RunningStateChecker.setRunning(false);
                }
            }
        }

    }

    /**
     * Set by showProgressDialog; it stays null if creating the dialog threw, which
     * onProgressUpdate checks before dismissing.
     */
    private Dialog progressDialog = null;

    private void showProgressDialog() {
        if (!isFinishing()) {
            try {
                // The builder is given this class, the same class onDestroy passes to
                // DialogManager.dismissAll. Any Throwable here is printed and the dialog is left
                // unset.
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this,
                        MergeContacDetailActivity.class);
                builder.setMessageRes(R.string.dialog_merge_handler).setCancelable(false);
                progressDialog = builder.create(3);
                progressDialog.show();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogManager.dismissAll(MergeContacDetailActivity.class);
    }

    /**
     * 号码归属地
     */
    private String locatePhone(String phoneNo) {
        // Asks TelNumberLocator to fill province, city and area code for the number, then joins
        // them as province and city, a space, then area code; for example P, C and A give "PC A".
        // Returns an empty string when no locator is available. addDetailItems stores the result
        // in the phone entry's type.
        StringBuffer province = new StringBuffer();
        StringBuffer city = new StringBuffer();
        StringBuffer AreaCode = new StringBuffer();
        String location = "";
        TelNumberLocator numberLocator = TelNumberLocator.getDefault(ContextHolder.context);
        if (numberLocator != null) {
            numberLocator.getLocation(province, city, AreaCode, phoneNo, false);
            location = province.toString() + city.toString() + " " + AreaCode.toString();
        }
        return location;
    }

}
