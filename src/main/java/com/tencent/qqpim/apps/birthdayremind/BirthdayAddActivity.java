/*
 * Shows the device contacts that have a name, at least one phone number and no phone already
 * stored in the birthday list. The user can narrow them by name or jump by index letter, and the
 * birthday chosen in BirthdaySettingActivity is saved before this screen closes. onCreate shows a
 * loading dialog and runs loadContacts on a worker thread. That fills allContacts, copies known
 * dates into it through mergeMatches, then copies it to shownContacts and rebuilds the adapter's
 * letter index before the UI thread refreshes the list. Searching rebuilds shownContacts from
 * allContacts, and index jumps may finish in the scroll listener through scrollPending and
 * pendingPosition.
 */
package com.tencent.qqpim.apps.birthdayremind;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qqpim.R;
import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.apps.previewcontacts.widgets.ContactsPreviewSideBar;
import com.tencent.belnonor.apps.previewcontacts.widgets.LetterChangedListener;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.pinyin.PinYinMatch;
import com.tencent.wscl.wslib.platform.FileLog;

import avatar.AvatarDrawableFactory;
import contact.vcard.ContactHelper;
import dao.DaoFactory;
import common.display.ScreenUtil;
import common.display.StatusBarUtil2;
import app.report2.SoftUseUploadController;
import app.birthday.util.BirthdayDateFormatter;
import app.birthday.model.BirthdayData;
import app.store.BirthdayDao;
import app.store.BirthdayKeyBuilder;
import app.store.BirthdayListLoader;
import app.transfer.BackupItem;
import app.transfer.ContactDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BirthdayAddActivity extends Activity {

    /**
     * Extra key under which BirthdaySettingActivity's result carries the BirthdayData to save;
     * onActivityResult reads it for both request codes.
     */
    public static final String BIRTHDAY_DATE = "BIRTHDAY_DATE";

    /**
     * Request code for editing a contact picked from the list; a valid result is saved and this
     * screen closes.
     */
    public static final int REQUEST_CODE_MODIFY = 1;

    /**
     * Request code for the manual-entry path opened from the top bar's right button; its result is
     * handled exactly like REQUEST_CODE_MODIFY.
     */
    public static final int REQUEST_CODE_NEW = 2;

    /**
     * Every eligible contact, assigned on the loading thread; it stays null until loadContacts
     * runs, which filterContacts treats as nothing to search.
     */
    ArrayList<BirthdayData> allContacts;

    /**
     * The rows the adapter binds and indexes; a fresh copy of allContacts after loading, then
     * cleared and refilled in place by each search.
     */
    ArrayList<BirthdayData> shownContacts;

    RecyclerView recyclerView;

    LinearLayoutManager layoutManager;

    BirthdayAddAdapter adapter;

    Dialog loadingDialog;

    /**
     * Set when scrollToLetter had to jump to a row below the visible range; the next onScrolled
     * call clears it and aligns pendingPosition to the top.
     */
    boolean scrollPending;

    int pendingPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_birthday_add);

        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.white));

        AndroidLTopbar title = (AndroidLTopbar) findViewById(R.id.activity_birthday_add_topbar);
        title.setTitleText("添加生日");
        title.setStyle(4);
        title.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setRightButtonText("手动添加");
        title.setRightEdgeButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(32782, false);

                // Starts the settings screen with no contact data so the user enters the birthday
                // by hand; the result comes back under REQUEST_CODE_NEW.
                Intent intent = new Intent(BirthdayAddActivity.this, BirthdaySettingActivity.class);
                intent.setAction("MODIFY_A_N");
                startActivityForResult(intent, REQUEST_CODE_NEW);
            }
        });

        EditText edit = (EditText) findViewById(R.id.activity_birthday_add_et_search);
        edit.setHint("选择需要添加生日的联系人");
        edit.addTextChangedListener(searchWatcher);

        recyclerView = (RecyclerView) findViewById(R.id.activity_birthday_add_recyclerview);
        // Draws a one-pixel grey divider under each child, inset 72dp from the left and 30dp from
        // the right, and reserves that pixel below every row except the last.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            ColorDrawable dividerDrawable = new ColorDrawable(0xffdddddd);

            int leftOffset = ScreenUtil.dpToPx(72.0F);

            int rightOffset = ScreenUtil.dpToPx(30.0F);

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent,
                    @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);

                final int left = parent.getPaddingLeft() + leftOffset;
                final int right = parent.getWidth() - parent.getPaddingRight() - rightOffset;
                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                            .getLayoutParams();
                    // The divider sits in the 1px gap reserved by getItemOffsets, directly under
                    // the child's bottom margin.
                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top + 1;
                    dividerDrawable.setBounds(left, top, right, bottom);
                    dividerDrawable.draw(c);
                }
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                    @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The row at adapter position itemCount - 1 gets no bottom offset, so no extra gap
                // follows the final row.
                if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                    // skip the last item
                    return;
                }
                outRect.set(0, 0, 0, 1);
            }
        });
        adapter = new BirthdayAddAdapter();
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(new BirthdayAddScrollListener());

        ContactsPreviewSideBar contactsPreviewSideBar = (ContactsPreviewSideBar) findViewById(
                R.id.activity_birthday_add_sidebar);
        // Each letter the side bar reports becomes the first row for that letter, or a fallback
        // from findPreviousLetterPosition, and is then scrolled into place.
        contactsPreviewSideBar.setOnLetterChangedListener(new LetterChangedListener() {
            @Override
            public void onLetterChanged(char newLetter) {
                int position = adapter.getPositionForLetter(newLetter);
                scrollToLetter(position);
            }
        });

        loadingDialog = new DialogManager.DialogBuilder(this, getClass()).create(3);
        loadingDialog.show();

        // Contact and birthday queries run off the UI thread; the dialog is dismissed and the list
        // refreshed only after loadContacts has set allContacts and shownContacts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadContacts();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes accept only a RESULT_OK whose extra is a BirthdayData; anything else
        // leaves this screen open with nothing saved.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_MODIFY) {
                Serializable serializable = data.getSerializableExtra(BIRTHDAY_DATE);
                if (serializable != null && (serializable instanceof BirthdayData)) {
                    BirthdayData birthdayData = (BirthdayData) serializable;
                    saveBirthday(birthdayData);
                    finish();
                }
            } else if (requestCode == REQUEST_CODE_NEW) {
                Serializable serializable = data.getSerializableExtra(BIRTHDAY_DATE);
                if (serializable != null && (serializable instanceof BirthdayData)) {
                    BirthdayData birthdayData = (BirthdayData) serializable;
                    saveBirthday(birthdayData);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same class key that built loadingDialog in onCreate.
        DialogManager.dismissAll(getClass());
    }

    /**
     * 保存生日数据
     */
    private void saveBirthday(BirthdayData birthdayData) {
        BirthdayDao dao = new BirthdayDao(getApplicationContext());
        // The returned id is only written to the log alongside the contact name.
        long id = dao.insert2(birthdayData);
        FileLog.logError("BirthdayAddActivity", "insert " + birthdayData.content + ", " + id);
    }

    /**
     * Reads all system contacts with names, phones and emails and keeps those with a non-empty
     * display name and at least one phone. It then drops any contact whose phones intersect the
     * numbers already saved in BirthdayDao. A null batch result is treated as no contacts and
     * still produces an empty allContacts.
     */
    void loadContacts() {
        ContactDao contactDao = DaoFactory.createDao(1);
        List<String> ids = contactDao.getAllEntityId(null, false);
        List<BackupItem> backupItems = ((SYSContactDao) contactDao)
                .queryBatch(ids, BackupItem.FilterType.FILTER_CONTACT_NAME_AND_PHONE_AND_EMAIL);
        if (backupItems == null) {
            backupItems = new ArrayList<BackupItem>();
        }
        String name;
        ArrayList<String> phones;
        allContacts = new ArrayList<BirthdayData>(backupItems.size());
        ArrayList<String> phoneAll = new BirthdayDao(getApplicationContext()).findAllPhoneNumbers();
        for (BackupItem backupItem : backupItems) {
            name = ContactHelper.getDisplayName(backupItem);
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            phones = ContactHelper.getPhoneNumbers(backupItem);
            if (phones == null || phones.isEmpty()) {
                continue;
            }

            // 去掉已经在生日列表里的条目
            ArrayList<String> list = new ArrayList<String>(phones);
            // retainAll keeps only numbers already in the birthday list and returns true when
            // anything was removed, so a contact is added only when that removal leaves nothing.
            // Example: phones [a, b] with only b stored leaves [b], so the contact is skipped.
            // With neither stored, the list empties and the contact is added. With both stored
            // nothing is removed, retainAll returns false, and the contact is skipped too.
            if (list.retainAll(phoneAll)) {
                if (list.isEmpty()) {
                    BirthdayData item = new BirthdayData();
                    item.phones = phones;
                    item.content = name;
                    allContacts.add(item);
                }
            }
        }
        backupItems.clear();
        ids.clear();

        BirthdayListLoader loader = new BirthdayListLoader(getApplicationContext());
        // Dates from the loader's records are merged onto the contacts before the list is shown;
        // mergeMatches also builds shownContacts and the letter index.
        mergeMatches(loader.loadBirthdays());
    }

    /**
     * Copies calendar, year, month, day and the leap-month flag from a loaded record onto each
     * contact sharing one of its numbers, then publishes shownContacts and the letter index. A
     * null list skips the merge but still publishes. This runs on the loading thread.
     */
    private void mergeMatches(ArrayList<BirthdayData> matches) {
        if (matches == null) {
            shownContacts = new ArrayList<BirthdayData>(allContacts);
            adapter.indexLetters();
            return;
        }

        int whatIndex;
        int len = matches.size();
        // Maps each non-empty phone of a loaded record to that record's index; a number shared by
        // several records keeps the last index put, e.g. x in records 0 and 3 maps to 3.
        HashMap<String, Integer> map = new HashMap<String, Integer>(len);
        BirthdayData item;
        for (int i = 0; i < len; i++) {
            item = matches.get(i);
            if (item == null || item.phones == null || item.phones.isEmpty()) {
                continue;
            }
            for (String phone : item.phones) {
                if (TextUtils.isEmpty(phone)) {
                    continue;
                }
                map.put(phone, i);
            }
        }

        String number;
        for (BirthdayData contactItem : allContacts) {
            if (contactItem == null || contactItem.phones == null
                    || contactItem.phones.isEmpty()) {
                continue;
            }
            for (String phone : contactItem.phones) {
                // Contact numbers are normalized before lookup while the map keys are used as
                // stored, so a contact matches only when its normalized number equals a record's
                // number exactly. If several of its numbers match, the last matching record's date
                // wins.
                number = ContactHelper.normalizePhoneNumber(phone);
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                if (map.containsKey(number)) {
                    whatIndex = map.get(number);
                    if (whatIndex != -1) {
                        item = matches.get(whatIndex);
                        contactItem.calendar = item.calendar;
                        contactItem.year = item.year;
                        contactItem.month = item.month;
                        contactItem.day = item.day;
                        contactItem.isLeapMonth = item.isLeapMonth;
                    }
                }
            }
        }

        shownContacts = new ArrayList<BirthdayData>(allContacts);
        adapter.indexLetters();
    }

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit reruns the filter over the full list, so deleting characters widens the
            // result again.
            final String key = s.toString();
            filterContacts(key);
        }
    };

    /**
     * Keeps the contacts whose name contains key as a case-sensitive substring; an empty key keeps
     * every named contact. While allContacts is still null or empty it returns without touching
     * the list, so typing during loading has no effect.
     */
    void filterContacts(final String key) {
        if (allContacts == null || allContacts.isEmpty()) {
            return;
        }

        shownContacts.clear();
        shownContacts.addAll(allContacts);
        Iterator<BirthdayData> iterator = shownContacts.iterator();
        String name;
        while (iterator.hasNext()) {
            BirthdayData contactItem = iterator.next();
            name = contactItem.content;
            if (!TextUtils.isEmpty(name)) {
                if (name.contains(key)) {

                } else {
                    iterator.remove();
                }
            } else {
                iterator.remove();
            }
        }

        // The letter index must be rebuilt for the filtered positions before the list redraws, or
        // side-bar jumps would land on rows from the previous result.
        adapter.indexLetters();
        adapter.notifyDataSetChanged();
    }

    /**
     * Brings the row at position to the top of the list. With rows 10 to 20 visible: position 5
     * uses scrollToPosition, which places a row above the window at the top. Position 15 is child
     * 15 - 10 = 5, and scrolling by that child's top aligns it. Position 40 is only scrolled into
     * view, so alignment is left to the scroll listener.
     */
    private void scrollToLetter(int position) {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (position <= first) {
            recyclerView.scrollToPosition(position);
        } else if (position <= last) {
            int y = recyclerView.getChildAt(position - first).getTop();
            recyclerView.scrollBy(0, y);
        } else {
            recyclerView.scrollToPosition(position);
            scrollPending = true;
            pendingPosition = position;
        }
    }

    /**
     * Binds shownContacts to rows and keeps letterIndex, the first row of each run of names with
     * the same pinyin initial, for the side bar.
     */
    class BirthdayAddAdapter extends RecyclerView.Adapter<BirthdayAddAdapter.BirthdayViewHolder> {

        // 字母索引表
        private HashMap<Character, Integer> letterIndex = new HashMap<Character, Integer>(28);

        /**
         * Start of the last run found by indexLetters, returned for the '#' entry.
         */
        private int lastIndex = 0;

        public BirthdayAddAdapter() {
        }

        @NonNull
        @Override
        public BirthdayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BirthdayViewHolder(LayoutInflater.from(BirthdayAddActivity.this).inflate(
                    R.layout.item_birthday_add, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final BirthdayViewHolder holder, int position) {
            // Guards against a position past shownContacts, which filterContacts changes in place.
            if (shownContacts == null || shownContacts.size() <= position) {
                return;
            }
            final BirthdayData item = shownContacts.get(position);
            String name = item.content;
            holder.nameView.setText(name);
            if (!TextUtils.isEmpty(name)) {
                holder.portrait.setImageDrawable(AvatarDrawableFactory.getInstance().createTextAvatar(
                        String.valueOf(name.charAt(0)), 0xffcae0fb));
            }
            // Only a month above zero counts as a known birthday; otherwise the date line is
            // hidden.
            String ageInfo = item.month > 0
                    ? BirthdayDateFormatter.formatDate(item.calendar, item.month, item.day) : "";
            if (TextUtils.isEmpty(ageInfo)) {
                holder.birthView.setVisibility(View.GONE);
            } else {
                holder.birthView.setText(ageInfo);
                holder.birthView.setVisibility(View.VISIBLE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BirthdayAddActivity.this,
                            BirthdaySettingActivity.class);
                    intent.setAction("MODIFY_A_M");

                    // Sends a copy so the settings screen edits its own object, with md5 computed
                    // from the copied fields; the phones list is the same reference as the row's.
                    BirthdayData data = new BirthdayData();
                    data.content = item.content;
                    data.phones = item.phones;
                    data.calendar = item.calendar;
                    data.year = item.year;
                    data.month = item.month;
                    data.day = item.day;
                    data.isLeapMonth = item.isLeapMonth;
                    data.md5 = BirthdayKeyBuilder.computeMd5(data);
                    intent.putExtra("BirthdayData", data);

                    startActivityForResult(intent, REQUEST_CODE_MODIFY);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero rows until loading has assigned shownContacts.
            if (shownContacts == null) {
                return 0;
            }
            return shownContacts.size();
        }

        class BirthdayViewHolder extends RecyclerView.ViewHolder {

            ImageView portrait;

            TextView nameView;

            TextView birthView;

            public BirthdayViewHolder(View itemView) {
                super(itemView);
                portrait = itemView.findViewById(R.id.item_birthday_add_portrait);
                nameView = itemView.findViewById(R.id.item_birthday_add_name);
                birthView = itemView.findViewById(R.id.item_birthday_add_birth);
            }
        }

        /**
         * 按照字母索引查询位置
         */
        public int getPositionForLetter(char letter) {
            // Falls back when no row was recorded for the letter, so the side bar always gets a
            // row index, 0 at worst.
            if (letterIndex.containsKey(letter)) {
                return letterIndex.get(letter);
            } else {
                return findPreviousLetterPosition(letter);
            }
        }

        /**
         * 查找前一个字母的位置
         */
        private int findPreviousLetterPosition(char letter) {
            // '#' maps to the start of the last run, and character value 9733 maps to the top row.
            if (letter == "#".charAt(0)) {
                return getLastIndex();
            } else if (letter == 9733) {
                return 0;
            }

            // For 'A' to 'Z' the search walks back to the nearest earlier letter that has a row.
            // Example: 'D' with no D or C names but B at row 7 returns 7. Passing below 'A' ends
            // the loop and returns 0, and other characters go straight to 0.
            while (letter >= 65 && letter <= 90) {
                --letter;
                if (letterIndex.containsKey(letter)) {
                    return letterIndex.get(letter);
                }
            }
            return 0;
        }

        /**
         * 非字母（#）的第一个index值
         */
        private int getLastIndex() {
            return lastIndex;
        }

        /**
         * 索引拼音
         */
        public void indexLetters() {
            if (shownContacts == null) {
                return;
            }

            // Only the first row of each consecutive run is recorded, compared with the previous
            // row's initial; a letter that reappears after a different one is put again,
            // overwriting its earlier row. Rows whose name or pinyin yields no first character
            // throw, are logged and skipped without changing lastLetter.
            letterIndex.clear();
            lastIndex = 0;
            char lastLetter = 0;
            for (int i = 0; i < shownContacts.size(); i++) {
                try {
                    char letter = getPinyinAt(i).charAt(0);
                    if (letter == lastLetter) {
                        continue;
                    } else {
                        letterIndex.put(letter, i);
                        lastIndex = i;
                        lastLetter = letter;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Uses the pinyin of only the first character of the name; a null or empty name throws
         * here and is caught by indexLetters.
         */
        private CharSequence getPinyinAt(int i) {
            String name = String.valueOf(shownContacts.get(i).content.charAt(0));
            return PinYinMatch.getPinyin(name);
        }
    }

    /**
     * Finishes a deferred jump from scrollToLetter once scrollToPosition has moved the target into
     * view.
     */
    class BirthdayAddScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (!scrollPending) {
                return;
            }
            scrollPending = false;
            // Converts the adapter position to a child index among laid-out views; if the target
            // is still not attached, the pending jump is dropped rather than retried.
            int position = pendingPosition - layoutManager.findFirstVisibleItemPosition();
            if (position < 0 || position >= recyclerView.getChildCount()) {
                return;
            }
            int y = recyclerView.getChildAt(position).getTop();
            recyclerView.scrollBy(0, y);
        }
    }
}
