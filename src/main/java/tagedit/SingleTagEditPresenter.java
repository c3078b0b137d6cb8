/*
 * Edits the tags of one contact through a working list, contactTags, which starts as a copy of
 * contact.groups and is what addTag, removeTag, replaceTag and the view work on. save swaps the
 * working list into the contact and sends the update; on the reply it either caches the contact
 * and finishes, or puts the original groups back. hasChanges compares the working list with
 * contact.groups, and also compares the sizes of pendingTags and selectedTags. loadHistoryTags
 * seeds both of those lists with history tags; addTag then grows pendingTags, and a successful
 * save copies pendingTags into selectedTags. The constructor calls view.initView, so the view must
 * be ready when the presenter is built.
 */
package tagedit;

import android.content.Context;

import app.protocol3.NumberedTextRecord;
import app.report2.SoftUseUploadController;
import app.tag.TagFetcher;
import app.util4.ToastHelper;

import network.NetworkChecker;

import com.tencent.belnonor.officecontact.contactdetail.data.ContactCallMemoService;
import com.tencent.belnonor.officecontact.contactdetail.data.ContactDataManager;
import com.tencent.belnonor.officecontact.tagedit.ui.TagEditView;
import com.tencent.wscl.wslib.platform.StringUtil;

import contacts2.Contact;
import contacts2.ContactCache;

import java.util.ArrayList;

public class SingleTagEditPresenter implements TagEditContract{
    private TagEditView view;
    private Contact contact;
    /**
     * Filled with history tags by loadHistoryTags and replaced by pendingTags after a successful
     * save; hasChanges compares only its size.
     */
    private ArrayList<String> selectedTags;
    /**
     * History tags plus tags added in this session; removals never shrink it.
     */
    private ArrayList<String> pendingTags;
    private ArrayList<String> contactTags;   // 当前联系人的标签

    private boolean saved = false;

    public SingleTagEditPresenter(TagEditView view, Contact contact) {
        this.view = view;
        this.contact = contact;
        this.selectedTags = new ArrayList<>();
        this.pendingTags = new ArrayList<>();
        // Edits go to this separate list and do not reach contact.groups until save.
        contactTags = new ArrayList<>();
        if (contact != null) {
            if (contact.groups != null) {
                contactTags.addAll(contact.groups);
            }
        }

        // The view receives the working list object itself, which later edits change in place.
        view.initView(contactTags);
        SoftUseUploadController.reportCount(38073, false);
    }

    @Override
    public void addTag(String content) {
        // A tag the contact already has in the working list is ignored, and nothing is reported.
        if (contactTags.contains(content)) {
            return;
        }
        contactTags.add(content);
        if(pendingTags.contains(content)) {
            return;
        }
        pendingTags.add(content);
        SoftUseUploadController.reportCount(38074, false);
    }

    @Override
    public void removeTag(String content) {
        // The event is reported even when the tag was absent.
        if (contactTags.contains(content)) {
            contactTags.remove(content);
        }
        SoftUseUploadController.reportCount(38075, false);
    }


    @Override
    public void replaceTag(String newTag, ArrayList<String> oldTags) {
        // Same rules as in batch editing: [A,B] with replaceTag("C",[B]) gives [A,C] in place. Any
        // other case appends the new tag if it is absent, then drops every old tag.
        if (newTag != null && oldTags != null &&
                oldTags.size() == 1 &&
                contactTags.contains(oldTags.get(0)) &&
                !contactTags.contains(newTag)) {
            int index = contactTags.indexOf(oldTags.get(0));
            contactTags.set(index, newTag);
        }
        else {
            if (newTag != null && !contactTags.contains(newTag)) {
                contactTags.add(newTag);
            }
            if (oldTags != null) {
                if (oldTags.size() > 0) {
                    contactTags.removeAll(oldTags);
                }
            }
        }
        // The view is refreshed after every call.
        view.refreshUsedTags(contactTags);
    }

    @Override
    public void save(boolean refresh) {
        // With no contact or no group list, save returns quietly: no toast, no finish and no
        // request.
        if (contact == null || contact.groups == null) {
            return;
        }
        if (hasChanges()) {
            // Kept for rollback; after the next line contact.groups is the same list object as
            // contactTags.
            ArrayList<String> originalTags = new ArrayList<>(contact.groups);
            contact.groups = contactTags;
            view.showLoading();
            ContactDataManager.getInstance().updateContact(contact,
                    new ContactCallMemoService.ContactsCallback() {
                @Override
                public void onSuccess(ArrayList<NumberedTextRecord> records) {
                    view.dismissLoading();
                    saved = true;
                    // Only the first record is checked; it must name this contact and have level
                    // 0. For contact "id7", a reply of [("id7",0)] succeeds and [("id7",2)] rolls
                    // back.
                    if (!records.isEmpty() &&
                            StringUtil.isStringEqual(records.get(0).text, contact.contactId) &&
                            records.get(0).level == 0) {
                        ContactCache.getInstance().putContact(contact);
                        // The cast holds because contact.groups was set to the ArrayList
                        // contactTags before the request.
                        view.refreshUsedTags((ArrayList<String>) contact.groups);
                        ToastHelper.showToast("保存标签成功");
                        // After this, selectedTags and pendingTags have equal sizes, so the size
                        // test in hasChanges no longer reports a change.
                        selectedTags.clear();
                        selectedTags.addAll(pendingTags);
                        view.finishActivity(true);
                        SoftUseUploadController.reportCount(38080, false);
                    } else {
                        // 回退
                        contact.groups = originalTags;
                        ToastHelper.showToast("保存标签失败，请重试");
                    }
                }
            });
        } else {
            // No difference from the stored groups means nothing is sent, yet the editor still
            // reports success and closes.
            ToastHelper.showToast("保存标签成功");
            view.finishActivity(true);
        }
    }

    @Override
    public boolean isSaved() {
        return saved;
    }

    @Override
    public boolean hasChanges() {
        // Reports a change when there is nothing to compare against, although save returns early
        // in that case.
        if (contact == null || contact.groups == null) {
            return true;
        }
        // Order is ignored: groups [A,B] and working list [B,A] are unchanged. Adding "C" and then
        // removing it restores [A,B], but pendingTags is now one longer than selectedTags, so this
        // still reports a change.
        boolean changed = (contactTags.size() != contact.groups.size()) ||
                (pendingTags.size() != selectedTags.size());
        if (!changed) {
            for (String tag : contactTags) {
                if (!contact.groups.contains(tag)) {
                    changed = true;
                    break;
                }
            }
        }
        return changed;
    }

    @Override
    public void loadHistoryTags(Context context) {
        if (NetworkChecker.isNetworkAvailable(context)) {
            TagFetcher fetcher = new TagFetcher();
            fetcher.fetchHistoryTags(new TagFetcher.TagsCallback() {
                @Override
                public void onTagsLoaded(ArrayList<String> allTags) {
                    if (allTags == null) {
                        allTags = new ArrayList<>();
                    }
                    // The second argument is the contact's current tags, or an empty list when
                    // there is no contact.
                    view.refreshHistoryTags(allTags,
                            contact == null ? new ArrayList<String>()
                                    : (ArrayList<String>) contact.groups);
                    // 二者都需要更新，表示已经保存的状态
                    selectedTags.addAll(allTags);
                    // When selectedTags was empty before this call, both lists grow by the same
                    // count, so any size difference left by earlier addTag calls is kept.
                    pendingTags.addAll(selectedTags);
                }
            });
        }
        else {
            ToastHelper.showToast("网络异常，拉取历史标签失败");
        }
    }
}
