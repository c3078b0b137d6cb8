/*
 * Turns the results of WeChatFileScanner, QqFileScanner and WeworkFileScanner into flat string
 * entries, and sums up the WeChatFileScanner result as a count and total size. For each source it
 * first checks whether the matching package is installed. A missing package adds one bare code
 * string, an installed package with no files adds another, and otherwise each file becomes
 * "prefix/name/size". The results are read through the scanners' static getters.
 */
package com.tencent.belnonor.filescanner;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 收集文件管理当中需要的各个属性
 *
 */
public class SharedFileCollector {

    /**
     * Groups come in this order: WeChatFileScanner, then QqFileScanner, then WeworkFileScanner.
     * Each group adds at least one string, either a code or one or more file entries, so the
     * result holds at least three.
     */
    public ArrayList<String> collectAllSources(Context context) {
        ArrayList<String> resultLst = new ArrayList<>();
        // 获取微信的接收文件信息
        resultLst.addAll(collectWeChatSource(context));
        // 获取QQ的接收文件信息
        resultLst.addAll(collectQqSource(context));
        // 获取企业微信的接收文件信息
        resultLst.addAll(collectWeWorkSource(context));
        return resultLst;
    }

    /**
     * Returns null when the list is empty; otherwise it returns the count and the total bytes as
     * decimal strings, for example files of 100, 200 and 300 bytes give {"3", "600"}.
     */
    public String[] getFileSummary() {
        ArrayList<LocalFileInfo> lstWeChat = WeChatFileScanner.getAllFiles();
        if (lstWeChat.isEmpty()) {
            return null;
        }
        // The count includes null entries, but their size is skipped in the total.
        ArrayList<LocalFileInfo> fileLst = (ArrayList<LocalFileInfo>) lstWeChat.clone();
        long sizeTotal = 0;
        for (LocalFileInfo file : fileLst) {
            if (file == null) {
                continue;
            }
            sizeTotal += file.size;
        }

        String countText = Integer.toString(fileLst.size());
        String sizeText = Long.toString(sizeTotal);

        return new String[]{countText, sizeText};
    }

    private Collection<? extends String> collectWeWorkSource(Context context) {

        // Codes for this source are 6 when the package is missing, 7 when it has no files, and
        // prefix "8/" for each file.
        if (isPackageInstalled(context, "com.tencent.wework")) {
            ArrayList<LocalFileInfo> siScan = WeworkFileScanner.getDocumentFiles();
            ArrayList<LocalFileInfo> seEx8 = WeworkFileScanner.getAudioFiles();
            ArrayList<LocalFileInfo> seAna8 = WeworkFileScanner.getOtherFiles();
            if (siScan.isEmpty() && seEx8.isEmpty() && seAna8.isEmpty()) {
                ArrayList<String> list = new ArrayList<>(1);
                list.add(Integer.toString(7));
                return list;
            }

            return buildWeWorkEntries(siScan, seEx8, seAna8);

        } else { // 没有安装企业微信
            ArrayList<String> list = new ArrayList<>(1);
            list.add(Integer.toString(6));
            return list;
        }
    }


    /**
     * Documents, then audio, then other files, each giving "8/" + name + "/" + size; for example a
     * file "a.doc" of 2048 bytes gives "8/a.doc/2048".
     */
    private ArrayList<String> buildWeWorkEntries(
            ArrayList<LocalFileInfo> infoLstFromSi,
            ArrayList<LocalFileInfo> infoLstFromSeEx8,
            ArrayList<LocalFileInfo> infoLstFromSeAna8) {

        ArrayList<String> resultLst = new ArrayList<>();

        // Iterates a shallow copy, so changes made to the passed list during the loop do not reach
        // it.
        ArrayList<LocalFileInfo> siFiles = (ArrayList<LocalFileInfo>) infoLstFromSi.clone();

        for (LocalFileInfo aFile : siFiles) {
            String rawFileName = aFile.name;
            String rawFileSize = "" + aFile.size;
            String result = "8/"
                    + rawFileName
                    + "/"
                    + rawFileSize;
            resultLst.add(result);
        }

        ArrayList<LocalFileInfo> seEx8LocalFiles = (ArrayList<LocalFileInfo>) infoLstFromSeEx8.clone();
        for (LocalFileInfo aFile : seEx8LocalFiles) {
            String rawFileName = aFile.name;
            String rawFileSize = "" + aFile.size;
            String result = "8/"
                    + rawFileName
                    + "/"
                    + rawFileSize;

            resultLst.add(result);
        }

        ArrayList<LocalFileInfo> seAna8LocalFiles = (ArrayList<LocalFileInfo>) infoLstFromSeAna8.clone();
        for (LocalFileInfo aFile : seAna8LocalFiles) {
            String rawFileName = aFile.name;
            String rawFileSize = "" + aFile.size;
            String result = "8/"
                    + rawFileName
                    + "/"
                    + rawFileSize;
            resultLst.add(result);
        }
        return resultLst;
    }

