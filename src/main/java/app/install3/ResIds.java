/*
 * Groups fixed int constants in nested holder classes, along with int arrays and index constants.
 * FIRST to FOURTH_INDEX give 0 to 3. FIRST and SECOND are in range for every array. THIRD_INDEX
 * (2) is in range for all but itemAttrsB and itemAttrsG, which hold two entries each. FOURTH_INDEX
 * (3) is also out of range for itemAttrsA, which holds three. The arrays contain 2, 3, 4, 6, 7, 10
 * and 12 entries.
 */
package app.install3;

public final class ResIds {

    public static final class PairIdHolder {
        public static final int resIdB1 = 2131296842;
        public static final int resIdB2 = 2131298228;
    }

    public static final class SingleIdHolderA {
        public static final int resIdA = 2131231775;
    }

    public static final class SingleIdHolderC {
        public static final int resIdC = 2131493569;
    }

    public static final class SingleIdHolderD {
        public static final int resIdD = 2131626192;
    }

    public static final class StyleableIds {
        public static final int FIRST_INDEX = 0;
        public static final int FOURTH_INDEX = 3;
        public static final int SECOND_INDEX = 1;
        public static final int THIRD_INDEX = 2;
        public static final int[] itemAttrsA = new int[]{16843173, 16843551, 2130968618};
        public static final int[] itemAttrsB = new int[]{2130968901, 2130969118};
        public static final int[] itemAttrsC = new int[]{16842931, 2130968906, 2130968907, 2130968908, 2130968952, 2130968961, 2130968962};
        public static final int[] itemAttrsD = new int[]{2130968833, 2130968834, 2130968835, 2130968836, 2130968837, 2130968838};
        public static final int[] itemAttrsE = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968831, 2130968839, 2130968840, 2130968841, 2130969237};
        public static final int[] itemAttrsF = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] itemAttrsG = new int[]{16843173, 16844052};
        public static final int[] itemAttrsH = new int[]{2130968675, 2130968676, 2130968677, 2130968678};
    }
}
