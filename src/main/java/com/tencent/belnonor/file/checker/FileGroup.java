/*
 * Wraps one typed list of scanned files and turns it into the text that a group row shows. Most
 * methods branch on type over the six FileGroupType values, with RUBBISH_FILE (or a null type)
 * falling to the final else branch, and read string resources through the given Context. Counts
 * and total bytes come from the files list, and detail lines read the first, second or third file
 * and format its time, size or last-open age. The list is kept as passed in, not copied, so
 * changes made by its owner show up here.
 */
package com.tencent.belnonor.file.checker;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.tencent.belnonor.filescanner.LocalFileInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.share.FileTypeHelper;
import app.util4.CollectionUtils;
import file.FileSizeUtils;
import file.StorageCountUtils;

import com.tencent.belnonor.file.R;

/**
 * 扫描到的文件分组列表
 */
public class FileGroup {

    // 分组类型
    public FileGroupType type;

    // 分组里面的文件列表
    public List<LocalFileInfo> files = new ArrayList<>();

    /**
     * Keeps the given list reference, so the list may be null; the count and size methods treat
     * null or empty as zero.
     */
    public FileGroup(FileGroupType type, List<LocalFileInfo> files) {
        this.files = files;
        this.type = type;
    }

    public int getFileCount() {
        if (CollectionUtils.isCollectionEmpty(files)) {
            return 0;
        } else {
            return files.size();
        }
    }

    /**
     * Sums each file's size field in a long; for sizes 100, 250 and 50 it returns 400, and it
     * returns 0 for a null or empty list.
     */
    public long getTotalSize() {
        if (CollectionUtils.isCollectionEmpty(files)) {
            return 0;
        } else {
            long total = 0;
            for (int i = 0; i < files.size(); i++) {
                total = total + files.get(i).size;
            }
            return total;
        }
    }

    /**
     * 列表页-分组的主要内容展示部分
     */
    public String getSummary(Context context) {
        // count stays 0 for a null or empty list, so every summary shows zero files instead of
        // failing.
        int count = 0;
        if (!CollectionUtils.isCollectionEmpty(files)) {
            count = files.size();
        }

        if (type == FileGroupType.WECHAT_IMPORT_FILE) {
            return context.getResources().getString(R.string.wechatImportSummary, count);
        } else if (type == FileGroupType.EXPIRE_FILE) {
            return context.getResources().getString(R.string.expireFileSummary, count);
        } else if (type == FileGroupType.BIG_FILE) {
            return context.getResources().getString(R.string.bigFileSummary, count);
        } else if (type == FileGroupType.APK_FILE) {
            // The APK summary shows the total size formatted by formatSizeSpaced in place of the
            // file count.
            long size = getTotalSize();
            return context.getResources().getString(R.string.apkFileSummary, StorageCountUtils.formatSizeSpaced(size));
        } else if (type == FileGroupType.WXEXPIRE_FILE) {
            // This type passes the count to the format call as a String, where the other types
            // pass an int.
            return context.getResources().getString(R.string.wxExpireSummary, String.valueOf(count));
        } else {
            return context.getResources().getString(R.string.rubbishFileSummary, count);
        }
    }

