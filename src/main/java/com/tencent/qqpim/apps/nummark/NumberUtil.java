// Helpers of the number-marking engine: sizes, checking what was typed as a number, the
// permissions caller identification needs, opening the call-blocking app, and the table of mark
// categories (the text shown for a mark without a name of its own, its colour and its icon).
package com.tencent.qqpim.apps.nummark;

import android.content.Context;
import android.content.Intent;

import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.qqpim.R;

import java.util.Collection;

public class NumberUtil {
    /**
     * Package of the call-blocking app that the caller-ID screen offers to open.
     */
    private static final String SECURE_PACKAGE = "com.tencent.qqpimsecure";

    /**
     * Shortest and longest number accepted once separators and the country prefix are gone: service
     * numbers have 3 digits, and no number has more than 15 (E.164).
     */
    private static final int MIN_DIGITS = 3;
    private static final int MAX_DIGITS = 15;

    /**
     * Mark categories, by number: 0 is an unmarked number. Warnings (harassment, fraud, one-ring
     * calls) are red, sales calls orange, services plain.
     */
    private static final String[] CATEGORY_TEXTS = {"", "骚扰电话", "诈骗电话", "广告推销", "房产中介",
            "保险理财", "招聘猎头", "快递送餐", "出租车", "响一声"};
    private static final int[] CATEGORY_COLORS = {R.color.black, R.color.nm_red, R.color.nm_red,
            R.color.nm_orange, R.color.nm_orange, R.color.nm_orange, R.color.nm_orange, R.color.black,
            R.color.black, R.color.nm_red};

    /**
     * Size of a list that may be null; null counts as empty.
     */
    public static int sizeOf(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * Length of an array that may be null; null counts as empty.
     */
    public static int sizeOf(Object[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * True when every permission caller identification needs is granted: drawing over other apps
     * (the float window), reading the call log, auto-start and staying alive in the background. These
     * are the ones the permission page lists.
     */
    public static boolean hasPermission() {
        return PermissionChecker.checkPermission("CAN_DRAW_OVERLAY",
                "android.permission.READ_CALL_LOG",
                "AUTO_RUN",
                "PROCESS_PROTECT");
    }

    /**
     * Opens the call-blocking app. Callers check first that it is installed; if it cannot be
     * started, nothing happens.
     */
    public static void jumpQQSecure(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(SECURE_PACKAGE);
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether typed text can be queried as a phone number: after dropping spaces, dashes, brackets
     * and a leading +86 / 0086 (or the + of another country code), only 3 to 15 digits may remain. Empty text is not judged here and
     * passes, because the caller asks for a number in that case.
     */
    public static boolean isValidNumber(String text) {
        if (text == null || text.trim().length() == 0) {
            return true;
        }
        String number = stripNumber(text);
        if (number.startsWith("+")) {
            number = number.substring(1);
        }
        if (number.length() < MIN_DIGITS || number.length() > MAX_DIGITS) {
            return false;
        }
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Text shown for a mark category when the mark has no name of its own; "" for an unmarked
     * number or a category the table does not know, and the callers then use their own text.
     */
    public static String defaultMarkText(int category) {
        if (category <= 0 || category >= CATEGORY_TEXTS.length) {
            return "";
        }
        return CATEGORY_TEXTS[category];
    }

    /**
     * Colour resource for the name of a query result: that of its category, black when unmarked.
     */
    public static int markColorFor(NumberMarkInfo info) {
        if (info == null || info.category <= 0 || info.category >= CATEGORY_COLORS.length) {
            return R.color.black;
        }
        return CATEGORY_COLORS[info.category];
    }

    /**
     * Icon resource for a query result without an icon address: red or orange for a warning or a
     * sales mark, the phone for other marks, the default portrait for an unmarked number.
     */
    public static int iconFor(NumberMarkInfo info) {
        int color = markColorFor(info);
        if (color == R.color.nm_red) {
            return R.drawable.card_smallcorner_red;
        } else if (color == R.color.nm_orange) {
            return R.drawable.card_smallcorner_orange;
        } else if (info != null && info.category > 0 && info.category < CATEGORY_TEXTS.length) {
            return R.drawable.icon_phone;
        }
        return R.drawable.default_avatar;
    }

    /**
     * Drops spaces, dashes and brackets, then a leading +86 or 0086.
     */
    private static String stripNumber(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ' || c == '-' || c == '(' || c == ')' || c == '\u00a0' || c == '\t') {
                continue;
            }
            sb.append(c);
        }
        String number = sb.toString();
        if (number.startsWith("+86")) {
            number = number.substring(3);
        } else if (number.startsWith("0086")) {
            number = number.substring(4);
        }
        return number;
    }
}
