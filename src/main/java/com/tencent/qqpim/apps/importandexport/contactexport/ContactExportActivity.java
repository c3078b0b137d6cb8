/*
 * Shows the device's contacts as a sorted list the user can tick, then sends the ticked ones into
 * the export flow. initData builds the views and starts a background load. The load queries all
 * contacts, sorts them, records where each initial letter first appears for the side bar, and then
 * returns to the UI thread to hide the loading view and fill the list. Row taps and the select-all
 * control edit selectedItems, and refreshBottomState keeps the buttons in step. Next opens a
 * format picker; its result passes the selection to ContactExporter and starts the exporting
 * screen, while a separate storage query may offer a coupon to non-VIP users.
 */
package com.tencent.qqpim.apps.importandexport.contactexport;

import com.tencent.belnonor.apps.importandexport.contactexport.ContactExporter;
import com.tencent.belnonor.apps.importandexport.contactexport.ExportTypeSelectActivity;
import com.tencent.belnonor.apps.importandexport.contactexport.ExportingActivity;
import app.ui.util.StatusBarUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callback.ActivityCallback;

import login.LoginHelper;

import executor.BackgroundExecutor;

import app.AppContext;

import account.AccountInfo2;

import app.util4.CollectionUtils;
import app.util4.MainThread2;

import contact.vcard.ContactHelper;

import com.tencent.qqpim.jalterio.model.ContactSummary;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.importandexport.ContactCouponDialog;
import com.tencent.belnonor.apps.previewcontacts.ContactSummaries;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.apps.previewcontacts.widgets.ContactsPreviewSideBar;
import com.tencent.belnonor.apps.previewcontacts.widgets.LetterChangedListener;
import com.tencent.pinyin.PinYinMatch;
import com.tencent.wscl.wslib.platform.FileLog;

import coupon.CouponProtocol;
import coupon.GetCouponResponse;

import app.report2.SoftUseUploadController;

import app.transfer.BackupItem;

import file.FileVipReporter;

import prefs.SharedPrefsSettings;

