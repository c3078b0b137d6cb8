/*
 * Builds and caches the tool entries shown on a tools screen, grouped into five sections that are
 * fixed when the singleton is first created. The constructor loads two configs first, because the
 * clean section reads the main-recommend config and the birthday section reads the more-data
 * config, and then fills each section. Callers read sections one by one, or joined in a fixed
 * order by getAllItems. Cloud-recommended entries are appended to the birthday section and indexed
 * by their place in that section, which getRecommendConfig and hasUnreadRecommend rely on. Their
 * red-dot state lives in shared preferences under "MORE_TOOLS_" plus title plus icon URL.
 */
package com.tencent.belnonor.ui.home.datatab.usefultool;

import android.text.TextUtils;

import app.AppContext;
import app.config.mainrecommend.MainRecommendConfig;
import app.config.strategy.ConfigStrategyFactory;
import app.moredata.MoreDataConfig;
import app.moredata.MoreDataItem;
import app.ui.util.MiuiJumpUtil;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.galrodor.business.gamedataexposed.GameDataExposedCache;
import com.tencent.belnonor.common.galrodor.business.gamedataexposed.GameDataExposedInfo;
import com.tencent.belnonor.common.galrodor.business.softrcmd.SoftRcmdCtrl;

import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.adapter.MoreDataAdapter;

