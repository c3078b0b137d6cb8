/*
 * Shows loaded friend birthdays that are not yet in the stored reminder list, lets the user tick
 * some or all of them, and saves the ticked ones. onCreate loads the list and filters it through
 * removeExistingFriends. If nothing is left, it opens BirthdayDisplayActivity and finishes before
 * any layout is set. The selection lives in selectedRecords, keyed by list position. selectAll and
 * selectItem write to it, onBindViewHolder reads it to set each checkbox, and the add button
 * passes every stored value to the DAO's replace2 before opening the display screen. The add
 * button's enabled state and its count label follow the selection size.
 */
package com.tencent.belnonor.apps.birthdayremind;

import common.display.StatusBarUtil2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.store.BirthdayDao;
import app.store.BirthdayKeyBuilder;
import app.store.BirthdayListLoader;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import app.report2.SoftUseUploadController;

import app.birthday.model.BirthdayData;

import app.birthday.util.BirthdayDateFormatter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 生日提醒 发现好友生日 Activity
 */
public class BirthdayConfirmActivity extends Activity {

    /**
     * A row counts as checked exactly when its adapter position is a key here. The values are new
     * records built for saving, not the objects held in birthdays.
     */
    SparseArray<BirthdayData> selectedRecords = new SparseArray<BirthdayData>();

    ToggleButton selectAllToggle;

    /**
     * Positions in this list are the adapter positions and the selectedRecords keys, so it must
     * not be reordered or resized while selections exist.
     */
    ArrayList<BirthdayData> birthdays;

    ConfirmAdapter adapter;

