/*
 * Holds one parsed doctor configuration and turns it into display text for the doctor tasks.
 * DoctorParamParser fills the public fields. After that, getNoKillItems and getKillItems split the
 * operating items by task position, and getWording picks one of four builders by task id. Each
 * builder returns a positional list of SpannableString that is read by index, catches its own
 * exceptions and reports failure as null. formatWording puts a count into a title and colours the
 * number.
 */
package app.doctor;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.tencent.belnonor.R;
import com.tencent.belnonor.file.checker.FileGroup;
import com.tencent.belnonor.file.checker.ProblemCollector;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.AppContext;
import app.config.strategy.PelbeRenConfigStrategy;
import app.config2.ConfigResult;
import app.util4.CollectionUtils;

public final class DoctorParam extends ConfigResult {
    //配置有效时间限制字段：
    public long startTime = 0;
    /**
     * Together with startTime, this is an epoch-millisecond window that the parser checks; both 0
     * means no time limit.
     */
    public long endTime = 0;//单位：ms
    /**
     * Read from detectTaskDelayTimeMs; 0 when that key is absent or empty.
     */
    public int detectDelayMs = 0;

    // common wording
    public Map<Integer, List<String>> wordingsByTaskId = null;
    /**
     * Raw values of noKillProcessWording and canKillProcessWording, stored as read without any
     * formatting.
     */
    public String noKillWording = null;
    public String canKillWording = null;

    // operating
    public List<PelbeRenJumpParam> operatingItems = null;

    /**
     * Returns a new list of the non-null operating items whose taskPosition is 0, sorted by their
     * natural ordering. It returns null when operatingItems is null and an empty list when nothing
     * matches. For items at positions 0, 2 and 0, the result holds the two position-0 items.
     */
    public List<PelbeRenJumpParam> getNoKillItems() {
        if (operatingItems == null || operatingItems.size() < 0) {
            return null;
        }

        List<PelbeRenJumpParam> noKillItems = new ArrayList<PelbeRenJumpParam>();
        for (PelbeRenJumpParam item : operatingItems) {
            if (item != null && item.taskPosition == 0) {
                noKillItems.add(item);
            }
        }

        Collections.sort(noKillItems);

        return noKillItems;
    }

    /**
     * Complement of getNoKillItems: every non-null item with a nonzero taskPosition, negative ones
     * included, sorted the same way.
     */
    public List<PelbeRenJumpParam> getKillItems() {
        if (operatingItems == null || operatingItems.size() < 0) {
            return null;
        }

        List<PelbeRenJumpParam> killItems = new ArrayList<PelbeRenJumpParam>();
        for (PelbeRenJumpParam item : operatingItems) {
            if (item != null && item.taskPosition != 0) {
                killItems.add(item);
            }
        }

        Collections.sort(killItems);

        return killItems;
    }

    /**
     * Ids 0 and 101 to 110 use the configured title/button pair, 98 uses the item's manage block,
     * 111 uses a live problem scan that falls back to the 98 layout, and 100 and 199 use the
     * item's top-level text. Any other id returns null. content is a count for the first group and
     * a PelbeRenJumpParam for the rest.
     */
    public List<SpannableString> getWording(int taskId, Object content) {
        List<SpannableString> list = null;
        // 按任务 ID 选择文案的取法
        switch (taskId) {
            case 0:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
                return getWordingByTaskId(taskId, content);

            case 98:
                return getWordingManageImpl(taskId, content);

            case 111:
                return getWordingWechat(taskId, content);

            case 100:
            case 199:
                return getWordingTop(taskId, content);
        }
        return list;
    }