    public SpannableStringBuilder getHighlightedSummary(Context context) {
        int indexBegin = 0;
        int count;

        // Spaces are removed from the whole summary so that the indexOf searches below can match
        // the space-free number or size text.
        String summary = getSummary(context).trim().replaceAll(" ", "");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(summary);

        // Each branch finds the first occurrence of the text to highlight and its length; with 12
        // files it searches for "12", takes that index as the start, and count becomes 2.
        if (type == FileGroupType.WECHAT_IMPORT_FILE) {
            // 求文件数量数字的位置
            indexBegin = summary.indexOf(String.valueOf(files.size()));
            count = String.valueOf(files.size()).length();
        } else if (type == FileGroupType.EXPIRE_FILE) {
            // 求文件数量数字的位置
            indexBegin = summary.indexOf(String.valueOf(files.size()));
            count = String.valueOf(files.size()).length();
        } else if (type == FileGroupType.BIG_FILE) {
            // 求文件数量数字的位置
            indexBegin = summary.indexOf(String.valueOf(files.size()));
            count = String.valueOf(files.size()).length();
        } else if (type == FileGroupType.APK_FILE) {
            // 安装包，求总大小文本的位置
            String newSum = StorageCountUtils.formatSizeSpaced(getTotalSize()).trim().replaceAll(" ", "");
            indexBegin = summary.indexOf(newSum);
            count = newSum.length();
        } else if (type == FileGroupType.WXEXPIRE_FILE) {
            indexBegin = summary.indexOf(String.valueOf(files.size()));
            count = String.valueOf(files.size()).length();
        } else {
            // 求文件数量数字的位置
            indexBegin = summary.indexOf(String.valueOf(files.size()));
            count = String.valueOf(files.size()).length();
        }

        // 蓝色高亮显示
        spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFF2289FF),
                indexBegin, indexBegin + count, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * 按给定的数量生成分组的主要内容
     */
    public String getSummaryForCount(Context context, int count) {
        // Uses the same branches as getSummary but formats the caller's count, and
        // WECHAT_IMPORT_FILE uses a separate count-summary resource; APK_FILE still shows the
        // group's own total size and ignores count.
        if (type == FileGroupType.WECHAT_IMPORT_FILE) {
            return context.getResources().getString(R.string.wechatImportCountSummary, count);
        } else if (type == FileGroupType.EXPIRE_FILE) {
            return context.getResources().getString(R.string.expireFileSummary, count);
        } else if (type == FileGroupType.BIG_FILE) {
            return context.getResources().getString(R.string.bigFileSummary, count);
        } else if (type == FileGroupType.APK_FILE) {
            long size = getTotalSize();
            return context.getResources().getString(R.string.apkFileSummary, StorageCountUtils.formatSizeSpaced(size));
        } else if (type == FileGroupType.WXEXPIRE_FILE) {
            long size = getTotalSize();
            return context.getResources().getString(R.string.wxExpireSummary
                    , String.valueOf(count));
        } else {
            return context.getResources().getString(R.string.rubbishFileSummary, count);
        }
    }

    /**
     * Returns a resource id instead of a string. APK_FILE and WXEXPIRE_FILE map to group-summary
     * resources that differ from the ones getSummary formats; the other types match it.
     */
    public int getSummaryResId() {
        if (type == FileGroupType.WECHAT_IMPORT_FILE) {
            return R.string.wechatImportSummary;
        } else if (type == FileGroupType.EXPIRE_FILE) {
            return R.string.expireFileSummary;
        } else if (type == FileGroupType.BIG_FILE) {
            return R.string.bigFileSummary;
        } else if (type == FileGroupType.APK_FILE) {
            return R.string.apkFileGroupSummary;
        } else if (type == FileGroupType.WXEXPIRE_FILE) {
            return R.string.wxExpireGroupSummary;
        } else {
            return R.string.rubbishFileSummary;
        }
    }

    /**
     * 列表页-分组的标识信息
     */
    public String getTitle(Context context) {
        if (type == FileGroupType.WECHAT_IMPORT_FILE) {
            return context.getResources().getString(R.string.wechatImportTitle);
        } else if (type == FileGroupType.EXPIRE_FILE) {
            return context.getResources().getString(R.string.expireFileTitle);
        } else if (type == FileGroupType.BIG_FILE) {
            return context.getResources().getString(R.string.bigFileTitle);
        } else if (type == FileGroupType.APK_FILE) {
            return context.getResources().getString(R.string.apkFileTitle);
        } else if (type == FileGroupType.WXEXPIRE_FILE) {
            return context.getResources().getString(R.string.wxExpireTitle);
        } else {
            return context.getResources().getString(R.string.rubbishFileTitle);
        }
    }

    /**
     * Works like getTitle, but APK_FILE, WXEXPIRE_FILE and the default branch return group-name
     * resources in place of the title resources that getTitle uses.
     */
    public int getTitleResId() {
        if (type == FileGroupType.WECHAT_IMPORT_FILE) {
            return R.string.wechatImportTitle;
        } else if (type == FileGroupType.EXPIRE_FILE) {
            return R.string.expireFileTitle;
        } else if (type == FileGroupType.BIG_FILE) {
            return R.string.bigFileTitle;
        } else if (type == FileGroupType.APK_FILE) {
            return R.string.apkFileGroupName;
        } else if (type == FileGroupType.WXEXPIRE_FILE) {
            return R.string.wxExpireGroupName;
        } else {
            return R.string.rubbishFileGroupName;
        }
    }

    /**
     * 列表页-分组的操作按钮文本
     */
    public String getActionText(Context context) {
        if (type == FileGroupType.WECHAT_IMPORT_FILE) {
            return context.getResources().getString(R.string.wechatImportAction);
        } else if (type == FileGroupType.EXPIRE_FILE) {
            return context.getResources().getString(R.string.expireFileAction);
        } else if (type == FileGroupType.BIG_FILE) {
            return context.getResources().getString(R.string.bigFileAction);
        } else if (type == FileGroupType.APK_FILE) {
            return context.getResources().getString(R.string.apkFileAction);
        } else if (type == FileGroupType.WXEXPIRE_FILE) {
            return context.getResources().getString(R.string.wxExpireAction);
        } else {
            return context.getResources().getString(R.string.rubbishFileAction);
        }
    }

