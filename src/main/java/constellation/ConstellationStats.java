package constellation;

import app.birthday.model.BirthdayData;
import app.birthday.util.BirthdayDateFormatter;

import java.util.ArrayList;

/**
 * Star-sign statistics of a list of birthdays: how many fall under each of the twelve signs, and
 * the three most common signs with their share of the list. A lunar birthday is placed by the
 * solar date it falls on this year. Records whose date gives no sign are not counted.
 */
public class ConstellationStats {

    /** The twelve signs, Aries first; the index is also the picture's index in ConstellationRes. */
    public static final String[] NAMES = {
            "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"
    };

    /**
     * First solar month*100+day of each sign, in NAMES order (Aries from March 21 ... Pisces from
     * February 19).
     */
    private static final int[] STARTS = {
            321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222, 120, 219
    };

    private static final int TOP = 3;

    private final int[] topIndices = new int[TOP];
    private final float[] topPercents = new float[TOP];

    public ConstellationStats(ArrayList<BirthdayData> birthdays) {
        int[] counts = new int[NAMES.length];
        int total = 0;
        if (birthdays != null) {
            for (BirthdayData birthday : birthdays) {
                if (birthday == null) {
                    continue;
                }
                int sign = signOf(BirthdayDateFormatter.primaryMonthDay(birthday.calendar, birthday.month, birthday.day));
                if (sign >= 0) {
                    counts[sign]++;
                    total++;
                }
            }
        }
        // Picks the three largest counts; ties go to the sign that comes first in NAMES.
        boolean[] taken = new boolean[NAMES.length];
        for (int t = 0; t < TOP; t++) {
            int best = -1;
            for (int i = 0; i < NAMES.length; i++) {
                if (!taken[i] && (best < 0 || counts[i] > counts[best])) {
                    best = i;
                }
            }
            taken[best] = true;
            topIndices[t] = best;
            // One decimal place, e.g. 2 of 7 gives 28.6.
            topPercents[t] = total == 0 ? 0f : Math.round(counts[best] * 1000f / total) / 10f;
        }
    }

    /** The most common sign's name. */
    public String getTopConstellation() {
        return NAMES[topIndices[0]];
    }

    /** The shares of the three most common signs in percent, largest first. */
    public float[] getPercents() {
        return topPercents.clone();
    }

    /** The names of the three most common signs, largest first. */
    public String[] getNames() {
        String[] names = new String[TOP];
        for (int t = 0; t < TOP; t++) {
            names[t] = NAMES[topIndices[t]];
        }
        return names;
    }

    /** The NAMES / ConstellationRes.IMAGES indices of the three most common signs, largest first. */
    public int[] getImageIndices() {
        return topIndices.clone();
    }

    /**
     * The sign of a solar month*100+day, -1 for 0 (no such date) or an impossible value.
     */
    static int signOf(int monthDay) {
        int month = monthDay / 100;
        int day = monthDay % 100;
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            return -1;
        }
        // Capricorn runs over the year's end (December 22 to January 19).
        if (monthDay < STARTS[10]) {
            return 9;
        }
        int sign = 9;
        int latest = 0;
        for (int i = 0; i < STARTS.length; i++) {
            if (STARTS[i] <= monthDay && STARTS[i] >= latest) {
                latest = STARTS[i];
                sign = i;
            }
        }
        return sign;
    }
}
