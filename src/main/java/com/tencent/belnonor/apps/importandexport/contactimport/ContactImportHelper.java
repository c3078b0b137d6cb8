/*
 * Turns spreadsheet data for a contact import into ExcelContactLine objects and keeps import state
 * in static fields shared by the import screens. Input arrives as a list of lists in which each
 * inner list starts with a header label and continues with one value per contact. validateTemplate
 * checks that shape, and parseLines builds one contact per value position and stores the result
 * for getParsedLines. filterRows drops contacts with no name, phone or email, and
 * buildDisplayItems turns one contact into labelled rows for a detail view. Header matching relies
 * on the label fields below, so changing a label changes validation, parsing and display together.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.importandexport.ExcelContactLine;
import com.tencent.wscl.wslib.platform.StringUtil;
import app.util4.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 导入辅助类
 */
public class ContactImportHelper {

    //excel文件对应的shhet的行数据
    public static List<ExcelContactLine> contactLines = new ArrayList<>();
    //已经被跳过的行号
    private static List<Integer> skippedRows;
    //当前预览的联系人
    private static ExcelContactLine currentLine;
    //被解析后的联系人行数据
    private static List<ExcelContactLine> parsedLines;

    /**
     * Header labels, matched by prefix in validateTemplate and parseLines and by equality in
     * translateLabel; they are public and non-final, so reassigning one changes all three. Their
     * order matches fields a through y of ExcelContactLine as filled in parseLines.
     */
    public static String lastName = "姓";
    public static String firstName = "名";
    public static String nickname = "昵称";
    public static String qqNumber = "QQ号";
    public static String homeMobile = "家庭手机";
    public static String workMobile = "工作手机";
    public static String otherMobile = "其他手机";
    public static String homePhone = "家庭电话";
    public static String workPhone = "工作电话";
    public static String otherPhone = "其他电话";
    public static String homeFax = "家庭传真";
    public static String workFax = "工作传真";
    public static String company = "公司/部门";
    public static String homeAddress = "家庭地址";
    public static String workAddress = "工作地址";
    public static String otherAddress = "其他地址";
    public static String note = "备注";
    public static String email = "电子邮件";
    public static String homeEmail = "家庭邮箱";
    public static String workEmail = "办公邮箱";
    public static String website = "网址";
    public static String homeWebsite = "家庭网址";
    public static String workWebsite = "办公网址";
    public static String birthday = "生日";
    public static String position = "职务";


    /**
     * 获取所有字段名
     */
    public static List<String> getAllHeaders() {
        // Lists all 25 labels in declaration order, which is also the order of fields a to y.
        List<String> headers = new ArrayList<>();
        headers.add(lastName);
        headers.add(firstName);
        headers.add(nickname);
        headers.add(qqNumber);
        headers.add(homeMobile);
        headers.add(workMobile);
        headers.add(otherMobile);
        headers.add(homePhone);
        headers.add(workPhone);
        headers.add(otherPhone);
        headers.add(homeFax);
        headers.add(workFax);
        headers.add(company);
        headers.add(homeAddress);
        headers.add(workAddress);
        headers.add(otherAddress);
        headers.add(note);
        headers.add(email);
        headers.add(homeEmail);
        headers.add(workEmail);
        headers.add(website);
        headers.add(homeWebsite);
        headers.add(workWebsite);
        headers.add(birthday);
        headers.add(position);
        return headers;
    }

    /**
     * Seven headers offered as tags by TagAdapter; each has a short form in translateLabel, and
     * this list order is the tag order on screen.
     */
    public static List<String> getKeyHeaders() {
        List<String> headers = new ArrayList<>();
        headers.add(firstName);
        headers.add(homeMobile);
        headers.add(homePhone);
        headers.add(company);
        headers.add(email);
        headers.add(birthday);
        headers.add(note);
        return headers;
    }

    public static ExcelContactLine getCurrentLine() {
        return currentLine;
    }

    public static List<ExcelContactLine> getContactLines() {
        return contactLines;
    }

    public static void setContactLines(List<ExcelContactLine> contactLines) {
        ContactImportHelper.contactLines = contactLines;
    }

    public static void setCurrentLine(ExcelContactLine currentLine) {
        ContactImportHelper.currentLine = currentLine;
    }

