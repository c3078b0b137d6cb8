// Stands in for com.tencent.qqpim.apps.nummark.NumberUtil of the number-marking engine (a
// phone-number marking database with a cloud lookup, which no registry serves). The local helpers
// (sizes, checking what was typed as a number, the permissions caller identification needs,
// opening the call-blocking app) do their real work. The stand-in engine marks no number, so it has
// no table of mark categories: a category has no default text, and a mark gets the colour and icon
// of an unmarked number.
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
     * Text shown for a mark category when the mark has no name of its own. The stand-in engine has
     * no category table, so there is none and the callers fall back to their own text.
     */
    public static String defaultMarkText(int category) {
        return "";
    }

    /**
     * Colour resource for the name of a query result: that of an unmarked number.
     */
    public static int markColorFor(NumberMarkInfo info) {
        return R.color.black;
    }

    /**
     * Icon resource for a query result without an icon address: the default portrait.
     */
    public static int iconFor(NumberMarkInfo info) {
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
