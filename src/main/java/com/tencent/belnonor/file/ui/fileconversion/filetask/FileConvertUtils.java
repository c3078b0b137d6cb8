/*
 * Turns a timestamp, a conversion type code and a state code into the text shown for a conversion:
 * a date label, a result file name with the target extension, and titles for the type and the
 * state.
 */
package com.tencent.belnonor.file.ui.fileconversion.filetask;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FileConvertUtils {


    public static String formatDate(long lastModifiedTime) {
        // Month, day and full weekday name, in the default locale and time zone; a new formatter
        // is built on each call.
        SimpleDateFormat simpleformat = new SimpleDateFormat("M月d日 EEEE");
        return simpleformat.format(new Date(lastModifiedTime));
    }

    /**
     * 根据转换类型返回带后缀的名字
     *
     * @param name: 带后缀的源文件名
     * @param type: 目标文件的类型
     */
    public static String buildFileNameWithExt(String name, int type) {
        // Cuts at the last dot, so "a.b.pdf" with type 1 gives "a.b.docx"; a name without a dot
        // throws before the switch is reached.
        String namePart = name.substring(0, name.lastIndexOf("."));
        switch (type) {
            case 1:
                return namePart + ".docx";
            case 2:
                return namePart + ".txt";
            case 3:
                return namePart + ".html";
            case 5:
                return namePart + ".xlsx";
            case 8:
                return namePart + ".ppt";
            // Type 11, titled "PDF转图片" below, yields a .zip name, and types 12 to 14 all yield a
            // .pdf name.
            case 11:
                return namePart + ".zip";
            case 12:
            case 13:
            case 14:
                return namePart + ".pdf";
            case 100:
                return namePart + ".png";
            // An unknown type returns an empty string, not the bare name.
            default:
                return "";
        }
    }

    public static String getConversionTypeName(int type) {
        switch (type) {
            case 1:
                return "PDF转Word";
            case 2:
                return "PDF转TXT";
            case 3:
                return "PDF转HTML";
            case 5:
                return "PDF转Excel";
            case 8:
                return "PDF转PPT";
            case 11:
                return "PDF转图片";
            case 12:
                return "Word转PDF";
            case 13:
                return "Excel转PDF";
            case 14:
                return "PPT转PDF";
            case 100:
                return "PDF转长图";
            default:
                return "";
        }
    }


    public static String getConversionStateText(int state) {
        String stateText;
        // Only 201, 202 and 203 have text; any other state shows an empty string.
        switch (state) {
            case 201:
                stateText = "转换中";
                break;
            case 202:
                stateText = "转换失败";
                break;
            case 203:
                stateText = "转换成功";
                break;
            default:
                stateText = "";
                break;
        }
        return stateText;
    }


}