    /**
     * 验证模板
     * @return 0=模板有效  1=模板无效  2=无数据
     */
    public static int validateTemplate(List<List<String>> contactLines) {
        // The template is valid only when there are at least 25 header lists and every one begins
        // with a known label; each inner list must hold at least its header cell, since get(0) is
        // called on all of them. Example: 25 lists headed 姓 through 职务 give 0, while the same
        // lists plus one headed 其它 give 1.
        if (!CollectionUtils.isCollectionEmpty(contactLines) && contactLines.size() >= 25) {
            int validHeaderCount = 0;
            for (int i = 0; i < contactLines.size(); i++) {
                String head = contactLines.get(i).get(0);
                // startsWith lets suffixed headers such as 家庭手机2 still count as valid.
                if ((head.startsWith(lastName))
                        || head.startsWith(firstName)
                        || head.startsWith(nickname)
                        || head.startsWith(qqNumber)
                        || head.startsWith(homeMobile)
                        || head.startsWith(workMobile)
                        || head.startsWith(otherMobile)
                        || head.startsWith(homePhone)
                        || head.startsWith(workPhone)
                        || head.startsWith(otherPhone)
                        || head.startsWith(homeFax)
                        || head.startsWith(workFax)
                        || head.startsWith(company)
                        || head.startsWith(homeAddress)
                        || head.startsWith(workAddress)
                        || head.startsWith(otherAddress)
                        || head.startsWith(note)
                        || head.startsWith(email)
                        || head.startsWith(homeEmail)
                        || head.startsWith(workEmail)
                        || head.startsWith(website)
                        || head.startsWith(homeWebsite)
                        || head.startsWith(workWebsite)
                        || head.startsWith(birthday)
                        || head.startsWith(position)) {
                    validHeaderCount++;
                }
            }
            // Comparing the match count with the size means one unknown header fails the whole
            // template.
            if (validHeaderCount == contactLines.size()) return 0;
        }
        // Failed templates also fall through to here: an empty input or a single list reports no
        // data (2), and any other failure, such as 10 valid lists, reports an invalid template
        // (1).
        if (CollectionUtils.isCollectionEmpty(contactLines)) return 2;
        if (contactLines.size() < 2) return 2;
        return 1;
    }