    /**
     * 列表页-分组的描述小字
     */
    public String getDescription(Context context) {
        if (type == FileGroupType.WECHAT_IMPORT_FILE) {
            return context.getResources().getString(R.string.wechatImportDescription);
        } else if (type == FileGroupType.EXPIRE_FILE) {
            return context.getResources().getString(R.string.expireFileDescription);
        } else if (type == FileGroupType.BIG_FILE) {
            return context.getResources().getString(R.string.bigFileDescription);
        } else if (type == FileGroupType.APK_FILE) {
            return context.getResources().getString(R.string.apkFileDescription);
        } else if (type == FileGroupType.WXEXPIRE_FILE) {
            return context.getResources().getString(R.string.wxExpireDescription);
        } else {
            return context.getResources().getString(R.string.rubbishFileDescription);
        }
    }

    /**
     * 列表页-文件详情：文件一的详情，如：2022-08-08/16个月未打开
     */
    public String getFirstDetail(Context context) {
        // An empty list gives an empty string. Otherwise the detail depends on type: a yyyy-MM-dd
        // date for WECHAT_IMPORT_FILE, months since last open for EXPIRE_FILE, ProblemCollector
        // text for WXEXPIRE_FILE, and the formatted size for the rest.
        if (CollectionUtils.isCollectionEmpty(files)) {
            return "";
        }
        if (type == FileGroupType.WECHAT_IMPORT_FILE) {
            return formatDate(files.get(0).time);
        } else if (type == FileGroupType.EXPIRE_FILE) {
            return getUnopenedMonths(0);
        } else if (type == FileGroupType.BIG_FILE) {
            return FileSizeUtils.formatSize(files.get(0).size);
        } else if (type == FileGroupType.APK_FILE) {
            return FileSizeUtils.formatSize(files.get(0).size);
        } else if (type == FileGroupType.WXEXPIRE_FILE) {
            // Passes the file's time, not its size, to ProblemCollector.getSizeText.
            return ProblemCollector.getSizeText(context, files.get(0).time);
        } else {
            return FileSizeUtils.formatSize(files.get(0).size);
        }
    }

    /**
     * WXEXPIRE_FILE details get their own opaque ARGB color, and every other type shares one
     * default color.
     */
    public int getTextColor() {
        if (type == FileGroupType.WXEXPIRE_FILE) {
            return 0xFFFF5252;
        }
        return 0xFFAAAAAA;
    }

    /**
     * 列表页-文件详情：文件二的详情
     */
    public String getSecondDetail(Context context) {
        // Needs at least two files; with zero or one it returns an empty string before reading
        // index 1.
        if (CollectionUtils.isCollectionEmpty(files) || files.size() <= 1) {
            return "";
        }
        if (type == FileGroupType.WECHAT_IMPORT_FILE) {
            return formatDate(files.get(1).time);
        } else if (type == FileGroupType.EXPIRE_FILE) {
            return getUnopenedMonths(1);
        } else if (type == FileGroupType.BIG_FILE) {
            return FileSizeUtils.formatSize(files.get(1).size);
        } else if (type == FileGroupType.APK_FILE) {
            return FileSizeUtils.formatSize(files.get(1).size);
        } else if (type == FileGroupType.WXEXPIRE_FILE) {
            return ProblemCollector.getSizeText(context, files.get(1).time);
        } else {
            return FileSizeUtils.formatSize(files.get(1).size);
        }
    }

    /**
     * 列表页-文件详情：文件三的大小
     */
    public String getThirdSize() {
        // Has no bounds check, so it needs at least three files; the adapter calls it only for
        // APK_FILE groups with more than two.
        return FileSizeUtils.formatSize(files.get(2).size);
    }

    private String formatDate(long milliSeconds) {
        Date date = new Date(milliSeconds);
        // Builds a new formatter on each call, using the device's default locale for the
        // yyyy-MM-dd pattern.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    private String getUnopenedMonths(int index) {
        // A last-open time of 0 is treated as unknown and gives 0 months.
        long lastOpenTime = FileTypeHelper.getLastOpenTime(new File(files.get(index).path));
        int month = 0;
        if (lastOpenTime != 0) {
            // Counts whole 30-day months and truncates the rest: a file last opened 75 days ago
            // gives 75 / 30 = 2.
            month = (int) ((System.currentTimeMillis() - lastOpenTime) / (30L * 24L * 60L * 60L * 1000L));
        }
        return month + "个月未打开";
    }
}
