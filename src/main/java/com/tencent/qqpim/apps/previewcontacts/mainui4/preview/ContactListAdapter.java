/*
 * Turns contact summaries into the flat row list a pinned-header list shows, and keeps a
 * letter-to-row map for jumping by letter. setData or refreshAsync runs processData, either on the
 * caller's thread or on BackgroundExecutor. processData builds letter headers (type 1) and contact
 * rows (type 2). When sync mode is on, addUnsyncSections then prepends sync labels (type 3) and
 * changed-contact rows (type 4) and shifts the letter map to match. The result goes to
 * replaceItems, which swaps the visible items on the UI thread, and getView chooses which child
 * groups to show from each row's type.
 */
package com.tencent.qqpim.apps.previewcontacts.mainui4.preview;

import app.AppContext;
import executor.BackgroundExecutor;
import app.ui.util.SyncInitUtil;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.qqpim.jalterio.model.ContactSummary;

import com.tencent.qqpim.R;
import com.tencent.belnonor.ui.components.PinnedHeaderListView;
import com.tencent.pinyin.PinYinMatch;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import contactchange.model.ContactChangeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * preview contact list adapter
 */
public class ContactListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {
    
    public static final String TAG = "a";
    
    /**
     * Used to post the row swap in replaceItems to the UI thread.
     */
    private Activity activity;
    
    // contactlist that need to parse and show 
    private List<ContactSummary> contacts;
    
    // mode 1 sorts the contacts by name
    private int mode;
    
    /**
     * Rows actually shown; getCount, getItem and getView read it, and after construction only the
     * UI-thread runnable in replaceItems changes it.
     */
    private List<ContactChangeItem> items;
    
    /**
     * Maps a section letter to the row index of its header in items. It is null until a non-empty
     * contact list is processed, and it is set to null again when sync mode is on and there are no
     * contacts. A letter seen twice keeps the later header's index.
     */
    private Map<Character, Integer> letterPositions;
    
    // sync mode
    private boolean syncEnabled = false;
    
    // 标记是否为本地模式
    private boolean localMode = true;
    
    // server side contact num
    private int serverNum = -1;
    
    /**
     * Shown under the unsynced label as added entries; in sync mode their ids also keep matching
     * contacts out of the main list.
     */
    private List<ContactSummary> syncedContacts;
    
    /**
     * Shown under the unsynced label as deleted entries and, like syncedContacts, their ids keep
     * matching contacts out of the main list.
     */
    private List<ContactSummary> deletedContacts;
    
    /**
     * Ids from both syncedContacts and deletedContacts, rebuilt on each processData; main-list
     * contacts whose id is a key are left out. Null when sync mode is off or both lists are empty.
     */
    private Map<Integer, ContactSummary> syncedIdMap;
    
    private LayoutInflater inflater;
    
    // interface LastItemListener
    private LastItemListener lastItemListener;
    
    /**
     * Only stores the inputs and starts with an empty row list, so getCount is 0 until a refresh
     * runs.
     */
    public ContactListAdapter(int mode, List<ContactSummary> contacts, @NonNull Activity activity) {
        inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.mode = mode;
        this.contacts = contacts;
        items = new ArrayList<ContactChangeItem>();
    }
    
    /**
     * 根据指定字符定位对应条目
     *
     * @param letter 指定字符
     * @return 指定字符在列表中的位置索引
     */
    public int getPositionForLetter(char letter) {
        // With no map there are no headers yet, so every letter maps to the top row.
        if (letterPositions == null) {
            return 0;
        }
        int p = 0;
        if (letterPositions.containsKey(Character.valueOf(letter))) {
            p = letterPositions.get(Character.valueOf(letter));
        } else {
            // A letter with no header falls back to the nearest lower stored letter, or to -1 when
            // there is none.
            p = findLetterPosition(letter);
        }
        return p;
    }
    