    private ArrayList<String> collectQqSource(Context context) {

        // Codes for this source are 3 when the package is missing, 4 when it has no files, and
        // prefix "5/" for each file.
        if (isPackageInstalled(context, "com.tencent.mobileqq")) {
            ArrayList<LocalFileInfo> siScan = QqFileScanner.getDocumentFiles();
            ArrayList<LocalFileInfo> seEx8 = QqFileScanner.getAudioFiles();
            ArrayList<LocalFileInfo> seAna8 = QqFileScanner.getOtherFiles();
            if (siScan.isEmpty() && seEx8.isEmpty() && seAna8.isEmpty()) {
                ArrayList<String> list = new ArrayList<>(1);
                list.add(Integer.toString(4));
                return list;
            }

            return buildQqEntries(siScan, seEx8, seAna8);

        } else { // 没有安装QQ
            ArrayList<String> list = new ArrayList<>(1);
            list.add(Integer.toString(3));
            return list;
        }
    }


    private ArrayList<String> buildQqEntries(
            ArrayList<LocalFileInfo> infoLstFromSi,
            ArrayList<LocalFileInfo> infoLstFromSeEx8,
            ArrayList<LocalFileInfo> infoLstFromSeAna8) {

        ArrayList<String> resultLst = new ArrayList<>();

        ArrayList<LocalFileInfo> siFiles = (ArrayList<LocalFileInfo>) infoLstFromSi.clone();

        for (LocalFileInfo aFile : siFiles) {
            String rawFileName = aFile.name;
            String rawFileSize = "" + aFile.size;
            // Same layout as the other builders, with prefix "5/"; for example "a.pdf" of 512
            // bytes gives "5/a.pdf/512".
            String result = "5/"
                    + rawFileName
                    + "/"
                    + rawFileSize;
            resultLst.add(result);
        }

        ArrayList<LocalFileInfo> seEx8LocalFiles = (ArrayList<LocalFileInfo>) infoLstFromSeEx8.clone();
        for (LocalFileInfo aFile : seEx8LocalFiles) {
            String rawFileName = aFile.name;
            String rawFileSize = "" + aFile.size;
            String result = "5/"
                    + rawFileName
                    + "/"
                    + rawFileSize;
            resultLst.add(result);
        }

        ArrayList<LocalFileInfo> seAna8LocalFiles = (ArrayList<LocalFileInfo>) infoLstFromSeAna8.clone();
        for (LocalFileInfo aFile : seAna8LocalFiles) {
            String rawFileName = aFile.name;
            String rawFileSize = "" + aFile.size;
            String result = "5/"
                    + rawFileName
                    + "/"
                    + rawFileSize;
            resultLst.add(result);
        }
        return resultLst;
    }

    private ArrayList<String> collectWeChatSource(Context context) {

        // Codes for this source are 0 when the package is missing, 1 when it has no files, and
        // prefix "2/" for each file.
        if (isPackageInstalled(context, "com.tencent.mm")) {
            ArrayList<LocalFileInfo> infoFromSi = WeChatFileScanner.getDocumentFiles();
            ArrayList<LocalFileInfo> infoFromSeEx = WeChatFileScanner.getAudioFiles();
            ArrayList<LocalFileInfo> infoFromSeAnalyse = WeChatFileScanner.getOtherFiles();
            if (infoFromSi.isEmpty() && infoFromSeEx.isEmpty()
                    && infoFromSeAnalyse.isEmpty()) {

                ArrayList<String> list = new ArrayList<>(1);
                list.add(Integer.toString(1));
                return list;
            }

            return buildWeChatEntries(infoFromSi, infoFromSeEx, infoFromSeAnalyse);

        } else { // 没有安装微信
            ArrayList<String> list = new ArrayList<>(1);
            list.add(Integer.toString(0));
            return list;
        }
    }


    private ArrayList<String> buildWeChatEntries(
            ArrayList<LocalFileInfo> infoLstFromSi,
            ArrayList<LocalFileInfo> infoLstFromSeEx,
            ArrayList<LocalFileInfo> infoLstFromSeAnalyse) {

        ArrayList<String> resultLst = new ArrayList<>();

        ArrayList<LocalFileInfo> siFiles = (ArrayList<LocalFileInfo>) infoLstFromSi.clone();

        for (LocalFileInfo aFile : siFiles) {
            String rawFileName = aFile.name;
            String rawFileSize = "" + aFile.size;
            // Every entry from this source starts with "2/", whichever of the three lists it came
            // from.
            String result = "2/"
                    + rawFileName
                    + "/"
                    + rawFileSize;
            resultLst.add(result);
        }

        ArrayList<LocalFileInfo> sExLocalFiles = (ArrayList<LocalFileInfo>) infoLstFromSeEx.clone();
        for (LocalFileInfo aFile : sExLocalFiles) {
            String rawFileName = aFile.name;
            String rawFileSize = "" + aFile.size;
            String result = "2/"
                    + rawFileName
                    + "/"
                    + rawFileSize;
            resultLst.add(result);
        }

        ArrayList<LocalFileInfo> sAnaLocalFiles = (ArrayList<LocalFileInfo>) infoLstFromSeAnalyse.clone();
        for (LocalFileInfo aFile : sAnaLocalFiles) {
            String rawFileName = aFile.name;
            String rawFileSize = "" + aFile.size;
            String result = "2/"
                    + rawFileName
                    + "/"
                    + rawFileSize;
            resultLst.add(result);
        }
        return resultLst;
    }


    /**
     * 判断package是否安装
     *
     * @param context
     * @param packageName 要检查的包名
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Only the missing-package exception is caught. With this flag, a package that was
            // removed but kept its data also counts as installed.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
