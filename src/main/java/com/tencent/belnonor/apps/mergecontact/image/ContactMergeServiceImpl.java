/*
 * Exposes the duplicate-contact merge operations through one shared MergeController. Each public
 * method creates a fresh MergeContactUtil to do the work, so nothing is kept between calls except
 * the singleton itself. The util returns queues of ContactGroup, and toContactGroups drains them
 * into RepeatContactGroup objects. Groups flagged sameName become lists of MergeCandidate
 * summaries. The others become lists of full Contact objects whose familyName carries the SyncItem
 * key. A null or empty queue yields null rather than an empty list.
 */
package com.tencent.belnonor.apps.mergecontact.image;

import com.tencent.belnonor.apps.mergecontact.vcard.ContactInfo;
import com.tencent.belnonor.apps.mergecontact.vcard.FullContact;
import com.tencent.belnonor.apps.mergecontact.vcard.RepeatContactGroup;
import com.tencent.belnonor.apps.mergecontact.model.Contact;
import com.tencent.belnonor.apps.mergecontact.model.MergeCandidate;
import com.tencent.belnonor.apps.mergecontact.model.MergeController;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.belnonor.sdk.util.ContactUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ContactMergeServiceImpl implements MergeController {

      /**
       * Volatile so that a thread reading a non-null reference outside the lock also sees the
       * fully constructed object; the double-checked lock in getInstance depends on this.
       */
      private static volatile  MergeController  instance= null;
      private ContactMergeServiceImpl() {
      }

    
     // 双重检查锁定的单例
     public static  MergeController  getInstance() {
        if (instance== null) {
            synchronized (ContactMergeServiceImpl.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first test and entering the synchronized block.
                if (instance== null) {
                    instance= new ContactMergeServiceImpl();
                }
            }
        }
        return instance;
    }



    @Override
    public ArrayList<RepeatContactGroup> getGroups() {
        final MergeContactUtil util = new MergeContactUtil();
        final LinkedList<ContactGroup> groups = util.getMergeContactList();
        // A null queue from the util is passed on as null; an empty queue also ends as null,
        // inside toContactGroups.
        if (groups == null) {
            return null;
        }
        return toContactGroups(groups);
    }

    @Override
    public boolean isComplete() {
        final MergeContactUtil util = new MergeContactUtil();
        return util.hasMergeContact();
    }

    /**
     * 合并联系人
     */
    @Override
    public List<RepeatContactGroup> mergeGroups(ArrayList<List<MergeCandidate>> mergeCandidateLst) {
        final MergeContactUtil util = new MergeContactUtil();
        // The util's result is a raw List, so each element is added to group.contacts through a
        // raw cast and is later read as a SyncItem when toContactGroups walks that list.
        final List mergeLst = util.autoMergeContacts(mergeCandidateLst);

        // create contact groups with single group, so that it can be processed by
        // toContactGroups(LinkedList)
        LinkedList<ContactGroup> groups = new LinkedList<ContactGroup>();
        if (mergeLst != null) {
            for (int i = 0; i < mergeLst.size(); i++) {
                // Every merged item is wrapped in its own one-item group. sameName sends it down
                // the MergeCandidate branch of toContactGroups, and autoMerged becomes isSingle on
                // the result. If the util returned null, the queue stays empty and the method
                // returns null.
                ContactGroup group = new ContactGroup();
                group.sameName = true;
                group.autoMerged = true;
                group.contacts = new ArrayList<SyncItem>();
                ((List) group.contacts).add(mergeLst.get(i));
                groups.add(group);
            }
        }

        return toContactGroups(groups);
    }

    @Override
    public int indexOfContact(List<Contact> arr, Contact contact) {
        final MergeContactUtil util = new MergeContactUtil();
        // Returns whatever mergeInto reports for the contact against the list; no other work is
        // done here.
        return util.mergeInto(arr, contact);
    }

    /**
     * 把联系人组转换成 RepeatContactGroup 列表，队列为空时返回 null
     * @param groups
     * @return
     */
    private ArrayList<RepeatContactGroup> toContactGroups(final LinkedList<ContactGroup> groups) {
        if (groups == null) {
            return null;
        }
        ArrayList<RepeatContactGroup> ret = new ArrayList<>();
        // The size is read before the loop because poll removes each head; the caller's queue is
        // empty afterwards.
        int size = groups.size();
        if (size != 0) {
            for (int i = 0; i < size; ++i) {
                ContactGroup contactGroup = groups.poll();
                if (contactGroup != null) {
                    RepeatContactGroup group = new RepeatContactGroup();
                    // Flags are copied as they stand: autoMerged becomes isSingle and sameName
                    // becomes isIgnored, and isIgnored alone picks which of the two result lists
                    // is filled.
                    group.isSingle = contactGroup.autoMerged;
                    group.isIgnored = contactGroup.sameName;
                    if (group.isIgnored) {
                        group.matchedNames =  new ArrayList<>();
                        for (SyncItem s : contactGroup.contacts) {
                            // Null items are skipped, so a result group can hold fewer entries
                            // than its source, even none.
                            if (s != null) {
                                MergeCandidate contactInfo = new ContactInfo();
                                contactInfo.setSource(s.getKey());
                                contactInfo.setName(ContactUtil.getDisplayName(s));
                                contactInfo.setAliases(ContactUtil.getPhoneNumbers(s));
                                contactInfo.setPhones(ContactUtil.getEmailAddresses(s));
                                group.matchedNames.add(contactInfo);
                            }
                        }
                    } else {
                        group.matchedContacts = new ArrayList<>();
                        for (SyncItem s : contactGroup.contacts) {
                            if (s != null) {
                                Contact contact = new FullContact();
                                // The SyncItem key is stored as the family name; IgnoreListManager
                                // reads getFamilyName back as this key when matching saved groups.
                                contact.setFamilyName(s.getKey());
                                contact.setDisplayName(ContactUtil.getDisplayName(s));
                                contact.setAliases(ContactUtil.getPhoneItems(s));
                                contact.setFaxes(ContactUtil.getEmailItems(s));
                                contact.setPhonesList(ContactUtil.getAddressItems(s));
                                contact.setPhoneticName(ContactUtil.getOrganization(s));
                                contact.setPhotoPath(ContactUtil.getTitle(s));
                                contact.setSocialProfiles(ContactUtil.getImItems(s));
                                contact.setSortName(ContactUtil.getNickname(s));
                                contact.setDepartment(ContactUtil.getNote(s));
                                contact.setEmails(ContactUtil.getUrlItems(s));
                                contact.setPrefix(ContactUtil.getBirthday(s));
                                contact.setSuffix(ContactUtil.getPhotoMd5(s));
                                contact.setOrganization(ContactUtil.getAccountType(s));
                                group.matchedContacts.add(contact);
                            }
                        }
                    }
                    ret.add(group);
                }
            }
        } else {
            // An empty input queue produces null, not an empty list, so callers must test for
            // null.
            ret = null;
        }
        return ret;
    }
}
