/*
 * Collects tags picked in an editor and, on save, appends them to private copies of several
 * contacts, sends all copies in one update and reports the result through the view. The
 * constructor copies each contact into both the contacts list and contactMap, and save only edits
 * those copies. addTag, removeTag and replaceTag change selectedTags, which is the only list save
 * merges and the only one hasChanges checks. pendingTags and savedTags are filled by addTag and
 * loadHistoryTags, and a fully successful save replaces savedTags with pendingTags. Save here only
 * adds tags; it never takes a tag away from a contact's existing groups.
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

import contacts2.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BatchTagEditPresenter implements TagEditContract {
    private TagEditView view;
    private ArrayList<String> selectedTags;  // 选择的标签
    /**
     * Grows through addTag and loadHistoryTags; removeTag and replaceTag never shrink it, so a
     * removed tag stays here.
     */
    private ArrayList<String> pendingTags;
    private ArrayList<String> savedTags;     // 已保存
    private List<Contact> contacts;
    /**
     * Keyed by the source contact's contactId and pointing at the copy; for a duplicate id the
     * later copy wins here while both copies stay in contacts.
     */
    private HashMap<String, Contact> contactMap;

    /**
     * Set on any reply from the update, including one that reports failure, and returned by
     * isSaved.
     */
    private boolean saved = false;

    public BatchTagEditPresenter(TagEditView view, List<Contact> contacts) {
        this.view = view;
        this.contacts = new ArrayList<>();
        this.savedTags = new ArrayList<>();
        this.pendingTags = new ArrayList<>();
        this.selectedTags = new ArrayList<>();

        contactMap = new HashMap<>();
        if (contacts != null) {
            for (Contact contact : contacts) {
                Contact cp = new Contact(contact);
                this.contacts.add(cp);  // 不共用引用
                contactMap.put(contact.contactId, cp);  // 不共用引用
            }
        }
        SoftUseUploadController.reportCount(38073, false);
    }

    @Override
    public void addTag(String content) {
        // A tag already selected is ignored. A tag that is already pending is selected again
        // without the event report: add "A", remove "A", add "A" puts "A" back in selectedTags but
        // skips the report at the end.
        if (selectedTags.contains(content)) {
            return;
        }
        selectedTags.add(content);
        if(pendingTags.contains(content)) {
            return;
        }
        pendingTags.add(content);
        SoftUseUploadController.reportCount(38132, false);
    }

    @Override
    public void removeTag(String content) {
        // The event is reported even when the tag was not selected.
        if (selectedTags.contains(content)) {
            selectedTags.remove(content);
        }
        SoftUseUploadController.reportCount(38133, false);
    }

    @Override
    public void replaceTag(String newTag, ArrayList<String> oldTags) {
        // Exactly one old tag that is selected, plus a new tag not yet selected, is renamed in
        // place: [A,B] with replaceTag("C",[A]) gives [C,B]. Otherwise the new tag is appended if
        // absent and every old tag is removed: [A,B] with replaceTag("B",[A]) gives [B].
        if (newTag != null && oldTags != null &&
                oldTags.size() == 1 &&
                selectedTags.contains(oldTags.get(0)) &&
                !selectedTags.contains(newTag)) {
            int index = selectedTags.indexOf(oldTags.get(0));
            selectedTags.set(index, newTag);
        }
        else {
            if (newTag != null && !selectedTags.contains(newTag)) {
                selectedTags.add(newTag);
            }
            if (oldTags != null) {
                if (oldTags.size() > 0) {
                    selectedTags.removeAll(oldTags);
                }
            }
        }
        // The view is refreshed on every call, even when neither branch changed the list.
        view.refreshUsedTags(selectedTags);
    }

    @Override
    public void save(boolean jump) {
        // With no selected tag, save sends nothing, shows the success toast and finishes.
        if (hasChanges()) {
            view.showLoading();
            for (Contact contact : contacts) {
                // Tags a contact already has are skipped. Only the copies are changed,
                // not the caller's contacts.
                for (String tag : selectedTags) {
                    if (!contact.groups.contains(tag)) {
                        contact.groups.add(tag);
                    }
                }
            }
            // All copies go in a single updateContacts call; the loading indicator is dismissed in
            // onSuccess.
            ContactDataManager.getInstance().updateContacts(contacts,
                    new ContactCallMemoService.ContactsCallback() {
                        @Override
                        public void onSuccess(ArrayList<NumberedTextRecord> records) {
                            view.dismissLoading();
                            // Set before the records are checked, so a reply that reports failure
                            // still marks the presenter as saved.
                            saved = true;
                            boolean tagSaved = true;
                            // Every record must have level 0 for a tagged save. An empty reply
                            // counts as failure.
                            if (!records.isEmpty()) {
                                // One record with a nonzero level fails the whole batch: levels
                                // [0,0,3] show the retry toast, keep the activity open and leave
                                // savedTags as it was.
                                for (NumberedTextRecord record : records) {
                                    if (record.level != 0) {
                                        tagSaved = false;
                                    }
                                }
                                if (tagSaved) {
                                    // jump only picks which event number is reported; both paths
                                    // then finish with a refresh.
                                    if (jump) {
                                        SoftUseUploadController.reportCount(38140, false);
                                    } else {
                                        SoftUseUploadController.reportCount(38137, false);
                                    }
                                    ToastHelper.showToast("保存标签成功");
                                    view.finishActivityWithRefresh(true);
                                    // savedTags is replaced, not merged, with the pending tags.
                                    savedTags.clear();
                                    savedTags.addAll(pendingTags);
                                } else {
                                    ToastHelper.showToast("保存标签失败，请重试");
                                }
                            } else {
                                ToastHelper.showToast("保存标签失败，请重试");
                            }
                        }
                    });
        } else {
            ToastHelper.showToast("保存标签成功");
            // Unlike the saved path, this finishes without the refresh variant.
            view.finishActivity(true);
        }
    }

    @Override
    public boolean isSaved() {
        return saved;
    }

    @Override
    public boolean hasChanges() {
        // Any selected tag counts as a change, even one that every contact already has.
        return selectedTags.size() > 0;
    }

    @Override
    public void loadHistoryTags(Context context) {
        // Offline, no fetch is made, only a toast is shown, and the tag lists are not touched.
        if (NetworkChecker.isNetworkAvailable(context)) {
            TagFetcher fetcher = new TagFetcher();
            fetcher.fetchHistoryTags(new TagFetcher.TagsCallback() {
                @Override
                public void onTagsLoaded(ArrayList<String> allTags) {
                    // A null reply is treated as no tags, so the view and the lists are still
                    // updated.
                    if (allTags == null) {
                        allTags = new ArrayList<>();
                    }
                    // Batch editing has no single contact, so null is passed in place of its
                    // current tags.
                    view.refreshHistoryTags(allTags, null);
                    // 更新已保存记录
                    savedTags.addAll(allTags);
                    // Every history tag becomes pending, so a later addTag of a history tag
                    // selects it without the event report.
                    pendingTags.addAll(savedTags);
                }
            });
        }
        else {
            ToastHelper.showToast("网络异常，拉取历史标签失败");
        }
    }
}