    /**
     * @return [0]=title,[1]=btnWording,[2]=cacheSize,[3]=taskPositionID,[4]=itemPositionID
     * [5]=btnCmd,[6]=cmd,[7]=packageName,[8]=appVersion,[9]=cacheSizeLong
     */
    private List<SpannableString> getWordingManageImpl(int taskId, Object content) {
        // content must be a PelbeRenJumpParam. A wrong type or a null content returns null, while
        // a missing manage block returns an empty list. Callers read by position, so the add order
        // below must match the index layout in the doc comment.
        List<SpannableString> list = null;
        try {
            PelbeRenJumpParam item = (PelbeRenJumpParam) content;
            list = new ArrayList<SpannableString>();

            // A null item.content throws here, and the catch turns that into null.
            if (item.content.manage != null) {
                list.add(new SpannableString(item.content.manage.title));
                list.add(new SpannableString(item.content.manage.btnWording));
                list.add(new SpannableString(item.content.manage.cacheSize));

                // Positions are stored as decimal text, e.g. taskPosition 3 becomes "3".
                list.add(new SpannableString(String.valueOf(item.taskPosition)));
                list.add(new SpannableString(String.valueOf(item.innerPosition)));

                list.add(new SpannableString(item.content.manage.btnCmd));
                list.add(new SpannableString(item.content.manage.cmd));
                list.add(new SpannableString(item.content.manage.packageName));
                list.add(new SpannableString(item.content.manage.appVersion));

                // With this entry the list holds ten values, at indices 0 to 9.
                list.add(new SpannableString(item.content.manage.cacheSizeLong));
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }

    /**
     * @return title,btnWording,[2]=taskPosition,[3]=innerPosition,
     * 之后为可选的图标文件路径
     */
    private List<SpannableString> getWordingTop(int taskId, Object content) {
        List<SpannableString> list = null;
        try {
            PelbeRenJumpParam item = (PelbeRenJumpParam) content;
            // The [2]/[3] indices in the doc comment hold only when item.content is non-null.
            // Without it no text entry is added, and the list is just title, taskPosition,
            // innerPosition.
            list = new ArrayList<SpannableString>();

            list.add(new SpannableString(item.title));
            // Only the first non-null content kind in this order supplies the text. When none is
            // set, an empty string keeps the index layout.
            if (item.content != null) {
                if (item.content.paramItem != null) {
                    list.add(new SpannableString(item.content.paramItem.content));
                } else if (item.content.wapItem != null) {
                    list.add(new SpannableString(item.content.wapItem.content));
                } else if (item.content.linkItem != null) {
                    list.add(new SpannableString(item.content.linkItem.content));
                } else if (item.content.bannerItem != null) {
                    list.add(new SpannableString(item.content.bannerItem.content));
                } else if (item.content.textItem != null) {
                    list.add(new SpannableString(item.content.textItem.content));
                } else if (item.content.detailItem != null) {
                    list.add(new SpannableString(item.content.detailItem.content));
                } else if (item.content.pairItem != null) {
                    list.add(new SpannableString(item.content.pairItem.content));
                } else {
                    list.add(new SpannableString(""));
                }

            }

            list.add(new SpannableString(String.valueOf(item.taskPosition)));
            list.add(new SpannableString(String.valueOf(item.innerPosition)));

            String iconName = null;
            // The icon name is the part after the last dot, e.g. "logo.png" gives "png". With no
            // dot, lastIndexOf returns -1 and the whole description is kept. The path from
            // getGameLogoFilePath is appended only when it is non-empty.
            if (item.content != null && item.content.detailItem != null && !TextUtils.isEmpty(item.content.detailItem.description)) {
                int index = item.content.detailItem.description.lastIndexOf(".");
                iconName = item.content.detailItem.description.substring(index + 1);
                iconName = PelbeRenConfigStrategy.getGameLogoFilePath(item.taskPosition, item.innerPosition, iconName);
                if (TextUtils.isEmpty(iconName)) {
                } else {
                    list.add(new SpannableString(iconName));
                }

            }

            // This is checked independently of the detail icon, so up to two icon paths can follow
            // the positions, detail first.
            if (item.content != null && item.content.pairItem != null && !TextUtils.isEmpty(item.content.pairItem.first)) {
                int index = item.content.pairItem.first.lastIndexOf(".");
                iconName = item.content.pairItem.first.substring(index + 1);
                iconName = PelbeRenConfigStrategy.getGameLogoFilePath(item.taskPosition, item.innerPosition, iconName);
                if (TextUtils.isEmpty(iconName)) {
                } else {
                    list.add(new SpannableString(iconName));
                }

            }

        } catch (Exception e) {
            list = null;
        }
        return list;
    }

    /**
     * @return title,btnWording
     */
    private List<SpannableString> getWordingWechat(int taskId, Object content) {
        List<SpannableString> list = null;
        try {
            list = new ArrayList<SpannableString>();

            // When the collector reports at least one problem group, the first group's summary for
            // its file count becomes the title and a fixed string resource becomes the button.
            if (!CollectionUtils.isCollectionEmpty(ProblemCollector.collectWechatProblems())) {
                final FileGroup group = ProblemCollector.collectWechatProblems().get(0);
                String title = group.getSummaryForCount(AppContext.context, group.files.size());
                String btnString = AppContext.context.getString(R.string.str_merge_finish_arrange);
                list.add(SpannableString.valueOf(title));
                list.add(SpannableString.valueOf(btnString));
                return list;
            }
        } catch (Exception e) {
            // An exception during the scan returns null instead of falling back to the 98 layout.
            return null;
        }
        // 没有问题项时按 98 号任务的方式取文案
        return getWordingManageImpl(taskId, content);
    }

    /**
     * 按任务 ID 取一份 title 和一份 btnWording
     */
    private List<SpannableString> getWordingByTaskId(int taskId, Object content) {
        List<SpannableString> list = null;
        try {
            // With no configured wordings the list stays null. A task id with no entry makes
            // strList null, and the exception that follows also yields null, as does an entry with
            // fewer than two strings.
            if (wordingsByTaskId != null && wordingsByTaskId.size() > 0) {
                list = new ArrayList<SpannableString>();
                List<String> strList = wordingsByTaskId.get(taskId);
                String title = strList.get(0);
                // The title goes through formatWording with content as the count; the button text
                // is used verbatim.
                SpannableString titleString = formatWording(title, content);
                FileLog.logInfo("PelbeRenParam", "getWordingByTaskId title = " + titleString);
                list.add(titleString);
                String btnWording = strList.get(1);
                FileLog.logInfo("PelbeRenParam", "btnWording = " + btnWording);
                list.add(SpannableString.valueOf(btnWording));
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }

    /**
     * Fills a count into title. For "%d" with a positive Integer, every "%d" is replaced and the
     * first occurrence is coloured: "Clean %d files" with 12 gives "Clean 12 files" with the span
     * over indices 6 to 8. A count of 0 or less replaces the whole title with the string resource
     * dsk_doctor_dialog_7_days_no_sync_title. A null count puts a fixed word in place of "%d".
     * "%1$d" is replaced the same way but never coloured. A non-Integer count fails the cast and
     * returns the title unchanged.
     */
    private SpannableString formatWording(String title, Object number) {
        String content = title;
        int start = -1;
        int end = -1;
        try {
            // The "%d" checks run before "%1$d", so a title containing both has only "%d" handled.
            if (title.contains("%d") && null != number) {
                int num = (Integer) number;
                if (num > 0) {
                    start = title.indexOf("%d");
                    String numStr = String.valueOf(number);
                    // end is counted on the substituted text, so the span covers exactly the
                    // inserted digits.
                    end = start + numStr.length();
                    content = title.replace("%d", numStr);
                } else {
                    FileLog.logInfo("PelbeRenParam", "sync 7 days no contact sync");
                    content = AppContext.context
                            .getString(R.string.dsk_doctor_dialog_7_days_no_sync_title);
                    return SpannableString.valueOf(content);
                }
            } else if (title.contains("%d")) {
                content = title.replace("%d", "多");
                return SpannableString.valueOf(content);
            } else if (title.contains("%1$d") && null != number) {
                int num = (Integer) number;
                if (num > 0) {
                    content = title.replace("%1$d", String.valueOf(number));
                    return SpannableString.valueOf(content);
                } else {
                    content = AppContext.context
                            .getString(R.string.dsk_doctor_dialog_7_days_no_sync_title);
                    return SpannableString.valueOf(content);
                }
            } else {
                return SpannableString.valueOf(content);
            }

            SpannableString spannable = new SpannableString(content);
            spannable.setSpan(
                    new ForegroundColorSpan(AppContext.context.getResources().getColor(
                            R.color.dsk_doctor_number_color)), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannable;
        } catch (Exception e) {
            e.printStackTrace();
            // content is still the title if the cast failed, or the substituted text if only the
            // colour lookup failed.
            return SpannableString.valueOf(content);
        }
    }
}