import storage.StorageInfo;
import storage.StorageManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class ContactExportActivity extends PimBaseActivity {

    private RecyclerView recyclerView;
    private ContactAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ContactsPreviewSideBar sideBar;
    private View loadingView;
    private ImageView loadingImage;
    private View nextButton;
    private TextView selectAllText;
    private TextView countText;

    /**
     * Set from the storage callback: true only when the reported VIP level is non-zero, and left
     * false if that callback gets no info.
     */
    private boolean isVip;
    /**
     * Ids returned by the format picker in the "ids" extra and passed to ContactExporter with the
     * selection.
     */
    private ArrayList<Integer> exportIds;

    /**
     * Contacts in display order, backing the adapter. It is filled on the background thread and
     * read on the UI thread after the load posts back.
     */
    private List<BackupItem> contactItems = new ArrayList<>();
    /**
     * Maps each initial letter ('A' to 'Z', or '#') to the row in contactItems where that letter's
     * run starts. As a TreeMap it keeps the letters in order.
     */
    private Map<Character, Integer> letterIndex = new TreeMap<>();
    /**
     * Links each summary back to the contact it was built from, so the contacts can be put in the
     * same order as the sorted summaries.
     */
    Map<ContactSummary, BackupItem> summaryMap = new HashMap<>();
    List<BackupItem> cachedItems = new ArrayList<>();
    /**
     * Contacts the user has ticked, in the order they were tapped. The adapter and the select-all
     * logic test membership with contains.
     */
    private List<BackupItem> selectedItems = new ArrayList<>();


    /**
     * Request code for the format picker; onActivityResult only acts on results that carry this
     * code.
     */
    public static final int REQ_CODE_EXPORT_PARAM = 1;

    private AndroidLTopbar topBar;

    /**
     * Opens the export screen at once if the user is logged in. Otherwise it starts login and
     * opens the screen from the login callback. In the logged-out case the context is cast to
     * Activity, so callers must pass an Activity.
     */
    public static void jumpToMe(@NonNull final Context context) {
        if (AccountInfo2.getInstance().isLogined()) {
            context.startActivity(new Intent(context, ContactExportActivity.class));
        } else {
            LoginHelper.getInstance().login((Activity) context, new ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    // Stop here if the activity handed to the callback is gone or already closing.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    if (AccountInfo2.getInstance().isLogined()) {   // 如果是登录成功回调，去通讯录导出页
                        // The login callback's activity is finished before the export screen
                        // starts, so returning from export does not land back on it.
                        activity.finish();
                        Intent intent = new Intent(context, ContactExportActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_contact_export);
        setupTopbar();
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ContactAdapter();
        recyclerView.setAdapter(adapter);
        // With no item animator, notifyItemChanged on a tap redraws the row in place and does not
        // play the default change animation.
        recyclerView.setItemAnimator(null);

        loadingView = findViewById(R.id.loadingvp);
        loadingImage = findViewById(R.id.loadingimg);

        sideBar = findViewById(R.id.ce_letters_side_bar);
        sideBar.setLetters(new char[]{});
        sideBar.setOnLetterChangedListener(new LetterChangedListener() {
            @Override
            public void onLetterChanged(char letter) {
                // If the touched letter has no contacts, findLetterPosition falls back to the
                // nearest earlier letter that has some. For example, with A at row 0 and C at row
                // 5, touching B finds nothing for B, checks A, and scrolls to row 0.
                Integer pos = letterIndex.get(letter);
                if (pos == null)
                    layoutManager.scrollToPositionWithOffset(findLetterPosition(letter), 0);
                else
                    layoutManager.scrollToPositionWithOffset(pos, 0);
            }
        });

        selectAllText = findViewById(R.id.selectall);
        countText = findViewById(R.id.contact_count);
        nextButton = findViewById(R.id.next);

        // Nothing is selected yet at this point, so this leaves next disabled until a row or
        // select-all is tapped.
        if (selectedItems.isEmpty()) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }

        // All views used by the load's UI-thread callback are looked up above, before the
        // background work starts.
        loadContacts();

        loadVipStatus();

        setupLoadingAnim();

        if (Build.VERSION.SDK_INT >= 11) {
            StatusBarUtil.setStatusBarMode(this, true);
        }
        SoftUseUploadController.reportCount(36928, false);
    }

    @Override
    protected void applyStatusBarColor() {
    }

    @Override
    protected void onUIInitFinished() {
    }

    /**
     * Spins the loading image until the contact load finishes and clears the animation.
     */
    private void setupLoadingAnim() {
        Animation animation = AnimationUtils.loadAnimation(AppContext.context, R.anim.news_loading_animation);
        loadingImage.startAnimation(animation);
    }

    private void setupTopbar() {
        topBar = findViewById(R.id.topbar);
        topBar.setStyle(4);
        // 设置标题的文本
        topBar.setTitleText("");
        // 设置返回按钮的事件
        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Walks backwards from the given letter toward 'A' and returns the first row recorded for a
     * letter it finds. It returns 0 if no earlier letter has contacts or if the letter is outside
     * 'A' to 'Z'. For example, '#' gives 0 at once, and 'D' with only A at 0 and B at 4 gives 4.
     */
    private int findLetterPosition(char letter) {
        int position = 0;
        for (char l = letter; l >= 'A' && l <= 'Z'; l--) {
            if (letterIndex.containsKey(Character.valueOf(l))) {
                position = letterIndex.get(Character.valueOf(l));
                break;
            }
        }
        return position;
    }

    /**
     * Does the slow work on a background executor: it reads, wraps, sorts and indexes the
     * contacts, then posts the UI update. Each phase's time is logged as the elapsed total minus
     * the phases before it.
     */
    private void loadContacts() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                List<BackupItem> contacts = ContactHelper.queryAllContacts();
                long readFromSysTime = System.currentTimeMillis() - start;
                FileLog.logInfo(ContactExportActivity.this.toString(), "耗时 readFromSys " + readFromSysTime);
                // A null query result is treated as no contacts, so the loops below run zero times
                // and the count shows 0.
                if (contacts == null) {
                    contacts = new ArrayList<>();
                }
                summaryMap.clear();
                cachedItems.clear();
                List<ContactSummary> contactSummaries = new ArrayList<>();
                for (BackupItem item : contacts) {
                    ContactSummary summary = new ContactSummary();
                    summary.name = ContactHelper.getDisplayName(item);
                    summary.phone = ContactHelper.getFirstPhone(item);
                    summaryMap.put(summary, item);
                    contactSummaries.add(summary);
                }
                long wrapSummaryTime = System.currentTimeMillis() - start - readFromSysTime;
                FileLog.logInfo(ContactExportActivity.this.toString(), "耗时 wrapSummary " + wrapSummaryTime);

                ContactSummaries.sortSummariesAsc(contactSummaries);   //排序
                long sortSummaryTime = System.currentTimeMillis() - start - readFromSysTime - wrapSummaryTime;
                FileLog.logInfo(ContactExportActivity.this.toString(), "耗时 sortSummary " + sortSummaryTime);

                // Rebuilds the contact order from the sorted summaries, using summaryMap to go
                // from each summary to its contact.
                for (ContactSummary summary : contactSummaries) {
                    contactItems.add(summaryMap.get(summary));
                }
                letterIndex.clear();
                Character lastLetter = null;
                // Takes the pinyin of each name's first character and uses its first letter. An
                // empty name, empty pinyin, or any character outside uppercase 'A' to 'Z' becomes
                // '#'. A map entry is written only when the letter differs from the previous row.
                // For example, letters A, A, B, # give A→0, B→2, #→3. A letter that starts a
                // second, separate run overwrites its earlier index.
                for (int i = 0; i < contactItems.size(); i++) {
                    Character letter;
                    String name = ContactHelper.getDisplayName(contactItems.get(i));

                    if (!TextUtils.isEmpty(name)) {
                        String pinyin = PinYinMatch.getPinyin(String.valueOf(name.charAt(0)));
                        if (!TextUtils.isEmpty(pinyin)) {
                            letter = pinyin.charAt(0);
                        } else {
                            letter = Character.valueOf(' ');
                        }
                    } else {
                        letter = Character.valueOf(' ');
                    }
                    if (letter < 'A' || letter > 'Z') {
                        letter = Character.valueOf('#');
                    }
                    if (!letter.equals(lastLetter)) {
                        letterIndex.put(letter, i);
                        lastLetter = letter;
                    }
                }
                long initPinyinMapTime = System.currentTimeMillis() - start - readFromSysTime - wrapSummaryTime - sortSummaryTime;
                FileLog.logInfo(ContactExportActivity.this.toString(), "耗时 initPinyinMap " + initPinyinMapTime);

                // Views can only be touched on the main thread, so hiding the loader, refreshing
                // the list and setting the total count are posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        loadingImage.clearAnimation();
                        adapter.notifyDataSetChanged();
                        int size = 0;
                        if (contactItems != null) {
                            size = contactItems.size();
                        }
                        countText.setText(getString(R.string.export_count_total_num, size));

                        refreshBottomState();
                    }
                });
            }
        });
    }

    /**
     * Click handler for the select-all and next views. Select-all compares sizes only: if 3 of 10
     * contacts are ticked it ticks all 10, and if all 10 are ticked it clears them. This works
     * because a row tap only adds a contact that is not already in the selection. Next does
     * nothing while the selection is empty; otherwise it opens the format picker and records
     * counters for a full or partial selection.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selectall:
                if (contactItems.isEmpty()) {
                    return;
                }
                if (selectedItems.size() != contactItems.size()) {
                    selectedItems.clear();
                    selectedItems.addAll(contactItems);
                } else {
                    selectedItems.clear();
                }
                adapter.notifyDataSetChanged();
                refreshBottomState();
                break;

            case R.id.next:
                if (selectedItems.isEmpty()) {
                    return;
                }
                Intent intent = new Intent(this, ExportTypeSelectActivity.class);
                startActivityForResult(intent, REQ_CODE_EXPORT_PARAM);
                if (selectedItems.size() == contactItems.size()) {
                    SoftUseUploadController.reportCount(36929, false);
                } else {
                    SoftUseUploadController.reportCount(36930, false);
                }
                SoftUseUploadController.reportCount(36931, false);
                break;
        }
    }

    /**
     * Acts only on the picker's request code with result code 11. It reads the chosen ids and the
     * "format" extra (default 1), hands the current selection and ids to ContactExporter, and
     * starts the exporting screen with the format and the number of selected contacts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_EXPORT_PARAM && resultCode == 11) {
            FileLog.logInfo(ContactExportActivity.class.getSimpleName(), "onActivityResult");
            exportIds = (ArrayList<Integer>) data.getSerializableExtra("ids");
            int fileType = data.getIntExtra("format", 1);
            if (fileType != 2) {
                ContactExporter.setContacts(selectedItems, exportIds);
            } else {
                ContactExporter.setContacts(selectedItems, exportIds);
            }
            Intent intent = new Intent(ContactExportActivity.this, ExportingActivity.class);
            intent.putExtra("format", fileType);
            intent.putExtra("num", selectedItems.size());
            startActivity(intent);
        }
    }

    /**
     * Refreshes storage info asynchronously. A non-null result is reported, any non-zero VIP level
     * counts as VIP, and the coupon check then runs with that status.
     */
    private void loadVipStatus() {
        Log.i("VipTest", "updateVipTips: ");
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(StorageInfo storageInfo) {
                if (storageInfo != null) {
                    FileVipReporter.reportVipState(storageInfo);
                    isVip = storageInfo.vipLevel.toInt() != 0;
                    Log.i("VipTest", "isVip: " + isVip);
                    updateCouponState(isVip);
                }
            }
        });
    }

    //是否展示优惠券信息
    private void updateCouponState(boolean isVip) {
        // The coupon chance is a percentage read from settings and defaults to 0, so no coupon is
        // requested unless a value has been stored. The feature type is sent with the request.
        int fun = SharedPrefsSettings.getInstance().getInt("CLOUD_COUPON_PROBABILITY", 0);
        int funtype = SharedPrefsSettings.getInstance().getInt("CLOUD_COUPON_FEATURE_TYPE", 110001);
        if (!isVip && isHitProbability(fun)) {
            //调用优惠券拉取方法
            CouponProtocol.getCoupon(funtype, new CouponProtocol.GetCouponCallback() {
                @Override
                public void onSuccess(final GetCouponResponse response) {
                    // The coupon callback may arrive off the main thread, so the dialog is shown
                    // from a main-thread runnable. That runnable does nothing if the activity is
                    // closing or destroyed.
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ContactExportActivity.this.isFinishing() || ContactExportActivity.this.isDestroyed()) {
                                return;
                            }
                            if (!CollectionUtils.isCollectionEmpty(response.records)) {
                                // Only the first coupon record is shown. An empty record list, or
                                // an error, shows nothing.
                                ContactCouponDialog dialog = new ContactCouponDialog(ContactExportActivity.this, response.records.get(0));
                                dialog.show();
                                SoftUseUploadController.reportCount(36992, false);
                            }
                        }
                    });
                }

                @Override
                public void onError(int i) {
                }
            });
        }

    }

    //是否在概率内
    private boolean isHitProbability(int fun) {
        // Draws a number from 1 to 100 and counts a hit when it is at most fun. So fun 30 hits
        // about 30% of the time, 0 never hits and 100 or more always hits.
        int hitVlue = new Random(System.currentTimeMillis()).nextInt(100) + 1;
        if (hitVlue <= fun) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Next is enabled exactly when something is selected. Select-all is greyed and unclickable
     * when there are no contacts, and blue and clickable otherwise.
     */
    private void refreshBottomState() {
        if (selectedItems.isEmpty()) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
        if (!selectedItems.isEmpty() && selectedItems.size() == contactItems.size()) {
            selectAllText.setText("");
        } else {
            selectAllText.setText("");
        }
        if (contactItems.isEmpty()) {
            selectAllText.setTextColor(0xffb4b4b4);
            selectAllText.setClickable(false);
        } else {
            selectAllText.setTextColor(0xff2289ff);
            selectAllText.setClickable(true);
        }
    }


    /**
     * Binds rows directly from the activity's contactItems and selectedItems, so the list must be
     * notified after those lists change.
     */
    private class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_export, parent, false);
            return new ContactViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ContactViewHolder typedHolder = (ContactViewHolder) holder;
            BackupItem contact = contactItems.get(position);
            String name = ContactHelper.getDisplayName(contact);
            String tel = ContactHelper.getFirstPhone(contact);
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            typedHolder.nameView.setText(name);
            typedHolder.phoneView.setText(tel);

            // The checkbox image reflects whether this contact is currently in the selection.
            if (selectedItems.contains(contact)) {
                typedHolder.checkBox.setImageDrawable(getResources().getDrawable(R.drawable.export_checkbox_on));
            } else {
                typedHolder.checkBox.setImageDrawable(getResources().getDrawable(R.drawable.export_checkbox_off));
            }

            // The row position is stored as the view tag so one shared listener can tell which row
            // was tapped.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(itemClickListener);
        }

        /**
         * Adds or removes the tapped contact from the selection, updates the bottom controls, and
         * redraws only that row.
         */
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (selectedItems.contains(contactItems.get(position))) {
                    selectedItems.remove(contactItems.get(position));
                } else {
                    selectedItems.add(contactItems.get(position));
                }
                refreshBottomState();
                notifyItemChanged(position);
            }
        };

        @Override
        public int getItemCount() {
            if (contactItems == null) {
                return 0;
            } else {
                return contactItems.size();
            }
        }

        /**
         * Holds the name, phone and checkbox views of one row so binding does not look them up
         * again.
         */
        private class ContactViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView phoneView;
            ImageView checkBox;

            public ContactViewHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.ce_name);
                checkBox = view.findViewById(R.id.ce_checkbox);
                phoneView = view.findViewById(R.id.ce_tel);
            }
        }
    }
}
