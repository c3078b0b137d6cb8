/*
 * Formats text for a message or comment list: sender names with a fallback placeholder, masked
 * phone numbers, relative timestamps, and reply lines colored with ForegroundColorSpan.
 * getSenderName relies on maskPhone, which first runs stripCountryCode to drop known leading
 * prefixes and then masks only an 11-character number starting with 1. formatRelativeTime reuses
 * one static Calendar across calls. The two colors are read from app resources once, when the
 * class is initialized, and both reply builders use them.
 */
package comment;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import app.AppContext;

import com.tencent.qqpim.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MessageTextUtils {

    /**
     * Each formatRelativeTime call overwrites this Calendar twice, so no value carries over from
     * one call to the next.
     */
    private static Calendar calendar = Calendar.getInstance();

    /**
     * Resolved once at class initialization through AppContext.context, so that context must
     * already be set before any member of this class is first used.
     */
    private static int blueColor = AppContext.context.getResources().getColor(R.color.blue2289FF);
    private static int grayColor = AppContext.context.getResources().getColor(R.color.black444444);

    /**
     * Null and empty names give the same fixed placeholder that getSenderName and
     * buildReplySpannable use.
     */
    public static String getNameOrAnonymous(String name) {
        return TextUtils.isEmpty(name) ? "佚名" : name;
    }

    /**
     * Type 2 shows the sender's phone instead of a name; every other type shows the name, or the
     * placeholder when it is null or empty. Example: type 2 with "+8613812345678" gives
     * "138****5678".
     */
    public static String getSenderName(int type, String senderName, String senderPhone) {

        if (type == 2) {
            return maskPhone(senderPhone);
        } else {
            return TextUtils.isEmpty(senderName) ? "佚名" : senderName;
        }
    }

    /**
     * A null phone comes back as null, since stripCountryCode returns null and isMobileNumber
     * rejects it.
     */
    private static String maskPhone(String phone) {
        String mobileNumber = stripCountryCode(phone);
        if (isMobileNumber(mobileNumber)) {
            // Keeps the first three and last four characters, so "13812345678" becomes
            // "138****5678"; the indices hold because isMobileNumber required exactly 11
            // characters.
            return mobileNumber.substring(0, 3) + "****" + mobileNumber.substring(7, 11);
        } else {
            return mobileNumber;
        }
    }

    /**
     * 判断是否手机号码
     */
    private static boolean isMobileNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }

        // Checks only the length and the leading "1", not that every character is a digit.
        return number.length() == 11 && number.startsWith("1");
    }


    /**
     * 去除开头的国家区号和拨号前缀
     *
     * @param number 电话号码
     * @return 去除前缀后的号码 如果没有或无法识别则返回原号码
     */
    private static String stripCountryCode(String number) {
        if (number == null) {
            return null;
        }

        // Each pass removes at most one prefix, and only while the number is longer than 11
        // characters, so an 11-character number comes back unchanged. Example: "+8613812345678"
        // (14 characters) matches "+86" and becomes "13812345678"; the second pass then sees
        // length 11 and does nothing.
        if (number.length() > 11) {
            if (number.startsWith("+86")) {
                number = number.substring(3, number.length());
            } else if (number.startsWith("0086")) {
                number = number.substring(4, number.length());
            } else if (number.startsWith("086")) {
                number = number.substring(3, number.length());
            } else if (number.startsWith("86")) {
                number = number.substring(2, number.length());
            } else if (number.startsWith("+852")) {
                number = number.substring(4, number.length());
            }
        }

        // Recheck number length
        if (number.length() > 11) {
            // Second pass: one five-digit prefix from this fixed list is removed, so a number can
            // lose one prefix from the first group and then one from this one. A number that
            // matches nothing is returned as it is, even if it is still longer than 11.
            if (number.startsWith("00852")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("17951")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("17950")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("12593")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("17911")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("17900")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("17909")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("10193")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("17910")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("12583")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("17901")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("12520")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("96688")) {
                number = number.substring(5, number.length());
            }
        }
        return number;
    }

    public static String formatRelativeTime(long msgTime) {
        long nowTime = System.currentTimeMillis();
        // Whole elapsed minutes, truncated toward zero; under one minute, or a message time in the
        // future, gives zero or less and takes the first case.
        int min = (int) ((nowTime - msgTime) / 1000 / 60);
        if (min <= 0) {
            return "刚刚";
        }

        if (min <= 30) {
            return min + "分钟前";
        }

        // The current time is loaded into the shared Calendar and its fields copied out before
        // msgTime overwrites it; both readings use the default time zone, as do the
        // SimpleDateFormat patterns below.
        calendar.setTimeInMillis(nowTime);
        final int nowDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        final int nowYear = calendar.get(Calendar.YEAR);

        calendar.setTimeInMillis(msgTime);
        final int msgDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        final int msgYear = calendar.get(Calendar.YEAR);

        // Past 30 minutes, the choice depends on the calendar day, not on elapsed time. With now
        // at 00:40 and a message at 23:50 the day before, the message is 50 minutes old but gets
        // the month-day form. Any message from another year gets the full-year form.
        if (msgYear == nowYear) {
            // 今天的话，现示为 时间  不是今天则显示日期加时间
            if (msgDayOfYear == nowDayOfYear) {
                return new SimpleDateFormat("HH:mm").format(msgTime);
            }
            return new SimpleDateFormat("MM-dd HH:mm").format(msgTime);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(msgTime);
    }

    /**
     * Builds prefix, reply target name and content. Empty content is first replaced by a fixed
     * default text, and with no target name that content is returned as a plain String with no
     * color.
     */
    public static CharSequence buildReplyText(String replyContent, String replyName) {

        if (TextUtils.isEmpty(replyContent)) {
            replyContent = "这不错，我喜欢。";
        }

        if (TextUtils.isEmpty(replyName)) {
            return replyContent;
        }

        int replyNameLength = replyName.length();

        // 回复 SpannableName  回复回复回复的内容
        SpannableStringBuilder ssb = new SpannableStringBuilder("回复 ");
        // The prefix is three characters long; the gray span covers only the first two and leaves
        // the trailing space uncolored.
        ssb.setSpan(new ForegroundColorSpan(grayColor), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append(replyName);
        ForegroundColorSpan replyNameForegroundColorSpan = new ForegroundColorSpan(blueColor);
        // The name occupies [3, 3 + length). Example: name "Al" and content "hi" give the prefix
        // plus "Al:hi", 8 characters in all, with gray [0,2), blue [3,5) and gray [5,8).
        ssb.setSpan(replyNameForegroundColorSpan, 3, replyNameLength + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String arrow = ":";
        ssb.append(arrow + replyContent);
        // The end index equals the full length, because the colon and content are the last text
        // appended.
        ssb.setSpan(new ForegroundColorSpan(grayColor), 3 + replyNameLength, replyContent.length() + 3 + replyNameLength + arrow.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    /**
     * 构建带颜色的评论文本
     *
     * @param isChange 为true时回复他人只显示回复对象，不显示名字
     * @param name     名子
     * @param content  内容
     */
    public static CharSequence buildReplySpannable(boolean isChange, String name, String content, String replyName) {
        // Both name and content fall back to fixed placeholders, so the name span below is never
        // empty.
        name = TextUtils.isEmpty(name) ? "佚名" : name;
        content = TextUtils.isEmpty(content) ? "这不错，我喜欢。" : content;

        // The author name appears before the target only when isChange is false and a target
        // exists; every other case uses a shorter layout. The two branches without a target build
        // identical text.
        if (isChange) {
            if (TextUtils.isEmpty(replyName)) {
                SpannableString ss = new SpannableString(name + "：" + content);
                ss.setSpan(new ForegroundColorSpan(blueColor), 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(grayColor), name.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                return ss;
            } else {
                // This layout uses a full-width colon, while the isChange-false layout with a
                // target uses ":". The last span ends at ss.length(), so the colon and content are
                // gray.
                SpannableString ss = new SpannableString("回复 " + replyName + "：" + content);
                int left = "回复 ".length();
                ss.setSpan(new ForegroundColorSpan(grayColor), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(blueColor), left, left + replyName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                ss.setSpan(new ForegroundColorSpan(grayColor), left + replyName.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                return ss;
            }
        } else {
            if (TextUtils.isEmpty(replyName)) {
                SpannableString ss = new SpannableString(name + "：" + content);
                ss.setSpan(new ForegroundColorSpan(blueColor), 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(grayColor), name.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                return ss;
            } else {
                // Layout: name, a four-character separator (space, two characters, space), target,
                // ":", content. Example: name "Bo", target "Al" and content "ok" make 11
                // characters, with blue [0,2), gray [2,6), blue [6,8) and gray [8,11).
                int nameLength = name.length();
                int replyNameLength = replyName.length();
                SpannableStringBuilder ssb = new SpannableStringBuilder(name);
                ssb.setSpan(new ForegroundColorSpan(blueColor), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ssb.append(" 回复 ");
                ForegroundColorSpan defaultForegroundColorSpan = new ForegroundColorSpan(grayColor);
                ssb.setSpan(defaultForegroundColorSpan, nameLength, nameLength + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ssb.append(replyName);
                ForegroundColorSpan replyNameForegroundColorSpan = new ForegroundColorSpan(blueColor);
                ssb.setSpan(replyNameForegroundColorSpan, nameLength + 4, nameLength + 4 + replyNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                String arrow = ":";
                ssb.append(arrow + content);
                // The leading unary plus has no effect; the span starts right after the target
                // name and ends at the full length.
                ssb.setSpan(new ForegroundColorSpan(grayColor), +4 + nameLength + replyNameLength, content.length() + 4 + nameLength + replyNameLength + arrow.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                return ssb;
            }
        }

    }

}
