package pinyin;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Pinyin of a single character, as PinYinMatch asks for it (it upper-cases and caches the result).
 */
public class CharPinyin {

    /**
     * Han to Latin, tone marks removed, so "中" gives "zhong".
     */
    private static final String HAN_TO_ASCII = "Han-Latin; Latin-ASCII";

    private static Transliterator transliterator;

    /**
     * Returns the pinyin of a Chinese character, without tone marks. Any other character comes back
     * as itself. The Han transliteration of the platform exists from API 29 (Q); below that a Chinese
     * character also comes back as itself.
     */
    public static String toPinyin(char c) {
        String text = String.valueOf(c);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !isHan(c)) {
            return text;
        }
        Transliterator t = getTransliterator();
        if (t == null) {
            return text;
        }
        return t.transliterate(text).trim();
    }

    private static boolean isHan(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }

    private static synchronized Transliterator getTransliterator() {
        if (transliterator == null) {
            try {
                transliterator = Transliterator.getInstance(HAN_TO_ASCII);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return transliterator;
    }
}