public class UsefulToolManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile UsefulToolManager instance = null;

    private List<MoreDataAdapter.FunctionItem> contactItems;

    private List<MoreDataAdapter.FunctionItem> answerItems;

    private List<MoreDataAdapter.FunctionItem> cleanItems;

    private List<MoreDataAdapter.FunctionItem> birthdayItems;

    private MainRecommendConfig toolConfig = null;

    private MoreDataConfig recommendConfig = null;

    /**
     * Maps an entry's index within birthdayItems to the config item that produced the recommended
     * entry at that index.
     */
    private Map<Integer, MoreDataItem> recommendItemMap = new HashMap<>();

    private boolean initialized = false;

    private List<MoreDataAdapter.FunctionItem> pdfItems;

    /**
     * Both configs must be loaded before the init calls: buildCloudToolItem reads toolConfig and
     * addRecommendItems reads recommendConfig.
     */
    private UsefulToolManager() {
        recommendConfig = (MoreDataConfig) ConfigStrategyFactory.getMoreDataStrategy().getConfigData();
        toolConfig = ConfigStrategyFactory.getMainRecommendStrategy().getMainRecommendParam();

        initContactItems();
        initAnswerItems();
        initCleanItems();
        initBirthdayItems();
        initPdfItems();
    }


    public static UsefulToolManager getInstance() {
        if (instance == null) {
            synchronized (UsefulToolManager.class) {
                if (instance == null) {
                    instance = new UsefulToolManager();
                }
            }
        }
        return instance;
    }


    /**
     * Sums the five section sizes, counting a null section as zero, so it equals the size of
     * getAllItems.
     */
    public int getItemCount() {
        return sizeOf(contactItems) + sizeOf(answerItems) + sizeOf(cleanItems) + sizeOf(birthdayItems) + sizeOf(pdfItems);
    }


    /**
     * Returns a new list on each call, joining contact, answer, clean, birthday and pdf entries in
     * that order; the item objects themselves are shared with the sections.
     */
    public List<MoreDataAdapter.FunctionItem> getAllItems() {
        List<MoreDataAdapter.FunctionItem> ret = new ArrayList<>();

        ret.addAll(getContactItems());
        ret.addAll(getAnswerItems());
        ret.addAll(getCleanItems());
        ret.addAll(getBirthdayItems());
        ret.addAll(getPdfItems());

        return ret;
    }

    public MainRecommendConfig getToolConfig() {
        return toolConfig;
    }

    public List<MoreDataAdapter.FunctionItem> getContactItems() {
        return contactItems;
    }

    public List<MoreDataAdapter.FunctionItem> getAnswerItems() {
        return answerItems;
    }

    public List<MoreDataAdapter.FunctionItem> getCleanItems() {
        return cleanItems;
    }

    public List<MoreDataAdapter.FunctionItem> getBirthdayItems() {
        return birthdayItems;
    }

    public List<MoreDataAdapter.FunctionItem> getPdfItems() {
        return pdfItems;
    }

    private void initContactItems() {
        contactItems = new ArrayList<>();

        contactItems.add(new MoreDataAdapter.FunctionItem(1, AppContext.context.getString(R.string.more_data_contacts), R.drawable.data_management_contacts, false));

        contactItems.add(new MoreDataAdapter.FunctionItem(13, AppContext.context.getString(R.string.more_data_contacts_findback), R.drawable.findnum, false));
        // The advanced sync entry is left out whenever MiuiJumpUtil.isMiuiVersion() returns true.
        if (!MiuiJumpUtil.isMiuiVersion()) {
            contactItems.add(new MoreDataAdapter.FunctionItem(28, AppContext.context.getString(R.string.more_data_advanced_sync), R.drawable.advanced_sync_icon, false));
        }

        contactItems.add(new MoreDataAdapter.FunctionItem(22, AppContext.context.getString(R.string.more_data_office_item_import_contact), R.drawable.icon_tools_entry_import_contact, false));
    }

    private void initAnswerItems() {
        answerItems = new ArrayList<>();

        answerItems.add(new MoreDataAdapter.FunctionItem(27, AppContext.context.getString(R.string.more_data_office_item_answer_assistan), R.drawable.icon_tools_entry_answer_assistan, false));
        answerItems.add(new MoreDataAdapter.FunctionItem(21, AppContext.context.getString(R.string.more_data_office_item_answer_helper), R.drawable.icon_tools_entry_answer_helper, false));
        answerItems.add(new MoreDataAdapter.FunctionItem(23, AppContext.context.getString(R.string.more_data_office_item_wechat_card), R.drawable.icon_tools_entry_wechat_crad, false));
        answerItems.add(new MoreDataAdapter.FunctionItem(29, AppContext.context.getString(R.string.more_data_img_to_doc), R.drawable.icon_img_to_doc, false));
    }

    private void initCleanItems() {
        cleanItems = new ArrayList<>();

        // The cloud tool entry is added only when startTaskIfAllowedB returns false and the config
        // is valid; it then sits first in this section.
        if (!SoftRcmdCtrl.startTaskIfAllowedB()) {
            MoreDataAdapter.FunctionItem cloudTool = buildCloudToolItem();
            if (cloudTool != null) {
                cleanItems.add(cloudTool);
            }
        }


        cleanItems.add(new MoreDataAdapter.FunctionItem(19, AppContext.context.getString(R.string.more_data_clean_center), R.drawable.garbage_collection, false));

        cleanItems.add(new MoreDataAdapter.FunctionItem(14, AppContext.context.getString(R.string.more_data_contacts_app_lock), R.drawable.applock, false));

        cleanItems.add(new MoreDataAdapter.FunctionItem(26, AppContext.context.getString(R.string.more_data_adv_backup), R.drawable.icon_adv_backup, false));



        cleanItems.add(new MoreDataAdapter.FunctionItem(6, AppContext.context.getString(R.string.more_data_transfer), R.drawable.data_management_transfer, false));

        cleanItems.add(new MoreDataAdapter.FunctionItem(18, AppContext.context.getString(R.string.more_data_cloud_data), R.drawable.data_management_upload, false));

    }

    private void initBirthdayItems() {
        birthdayItems = new ArrayList<>();

        birthdayItems.add(new MoreDataAdapter.FunctionItem(2, AppContext.context.getString(R.string.more_data_office_item_birthday_remind), R.drawable.icon_tools_entry_birthday, false));

        // Same gate as in initCleanItems; buildGameToolItem never returns null, so the entry needs
        // no null check.
        if (!SoftRcmdCtrl.startTaskIfAllowedB()) {
            MoreDataAdapter.FunctionItem gameData = buildGameToolItem();

            birthdayItems.add(gameData);
        }

        // Recommended entries follow the built-in ones, so their map keys start at the current
        // size; with the birthday and game entries present, the first recommended entry gets key
        // 2.
        addRecommendItems(birthdayItems);
    }

    private void initPdfItems() {
        pdfItems = new ArrayList<>();
        pdfItems.add(new MoreDataAdapter.FunctionItem(31, AppContext.context.getString(R.string.str_tools_pdf_to_word), R.drawable.pdf_2_word, false));
        pdfItems.add(new MoreDataAdapter.FunctionItem(32, AppContext.context.getString(R.string.str_tools_pdf_to_excel), R.drawable.pdf_2_excel, false));
        pdfItems.add(new MoreDataAdapter.FunctionItem(33, AppContext.context.getString(R.string.str_tools_pdf_to_PPT), R.drawable.pdf_2_ppt, false));
        pdfItems.add(new MoreDataAdapter.FunctionItem(34, AppContext.context.getString(R.string.str_tools_pdf_to_photo), R.drawable.pdf_2_pic, false));
        pdfItems.add(new MoreDataAdapter.FunctionItem(35, AppContext.context.getString(R.string.str_tools_word_to_pdf), R.drawable.word_2_pdf, false));
        pdfItems.add(new MoreDataAdapter.FunctionItem(36, AppContext.context.getString(R.string.str_tools_ppt_to_pdf), R.drawable.ppttopdf, false));
        pdfItems.add(new MoreDataAdapter.FunctionItem(37, AppContext.context.getString(R.string.str_tools_excel_to_pdf), R.drawable.excel_2_pdf, false));
    }

    private MoreDataAdapter.FunctionItem buildCloudToolItem() {
        // When the config is invalid this returns null, and initCleanItems skips the entry.
        if (toolConfig.isValid) {
            return new MoreDataAdapter.FunctionItem(8, toolConfig.entryWording, toolConfig.entryIcon, false);
        }
        return null;
    }

    // Uses the cloud-configured game entry while it is in its time window, else the built-in one
    private MoreDataAdapter.FunctionItem buildGameToolItem() {
        GameDataExposedInfo gameDataExposedInfo = GameDataExposedCache.load();
        long now = System.currentTimeMillis();
        MoreDataAdapter.FunctionItem functionItem = null;
        // The window includes both ends here, while addRecommendItems excludes both ends.
        if (gameDataExposedInfo.startTime <= now && now <= gameDataExposedInfo.endTime) {
            String title = gameDataExposedInfo.eventType;
            String iconUrl = gameDataExposedInfo.eventId;
            // eventType becomes the title and eventId the icon URL; if either is empty the
            // built-in entry is used instead.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(iconUrl)) {
                functionItem = new MoreDataAdapter.FunctionItem(3,
                        title, iconUrl);
                functionItem.setExtra(gameDataExposedInfo);
            }
        }
        if (functionItem == null) {
            functionItem = new MoreDataAdapter.FunctionItem(3,
                    AppContext.context.getString(R.string.more_data_game),
                    R.drawable.data_management_game, false);
            // Only the cloud-built entry carries the cached info as its extra; the built-in one
            // carries null.
            functionItem.setExtra(null);
        }
        return functionItem;
    }

    private void addRecommendItems(List<MoreDataAdapter.FunctionItem> list) {
        // A null config or an empty item list adds no entries.
        if (recommendConfig == null || recommendConfig.items.size() <= 0) {
            return;
        }

        for (MoreDataItem item : recommendConfig.items) {
            // Only items with direction 0, inside their time window and with position 100 or more
            // become entries; all others are skipped.
            if (item.direction == 0) {
                long now = System.currentTimeMillis();
                if (!(item.startTime < now && now < item.endTime)) {
                    continue;
                }

                if (item.position >= 100) {
                    // The report with event id 33387 and the item title runs each time an entry is
                    // built, which is once per singleton.
                    SoftUseUploadController.reportStringParams(33387, false, new String[]{item.title});

                    MoreDataAdapter.FunctionItem functionItem = new MoreDataAdapter.FunctionItem(9,
                            item.title, item.iconUrl, false);

                    // The red-dot flag is only overwritten while it is unset or still true
                    if (SharedPrefsSettings.getInstance().getBoolean("MORE_TOOLS_" + functionItem.title + functionItem.iconUrl, true)) {
                        SharedPrefsSettings.getInstance().putBoolean("MORE_TOOLS_" + functionItem.title + functionItem.iconUrl, item.redDot);
                    }

                    // The key is list.size() taken before the add, which is exactly the index the
                    // new entry takes.
                    recommendItemMap.put(list.size(), item);

                    list.add(functionItem);
                }
            }
        }
    }

    /**
     * Returns true if the stored flag of any recommended entry is true; every key was written in
     * addRecommendItems, so the false default only applies to missing keys.
     */
    public boolean hasUnreadRecommend() {
        if (recommendItemMap == null || recommendItemMap.size() == 0) {
            return false;
        }
        for (MoreDataItem item : recommendItemMap.values()) {
            if (SharedPrefsSettings.getInstance().getBoolean("MORE_TOOLS_" + item.title + item.iconUrl, false)) {
                return true;
            }
        }

        return false;
    }

    private int sizeOf(List<MoreDataAdapter.FunctionItem> ret) {
        return ret == null ? 0 : ret.size();
    }

    /**
     * position is an index within getBirthdayItems, not within getAllItems; built-in entries and
     * out-of-range positions give null.
     */
    public MoreDataItem getRecommendConfig(int position) {
        return recommendItemMap.get(position);
    }
}
