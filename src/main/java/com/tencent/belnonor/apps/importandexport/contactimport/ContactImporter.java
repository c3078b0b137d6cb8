/*
 * Reads contacts from a file in the background and turns each record into an ExcelContactLine kept
 * in one static list. importContacts drives a PimLocalProtocolHelper, first through readFromPath
 * and then through readNextBatch, and acts on each returned Message by its what code: batches are
 * converted and appended, while the other tested codes open a follow-up screen and end the loop.
 * convertToContactLines fills each line's columns through the three lookup methods. Each lookup
 * scans a BackupItem's vCard lines by name part, parameter part, or both, and returns the trimmed
 * value part of the first match. getImportedContacts exposes the same list the background task
 * appends to.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import android.content.Context;
import android.os.Message;

import com.tencent.belnonor.apps.importandexport.ExcelContactLine;
import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.belnonor.ui.packcontact.PimLocalProtocolHelper;

import java.util.ArrayList;
import java.util.List;

import app.transfer.BackupItem;

import executor.BackgroundExecutor;

public class ContactImporter {

    /**
     * Shared by every import run. Each run replaces it with a new empty list before reading, so
     * contacts from an earlier file are not kept.
     */
    private static List<ExcelContactLine> importedContacts = new ArrayList<>();

    public static List<ExcelContactLine> getImportedContacts() {
        // Returns the live list, so a caller reading while an import is running may see it partly
        // filled.
        return importedContacts;
    }

    public static void importContacts(final String path, final Context context) {
        // A null path does nothing: no task is started and importedContacts keeps its previous
        // content.
        if (path != null) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    PimLocalProtocolHelper mSimpleContactManager = new PimLocalProtocolHelper(context);
                    List<BackupItem> backupItemList;
                    // Reset before the first read so the list only holds contacts from this path.
                    importedContacts = new ArrayList<>();
                    boolean readFromPath = true;
                    // Only the break branches end the loop. A what of 23, or any code not tested
                    // below, leads to another readNextBatch call.
                    while (true) {
                        Message lessReads;
                        if (readFromPath)
                            lessReads = mSimpleContactManager.readFromPath(path);
                        else
                            lessReads = mSimpleContactManager.readNextBatch();
                        // Code 23 carries a List<BackupItem> in obj. A null obj is skipped and
                        // reading continues.
                        if (lessReads.what == 23) {
                            backupItemList = (List<BackupItem>) (lessReads.obj);
                            if (backupItemList != null) {
                                convertToContactLines(backupItemList);

                            }
                        } else if (lessReads.what == 22) {
                            // Codes 22, 21, 18 and 17 each open a screen and stop reading. Code 22
                            // goes to the preview with the path, and the other three go to
                            // UnIdentifyFileActivity.
                            ContactPreViewActivity.jumpToMe(context, path, 3);
                            break;
                        } else if (lessReads.what == 21) {
                            UnIdentifyFileActivity.jumpToMe(context, 0);
                            break;
                        } else if (lessReads.what == 18) {
                            UnIdentifyFileActivity.jumpToMe(context, 0);
                            break;
                        } else if (lessReads.what == 17) {
                            UnIdentifyFileActivity.jumpToMe(context, 0);
                            break;
                        }
                        // After the first pass, every later read comes from readNextBatch.
                        readFromPath = false;
                    }
                }
            });

        }
    }

    /**
     * Each column calls one lookup on the same BackupItem, 23 calls per item. For the list columns
     * e, h, g and r the result is added even when null, so a contact with no CELL phone still gets
     * one null entry in e.
     */
    private static void convertToContactLines(List<BackupItem> backupItemList) {
        for (BackupItem backupItem : backupItemList) {
            ExcelContactLine excelContactLine = new ExcelContactLine();
            excelContactLine.b = findValueByName(backupItem, "FN");//姓名
            excelContactLine.c = findValueByName(backupItem, "NICKNAME");//昵称
            excelContactLine.d = findValueByParam(backupItem, "QQ");//QQ
            excelContactLine.e.add(findValueByNameAndType(backupItem, "TEL", "CELL"));//手机
            excelContactLine.h.add(findValueByNameAndType(backupItem, "TEL", "HOME"));//住宅
            // Parameter matching is exact. "CELL;WORK" only matches a line whose parameter part is
            // that whole string, not a line with just CELL or just WORK.
            excelContactLine.f = findValueByNameAndType(backupItem, "TEL", "CELL;WORK");//工作

            excelContactLine.g.add(findValueByNameAndType(backupItem, "TEL", "OTHER"));//其它
            excelContactLine.i = findValueByNameAndType(backupItem, "TEL", "WORK");//公司电话
            excelContactLine.k = findValueByNameAndType(backupItem, "TEL", "FAX;HOME");//住宅传真
            excelContactLine.l = findValueByNameAndType(backupItem, "TEL", "FAX;WORK");//工作传真
            excelContactLine.m = findValueByNameAndType(backupItem, "ORG", "X-COMPANY");//公司
            excelContactLine.n = findValueByNameAndType(backupItem, "ADR", "HOME");//住宅地址
            excelContactLine.o = findValueByNameAndType(backupItem, "ADR", "WORK");//公司地址
            excelContactLine.p = findValueByNameAndType(backupItem, "ADR", "OTHER");//其他地址
            excelContactLine.q = findValueByName(backupItem, "NOTE");                //备注
            excelContactLine.r.add(findValueByNameAndType(backupItem, "EMAIL", "CELL"));//个人邮箱
            excelContactLine.s = findValueByNameAndType(backupItem, "EMAIL", "HOME");
            excelContactLine.t = findValueByNameAndType(backupItem, "EMAIL", "WORK");
            // u takes the first URL line the scan reaches, whatever its type, so it can hold the
            // same value as v or w.
            excelContactLine.u = findValueByName(backupItem, "URL");
            excelContactLine.v = findValueByNameAndType(backupItem, "URL", "HOME");
            excelContactLine.w = findValueByNameAndType(backupItem, "URL", "WORK");
            excelContactLine.x = findValueByName(backupItem, "BDAY");                //生日
            excelContactLine.y = findValueByName(backupItem, "TITLE");                //职务
            importedContacts.add(excelContactLine);
        }
    }

    /**
     * 根据字段名查找值
     *
     * @param backupItem 备份项
     * @param name       字段名
     * @return value 字段值
     */
    public static String findValueByName(BackupItem backupItem, String name) {
        if (backupItem == null) {
            return null;
        }
        // itemName is only compared after a null check. value stays null unless a match is found.
        String itemName = "";
        String value = null;
        // Lines are read only when isChanged() is true. The loop reads getContact() while
        // isDeleted() is false and stops at the first line whose part 0 equals name, taking part 2
        // as the value.
        if (backupItem.isChanged()) {
            while (!backupItem.isDeleted()) {
                VCardLine vcardLine = backupItem.getContact();
                if (vcardLine != null) {
                    itemName = vcardLine.getPart(0);
                    if (itemName != null) {
                        if (itemName.equals(name)) {
                            value = vcardLine.getPart(2);
                            break;
                        }
                    }
                }
                // Called for its effect before the next isDeleted() check; its return value is
                // unused.
                backupItem.isEmpty();
            }
        }
        // Only a found, non-null part 2 is trimmed; for example " Alice " becomes "Alice".
        if (value != null) {
            value = value.trim();
        }
        return value;
    }

    /**
     * 根据paramname查找值
     *
     * @param backupItem 备份项
     * @param paramName  paramName
     * @return value paramValue
     */
    public static String findValueByParam(BackupItem backupItem, String paramName) {
        if (backupItem == null) {
            return null;
        }
        String paramNameAtIndex = "";
        // value starts as "" but is only returned when find is true. A miss yields null, and so
        // does a match whose part 2 is null.
        String value = "";
        boolean find = false;
        if (backupItem.isChanged()) {
            while (!backupItem.isDeleted()) {
                VCardLine vcardLine = backupItem.getContact();
                if (vcardLine != null) {
                    // Compares part 1, the parameter part, rather than part 0, so "QQ" matches any
                    // line carrying that parameter whatever its name.
                    paramNameAtIndex = vcardLine.getPart(1);
                    if (paramNameAtIndex != null) {
                        if (paramNameAtIndex.equals(paramName)) {
                            value = vcardLine.getPart(2);
                            find = true;
                            break;
                        }
                    }
                }
                // As in findValueByName, called for its effect before the loop check.
                backupItem.isEmpty();
            }
        }
        if (find) {
            if (value != null) {
                value = value.trim();
            }

            return value;
        }
        return null;
    }

    /**
     * 根据字段名和type查找值
     *
     * @param backupItem 备份项
     * @param name       字段名
     * @param type       type
     * @return String value 字段值
     */
    public static String findValueByNameAndType(BackupItem backupItem, String name, String type) {
        if (backupItem == null) {
            return null;
        }
        String itemName = "";
        String paramNameAtIndex = "";
        String value = null;
        // A line matches only when part 0 equals name and part 1 equals type exactly; a line with
        // either part null is skipped. For name "TEL" and type "FAX;HOME", a TEL line whose
        // parameter is just FAX does not match.
        if (backupItem.isChanged()) {
            while (!backupItem.isDeleted()) {
                VCardLine vcardLine = backupItem.getContact();
                if (vcardLine != null) {
                    itemName = vcardLine.getPart(0);
                    paramNameAtIndex = vcardLine.getPart(1);
                    if (itemName != null && paramNameAtIndex != null) {
                        if (itemName.equals(name) && paramNameAtIndex.equals(type)) {
                            value = vcardLine.getPart(2);
                            break;
                        }
                    }

                }
                // Called for its effect before the next isDeleted() check.
                backupItem.isEmpty();
            }
        }

        // Same trimming and null result as findValueByName.
        if (value != null) {
            value = value.trim();
        }
        return value;
    }
}
