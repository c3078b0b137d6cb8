/*
 * Feeds a pinned-header contact list from two shared structures: a flat list of ContactSummary
 * rows, and section entries (ItemEntry) whose value is a start row and whose text is a change-type
 * label. Row binding, the pinned header and the letter index all work out per-row data by scanning
 * those sections. Rows inside a labeled section show that label. Rows in an unlabeled section are
 * grouped by the first pinyin letter of the name. setDataSource replaces both structures, then
 * either loads local contacts on a background executor and appends the new ones plus an unlabeled
 * section on the UI thread, or asks the sync manager for the next page. Further pages are
 * requested as the last row is bound. notifyDataSetChanged always rebuilds the letter-to-row map
 * that getPositionForLetter reads.
 */
package ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import executor.BackgroundExecutor;
import app.contactsync.ContactSyncManager;
import app.report2.SoftUseUploadController;
import app.transfer.BackupItem;
import app.ui.util.SyncInitUtil;
import com.tencent.qqpim.jalterio.model.ContactSummary;
import contact.vcard.ContactHelper;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.previewcontacts.ContactSummaries;
import com.tencent.belnonor.apps.previewcontacts.PreviewContactDetailActivity;
import com.tencent.belnonor.ui.ContactChangedDetailsActivity;
import com.tencent.belnonor.ui.accesslayer.FindDelCallback;
import com.tencent.belnonor.ui.components.PinnedHeaderListView;
import com.tencent.belnonor.ui.object.ItemEntry;
import com.tencent.pinyin.PinYinMatch;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements PinnedHeaderAdapter so the list can ask, per position, how to fill and place its
 * floating header.
 */
public class ContactChangedAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {

    public static final String logTag = "c";

    /** contact change list */
    private ArrayList<ContactSummary> changes;

    /** change type sections (title and start position) */
    private ArrayList<ItemEntry> sections;

    /**
     * Maps the first character of each group's letter to that group's start row. It is cleared and
     * refilled by rebuildLetterIndex on every notifyDataSetChanged.
     */
    private Map<Character, Integer> letterPositions = new HashMap<Character, Integer>();

    private final Activity activity;

    /**
     * Chooses between local mode (background load of device contacts, preview opened with "from"
     * 2) and paged mode ("from" 3, optional delete icon, next-page requests).
     */
    private boolean readingLocal;

    /**
     * Resolved once in the constructor and used to colour the name according to the row's change
     * type.
     */
    private int addTextColor, delTextColor, blackTextColor;

    /**
     * Compared by exact equality with section titles, so a section's text must match one of these
     * strings for its colour to apply.
     */
    private String addLabel, delLabel;

    /**
     * Set through setAccessLayer. The header button on row 0 is made visible only after this is
     * non-null, and its click calls findDel.
     */
    private FindDelCallback accessLayer = null;
    // position of the item opened in the preview, removed after a successful delete
    private int jumpedPosition = -1;

    /**
     * The activity is later cast to ContactChangedDetailsActivity for progress dialogs and paging,
     * so it must be one.
     */
    public ContactChangedAdapter(Activity activity, boolean isReadingLocal) {
        this.activity = activity;
        readingLocal = isReadingLocal;
        addTextColor = activity.getResources().getColor(R.color.preview_add_text_color);
        delTextColor = activity.getResources().getColor(R.color.preview_del_text_color);
        blackTextColor = activity.getResources().getColor(R.color.black);
        addLabel = activity.getString(R.string.changed_add);
        delLabel = activity.getString(R.string.changed_del);
    }

    /**
     * Text used as the letter and header for rows inside a labeled section. getLetter turns it
     * into a string, and into "" while it is null.
     */
    private SpannableStringBuilder style;

    public void setStyle(SpannableStringBuilder style) {
        this.style = style;
        FileLog.logInfo(logTag, "test_mStyle mStyle=" + this.style);
    }

