/*
 * A presenter holds the contact being edited, which is null in create mode, and turns save and
 * back requests into view actions. Saving checks in order for an empty new contact, for an
 * unchanged existing one and for duplicate phone numbers, then hands the contact to
 * ContactDataManager. The result arrives in a callback that closes the loading dialog and either
 * caches the contact and finishes the view or shows a failure. Usage counts are reported at each
 * outcome.
 */
package com.tencent.belnonor.officecontact.contactedit;

import com.tencent.wscl.wslib.platform.StringUtil;

import app.protocol3.NumberedTextRecord;
import app.report2.SoftUseUploadController;
import app.util4.ToastHelper;

import contacts2.Contact;
import contacts2.ContactCache;

import com.tencent.belnonor.officecontact.contactdetail.data.ContactCallMemoService;
import com.tencent.belnonor.officecontact.contactdetail.data.ContactDataManager;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactEditPresenter {
    private ContactEditView view;
    private Contact contact;
    private boolean saving = false;

    public ContactEditPresenter(ContactEditView view, Contact contact) {
        this.view = view;
        this.contact = contact;
        // Fills the view right away, so the view's widgets must exist before this presenter is
        // built.
        this.view.initView(contact);
        if (contact == null) {
            SoftUseUploadController.reportCount(38050, false);
        }
    }

    public void saveContact(final Contact contactNew) {
        // A new contact with every field blank and no phones is rejected with a toast, and nothing
        // is saved.
        if (contact == null && StringUtil.isBlank(contactNew.company) && StringUtil.isBlank(contactNew.name) && StringUtil.isBlank(contactNew.title) && contactNew.phones.isEmpty()) {
            ToastHelper.showToast("请至少输入一条内容完成保存");
            return;
        }
        // An unchanged existing contact is treated as saved without a network call and closes with
        // contactChanged false.
        if (contact != null && contact.phones.equals(contactNew.phones) && contact.title.equals(contactNew.title) && contact.name.equals(contactNew.name) && contact.company.equals(contactNew.company)) {
            ToastHelper.showToast("保存成功");
            view.finishActivity(false);
            return;
        }

        if (contact != null) {
            // Duplicate numbers are found by size: ["123","123"] has 2 entries but the set has 1,
            // so the save is refused.
            HashSet hashSet = new HashSet<String>(contactNew.phones);
            if (contactNew.phones.size() != hashSet.size()) {
                ToastHelper.showToast("联系人不允许有重复电话哦");
                return;
            }
            // The new values are written into the held contact before the update is sent, so the
            // callback can cache that same object.
            contact.company = contactNew.company;
            contact.name = contactNew.name;
            contact.title = contactNew.title;
            contact.phones = contactNew.phones;
            view.showLoading();
            ContactDataManager.getInstance().updateContact(contact, new ContactCallMemoService.ContactsCallback() {
                @Override
                public void onSuccess(ArrayList<NumberedTextRecord> statusRecord) {
                    view.dissmissLoading();
                    // Success means the first status record has level 0 and its text equals this
                    // contact's id; anything else counts as a failure.
                    if (statusRecord != null && statusRecord.size() > 0 && statusRecord.get(0).level == 0 && StringUtil.isStringEqual(statusRecord.get(0).text, contact.contactId)) {
                        ContactCache.getInstance().putContact(contact);
                        view.finishActivity(true);
                        SoftUseUploadController.reportCount(38070, false);
                    } else {
                        ToastHelper.showToast("保存联系人失败，请重试");
                        // On failure the held contact is read again from ContactCache.
                        contact = ContactCache.getInstance().getContact(contact.contactId);
                    }
                }
            });
        } else {
            contact = new Contact();
            contact.company = contactNew.company;
            contact.name = contactNew.name;
            contact.title = contactNew.title;
            contact.phones = contactNew.phones;
            contact.groups = new ArrayList<String>();
            HashSet hashSet = new HashSet<String>(contact.phones);
            if (contact.phones.size() != hashSet.size()) {
                ToastHelper.showToast("联系人不允许有重复电话哦");
                // Reset to null so the next save is again handled as a new contact.
                contact = null;
                return;
            }
            view.showLoading();
            ContactDataManager.getInstance().addContact(contact, new ContactCallMemoService.AddContactsCallback() {
                @Override
                public void onSuccess(ArrayList<NumberedTextRecord> statusRecord, int maxCount) {
                    view.dissmissLoading();
                    if (statusRecord != null && statusRecord.size() > 0) {
                        if (statusRecord.get(0).level == 0) {
                            // On success the first record's text is the new contact id, and it
                            // must be set before caching and opening the detail screen.
                            contact.contactId = statusRecord.get(0).text;
                            ContactCache.getInstance().putContact(contact);
                            view.go2ContactDetail(contact);
                            view.finishActivity(true);
                            SoftUseUploadController.reportCount(38051, false);
                            return;
                        } else if (statusRecord.get(0).level == 7) {
                            view.showOverCountFailDialog(maxCount);
                            SoftUseUploadController.reportCount(38053, false);
                            contact = null;
                            return;
                        }
                    }
                    ToastHelper.showToast("新增联系人失败，请重试");
                    // Reset to null after any failure so a retry still goes through the add path.
                    contact = null;
                    SoftUseUploadController.reportCount(38052, false);
                }
            });
        }
    }

    /**
     * Uses the same empty and unchanged checks as saveContact: either case closes without a
     * prompt, and any other edit brings up the save-or-discard dialog.
     */
    public void back(Contact newContact) {
        if (contact == null && StringUtil.isBlank(newContact.company) && StringUtil.isBlank(newContact.name) && StringUtil.isBlank(newContact.title) && newContact.phones.isEmpty()) {
            view.finishActivity(false);
            return;
        }
        if (contact != null && contact.phones.equals(newContact.phones) && contact.title.equals(newContact.title) && contact.name.equals(newContact.name) && contact.company.equals(newContact.company)) {
            view.finishActivity(false);
            return;
        }
        view.showBackDialog();
    }
}
