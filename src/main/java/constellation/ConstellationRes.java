package constellation;

import com.tencent.belnonor.R;

/**
 * The twelve star-sign pictures, in the order of {@link ConstellationStats#NAMES} (白羊座 first,
 * 双鱼座 last); an index from ConstellationStats.getImageIndices() picks one.
 */
public final class ConstellationRes {

    public static final int[] IMAGES = {
            R.drawable.constellation_aries,
            R.drawable.constellation_taurus,
            R.drawable.constellation_gemini,
            R.drawable.constellation_cancer,
            R.drawable.constellation_leo,
            R.drawable.constellation_virgo,
            R.drawable.constellation_libra,
            R.drawable.constellation_scorpio,
            R.drawable.constellation_sagittarius,
            R.drawable.constellation_capricorn,
            R.drawable.constellation_aquarius,
            R.drawable.constellation_pisces
    };

    private ConstellationRes() {
    }
}