    /**
     * Builds one detail row per non-blank value in the fixed order of fields a to y, pairing each
     * with an icon and its header label; list fields e, g, h and r produce one row per non-blank
     * entry, all under the same label. Example: home mobiles ["138", "", "139"] yield two 家庭手机
     * rows.
     */
    public static List<ContactDetailItem> buildDisplayItems(ExcelContactLine line) {
        List<ContactDetailItem> items = new ArrayList<>();
        if (!StringUtil.isBlank(line.a)) items.add(new ContactDetailItem(R.drawable.icon_contact_name, ContactImportHelper.lastName, line.a));
        if (!StringUtil.isBlank(line.b)) items.add(new ContactDetailItem(R.drawable.icon_contact_name, ContactImportHelper.firstName, line.b));
        if (!StringUtil.isBlank(line.c)) items.add(new ContactDetailItem(R.drawable.icon_contact_name, ContactImportHelper.nickname, line.c));
        if (!StringUtil.isBlank(line.d)) items.add(new ContactDetailItem(R.drawable.icon_contact_qq, ContactImportHelper.qqNumber, line.d));
        if (!CollectionUtils.isCollectionEmpty(line.e)) {
            for (int i = 0; i < line.e.size(); i++) {
                String contact = line.e.get(i);
                if (!StringUtil.isBlank(contact))
                    items.add(new ContactDetailItem(R.drawable.icon_contact_phone, ContactImportHelper.homeMobile, contact));
            }
        }
        if (!StringUtil.isBlank(line.f)) items.add(new ContactDetailItem(R.drawable.icon_contact_phone, ContactImportHelper.workMobile, line.f));
        if (!CollectionUtils.isCollectionEmpty(line.g)) {
            for (int i = 0; i < line.g.size(); i++) {
                String contact = line.g.get(i);
                if (!StringUtil.isBlank(contact))
                    items.add(new ContactDetailItem(R.drawable.icon_contact_phone, ContactImportHelper.otherMobile, contact));
            }
        }
        if (!CollectionUtils.isCollectionEmpty(line.h)) {
            for (int i = 0; i < line.h.size(); i++) {
                String contact = line.h.get(i);
                if (!StringUtil.isBlank(contact))
                    items.add(new ContactDetailItem(R.drawable.icon_contact_phone, ContactImportHelper.homePhone, contact));
            }
        }
        if (!StringUtil.isBlank(line.i)) items.add(new ContactDetailItem(R.drawable.icon_contact_phone, ContactImportHelper.workPhone, line.i));
        if (!StringUtil.isBlank(line.j)) items.add(new ContactDetailItem(R.drawable.icon_contact_phone, ContactImportHelper.otherPhone, line.j));
        if (!StringUtil.isBlank(line.k)) items.add(new ContactDetailItem(R.drawable.icon_contact_fax, ContactImportHelper.homeFax, line.k));
        if (!StringUtil.isBlank(line.l)) items.add(new ContactDetailItem(R.drawable.icon_contact_fax, ContactImportHelper.workFax, line.l));
        // Company reuses the home-address icon.
        if (!StringUtil.isBlank(line.m)) items.add(new ContactDetailItem(R.drawable.icon_contact_home_address, ContactImportHelper.company, line.m));
        if (!StringUtil.isBlank(line.n)) items.add(new ContactDetailItem(R.drawable.icon_contact_home_address, ContactImportHelper.homeAddress, line.n));
        if (!StringUtil.isBlank(line.o)) items.add(new ContactDetailItem(R.drawable.icon_contact_work_address, ContactImportHelper.workAddress, line.o));
        if (!StringUtil.isBlank(line.p)) items.add(new ContactDetailItem(R.drawable.icon_contact_address, ContactImportHelper.otherAddress, line.p));
        if (!StringUtil.isBlank(line.q)) items.add(new ContactDetailItem(R.drawable.icon_contact_note, ContactImportHelper.note, line.q));
        if (!CollectionUtils.isCollectionEmpty(line.r)) {
            for (int i = 0; i < line.r.size(); i++) {
                String contact = line.r.get(i);
                if (!StringUtil.isBlank(contact))
                    items.add(new ContactDetailItem(R.drawable.icon_contact_email, ContactImportHelper.email, contact));
            }
        }
        if (!StringUtil.isBlank(line.s)) items.add(new ContactDetailItem(R.drawable.icon_contact_email, ContactImportHelper.homeEmail, line.s));
        if (!StringUtil.isBlank(line.t)) items.add(new ContactDetailItem(R.drawable.icon_contact_email, ContactImportHelper.workEmail, line.t));
        if (!StringUtil.isBlank(line.u)) items.add(new ContactDetailItem(R.drawable.icon_contact_url, ContactImportHelper.website, line.u));
        if (!StringUtil.isBlank(line.v)) items.add(new ContactDetailItem(R.drawable.icon_contact_url, ContactImportHelper.homeWebsite, line.v));
        if (!StringUtil.isBlank(line.w)) items.add(new ContactDetailItem(R.drawable.icon_contact_url, ContactImportHelper.workWebsite, line.w));
        if (!StringUtil.isBlank(line.x)) items.add(new ContactDetailItem(R.drawable.icon_contact_birthday, ContactImportHelper.birthday, line.x));
        if (!StringUtil.isBlank(line.y)) items.add(new ContactDetailItem(R.drawable.icon_contact_position, ContactImportHelper.position, line.y));

        return items;
    }

    public static List<ExcelContactLine> getParsedLines() {
        return parsedLines;
    }

