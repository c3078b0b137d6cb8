/*
 * Maps integer tool type codes to icon resources, titles and the screen each tool opens, and
 * stores the most recently used code in shared preferences. Callers pick a code, call jumpToTool
 * to navigate and call saveRecentToolType to record it. getRecentToolType returns that code later
 * and falls back to the introduce tool when nothing has been saved.
 */
package com.tencent.qqpim.file.ui.fileconversion;

import android.content.Context;
import android.content.Intent;

import com.tencent.qqpim.file.R;
import com.tencent.belnonor.file.checker.ArrangeCheckActivity;
import com.tencent.belnonor.file.ui.arrangement.ArrangementListActivity;
import com.tencent.belnonor.file.ui.fileconversion.fileintroducemainpage.FileConversionIntroduceActivity;
import com.tencent.belnonor.file.ui.wrapper.FilePageWrapperActivity;
import prefs.SharedPrefsSettings;

public class FileToolType {
    /**
     * The constant values are what gets persisted, so changing a value makes previously saved
     * choices read back as a different tool.
     */
    private static final String KEY_RECENTLY_USED_FILE_TOOL_TYPE = "RECENTLY_USED_FILE_TOOL_TYPE";
    public static final int TOOL_WORD_TYPE = 7;
    public static final int TOOL_ARRANGEMENT_TYPE = 12;
    public static final int TOOL_RECORD_TYPE = 3;
    public static final int TOOL_SCAN_TYPE = 1;
    public static final int TOOL_RECENT_TYPE = 4;
    public static final int TOOL_INTRODUCE_TYPE = 5;
    public static final int TOOL_EXCEL_TYPE = 8;
    public static final int TOOL_PDF_TYPE = 6;
    public static final int TOOL_PPT_TYPE = 9;
    public static final int TOOL_PDF_TO_JPG_TYPE = 11;
    public static final int TOOL_PDF_TO_TXT_TYPE = 10;
    private static final int TOOL_PDF_TO_HTML_TYPE = 2;

    public static void saveRecentToolType(int type) {
        SharedPrefsSettings.getInstance().putInt(KEY_RECENTLY_USED_FILE_TOOL_TYPE, type);
    }
    /**
     * 没获取到第一用途的默认第一文件转换
     */
    public static int getRecentToolType() {
        // With no saved value, the introduce tool code 5 is returned.
        return SharedPrefsSettings.getInstance().getInt(KEY_RECENTLY_USED_FILE_TOOL_TYPE, TOOL_INTRODUCE_TYPE);
    }

    /**
     * Unknown codes return 1, which is not one of the listed resources, so callers should pass
     * only the codes defined here.
     */
    public static int getToolIconResId(int toolType) {
        switch (toolType) {
            case TOOL_SCAN_TYPE: {
                return R.color.scanToolIcon;
            }
            case TOOL_PDF_TO_HTML_TYPE: {
                return R.color.pdfToHtmlToolIcon;
            }
            case TOOL_RECORD_TYPE: {
                return R.color.recordToolIcon;
            }
            case TOOL_RECENT_TYPE: {
                return R.color.recentToolIcon;
            }
            case TOOL_INTRODUCE_TYPE: {
                return R.color.introduceToolIcon;
            }
            case TOOL_PDF_TYPE: {
                return R.color.pdfToolIcon;
            }
            case TOOL_WORD_TYPE: {
                return R.color.wordToolIcon;
            }
            case TOOL_EXCEL_TYPE: {
                return R.color.excelToolIcon;
            }
            case TOOL_PPT_TYPE: {
                return R.color.pptToolIcon;
            }
            case TOOL_PDF_TO_TXT_TYPE: {
                return R.color.pdfToTxtToolIcon;
            }
            case TOOL_PDF_TO_JPG_TYPE: {
                return R.color.pdfToJpgToolIcon;
            }
            case TOOL_ARRANGEMENT_TYPE: {
                return R.color.arrangementToolIcon;
            }
            default:{
                return 1;
            }
        }
    }

    public static String getToolTitle(int toolType, Context context) {
        switch (toolType) {
            case TOOL_SCAN_TYPE: {
                return context.getString(R.string.scanToolTitle);
            }
            case TOOL_RECENT_TYPE: {
                // The recent title is a format string filled with getRecentCount, which always
                // returns 10.
                return context.getString(R.string.recentToolTitle, getRecentCount());
            }
            case TOOL_ARRANGEMENT_TYPE: {
                return context.getString(R.string.arrangementToolTitle);
            }
            case TOOL_PDF_TO_HTML_TYPE: {
                return context.getString(R.string.pdfToHtmlToolTitle);
            }
            case TOOL_RECORD_TYPE: {
                return context.getString(R.string.recordToolTitle);
            }
            case TOOL_INTRODUCE_TYPE: {
                return context.getString(R.string.introduceToolTitle);
            }
            case TOOL_PDF_TYPE: {
                return context.getString(R.string.pdfToolTitle);
            }
            case TOOL_WORD_TYPE: {
                return context.getString(R.string.wordToolTitle);
            }
            case TOOL_EXCEL_TYPE: {
                return context.getString(R.string.excelToolTitle);
            }
            case TOOL_PPT_TYPE: {
                return context.getString(R.string.pptToolTitle);
            }
            case TOOL_PDF_TO_TXT_TYPE: {
                return context.getString(R.string.pdfToTxtToolTitle);
            }
            case TOOL_PDF_TO_JPG_TYPE: {
                return context.getString(R.string.pdfToJpgToolTitle);
            }
        }
        // Any code without a case, including unknown values and negative numbers, yields an empty
        // title.
        return "";
    }


    /**
     * The pdf-to-html code has no case here, so it and unknown codes do nothing. The conversion
     * types open the same introduce activity with a page index that differs from the type code:
     * for example, Word 7 goes to page 1, Excel 8 to page 3 and pdf-to-jpg 11 to page 5.
     */
    public static void jumpToTool(int toolType, Context context) {
        switch (toolType) {
            case TOOL_SCAN_TYPE:
                ArrangeCheckActivity.jumpToMe(context);
                break;
            case TOOL_RECORD_TYPE:
                // Opens whatever activity answers this implicit action. Android's startActivity
                // throws ActivityNotFoundException when none does.
                Intent intent = new Intent();
                intent.setAction("com.tencent.belnonor.img2doc");
                context.startActivity(intent);

                break;
            case TOOL_RECENT_TYPE:
                FilePageWrapperActivity.jump2Me(context, 3);
                break;
            case TOOL_INTRODUCE_TYPE:
                FileConversionIntroduceActivity.jump(context, 0);
                break;
            case TOOL_WORD_TYPE:
                FileConversionIntroduceActivity.jump(context, 1);
                break;
            case TOOL_EXCEL_TYPE:
                FileConversionIntroduceActivity.jump(context, 3);
                break;
            case TOOL_PDF_TYPE:
                FileConversionIntroduceActivity.jump(context, 2);
                break;
            case TOOL_PPT_TYPE:
                FileConversionIntroduceActivity.jump(context, 4);
                break;
            case TOOL_PDF_TO_TXT_TYPE:
                FileConversionIntroduceActivity.jump(context, 6);
                break;
            case TOOL_PDF_TO_JPG_TYPE:
                FileConversionIntroduceActivity.jump(context, 5);
                break;
            case TOOL_ARRANGEMENT_TYPE:
                context.startActivity(new Intent(context, ArrangementListActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Fixed count shown in the recent tool title.
     */
    public static int getRecentCount() {
        return 10;
    }
}
