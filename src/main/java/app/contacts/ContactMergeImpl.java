/*
 * Turns the contact groups produced by ContactMerger into MergeGroup results for the
 * MergeProcessor interface, through one lazily created shared instance. getMergeResults and
 * buildMergeResults both end in convertGroups. For each ContactGroup, convertGroups builds a
 * MergeGroup: groups flagged consistent become mergeable and carry ContactMergeState entries, and
 * the rest carry detailed ContactMergeItem entries. getMergeCount reaches getMergeResults through
 * MergeServiceLocator and counts mergeable groups, falling back to unmergeable groups left after
 * the ignore list. Each method creates its own ContactMerger.
 */
package app.contacts;

import app.contact.merge.ContactName;
import app.contact.merge.DetailedContact;
import app.contact.merge.MergeGroup;
import app.transfer.BackupItem;
import callback2.ContactMergeItem;
import callback2.ContactMergeState;
import callback2.MergeProcessor;
import contact.vcard.ContactHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ContactMergeImpl implements MergeProcessor
{

    private ContactMergeImpl()
    {
    }

    /**
     * Volatile, so a thread that sees a non-null value on the unlocked first check also sees a
     * fully built object; with the second check under the class lock, at most one instance is
     * created.
     */
    private static volatile MergeProcessor instance = null;

    public static MergeProcessor getInstance()
    {
        if (instance == null)
        {
            synchronized (ContactMergeImpl.class)
            {
                // Checked again under the lock because another thread may have created the
                // instance while this one waited for it.
                if (instance == null)
                {
                    instance = new ContactMergeImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public ArrayList<MergeGroup> getMergeResults()
    {
        LinkedList<ContactGroup> nodes = new ContactMerger().getMergedContacts();
        // Null from the merger gives null, and convertGroups also returns null for an empty list,
        // so callers see null rather than an empty result.
        if (nodes == null)
        {
            return null;
        }
        return convertGroups(nodes);
    }

    @Override
    public int getMergeCount()
    {
        // The locator returns this same singleton, so this runs getMergeResults and rebuilds the
        // results on every call.
        ArrayList<MergeGroup> groups = MergeServiceLocator.getMergeService().getMergeResults();
        List<MergeGroup> couldMergeGroup = new ArrayList<MergeGroup>();
        List<MergeGroup> couldNotMergeGroup = new ArrayList<MergeGroup>();
        if (groups != null && groups.size() > 0)
        {
            for (MergeGroup group : groups)
            {
                if (group.mergeable)
                {
                    couldMergeGroup.add(group);
                }
                else
                {
                    couldNotMergeGroup.add(group);
                }
            }
        }
        // Example: 3 mergeable and 5 unmergeable groups give 3; 0 mergeable and 5 unmergeable, 2
        // of them in the ignore list, give 3.
        if(couldMergeGroup.size() > 0)
        {
            //如果有能合并的联系人，只报能合并的
            return couldMergeGroup.size();
        }
        else if(couldNotMergeGroup.size() > 0)
        {
            //如果没有能合并的联系人，才报出来查重的结果
            IgnoreListStore.filterIgnored(couldNotMergeGroup);
            // filterIgnored removed the ignored groups from this list in place, so the size counts
            // only the groups still reported.
            return couldNotMergeGroup.size();
        }
        return 0;
    }

    @Override
    public List<MergeGroup> buildMergeResults(ArrayList<List<ContactMergeState>> originGroups)
    {
        List<BackupItem> mergedContacts = new ContactMerger().autoMerge(originGroups);
        LinkedList<ContactGroup> nodes = new LinkedList<ContactGroup>();
        // Each auto-merged contact becomes its own one-contact group flagged consistent and
        // selected, so every returned group is mergeable; a null or empty merge result makes
        // convertGroups return null.
        if (mergedContacts != null)
        {
            for (int i = 0; i < mergedContacts.size(); i++)
            {
                ContactGroup node = new ContactGroup();
                node.consistent = true;
                node.selected = true;
                node.contacts = new ArrayList<BackupItem>();
                node.contacts.add(mergedContacts.get(i));
                nodes.add(node);
            }
        }
        return convertGroups(nodes);
    }

    @Override
    public int findMatchIndex(List<ContactMergeItem> source, ContactMergeItem target, boolean ignoreName)
    {
        return new ContactMerger().deleteRepeatContact2(source, target, ignoreName);
    }

    /**
     * Consumes the caller's list, because poll removes each node. Null and empty input both give
     * null. Null nodes and null contacts are skipped, but a node whose contacts are all null still
     * yields a group with an empty list.
     */
    private ArrayList<MergeGroup> convertGroups(LinkedList<ContactGroup> nodes)
    {
        if (nodes == null)
        {
            return null;
        }
        ArrayList<MergeGroup> groups = new ArrayList<MergeGroup>();
        int size = nodes.size();
        if (size == 0)
        {
            return null;
        }
        for (int i = 0; i < size; i++)
        {
            ContactGroup node = nodes.poll();
            if (node == null)
            {
                continue;
            }

            MergeGroup group = new MergeGroup();
            group.excluded = node.selected;
            group.mergeable = node.consistent;
            if (group.mergeable)
            {
                group.contacts = new ArrayList<ContactMergeState>();
                for (BackupItem contact : node.contacts)
                {
                    if (contact == null)
                    {
                        continue;
                    }
                    ContactMergeState item = new ContactName();
                    item.setPhone(contact.getSourceId());
                    item.setName(ContactHelper.getDisplayName(contact));
                    item.setEmails(ContactHelper.getPhoneNumbers(contact));
                    item.setAddresses(ContactHelper.getEmailAddresses(contact));
                    group.contacts.add(item);
                }
            }
            else
            {
                group.details = new ArrayList<ContactMergeItem>();
                for (BackupItem contact : node.contacts)
                {
                    if (contact == null)
                    {
                        continue;
                    }

                    ContactMergeItem detail = new DetailedContact();
                    // The phone field holds the contact's source id; IgnoreListStore compares
                    // saved rows against this value, the same id that isIgnoredNode reads straight
                    // from ContactGroup.
                    detail.setPhone(contact.getSourceId());
                    detail.setName(ContactHelper.getDisplayName(contact));
                    detail.setContacts(ContactMerger.parsePhones(contact));
                    detail.setGroups(ContactMerger.parseEmails(contact));
                    detail.setAccounts(ContactMerger.parseAddresses(contact));
                    detail.setEmail(ContactHelper.getOrganization(contact));
                    detail.setNote(ContactHelper.getTitle(contact));
                    detail.setTags(ContactMerger.parseImAccounts(contact));
                    detail.setAddress(ContactHelper.getNickname(contact));
                    detail.setBirthday(ContactHelper.getNote(contact));

                    detail.setOthers(ContactMerger.parseUrls(contact));
                    detail.setNickname(ContactHelper.getBirthday(contact));
                    detail.setCompany(ContactHelper.getPhotoBase64(contact));
                    detail.setTitle(ContactHelper.getAccountType(contact));

                    group.details.add(detail);
                }
            }

            groups.add(group);
        }
        return groups;
    }
}