    /**
     * Returns the list held by the adapter itself, not a copy.
     */
    public List<ContactSummary> getContacts() {
        return contacts;
    }


    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }
    
    public void setData(List<ContactSummary> contacts, List<ContactSummary> syncedContacts,
            List<ContactSummary> deletedContacts, boolean syncEnabled,
            final DataReadyListener listener) {
        
        // Replaces all three source lists and the sync flag, then rebuilds the rows through
        // refreshAsync; a null listener does the work on the calling thread.
        FileLog.logInfo(TAG, "setData");
        this.syncEnabled = syncEnabled;
        this.contacts = contacts;
        this.syncedContacts = syncedContacts;
        this.deletedContacts = deletedContacts;
        refreshAsync(listener);
    }
    
    public void refreshAsync(final DataReadyListener listener) {
        if (listener == null) {
            // Runs synchronously; when this is the UI thread, runOnUiThread in replaceItems
            // performs the swap at once.
            processData();
        } else {
            // onDataReady is called on the background thread after replaceItems has only posted
            // the swap, so items may still hold the old rows at that moment.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    processData();
                    listener.onDataReady();
                }
            });
        }
    }

    public void setLastItemListener(LastItemListener listener) {
        lastItemListener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }
    
    @Override
    public Object getItem(int pos) {
        // A position outside the list throws from List.get; only a null list is handled.
        return items == null ? null : items.get(pos);
    }
    
    @Override
    public long getItemId(int pos) {
        return 0;
    }
    
    /**
     * Inflates the row and caches its child views in a ViewHolder only when no view is recycled. A
     * recycled view may have been used for any row type, so each case below sets the visibility of
     * the groups it relies on.
     */
    @Override
    public View getView(int pos, View reUseView, ViewGroup placeHolderView) {
        ViewHolder mHolder = null;
        if (reUseView == null) {
            reUseView = inflater.inflate(R.layout.item_prev_cont_mainui4, placeHolderView, false);
            mHolder = new ViewHolder();
            mHolder.nameView = (TextView) reUseView.findViewById(R.id.name);
            mHolder.detailView = (TextView) reUseView.findViewById(R.id.detail);
            mHolder.descView = (TextView) reUseView.findViewById(R.id.desc);
            mHolder.contGroup = (ViewGroup) reUseView.findViewById(R.id.contGroup);
            mHolder.tagGroup = (ViewGroup) reUseView.findViewById(R.id.tagGroup);
            mHolder.firstCharView = (TextView) reUseView.findViewById(R.id.first_char);
            mHolder.syncDescView = (TextView) reUseView.findViewById(R.id.sync_desc);
            mHolder.syncTagGroup = (ViewGroup) reUseView.findViewById(R.id.sync_tagGroup);
            reUseView.setTag(mHolder);
            
        } else {
            mHolder = (ViewHolder) reUseView.getTag();
        }
        
        final ContactChangeItem item = items.get(pos);
        int nextType = -1;
        if (pos < getCount() - 1) {
            ContactChangeItem nextItem = items.get(pos + 1);
            if (nextItem.type != 2) {
                nextType = nextItem.type;
            }
        }
        int preType = -1;
        if (item.type != 1) {
            if (pos >= 1) {
                ContactChangeItem preItem = items.get(pos - 1);
                preType = preItem.type;
            }
        }
        
        // Types 0 and 1 draw a header label and type 3 a sync label. Type 2 draws a plain contact,
        // and type 4 a contact with its change label in detailView. Any other type leaves the
        // recycled view's earlier contents.
        switch (item.type) {
            case 0: {
                mHolder.syncTagGroup.setVisibility(View.GONE);
                mHolder.tagGroup.setVisibility(View.VISIBLE);
                mHolder.contGroup.setVisibility(View.GONE);
                mHolder.detailView.setVisibility(View.GONE);
                mHolder.descView.setText(item.label);
            }
            break;
            
            case 1: {
                mHolder.syncTagGroup.setVisibility(View.GONE);
                mHolder.tagGroup.setVisibility(View.VISIBLE);
                mHolder.contGroup.setVisibility(View.GONE);
                mHolder.detailView.setVisibility(View.GONE);
                mHolder.descView.setText(item.label);
            }
            break;
            
            case 2: {
                mHolder.tagGroup.setVisibility(View.GONE);
                mHolder.syncTagGroup.setVisibility(View.GONE);
                mHolder.contGroup.setVisibility(View.VISIBLE);
                mHolder.nameView.setText(item.name);
                // createContactItem replaces an empty name with a fixed placeholder, so charAt(0)
                // has a character to read; only that first char is uppercased for the letter
                // badge.
                mHolder.firstCharView.setText(String.valueOf(item.name.charAt(0)).toUpperCase());
                mHolder.detailView.setVisibility(View.GONE);
                
            }
            break;
            
            case 3: {
                mHolder.tagGroup.setVisibility(View.GONE);
                mHolder.syncTagGroup.setVisibility(View.VISIBLE);
                mHolder.contGroup.setVisibility(View.GONE);
                mHolder.detailView.setVisibility(View.GONE);
                mHolder.syncDescView.setText(item.label);
            }
            break;
            
            case 4: {
                mHolder.tagGroup.setVisibility(View.GONE);
                mHolder.syncTagGroup.setVisibility(View.GONE);
                mHolder.contGroup.setVisibility(View.VISIBLE);
                mHolder.nameView.setText(item.name);
                mHolder.firstCharView.setText(String.valueOf(item.name.charAt(0)).toUpperCase());
                mHolder.detailView.setVisibility(View.VISIBLE);
                mHolder.detailView.setText(item.label);
            }
            break;
        }
        
        // Fires each time the last row is bound, including when the list scrolls back to it, not
        // just once.
        if (pos == getCount() - 1 && lastItemListener != null) {
            lastItemListener.onLastItemShown();
        }
        return reUseView;
    }
    
    /**
     * Child view lookups for one inflated row, stored as the view's tag so recycled views skip
     * findViewById.
     */
    private class ViewHolder {
        TextView nameView;
        TextView detailView;
        TextView descView;
        TextView syncDescView;
        ViewGroup contGroup;
        ViewGroup tagGroup;
        ViewGroup syncTagGroup;
        TextView firstCharView;
    }
    
    /**
     * Told when getView binds the last row.
     */
    public interface LastItemListener {
        public void onLastItemShown();
    }
    
    /**
     * Told after processing that a listener requested, and called from the background thread.
     */
    public interface DataReadyListener {
        public void onDataReady();
    }

    @Override
    public int getHeaderState(int position) {
        return 0;
    }

    @Override
    public void configureHeader(View header, int position, int alpha) {
        
    }

    /**
     * 解析并生成所有条目
     */
    private void processData() {
        
        // Builds the full row list from the current fields and passes it on through
        // addUnsyncSections.
        FileLog.logInfo(TAG, "processData");
        
        List<ContactChangeItem> filteredItems = new ArrayList<ContactChangeItem>();
        
        // When all three lists are null, nothing is rebuilt and the current rows stay.
        if (syncedContacts == null && deletedContacts == null && contacts == null) {
            return;
        }
        
        // Reset first, so ids from an earlier run never filter this run's contacts.
        syncedIdMap = null;
        
        // id map of unsynced contacts
        if (isSyncMode() && syncedContacts != null && syncedContacts.size() != 0) {
            syncedIdMap = new HashMap<Integer, ContactSummary>();
            for (ContactSummary c : syncedContacts) {
                syncedIdMap.put(c.id, c);
            }
        }
        
        // id map of unsynced contacts
        if (isSyncMode() && deletedContacts != null && deletedContacts.size() != 0) {
            if (syncedIdMap == null) {
                syncedIdMap = new HashMap<Integer, ContactSummary>();
            }
            for (ContactSummary c : deletedContacts) {
                syncedIdMap.put(c.id, c);
            }
        }
        
        // The letter map is rebuilt only here. With no contacts outside sync mode, the map from an
        // earlier run is kept.
        if (contacts != null && !contacts.isEmpty()) {
            if (mode == 1) {
                // sort contact by name ascend
                com.tencent.belnonor.apps.previewcontacts.ContactSummaries.sortSummariesAsc(contacts);
            }
            
            letterPositions = new HashMap<Character, Integer>();
            String lastTitle = null;
            
            for (int i = 0; i < contacts.size(); i++) {
                
                ContactSummary contact = contacts.get(i);
                ContactChangeItem contactItem = createContactItem(contact);
                // 如果是同步模式，不添加重复联系人
                if (isSyncMode()
                        && (syncedContacts != null && syncedContacts.size() != 0
                        || deletedContacts != null && deletedContacts.size() != 0)
                        && syncedIdMap != null && contact.id != 0 && syncedIdMap.containsKey(contact.id)) {
                
                    // A contact that also appears in the synced or deleted list is shown only in
                    // the unsynced part at the top; id 0 is never treated as a match.
                    FileLog.logInfo(TAG, "和未同步列表重复 已同步列表不显示， " + "cont : " + StringUtil.nullToEmpty(contact.name) + "   "
                                    + StringUtil.nullToEmpty(contact.phone));
                    continue;
                }
                
                // Indexes refer to the unfiltered contacts list, so a contact skipped above still
                // takes part in deciding where a new letter begins. A header is also added when the
                // letter differs from the last header added.
                String title = getSectionTitle(i);
                // Example: letters A, B, B with index 1 skipped. isNewSection(2) is false because
                // B follows B, but 'B' differs from lastTitle 'A', so the B header still appears.
                if (isNewSection(i) || !TextUtils.equals(title, lastTitle)) {
                    
                    ContactChangeItem headerItem = new ContactChangeItem();
                    headerItem.type = 1;
                    headerItem.label = getSectionTitle(i);
                    lastTitle = headerItem.label;
                    
                    // The header was just appended, so indexOf gives its index in filteredItems;
                    // addUnsyncSections later shifts that index by the rows it prepends.
                    filteredItems.add(headerItem);
                    // 加入当前联系人组，该联系人组第一个联系人
                    letterPositions.put(headerItem.label.charAt(0), filteredItems.indexOf(headerItem));
                }
                filteredItems.add(contactItem);
            }
        } else if (isSyncMode()) {
            // With no contacts in sync mode, letter jumps have no targets and getPositionForLetter
            // returns 0.
            letterPositions = null;
        }
        
        addUnsyncSections(filteredItems);
        FileLog.logInfo(TAG, "processData OVER");

    }

    private void replaceItems(List<ContactChangeItem> newItems) {
        // Copies the list before posting, so later changes to newItems do not reach the shown
        // rows; items is cleared and refilled on the UI thread only.
        final List<ContactChangeItem> result = new ArrayList<ContactChangeItem>(newItems);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                items.clear();
                items.addAll(result);
            }
        });
    }

    /**
     * -1 means unknown, and addUnsyncSections then uses the local contact count instead. The new
     * value takes effect on the next processData and does not rebuild rows itself.
     */
    public void setServerNum(int serverNum) {
        FileLog.logInfo(TAG, "setServerNum : " + Integer.toString(serverNum));
        this.serverNum = serverNum;
    }
    
    private void addUnsyncSections(List<ContactChangeItem> filteredItems) {
        
        // Puts the sync rows in front of the letter sections and ends with replaceItems. The one
        // exception is non-sync mode with no rows, where the shown rows stay unchanged.
        FileLog.logInfo(TAG, "processUnSync");
        
        // 非同步模式不添加同步标签
        if (!isSyncMode()) {
            if (filteredItems == null || filteredItems.size() == 0) {
                // do nothing
            } else {
                replaceItems(filteredItems);
            }
            return;
        }
        
        // Row count before anything is prepended, used at the end to work out how far the letter
        // headers move.
        int sectionRows = filteredItems == null ? 0 : filteredItems.size();
        if (filteredItems != null && !filteredItems.isEmpty()) {
            ContactChangeItem uncountItem = new ContactChangeItem();
            int currSyncedCount = (syncedContacts == null ? 0 : syncedContacts.size());
            // contacts is non-empty here, because only the contact loop fills filteredItems.
            // Example: serverNum 120 with 5 synced contacts gives 115 in the label; with serverNum
            // still -1 and 80 local contacts it gives 75.
            int syncServerCont = (serverNum == -1 ? contacts.size() : serverNum);
            uncountItem
                    .label =
                    AppContext.context.getString(R.string.str_sync_label_with_num, syncServerCont - currSyncedCount);
            uncountItem.type = 3;
            
            // Index 0 for now; the change rows and the unsynced label below are inserted in front
            // of it.
            filteredItems.add(0, uncountItem);
        }
        
        if (syncedContacts != null && !syncedContacts.isEmpty()
                || deletedContacts != null && !deletedContacts.isEmpty()) {
            
            // 新增列表
            if (syncedContacts != null && !syncedContacts.isEmpty()) {
                
                // Each row goes to index 0, so synced contacts end up in reverse list order.
                for (ContactSummary contact : syncedContacts) {
                    ContactChangeItem contactItem = createContactItem(contact);
                    contactItem.type = 4;
                    contactItem
                            .label =
                            localMode ? AppContext.context.getString(R.string.local_add_label)
                                    : AppContext.context.getString(R.string.cloud_add_cont_label);
                    filteredItems.add(0, contactItem);
                }
            }
            
            // 已删除列表
            if (deletedContacts != null && !deletedContacts.isEmpty()) {
                // Inserted after the synced rows, also at index 0, so deleted rows come before
                // them and in reverse order.
                for (ContactSummary contact : deletedContacts) {
                    ContactChangeItem contactItem = createContactItem(contact);
                    contactItem.type = 4;
                    contactItem
                            .label =
                            localMode ? AppContext.context.getString(R.string.local_delete_label)
                                    : AppContext.context.getString(R.string.cloud_delete_cont_label);
                    filteredItems.add(0, contactItem);
                }
            }
            
            // 未同步标签
            ContactChangeItem uncountItem = new ContactChangeItem();
            // The unsynced label counts both lists and is inserted last, at the very top. The
            // final order is unsynced label, deleted rows, synced rows, count label, then the
            // letter sections.
            int currUnsyncedCount =
                    (syncedContacts == null ? 0 : syncedContacts.size())
                            + (deletedContacts == null ? 0 : deletedContacts.size());
            uncountItem
                    .label =
                    AppContext.context.getString(R.string.str_unsync_label_with_num,
                            currUnsyncedCount);
            uncountItem.type = 3;
            
            filteredItems.add(0, uncountItem);
        }

        // Example: 10 section rows, 2 synced and 1 deleted contact give 1 count label + 3 change
        // rows + 1 unsynced label = 5, so a header at row 0 moves to row 5.
        int insertedRows = filteredItems.size() - sectionRows;
        if (letterPositions != null && insertedRows > 0) {
            for (Map.Entry<Character, Integer> entry : letterPositions.entrySet()) {
                entry.setValue(entry.getValue() + insertedRows);
            }
        }
        
        FileLog.logInfo(TAG, "processUnSync over");
        
        replaceItems(filteredItems);
        
    }

    /**
     * check if need to create a new letter section
     *
     * @return true stand for create new letter section
     */
    private boolean isNewSection(int position) {
        
        // Out of range is never a new section, and index 0 always starts one. Otherwise the first
        // pinyin letters of this contact and the one before it in contacts are compared. Empty or
        // non-letter starts both count as '#', so such contacts share one section.
        if (contacts == null || contacts.size() <= position) {
            return false;
        }
        
        if (position == 0) {
            return true;
        }
        
        ContactSummary currentContact = contacts.get(position);
        ContactSummary previousContact = contacts.get(position - 1);
        
        String lastLetter =
                PinYinMatch.getPinyin(previousContact == null ? "" : previousContact.name);
        String curLetter =
                PinYinMatch.getPinyin(currentContact == null ? "" : currentContact.name);
        
        if (getSectionLetter(curLetter) != getSectionLetter(lastLetter)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Section key for a pinyin string: its first char when that is a letter, otherwise '#'. The
     * case is kept as returned.
     */
    private char getSectionLetter(String letterStr) {
        if (TextUtils.isEmpty(letterStr)) {
            return '#';
        }
        
        if (!Character.isLetter(letterStr.charAt(0))) {
            return '#';
        }
        
        return letterStr.charAt(0);
    }
    
    /**
     * Returns null when position is out of range or the contact there is null; otherwise returns
     * the one-char section key as a string.
     */
    private String getSectionTitle(int position) {
        String title = null;
        ContactSummary contact = null;
        
        if (contacts != null && contacts.size() > position) {
            contact = contacts.get(position);
        }
        
        if (contact == null) {
            return title;
        }
        
        String pinyin = PinYinMatch.getPinyin(contact.name);
        return String.valueOf(getSectionLetter(pinyin));
    }
    

    /**
     * create contact item according to the param
     *
     * @return item that have create
     */
    private ContactChangeItem createContactItem(ContactSummary contact) {
        // Builds a plain contact row (type 2), which addUnsyncSections changes to type 4; the
        // contact id is stored in position.
        if (contact == null) {
            return null;
        }
        ContactChangeItem item = new ContactChangeItem();
        item.type = 2;
        item.name = contact.name;
        // process previe cont fail || null
        if (TextUtils.isEmpty(item.name)) {
            // An empty or null name gets a fixed placeholder so getView can always read a first
            // char.
            item.name = "未命名";
        }
        item.phone = contact.phone;
        item.position = contact.id;
        return item;
    }
    
    /**
     * 判断当前视图是否为同步模式
     */
    private boolean isSyncMode() {
        // Checked fresh on each call, so the answer follows SyncInitUtil's state at that moment;
        // sync rows appear only when enabled and no initial sync is pending.
        return syncEnabled && !SyncInitUtil.isNeedRunInitSync();
    }
    
    /**
     * 查找指定字符的位置索引，未找到时向前查找最近的字母
     */
    private int findLetterPosition(char letter) {
        // With no map there are no headers, so a jump goes to the top.
        if (letterPositions == null) {
            return 0;
        }
        char let = letter;
        int position = 0;
        // '#' jumps to the largest stored index, which is the last header in the list; an empty
        // map makes Collections.max throw, and that becomes 0.
        if (let == '#') {
            try {
                position = Collections.max(letterPositions.values()).intValue();
            } catch (NoSuchElementException e) {
                FileLog.logError(TAG, e.toString());
                position = 0;
            }
            return position;
        }
        // Steps back one character at a time until a stored letter is found. Example: 'd' with
        // only 'a' and 'b' stored returns b's index. Any letter at or below 'a', or 'A' for
        // uppercase letters, returns -1.
        do {
            let--;
            // The lower bound follows the case of the requested letter, not of the stepped value.
            if (let < (Character.isUpperCase(letter) ? 'A' : 'a')) {
                return -1;
            }
        } while (!letterPositions.containsKey(Character.valueOf(let)));
        position = letterPositions.get(Character.valueOf(let)).intValue();
        return position;
    }
    
}