    public static void parseLines(List<List<String>> contactLines) {
        List<ExcelContactLine> lines = new ArrayList<>();
        // The contact count comes from the first inner list, its size minus the header cell, so a
        // first list of [姓, 张, 李] yields two contacts; every other inner list must be at least
        // that long or get(i) throws.
        for (int i = 1; i < contactLines.get(0).size(); i++) {
            ExcelContactLine contact = new ExcelContactLine();
            for (int j = 0; j < contactLines.size(); j++) {
                List<String> headDatas = contactLines.get(j);
                String head = headDatas.get(0);
                String data = headDatas.get(i);

                // The first label whose prefix matches wins. Single-value fields are overwritten
                // by a later list with the same label, while e, g, h and r append, so two 家庭手机
                // lists give two home mobiles. Headers matching no label are ignored.
                if (head.startsWith(lastName)) contact.a = data;
                else if (head.startsWith(firstName)) contact.b = data;
                else if (head.startsWith(nickname)) contact.c = data;
                else if (head.startsWith(qqNumber)) contact.d = data;
                else if (head.startsWith(homeMobile)) contact.e.add(data);
                else if (head.startsWith(workMobile)) contact.f = data;
                else if (head.startsWith(otherMobile)) contact.g.add(data);
                else if (head.startsWith(homePhone)) contact.h.add(data);
                else if (head.startsWith(workPhone)) contact.i = data;
                else if (head.startsWith(otherPhone)) contact.j = data;
                else if (head.startsWith(homeFax)) contact.k = data;
                else if (head.startsWith(workFax)) contact.l = data;
                else if (head.startsWith(company)) contact.m = data;
                else if (head.startsWith(homeAddress)) contact.n = data;
                else if (head.startsWith(workAddress)) contact.o = data;
                else if (head.startsWith(otherAddress)) contact.p = data;
                else if (head.startsWith(note)) contact.q = data;
                else if (head.startsWith(email)) contact.r.add(data);
                else if (head.startsWith(homeEmail)) contact.s = data;
                else if (head.startsWith(workEmail)) contact.t = data;
                else if (head.startsWith(website)) contact.u = data;
                else if (head.startsWith(homeWebsite)) contact.v = data;
                else if (head.startsWith(workWebsite)) contact.w = data;
                else if (head.startsWith(birthday)) contact.x = data;
                else if (head.startsWith(position)) contact.y = data;
            }
            lines.add(contact);
        }
        // The stored result is replaced only after all contacts are built, so an exception
        // mid-loop leaves the previous result in place.
        parsedLines = lines;
    }

    //过滤掉Excel表格行中的无效行
    public static List<ExcelContactLine> filterRows(List<ExcelContactLine> contactLines) {
        // Cleared on every call so getSkippedRows reports only the latest filtering.
        if (skippedRows == null) skippedRows = new ArrayList<>();
        skippedRows.clear();
        // Empty input is returned as is, with no rows recorded as skipped.
        if (CollectionUtils.isCollectionEmpty(contactLines)) return contactLines;
        List<ExcelContactLine> result = new ArrayList<>();
        for (int i = 0; i < contactLines.size(); i++) {
            ExcelContactLine line = contactLines.get(i);
            // A row is dropped when the three name fields, work mobile, work phone, home email and
            // work email are blank and the first entry of each list field is blank or absent.
            // Later list entries and fields such as QQ number, address and note are not checked,
            // so a row holding only a QQ number is dropped.
            if (StringUtil.isBlank(line.b) && StringUtil.isBlank(line.a) && StringUtil.isBlank(line.c)
                    && StringUtil.isBlank(line.f) && StringUtil.isBlank(line.i)
                    && StringUtil.isBlank(line.s) && StringUtil.isBlank(line.t)
                    && (CollectionUtils.isCollectionEmpty(line.g) || StringUtil.isBlank(line.g.get(0)))
                    && (CollectionUtils.isCollectionEmpty(line.e) || StringUtil.isBlank(line.e.get(0)))
                    && (CollectionUtils.isCollectionEmpty(line.h) || StringUtil.isBlank(line.h.get(0)))
                    && (CollectionUtils.isCollectionEmpty(line.r) || StringUtil.isBlank(line.r.get(0)))
            ) {
                // Records the one-based position in the input list, so the first contact is
                // recorded as 1.
                skippedRows.add(i + 1);
            } else {
                result.add(line);
            }
        }
        return result;
    }

    public static List<Integer> getSkippedRows() {
        return skippedRows;
    }

    /**
     * Maps the seven key headers to the short names shown on tags by exact equality with the
     * current label values; any other label, including a suffixed one, maps to an empty string. 名
     * is shown as 姓名.
     */
    public static String translateLabel(String label) {
        if (label.equals(ContactImportHelper.birthday)) return "生日";
        else if (label.equals(ContactImportHelper.company)) return "公司";
        else if (label.equals(ContactImportHelper.homeMobile)) return "手机";
        else if (label.equals(ContactImportHelper.firstName)) return "姓名";
        else if (label.equals(ContactImportHelper.homePhone)) return "电话号码";
        else if (label.equals(ContactImportHelper.email)) return "邮箱";
        else if (label.equals(ContactImportHelper.note)) return "其他";

        return "";
    }

}