    /**
     * show the progress dialog
     */
    private void showProgress() {
        // Posting to the UI thread lets this be called from any thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ((ContactChangedDetailsActivity) activity).showProgressDialog();
            }
        });
    }

    /**
     * dismiss the progress dialog
     */
    public void dismissProgress() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ((ContactChangedDetailsActivity) activity).dismissProgressDialog();
            }
        });
    }

    @Override
    public int getCount() {
        // Before the first setDataSource the list is empty rather than failing.
        if (changes == null)
            return 0;
        return changes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // A position past the end yields null. getView then keeps an empty name, and the click
        // handler ignores the row.
        if (changes == null || position >= changes.size()) {
            return null;
        }
        return changes.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // ListView's own item clicks are disabled. Clicks are handled by the listener on each
        // row's contact area instead.
        return false;
    }

    /**
     * Shared by all rows. It reads the summary, position and change type that getView stores as
     * tags on the contact row.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reports a usage count, with one code for local mode and another for paged mode.
            if(readingLocal) {
                SoftUseUploadController.reportCount(31780, false);
            } else {
                SoftUseUploadController.reportCount(31782, false);
            }
            Object valueSummary = v.getTag(R.id.contact_change_tag_contsummary);
            // The instanceof check also rejects the null tag stored for a position past the end.
            if (!(valueSummary instanceof ContactSummary)) {
                return;
            }
            ContactSummary summary = (ContactSummary) valueSummary;

            // This is the section label. It is "" for rows in the unlabeled section.
            String changeType = (String) v.getTag(R.id.contact_change_tag_changetype);
            FileLog.logInfo(logTag, "changeType=" + changeType);

            Intent intent = new Intent(activity, PreviewContactDetailActivity.class);
            intent.putExtra("key_cont_summary", summary);

            // The delete icon is requested only in paged mode and only for rows outside any
            // labeled section.
            if (readingLocal) {
                intent.putExtra("from", 2);
            } else {
                intent.putExtra("from", 3);
                if (TextUtils.isEmpty(changeType)) {
                    intent.putExtra("key_show_del_icon", true);
                }
            }

            try {
                // The position is recorded only if the start call did not throw. On failure the
                // catch logs the error and the earlier jumpedPosition stays.
                activity.startActivityForResult(intent, 18);
                jumpedPosition = (Integer) v.getTag(R.id.contact_change_tag_position);
            } catch (Exception e) {
                FileLog.logError(logTag, e.getMessage());
            }
        }
    };

    /**
     * Forwards clicks on the header button to accessLayer.findDel.
     */
    private final View.OnClickListener headerButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.contact_changed_header_btn) {
                accessLayer.findDel();
            }
        }
    };

    /**
     * Caches the row's subviews so a recycled view is rebound without repeated findViewById calls.
     */
    private static class ContactViewHolder {

        private TextView numberView;

        private TextView nameView;

        private RelativeLayout headerLayout;

        private View contactRow;

        // 首字母
        private TextView firstChar;
        // 头标题
        private TextView headerText;

        private LinearLayout headerButton;

        // 是否增加
        private TextView typeView;

        // 增加、减少 分割
        private View addDivider;

        // 各个拼音字母的分割
        private TextView pinyinDivider;

        // 增加、减少 和 没有变化联系人的 分割线
        private View infoDivider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        // Listeners are attached only when a view is inflated. Per-row data reaches them through
        // tags that are rewritten on every bind, so recycled views stay correct.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.contact_changed_item_with_header, null);
            holder = new ContactViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.contact_changed_cont_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.contact_changed_cont_num);
            holder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.contact_changed_header);

            holder.headerText = (TextView) convertView.findViewById(R.id.contact_changed_header_text);
            holder.contactRow = convertView.findViewById(R.id.contact_name_rl);
            holder.contactRow.setOnClickListener(itemClickListener);

            holder.firstChar = (TextView) convertView.findViewById(R.id.first_char);
            holder.headerButton = (LinearLayout) convertView.findViewById(R.id.contact_changed_header_btn);
            holder.headerButton.setOnClickListener(headerButtonListener);

            holder.typeView = (TextView) convertView.findViewById(R.id.contact_changed_type);
            holder.addDivider = convertView.findViewById(R.id.changed_divider);
            holder.pinyinDivider = (TextView) convertView.findViewById(R.id.different_pinyin_divider);
            holder.infoDivider = convertView.findViewById(R.id.change_info_divider);
            convertView.setTag(holder);

        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        // 联系人信息
        ContactSummary summary = (ContactSummary) getItem(position);
        String name = "";
        if(summary != null) {
            // A summary with id -100 hides the contact row and shows the info divider. Its name
            // stays "", and that empty name is what goes to firstLetterOf.
            if (summary.id == -100) {
                holder.contactRow.setVisibility(View.GONE);
                holder.infoDivider.setVisibility(View.VISIBLE);
            } else {
                name = summary.name;
                holder.infoDivider.setVisibility(View.GONE);
                if (TextUtils.isEmpty(name)) {
                    holder.nameView.setText(R.string.no_name);
                } else {
                    holder.nameView.setText(name);
                }
                holder.numberView.setText(summary.phone);
                holder.contactRow.setVisibility(View.VISIBLE);
            }

        }
        // Refreshed on every bind so a recycled row opens the item it now shows.
        holder.contactRow.setTag(R.id.contact_change_tag_contsummary, summary);
        holder.contactRow.setTag(R.id.contact_change_tag_position, position);
        // 首字母
        String firstChar = ContactSummaries.firstLetterOf(name);
        firstChar = firstChar.toUpperCase();
        holder.firstChar.setText(firstChar);

        // 联系人类型 （增加、删除...）
        String changeType = getChangeType(position);
        holder.contactRow.setTag(R.id.contact_change_tag_changetype, changeType);
        holder.typeView.setText(changeType);

        // Added rows use the add color, deleted rows the delete color, and all other rows
        // black.
        if (!StringUtil.isBlank(changeType)) {
            if (addLabel.equals(changeType)) {
                holder.nameView.setTextColor(addTextColor);
            } else if (delLabel.equals(changeType)) {
                holder.nameView.setTextColor(delTextColor);
            } else {
                holder.nameView.setTextColor(blackTextColor);
            }
        } else {
            holder.nameView.setTextColor(blackTextColor);
        }

        // 字母标题与增加、减少标题
        if (!isSectionStart(position)) {
            holder.headerLayout.setVisibility(View.GONE);
            holder.addDivider.setVisibility(View.GONE);
        } else {
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.headerText.setText(getSectionTitle(position));

            // needsDivider returns the section's selected flag, unless this row also begins a
            // letter group.
            if (needsDivider(position)) {
                holder.addDivider.setVisibility(View.VISIBLE);
            } else {
                holder.addDivider.setVisibility(View.GONE);
            }

            // Only the header at row 0 keeps its button, once deletions give it findDel.
            if (position != 0) {
                holder.headerButton.setVisibility(View.GONE);
            } else if (accessLayer != null) {
                holder.headerButton.setVisibility(View.VISIBLE);
            }
        }

        // 各个拼音字母的分割

        if (isFirstOfLetter(position)) {
            holder.pinyinDivider.setText(getLetter(position));
            holder.pinyinDivider.setVisibility(View.VISIBLE);
        } else {
            holder.pinyinDivider.setVisibility(View.GONE);
        }

        if (!readingLocal) {
            // Binding the last row in paged mode asks for another page while downloads are
            // incomplete and the activity still wants more. It may ask again each time that row is
            // rebound.
            if (position == changes.size() - 1) {
                // request next page
                boolean needLoadNext = ((ContactChangedDetailsActivity) activity).needLoadNext();
                if (!ContactSyncManager.getInstance().isContactsAllDownloaded() && needLoadNext) {
                    showProgress();
                    ContactSyncManager.getInstance().requestNextPage();
                }
            }
        }

        return convertView;
    }

    /**
     * the contact change type of changes.get(position)
     * @param position
     * @return
     */
    private synchronized String getChangeType(int position) {
        String changeType = "";
        if (sections == null || sections.size() == 0)
            return changeType;
        for (ItemEntry section : sections) {
            if (position < section.getValue())
                break;
            changeType = section.getText();
        }

        return changeType;
    }

    /**
     * judge whether the position is the first position of a section
     * 
     * @param position
     * @return
     */
    private synchronized boolean isSectionStart(int position) {
        if (sections == null || sections.size() == 0)
            return false;
        for (ItemEntry section : sections) {
            if (position == section.getValue())
                return true;
        }
        return false;
    }

    /**
     * judge whether need a divider at the position
     * 
     * @param position
     * @return
     */
    private synchronized boolean needsDivider(int position) {
        if (isFirstOfLetter(position)) {
            return false;
        }
        if (sections == null || sections.size() == 0)
            return false;
        for (ItemEntry section : sections) {
            if (position == section.getValue())
                return section.selected;
        }
        return false;
    }

    /** Removes the item opened in the preview after it was deleted there */
    public void onDeleteSucceeded() {
        FileLog.logInfo(logTag, "notifyDeleteSucc mJustJumpedPosition=" + jumpedPosition);
        if (jumpedPosition >= 0) {
            changes.remove(jumpedPosition);
            jumpedPosition = -1;
            notifyDataSetChanged();
        }
    }

    private String lastLetter = "";

    /**
     * judge whether the position is the first letter of a change group.
     * 
     * @param position
     * @return
     */
    private boolean isFirstOfLetter(int position) {
        if (position == 0) {
            return true;
        }

        if (!"".equals(getChangeType(position))) {
            return false;
        }

        int pre = position - 1;

        String preChar = getLetter(pre);
        String curChar = getLetter(position);
        boolean firstOfLetter = !preChar.equals(curChar);
        if (firstOfLetter) {
            lastLetter = curChar;
            return true;
        }

        String preChangeType = getChangeType(pre);
        String changeType = getChangeType(position);
        boolean inConsistant = !preChangeType.equals(changeType);

        return inConsistant;
    }

    /**
     * Style text for rows inside a change section, otherwise the first pinyin letter of the name or "#".
     */
    public String getLetter(int position) {
        String changeType = getChangeType(position);
        if (!"".equals(changeType)) {
            if (null != style) {
                return style.toString();
            } else {
                return "";
            }
        }

        if (changes != null && changes.size() > position) {

            ContactSummary summary = changes.get(position);
            if (StringUtil.isBlank(summary.name)) {
                return "#";
            } else if (!ContactSummaries.isLetterOrChinese(summary.name.charAt(0))) {
                return "#";
            } else {
                String letter = PinYinMatch.getPinyin(String.valueOf(summary.name.charAt(0)));
                if (!StringUtil.isBlank(letter))
                    return letter.charAt(0) + "";
                else
                    return "#";
            }
        }

        return "o_o_i";
    }

    /**
     * Unlabeled rows whose id is not -100 show their letter and hide the info divider. Other rows
     * show the divider plus the style text, or hide the text when style is null.
     */
    @Override
    public void configurePinnedHeader(View view, int position, int alpha) {
        // get header view info
        TextView tv = (TextView) view.findViewById(R.id.different_pinyin_divider);
        // The guard keeps changes.get below from failing on an empty or missing list.
        if (changes == null || changes.size() == 0)
            return;
        String changeType = getChangeType(position);
        if ("".equals(changeType) && -100 != changes.get(position).id) {

            String s = getLetter(position);
            FileLog.logInfo(logTag, "test_mStyle head=" + s);

            tv.setText(s);
            tv.setVisibility(View.VISIBLE);
            view.findViewById(R.id.change_info_divider).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.change_info_divider).setVisibility(View.VISIBLE);
            if (null != style) {
                tv.setText(style);
                FileLog.logInfo(logTag, "test_mStyle null!=mStyle mStyle=" + style);
            } else {
                FileLog.logInfo(logTag, "test_mStyle null==mStyle");
                tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 返回位于首字母列表点之上的view状态
     */
    @Override
    public int getPinnedHeaderState(int position) {
        String firstLetter = getLetter(position);

        String nextPositionLetter = getLetter(position + 1);

        if ("o_o_i".equals(firstLetter)) {
            return 0;
        }

        if (position == 0) {
            int i = firstLetter.equals(nextPositionLetter) ? 1 : 2;
            return i;
        }

        String changeType = getChangeType(position);
        String nexChangeType = getChangeType(position + 1);
        if (!"".equals(changeType)) {
            if (!"".equals(nexChangeType)) {
                return 1;
            } else {
                return 2;
            }
        }

        if (!firstLetter.equals(nextPositionLetter)) {
            return 2;
        }

        return 1;
    }

    @Override
    public void notifyDataSetChanged() {
        FileLog.logInfo(logTag, "notifyDataSetChanged()");
        // rebuild index data on every notification
        rebuildLetterIndex();
        super.notifyDataSetChanged();
    }

    /**
     * 通过position获得联系人类型（增加、删除、修改））
     * 
     * @param position
     * @return
     */
    private synchronized String getSectionTitle(int position) {
        if (sections == null || sections.size() == 0)
            return null;
        for (int i = sections.size() - 1; i >= 0; i--) {
            int testIndex = i;
            if (position >= sections.get(testIndex).getValue())
                return sections.get(testIndex).getText();
        }

        return null;
    }

    /**
     * reset data source
     * @param summaries contact change list
     * @param indexList change type sections
     */
    public void setDataSource(ArrayList<ContactSummary> summaries, ArrayList<ItemEntry> indexList) {
        boolean hasData = false;
        FileLog.logInfo("trace", "setDataSource");
        changes = summaries;
        // Sections are read in synchronized methods and appended from the UI-thread callback, so
        // replacing them takes the same monitor.
        synchronized (this) {
            sections = indexList;
        }

        notifyDataSetChanged();

        // Measured before any local rows are appended. It becomes the new section's selected flag
        // and so controls its divider.
        hasData = !(changes == null || changes.size() == 0);

        if (readingLocal) {
            FileLog.logInfo("trace", "正在读本地联系人");
            // 加载本地联系人
            showProgress();
            final boolean hasDataFinal = hasData;
            BackgroundExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {

                    ArrayList<ContactSummary> newSummaries = new ArrayList<ContactSummary>();
                    ItemEntry sectionEntry = null;
                    List<BackupItem> items = ContactHelper.queryAllContactsSortedByName();
                    // 添加 联系人
                    if (items != null && items.size() > 0) {
                        // The unlabeled section starts at the current row count, where addAll
                        // later places the new rows.
                        sectionEntry = new ItemEntry("", changes.size());
                        sectionEntry.selected = hasDataFinal;
                        for (BackupItem item : items) {
                            boolean repeat = false;
                            List<String> phoneNum = ContactHelper.getPhoneNumbers(item);
                            String phoneStr = "";
                            // Numbers are joined with "|". For example, two numbers "111" and
                            // "222" become "111|222".
                            for (int i = 0, size = phoneNum.size(); i < size; i++) {
                                phoneStr += phoneNum.get(i);
                                if (i != size - 1) {
                                    phoneStr += "|";
                                }
                            }
                            String name = ContactHelper.getDisplayName(item);

                            ContactSummary summary = new ContactSummary();
                            summary.name = name;
                            summary.phone = phoneStr;
                            // A local contact is skipped if isSameSummary matches it with any row
                            // already in the list.
                            for (ContactSummary summ : changes) {
                                if (ContactSummaries.isSameSummary(summary, summ)) {
                                    repeat = true;
                                    break;
                                }
                            }
                            if (!repeat) {
                                newSummaries.add(summary);
                            }
                        }
                        FileLog.logInfo(logTag, "trace sorting local...");
                        // Sorted before being handed to the UI thread, so the new rows are
                        // appended already in order.
                        ContactSummaries.sortSummariesAsc(newSummaries);
                        FileLog.logInfo(logTag, "trace sorting local...finished");
                    }

                    final ItemEntry headerEntry = sectionEntry;
                    final ArrayList<ContactSummary> summariesFinal = newSummaries;

                    // All changes to the list and sections happen on the UI thread, followed by a
                    // single notification.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            FileLog.logInfo(logTag, "running notifyDataSetChanged()");
                            // append the local contacts not in the change list
                            changes.addAll(summariesFinal);

                            // When init sync is needed and there is more than one row, the first
                            // row is dropped.
                            if (changes.size() > 1 && SyncInitUtil.isNeedRunInitSync()) {
                                changes.remove(0);
                            }

                            // headerEntry is null when the query returned no contacts, so no
                            // unlabeled section is added.
                            if (headerEntry != null) {
                                synchronized (ContactChangedAdapter.this) {
                                    sections.add(headerEntry);
                                }
                            }

                            notifyDataSetChanged();
                            // notify the caller that loading finished
                            if (loadListener != null) {
                                loadListener.onFinished();
                            }
                            // hide progress dialog
                            dismissProgress();
                        }
                    });
                }
            });

        } else {
            // In paged mode a new data source immediately requests the next page unless everything
            // is downloaded.
            if (ContactSyncManager.getInstance().isContactsAllDownloaded() == false) {
                // data source changed, start next request
                showProgress();
                ContactSyncManager.getInstance().requestNextPage();
            }
        }

    }

    /**
     * rebuild index data, invoked on every notification of data change
     */
    private void rebuildLetterIndex() {
        if (null == letterPositions) {
            letterPositions = new HashMap<Character, Integer>();
        }
        letterPositions.clear();
        lastLetterPosition = 0;
        if (changes == null)
            return;
        for (int i = 0; i < changes.size(); i++) {
            if (isFirstOfLetter(i)) {
                try {
                    letterPositions.put(getLetter(i).charAt(0), i);

                    lastLetterPosition = i;
                } catch (Exception e) {
                    FileLog.logError(logTag, e.getMessage());
                }
            }
        }
    }

    /**
     * get the first position of a letter which is used for scroll the contact change list
     * 
     * @param currentLetter current letter scrolled to
     * @return The position of the first item matched currentLetter
     */
    public int getPositionForLetter(char currentLetter) {
        if (letterPositions.containsKey(currentLetter)) {
            return letterPositions.get(currentLetter);
        }
        return findLetterPosition(currentLetter);
    }

    /**
     * find the position of char currentLetter, if not found in map return the nearest item position at the top of the currentLetter
     * @param currentLetter
     * @return
     */
    private int findLetterPosition(final char currentLetter) {
        char currLetter = currentLetter;
        // '#' jumps to the last letter group, the star to the top
        if (currLetter == '#') {
            return getLastLetterPosition();
        } else if (currLetter == '\u2605') {
            return 0;
        }

        // decrease currentLetter until we find a match (in the previous letter)
        // or we leave the range 'A'-'Z'
        while (currLetter >= 'A' && currLetter <= 'Z') {
            currLetter -= 1;
            if (letterPositions.containsKey(currLetter)) {
                return letterPositions.get(currLetter);
            }
        }
        // no match found, return the first item
        return 0;
    }

    /**
     * Reset to 0 at the start of each index rebuild.
     */
    private int lastLetterPosition = 0;

    /** 获取 "#" 首字母的定位 */
    private int getLastLetterPosition() {
        return lastLetterPosition;
    }

    /**
     * Called on the UI thread after local contacts have been appended and the list notified.
     */
    public interface LoadFinishedListener {
        public void onFinished();
    }

    private LoadFinishedListener loadListener;

    public void setAccessLayer(FindDelCallback accessLayer) {
        this.accessLayer = accessLayer;
    }

    public void setLoadListener(LoadFinishedListener loadListener) {
        this.loadListener = loadListener;
    }

}
