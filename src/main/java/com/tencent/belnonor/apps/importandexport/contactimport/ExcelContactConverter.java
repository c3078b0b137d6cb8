/*
 * Turns spreadsheet contact rows into vCard-style backup entries. toVCardEntries walks each
 * ExcelContactLine and builds a VCardLine for each column that has a value, then hands it to a
 * VCardContact through setContact. Each line holds the property name in part 0, an optional type
 * qualifier in part 1 and the value in part 2. Name lines are escaped through buildStructuredName
 * and buildFormattedName. The birthday is kept only if isDateString accepts it against twenty
 * static SimpleDateFormat patterns. Every entry ends with a CATEGORIES line holding the date from
 * today().
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import android.text.TextUtils;

import app.transfer.BackupItem;
import app.util4.CollectionUtils;
import app.util5.VCardContact;
import contact.vcard.VcardEscaper;

import com.tencent.belnonor.apps.importandexport.ExcelContactLine;
import com.tencent.belnonor.dao.object.VCardLine;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ExcelContactConverter {

    /**
     * The result has one entry per input row, in the same order, so an empty list gives an empty
     * result. The list must not be null because its size is read first.
     */
    public static ArrayList<BackupItem> toVCardEntries(ArrayList<ExcelContactLine> lines) {
        ArrayList<BackupItem> entries = new ArrayList<>(lines.size());
        for (ExcelContactLine cl : lines) {
            BackupItem entry = new VCardContact();
            // The N line is written only when column a has text, but buildStructuredName reads
            // both a and b, so b also reaches the structured name.
            if (!TextUtils.isEmpty(cl.a)) { // 姓名
                VCardLine vcl = new VCardLine();
                vcl.appendPart(0, "N");
                vcl.appendPart(2, buildStructuredName(cl));
                entry.setContact(vcl);
            }
            if (!TextUtils.isEmpty(cl.b)) {
                VCardLine vcl = new VCardLine();
                vcl.appendPart(0, "FN");
                vcl.appendPart(2, buildFormattedName(cl));
                entry.setContact(vcl);
            }
            if (!TextUtils.isEmpty(cl.c)) { // 昵称
                VCardLine vcl = new VCardLine();
                vcl.appendPart(0, "NICKNAME");
                vcl.appendPart(2, cl.c);
                entry.setContact(vcl);
            }
            if (!TextUtils.isEmpty(cl.d)) { // QQ
                VCardLine vcl = new VCardLine();
                vcl.appendPart(0, "X-TC-IM");
                vcl.appendPart(1, "QQ");
                vcl.appendPart(2, cl.d);
                entry.setContact(vcl);
            }
            // List-valued columns such as e give one TEL line per element, so a list of three
            // numbers gives three CELL lines. The elements themselves are not checked for
            // emptiness.
            if (!CollectionUtils.isCollectionEmpty(cl.e)) { // 手机
                for (int i=0; i<cl.e.size(); i++) {
                    VCardLine vcl = new VCardLine();
                    vcl.appendPart(0, "TEL");
                    vcl.appendPart(1, "CELL");
                    vcl.appendPart(2, cl.e.get(i));
                    entry.setContact(vcl);
                }
            }
            // TextUtils.isEmpty skips both null and zero-length values, so none of the
            // single-value columns builds a line without text.
            if (!TextUtils.isEmpty(cl.f)) { // 手机2
                VCardLine vcl = new VCardLine();
                vcl.appendPart(0, "TEL");
                // The qualifier part can hold several types joined by a semicolon, here CELL and
                // WORK, and it is written exactly as given.
                vcl.appendPart(1, "CELL;WORK");
                vcl.appendPart(2, cl.f);
                entry.setContact(vcl);
            }
            if (!CollectionUtils.isCollectionEmpty(cl.g)) { // 其他
                for (int i=0; i<cl.g.size(); i++) {
                    VCardLine vcl = new VCardLine();
                    vcl.appendPart(0, "TEL");
                    vcl.appendPart(1, "OTHER");
                    vcl.appendPart(2, cl.g.get(i));
                    entry.setContact(vcl);
                }
            }
            if (!CollectionUtils.isCollectionEmpty(cl.h)) { // 家庭
                for (int i=0; i<cl.h.size(); i++) {
                    VCardLine vcl = new VCardLine();
                    vcl.appendPart(0, "TEL");
                    vcl.appendPart(1, "HOME");
                    vcl.appendPart(2, cl.h.get(i));
                    entry.setContact(vcl);
                }
            }
            if (!TextUtils.isEmpty(cl.i)) { // 公司
                VCardLine vcl = new VCardLine();
                vcl.appendPart(0, "TEL");
                vcl.appendPart(1, "WORK");
                vcl.appendPart(2, cl.i);
                entry.setContact(vcl);
            }
            if (!TextUtils.isEmpty(cl.k)) { // 家庭传真
                VCardLine vcl = new VCardLine();
                vcl.appendPart(0, "TEL");
                vcl.appendPart(1, "FAX;HOME");
                vcl.appendPart(2, cl.k);
                entry.setContact(vcl);
            }
            if (!TextUtils.isEmpty(cl.l)) { // 单位传真
                VCardLine vcl = new VCardLine();
                vcl.appendPart(0, "TEL");
                vcl.appendPart(1, "FAX;WORK");
                vcl.appendPart(2, cl.l);
                entry.setContact(vcl);
            }
            if (!TextUtils.isEmpty(cl.m)) { // 单位
                VCardLine vcl = new VCardLine();
                vcl.appendPart(0, "ORG");
                vcl.appendPart(1, "X-COMPANY");
                vcl.appendPart(2, cl.m);
                entry.setContact(vcl);
            }
            if (!TextUtils.isEmpty(cl.n)) { // 家庭地址
                VCardLine vcl = new VCardLine();
                vcl.appendPart(0, "ADR");
                vcl.appendPart(1, "HOME");
                vcl.appendPart(2, cl.n);
                entry.setContact(vcl);
            }
            if (!TextUtils.isEmpty(cl.o)) { // 单位地址
                VCardLine vcl = new VCardLine();
                vcl.appendPart(0, "ADR");
                vcl.appendPart(1, "WORK");
                vcl.appendPart(2, cl.o);
                entry.setContact(vcl);
            }
            if (!TextUtils.isEmpty(cl.p)) { // 其他地址
                VCardLine vcl = new VCardLine();
                vcl.appendPart(0, "ADR");
                vcl.appendPart(1, "OTHER");
                vcl.appendPart(2, cl.p);
                entry.setContact(vcl);
            }
            if (!TextUtils.isEmpty(cl.q)) { // 备注
                VCardLine vcl = new VCardLine();
                vcl.appendPart(0, "NOTE");
                vcl.appendPart(2, cl.q);
                entry.setContact(vcl);
            }
            if (!CollectionUtils.isCollectionEmpty(cl.r)) { // 邮箱
                for (int i=0; i<cl.r.size(); i++) {
                    VCardLine vcl = new VCardLine();
                    vcl.appendPart(0, "EMAIL");
                    // Email lines from the list column r carry the same CELL qualifier as the
                    // mobile TEL lines.
                    vcl.appendPart(1, "CELL");
                    vcl.appendPart(2, cl.r.get(i));
                    entry.setContact(vcl);
                }
            }
            if (!TextUtils.isEmpty(cl.s)) { // 家庭邮箱
                VCardLine vcl = new VCardLine();
                vcl.appendPart(0, "EMAIL");
                vcl.appendPart(1, "HOME");
                vcl.appendPart(2, cl.s);
                entry.setContact(vcl);
            }
            if (!TextUtils.isEmpty(cl.t)) { // 单位邮箱
                VCardLine vcl = new VCardLine();
                vcl.appendPart(0, "EMAIL");
                vcl.appendPart(1, "WORK");
                vcl.appendPart(2, cl.t);
                entry.setContact(vcl);
            }
            if (!TextUtils.isEmpty(cl.u)) { // 主页
                VCardLine vcl = new VCardLine();
                vcl.appendPart(0, "URL");
                vcl.appendPart(2, cl.u);
                entry.setContact(vcl);
            }
            if (!TextUtils.isEmpty(cl.v)) { // 家庭主页
                VCardLine vcl = new VCardLine();
                vcl.appendPart(0, "URL");
                vcl.appendPart(1, "HOME");
                vcl.appendPart(2, cl.v);
                entry.setContact(vcl);
            }
            if (!TextUtils.isEmpty(cl.w)) { // 工作主页
                VCardLine vcl = new VCardLine();
                vcl.appendPart(0, "URL");
                vcl.appendPart(1, "WORK");
                vcl.appendPart(2, cl.w);
                entry.setContact(vcl);
            }
            // The text is stored exactly as typed, not reformatted, and only when isDateString
            // accepts it, for example 1990年1月1日 or 5月20日. Any other text leaves BDAY out of the
            // entry.
            if (!TextUtils.isEmpty(cl.x) && isDateString(cl.x)) { // 生日
                VCardLine vcl = new VCardLine();
                vcl.appendPart(0, "BDAY");
                vcl.appendPart(2, cl.x);
                entry.setContact(vcl);
            }
            if (!TextUtils.isEmpty(cl.y)) { // 职务
                VCardLine vcl = new VCardLine();
                vcl.appendPart(0, "TITLE");
                vcl.appendPart(2, cl.y);
                entry.setContact(vcl);
            }
            {
                // 分组：当前日期
                VCardLine vcl = new VCardLine();
                // This block runs for every row, so a row whose columns are all empty still gives
                // an entry that holds only this CATEGORIES line, with the current date in
                // yyyy-MM-dd form.
                vcl.appendPart(0, "CATEGORIES");
                vcl.appendPart(2, today());
                entry.setContact(vcl);
            }
            entries.add(entry);
        }
        return entries;
    }

    //判断是否为日期
    private static boolean isDateString(String dateStr){
        // The string is accepted as soon as one pattern consumes all of it, or all but one
        // trailing 日, and the remaining patterns are then skipped. Trace for 1990年1月1日: patterns 1
        // to 6 stop at 年 and fail. Pattern 7, yyyy年MM月dd, reads 1990, 1 and 1 and stops just
        // before 日, so the string is accepted.
        boolean result=false;
        for(SimpleDateFormat dateFormat:dateFormats){
            Date date=null;
            try{
                ParsePosition pos=new ParsePosition(0);
                // This ParsePosition form returns null instead of throwing. It leaves the index
                // after the last character it consumed, which lets the check below see any
                // leftover text.
                Date parsed=dateFormat.parse(dateStr,pos);
                // 只允许末尾多一个“日”，如“1990年1月1日”“5月20日”
                if(parsed==null||!(pos.getIndex()==dateStr.length()||dateStr.substring(pos.getIndex()).equals("日"))){
                    // Throwing sends every rejection into the same catch, which prints the trace
                    // and leaves date null so the loop tries the next pattern.
                    throw new ParseException(dateStr,pos.getIndex());
                }
                date=parsed;

            }catch (ParseException e){
                e.printStackTrace();
            }
            if(date!=null){
                result=true;
                break;
            }
        }
        return result;
    }

    /**
     * These shared formatters are filled once by the static block below. SimpleDateFormat parses
     * leniently by default, so an out-of-range number such as month 13 rolls over into a valid
     * date instead of failing.
     */
    private static ArrayList<SimpleDateFormat> dateFormats=new ArrayList<>(20);
    static {
        // When parsing, SimpleDateFormat ignores the letter count except between adjacent numeric
        // fields. The one-letter patterns therefore differ in effect mainly where there is no
        // separator, while yyyyMMdd reads 19900101 as 1990, 01 and 01.
        SimpleDateFormat dateFormat1=new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat dateFormat2=new SimpleDateFormat("MM/dd");
        SimpleDateFormat dateFormat3=new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormat4=new SimpleDateFormat("MM-dd");
        SimpleDateFormat dateFormat5=new SimpleDateFormat("yyyy.MM.dd");
        SimpleDateFormat dateFormat6=new SimpleDateFormat("MM.dd");
        SimpleDateFormat dateFormat7=new SimpleDateFormat("yyyy年MM月dd");
        SimpleDateFormat dateFormat8=new SimpleDateFormat("MM月dd");
        SimpleDateFormat dateFormat9=new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat dateFormat10=new SimpleDateFormat("MMdd");

        SimpleDateFormat dateFormat11=new SimpleDateFormat("yyyy/M/d");
        SimpleDateFormat dateFormat12=new SimpleDateFormat("M/d");
        SimpleDateFormat dateFormat13=new SimpleDateFormat("yyyy-M-d");
        SimpleDateFormat dateFormat14=new SimpleDateFormat("M-d");
        SimpleDateFormat dateFormat15=new SimpleDateFormat("yyyy.M.d");
        SimpleDateFormat dateFormat16=new SimpleDateFormat("M.d");
        SimpleDateFormat dateFormat17=new SimpleDateFormat("yyyy年M月d");
        SimpleDateFormat dateFormat18=new SimpleDateFormat("M月d");
        SimpleDateFormat dateFormat19=new SimpleDateFormat("yyyyMd");
        SimpleDateFormat dateFormat20=new SimpleDateFormat("Md");

        dateFormats.add(dateFormat1);
        dateFormats.add(dateFormat2);
        dateFormats.add(dateFormat3);
        dateFormats.add(dateFormat4);
        dateFormats.add(dateFormat5);
        dateFormats.add(dateFormat6);
        dateFormats.add(dateFormat7);
        dateFormats.add(dateFormat8);
        dateFormats.add(dateFormat9);
        dateFormats.add(dateFormat10);

        dateFormats.add(dateFormat11);
        dateFormats.add(dateFormat12);
        dateFormats.add(dateFormat13);
        dateFormats.add(dateFormat14);
        dateFormats.add(dateFormat15);
        dateFormats.add(dateFormat16);
        dateFormats.add(dateFormat17);
        dateFormats.add(dateFormat18);
        dateFormats.add(dateFormat19);
        dateFormats.add(dateFormat20);
    }

    /**
     * Holds the last value that today() returned and is overwritten on every call.
     */
    private static String todayDate; // 当前日期

    public static final String today() {
        // A new formatter is made on each call, and it formats in the device's default time zone
        // because no zone is set.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        todayDate = sdf.format(new Date());
        return todayDate;
    }

    private static String buildFormattedName(ExcelContactLine contact) {
        // The FN value is column b alone, escaped by VcardEscaper.
        return VcardEscaper.escape(contact.b);
    }

    public static String buildStructuredName(ExcelContactLine cl) {
        // The structured name comes from a ContactRecord whose name is column a and whose phone is
        // column b, serialized by toEscapedString.
        ContactRecord record = new ContactRecord();
        record.phone = cl.b;
        record.name =cl.a;
        return record.toEscapedString();
    }
}