    Button addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.white));
        //获取好友生日信息
        BirthdayListLoader listLoader = new BirthdayListLoader(getApplicationContext());
        // The loader may return null, and the next check treats null the same as empty.
        birthdays = listLoader.loadBirthdays();
        if (birthdays == null || birthdays.isEmpty()) {
            //如果没有，则跳转到显示页面
            startActivity(new Intent(BirthdayConfirmActivity.this, BirthdayDisplayActivity.class));
            // Returning here skips setContentView, so none of the view fields are ever assigned on
            // this path.
            finish();
            return;
        } else {
            //移除已有数据中联系人
            removeExistingFriends(birthdays);
            //如果剩余数量为0，则跳转到显示页面
            if (birthdays == null || birthdays.isEmpty()) {
                // removeExistingFriends edits the list in place, so this catches the case where
                // every loaded entry shared a phone with a stored record.
                startActivity(new Intent(BirthdayConfirmActivity.this, BirthdayDisplayActivity.class));
                finish();
                return;
            }
        }
        //如果有生日，则通知用户有发现好友生日，并提供添加操作
        SoftUseUploadController.reportCount(32777, false);
        setContentView(R.layout.activity_birthday_confirm);
        AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.activity_birthday_confirm_topbar);
        topbar.setStyle(4);
        topbar.setTitleText("发现好友生日");
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView view = (TextView) findViewById(R.id.activity_birthday_confirm);
        // The count is taken after filtering, so it matches the number of rows in the list.
        view.setText("发现" + birthdays.size() + "个好友生日");

        addButton = (Button) findViewById(R.id.activity_birthday_confirm_btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(32778, false);
                //保存选中的生日
                int size = selectedRecords.size();
                // With an empty selection the loop below writes nothing, and the display screen
                // still opens.
                BirthdayDao dao = new BirthdayDao(getApplicationContext());
                // SparseArray iteration by index visits the records in ascending position order.
                for (int i = 0; i < size; i++) {
                    BirthdayData data = selectedRecords.valueAt(i);
                    // Each selected record already carries its md5, computed when it was selected.
                    dao.replace2(data);
                }
                //启动显示页面
                Intent it = new Intent(BirthdayConfirmActivity.this, BirthdayDisplayActivity.class);
                startActivity(it);
                finish();
            }
        });

        selectAllToggle = (ToggleButton) findViewById(R.id.activity_birthday_confirm_btn_select_all);
        selectAllToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ToggleButton flips its checked state before the click listener runs, so
                // isChecked gives the state the user just chose.
                if (selectAllToggle.isChecked()) {
                    selectAll(true);
                } else {
                    selectAll(false);
                }
            }
        });

        //recyclerview设置
        RecyclerView reView = (RecyclerView) findViewById(R.id.activity_birthday_confirm_list);
        reView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter reads birthdays and selectedRecords directly, so both must be ready before
        // it is attached.
        adapter = new ConfirmAdapter();
        reView.setAdapter(adapter);
    }

    //去除和已有数据中一样的联系人
    private void removeExistingFriends(ArrayList<BirthdayData> newFriends) {
        // Removes, in place, every loaded contact that shares at least one phone with a birthday
        // record already in the reminder list. Null entries are removed too. Items with no phones
        // are always kept. Example: stored phones [a, b] and item phones [b, c] overlap in [b], so
        // the item is removed.
        BirthdayDao dao = new BirthdayDao(getApplicationContext());
        // A null or empty result returns early and leaves newFriends as loaded.
        ArrayList<BirthdayData> existingFriends = dao.findActive();
        if (existingFriends == null || existingFriends.isEmpty()) {
            return;
        } else {
            // The list gathers phone strings from every stored record, with duplicates allowed.
            ArrayList<String> existingContractIds = new ArrayList<String>(existingFriends.size());
            for (BirthdayData data : existingFriends) {
                if (data.phones != null && !data.phones.isEmpty()) {
                    existingContractIds.addAll(data.phones);
                    existingContractIds.remove(null);
                }
            }
            // Only the gathered phone strings are used after this point.
            existingFriends.clear();
            // One scratch list is reused for every item to hold the intersection with the stored
            // phones.
            ArrayList<String> temp = new ArrayList<String>(existingContractIds.size());
            Iterator<BirthdayData> iter = newFriends.iterator();
            while (iter.hasNext()) {
                BirthdayData item = iter.next();
                if (item == null) {
                    // Removing through the iterator keeps the loop valid while the list shrinks.
                    iter.remove();
                } else if (item.phones != null && !item.phones.isEmpty()) {
                    // Copying all stored phones and then keeping only those in item.phones leaves
                    // exactly the shared numbers.
                    temp.addAll(existingContractIds);
                    temp.retainAll(item.phones);
                    if (!temp.isEmpty()) {
                        //包含，则移除
                        iter.remove();
                    }
                    // Clearing here makes the next item start from an empty intersection.
                    temp.clear();
                }
            }
        }
    }

    //全选功能
    private void selectAll(boolean all) {
        // Rebuilds the selection from scratch. Every row gets a new record (the row's own local id,
        // memoryType 1 so the reminder list shows it), even a row that was already checked.
        if (all) {
            // Clearing first drops any partial selection, so the keys end up as exactly 0 to size
            // minus 1.
            selectedRecords.clear();
            int size = birthdays.size();
            for (int i = 0; i < size; i++) {
                BirthdayData contactItem = birthdays.get(i);
                //添加到选中集合（选中状态即选中集合中有该位置）
                BirthdayData record = new BirthdayData();
                record.localUniqueId = contactItem.localUniqueId;
                record.content = contactItem.content;
                record.phones = contactItem.phones;
                record.qq = contactItem.qq;
                record.source = contactItem.source;
                record.serverId = contactItem.serverId;
                record.ver = contactItem.ver;
                record.myself = contactItem.myself;
                record.intimacy = contactItem.intimacy;
                record.weight = contactItem.weight;
                record.remindScheme = contactItem.remindScheme;
                record.memoryType = 1;
                // The same intimacy threshold as selectItem applies, so both paths produce the
                // same star for a row.
                record.star = contactItem.intimacy >= 50 ? 1 : 0;
                record.operation = 0;
                record.calendar = contactItem.calendar;
                record.isLeapMonth = contactItem.isLeapMonth;
                record.year = contactItem.year;
                record.month = contactItem.month;
                record.day = contactItem.day;
                // The md5 is computed after every other field is set, so it reflects the final
                // values of the record.
                record.md5 = BirthdayKeyBuilder.computeMd5(record);
                selectedRecords.put(i, record);
            }
            // Select all labels the button with the full row count, for example 添加好友生日(3) for
            // three rows.
            addButton.setEnabled(true);
            addButton.setText("添加好友生日(" + birthdays.size() + ")");
        } else {
            // Clearing the selection disables the button and drops the count from the label.
            selectedRecords.clear();
            addButton.setText("添加好友生日");
            addButton.setEnabled(false);
        }
        // Redraws so each row's checkbox picks up its new state from selectedRecords in
        // onBindViewHolder.
        adapter.notifyDataSetChanged();
    }

    //单个列表项选择功能
    void selectItem(boolean checked, int pos) {
        // Runs on a row's checkbox click. Checking builds a new record for the row, and
        // checking the same row again replaces the earlier record at that position.
        if (checked) {
            //更新状态
            BirthdayData item = birthdays.get(pos);
            //添加到选择集合（选中状态即选择集合中有该位置）
            BirthdayData record = new BirthdayData();
            record.localUniqueId = item.localUniqueId;
            record.content = item.content;
            record.phones = item.phones;
            record.qq = item.qq;
            record.source = item.source;
            record.serverId = item.serverId;
            record.ver = item.ver;
            record.myself = item.myself;
            record.intimacy = item.intimacy;
            record.weight = item.weight;
            record.remindScheme = item.remindScheme;
            record.memoryType = 1;
            // An intimacy of 50 or more marks the record important: 50 gives 1, 49 gives 0.
            record.star = item.intimacy >= 50 ? 1 : 0;
            record.operation = 0;
            record.calendar = item.calendar;
            record.isLeapMonth = item.isLeapMonth;
            record.year = item.year;
            record.month = item.month;
            record.day = item.day;
            record.md5 = BirthdayKeyBuilder.computeMd5(record);
            // put on an existing key overwrites it, so a position never holds two records.
            selectedRecords.put(pos, record);
        } else {
            //更新状态
            //移除选择集合项
            selectedRecords.remove(pos);
        }
        // The label tracks the live selection size, for example two ticked rows give 添加好友生日(2).
        int size = selectedRecords.size();
        if (size == 0) {
            addButton.setEnabled(false);
            addButton.setText("添加好友生日");
        } else {
            addButton.setEnabled(true);
            addButton.setText("添加好友生日(" + size + ")");
        }
    }

    class ConfirmAdapter extends RecyclerView.Adapter<ConfirmAdapter.ConfirmViewHolder> {
        @Override
        public ConfirmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            return new ConfirmViewHolder(LayoutInflater.from(BirthdayConfirmActivity.this).inflate(R.layout.item_birthday_confirm, parent, false));
        }

        @Override
        public void onBindViewHolder(ConfirmViewHolder holder, int position) {
            BirthdayData dataItem = birthdays.get(position);
            holder.nameView.setText(dataItem.content);
            holder.birthView.setText(BirthdayDateFormatter.formatDate(dataItem.calendar, dataItem.month, dataItem.day));
            // The checkbox is reset on every bind because holders are reused across positions.
            holder.checkBox.setChecked(selectedRecords.indexOfKey(position) >= 0);
            // The tag carries the current position to the checkbox listener, and it is rewritten
            // on each rebind.
            holder.checkBox.setTag(position);
        }

        @Override
        public int getItemCount() {
            return birthdays == null ? 0 : birthdays.size();
        }

        class ConfirmViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView birthView;
            CheckBox checkBox;

            ConfirmViewHolder(View itemView) {
                super(itemView);
                // A row tap forwards to the checkbox, which toggles it and fires its listener, so
                // a tap on the row acts like a tap on the box. checkBox is assigned below, before
                // any click can arrive.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBox.performClick();
                    }
                });
                checkBox = (CheckBox) itemView.findViewById(R.id.item_birthday_confirm_checkbox);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the Integer set in onBindViewHolder and is unboxed here.
                        int position = (int) checkBox.getTag();
                        selectItem(checkBox.isChecked(), position);
                    }
                });
                nameView = (TextView) itemView.findViewById(R.id.item_birthday_confirm_text_name);
                birthView = (TextView) itemView.findViewById(R.id.item_birthday_confirm_text_birth);
            }
        }
    }
}
