/*
 * Groups 83 fixed integer arrays under one nested holder class, one public static final field per
 * group, with no methods or logic. Every array is written out literally. Each non-empty array
 * lists its values in strictly ascending order, so values near 16.8 million always come before
 * values near 2.13 billion. Many values recur across groups, and two groups hold identical
 * contents, yet each field is its own array object created by new int[]. All arrays are built
 * together when the nested class is initialized. final fixes only each reference, so callers must
 * treat the contents as read-only.
 */
package app.res;

/** Attribute id arrays of the styleable resources. */
public final class ResourceIds {

    /**
     * Holds every array. As a static nested class it is initialized apart from ResourceIds, on the
     * first use of one of its fields, and all 83 initializers then run in declaration order. Array
     * fields are not compile-time constants, so no value is inlined into callers and every read
     * goes through the field. Every value lies below Integer.MAX_VALUE (2147483647), so each
     * literal fits an int.
     */
    public static final class StyleableIds {
        /**
         * Holds 29 ascending upper-range values. The run 2130968760 to 2130968765 and the ids
         * 2130968980, 2130969024, 2130969125 and 2130969214 recur in attrIds76. Five of its values
         * also make up most of attrIds05.
         */
        public static final int[] attrIds01 = new int[]{
            2130968639,
            2130968640,
            2130968641,
            2130968760,
            2130968761,
            2130968762,
            2130968763,
            2130968764,
            2130968765,
            2130968780,
            2130968788,
            2130968789,
            2130968801,
            2130968851,
            2130968857,
            2130968865,
            2130968866,
            2130968869,
            2130968879,
            2130968891,
            2130968980,
            2130968994,
            2130969024,
            2130969030,
            2130969031,
            2130969125,
            2130969128,
            2130969214,
            2130969225
        };

        /**
         * Holds a single value. The same id also opens attrIds35 and attrIds48, so each group that
         * needs it carries its own copy.
         */
        public static final int[] attrIds02 = new int[]{
            16842931
        };

        /**
         * Holds one value, which also opens attrIds23 and appears in attrIds31 and attrIds33.
         */
        public static final int[] attrIds03 = new int[]{
            16843071
        };

        /**
         * The only empty group. Its length is 0, so a loop over it does nothing and any index read
         * throws ArrayIndexOutOfBoundsException. It is still a distinct object, not null.
         */
        public static final int[] attrIds04 = new int[]{};

        /**
         * Holds six values. All but 2130968735 are also in attrIds01, in the same relative order.
         */
        public static final int[] attrIds05 = new int[]{
            2130968639,
            2130968640,
            2130968735,
            2130968851,
            2130969128,
            2130969225
        };

        public static final int[] attrIds06 = new int[]{
            2130968808,
            2130968880
        };

        /**
         * Holds 21 values: one lower-range id first, then 20 upper-range ids.
         */
        public static final int[] attrIds07 = new int[]{
            16842994,
            2130968660,
            2130968661,
            2130968662,
            2130968685,
            2130968686,
            2130968698,
            2130968699,
            2130968700,
            2130968846,
            2130968847,
            2130968867,
            2130968904,
            2130968971,
            2130968972,
            2130968991,
            2130969032,
            2130969098,
            2130969099,
            2130969232,
            2130969233
        };

        /**
         * Holds six lower-range values. attrIds67 repeats exactly these six in the same order but
         * as a separate array, so writing into one leaves the other unchanged.
         */
        public static final int[] attrIds08 = new int[]{
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
        };

        /**
         * Holds two values. The second, 16843161, also opens attrIds10 and is the sole entry of
         * attrIds68.
         */
        public static final int[] attrIds09 = new int[]{
            16842960,
            16843161
        };

        /**
         * Holds four values: 16843161 followed by the consecutive run 16843849 to 16843851.
         */
        public static final int[] attrIds10 = new int[]{
            16843161,
            16843849,
            16843850,
            16843851
        };

        /**
         * Holds six values, three from each range. Its 2130968801 is also in attrIds01, attrIds20,
         * attrIds38, attrIds56 and attrIds65.
         */
        public static final int[] attrIds11 = new int[]{
            16842964,
            16843919,
            16844096,
            2130968801,
            2130968809,
            2130968966
        };

        /**
         * Holds four consecutive upper-range values, 2130969114 to 2130969117. The value just
         * below them, 2130969113, is the sole entry of attrIds58.
         */
        public static final int[] attrIds12 = new int[]{
            2130969114,
            2130969115,
            2130969116,
            2130969117
        };

        public static final int[] attrIds13 = new int[]{
            2130968964,
            2130968965
        };

        /**
         * Holds one lower-range id, then three upper-range ids, the last two of which are
         * consecutive.
         */
        public static final int[] attrIds14 = new int[]{
            16843033,
            2130969110,
            2130969212,
            2130969213
        };

        /**
         * Has the same shape as attrIds14: one lower-range id, then three upper-range ids, here
         * the run 2130969208 to 2130969210.
         */
        public static final int[] attrIds15 = new int[]{
            16843074,
            2130969208,
            2130969209,
            2130969210
        };

        /**
         * Holds seven lower-range values. Its first, 16842804, also opens attrIds17, attrIds24 and
         * attrIds75. The middle four, 16843117 to 16843120, are consecutive.
         */
        public static final int[] attrIds16 = new int[]{
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667
        };

        /**
         * Holds 11 values. After the shared first id comes the run 2130968634 to 2130968638. It
         * ends with 2130968832 and 2130969171, the same two ids that end attrIds73.
         */
        public static final int[] attrIds17 = new int[]{
            16842804,
            2130968634,
            2130968635,
            2130968636,
            2130968637,
            2130968638,
            2130968828,
            2130968832,
            2130968903,
            2130968967,
            2130969171
        };

        /**
         * The largest group, with 121 values: two lower-range ids, then 119 upper-range ids from
         * 2130968579 to 2130969260. Gaps shift positions. For example, 2130968592 is skipped, so
         * 2130968593 sits at index 15, not at the 16 that its offset from 2130968579 plus two
         * would give. The skipped id appears in attrIds54.
         */
        public static final int[] attrIds18 = new int[]{
            16842839,
            16842926,
            2130968579,
            2130968580,
            2130968581,
            2130968582,
            2130968583,
            2130968584,
            2130968585,
            2130968586,
            2130968587,
            2130968588,
            2130968589,
            2130968590,
            2130968591,
            2130968593,
            2130968594,
            2130968595,
            2130968596,
            2130968597,
            2130968598,
            2130968599,
            2130968600,
            2130968601,
            2130968602,
            2130968603,
            2130968604,
            2130968605,
            2130968606,
            2130968607,
            2130968608,
            2130968609,
            2130968612,
            2130968613,
            2130968614,
            2130968615,
            2130968616,
            2130968633,
            2130968658,
            2130968679,
            2130968680,
            2130968681,
            2130968682,
            2130968683,
            2130968687,
            2130968688,
            2130968702,
            2130968707,
            2130968741,
            2130968742,
            2130968743,
            2130968744,
            2130968745,
            2130968746,
            2130968747,
            2130968748,
            2130968749,
            2130968751,
            2130968772,
            2130968784,
            2130968785,
            2130968786,
            2130968790,
            2130968792,
            2130968796,
            2130968797,
            2130968798,
            2130968799,
            2130968800,
            2130968865,
            2130968878,
            2130968969,
            2130968970,
            2130968973,
            2130968974,
            2130968975,
            2130968976,
            2130968977,
            2130968978,
            2130968979,
            2130969005,
            2130969006,
            2130969007,
            2130969023,
            2130969025,
            2130969068,
            2130969070,
            2130969071,
            2130969072,
            2130969088,
            2130969090,
            2130969091,
            2130969092,
            2130969106,
            2130969107,
            2130969134,
            2130969182,
            2130969183,
            2130969184,
            2130969185,
            2130969187,
            2130969188,
            2130969189,
            2130969190,
            2130969194,
            2130969195,
            2130969227,
            2130969228,
            2130969229,
            2130969230,
            2130969246,
            2130969251,
            2130969252,
            2130969253,
            2130969254,
            2130969255,
            2130969256,
            2130969257,
            2130969258,
            2130969259,
            2130969260
        };

        /**
         * Holds six values, and 2130968817 to 2130968820 are consecutive. The first, 2130968642,
         * recurs in attrIds38, attrIds50 and attrIds79.
         */
        public static final int[] attrIds19 = new int[]{
            2130968642,
            2130968817,
            2130968818,
            2130968819,
            2130968820,
            2130968858
        };

        /**
         * Holds ten upper-range values. Five of them, 2130968801, 2130968884, 2130968890,
         * 2130968899 and 2130968989, also appear in attrIds56, which puts its own lower-range ids
         * in front.
         */
        public static final int[] attrIds20 = new int[]{
            2130968801,
            2130968884,
            2130968886,
            2130968889,
            2130968890,
            2130968897,
            2130968898,
            2130968899,
            2130968902,
            2130968989
        };

        /**
         * Holds four values and skips 2130968650, which stands alone in attrIds62.
         */
        public static final int[] attrIds21 = new int[]{
            2130968648,
            2130968649,
            2130968651,
            2130968652
        };

        public static final int[] attrIds22 = new int[]{
            2130968617
        };

        /**
         * Holds 13 values: the pair 16843071 and 16843072, then the runs 2130968691 to 2130968696
         * and 2130968766 to 2130968770.
         */
        public static final int[] attrIds23 = new int[]{
            16843071,
            16843072,
            2130968691,
            2130968692,
            2130968693,
            2130968694,
            2130968695,
            2130968696,
            2130968766,
            2130968767,
            2130968768,
            2130968769,
            2130968770
        };

        /**
         * Holds 34 values, five lower-range and 29 upper-range, mostly short runs between
         * 2130968704 and 2130968734. Its 2130969076 and 2130969096 also occur in attrIds38.
         */
        public static final int[] attrIds24 = new int[]{
            16842804,
            16842923,
            16843039,
            16843087,
            16843237,
            2130968704,
            2130968705,
            2130968706,
            2130968708,
            2130968709,
            2130968710,
            2130968712,
            2130968713,
            2130968714,
            2130968715,
            2130968716,
            2130968717,
            2130968722,
            2130968723,
            2130968724,
            2130968728,
            2130968729,
            2130968730,
            2130968731,
            2130968732,
            2130968733,
            2130968734,
            2130968856,
            2130968870,
            2130968874,
            2130969076,
            2130969096,
            2130969196,
            2130969202
        };

        public static final int[] attrIds25 = new int[]{
            2130968703,
            2130968718,
            2130968719,
            2130968720,
            2130969100,
            2130969101
        };

        /**
         * Holds 20 upper-range values. The last six fall between 2130969238 and 2130969244 but
         * skip 2130969241, which closes attrIds38.
         */
        public static final int[] attrIds26 = new int[]{
            2130968622,
            2130968623,
            2130968627,
            2130968628,
            2130968653,
            2130968654,
            2130968859,
            2130968861,
            2130968863,
            2130968987,
            2130969026,
            2130969112,
            2130969131,
            2130969199,
            2130969238,
            2130969239,
            2130969240,
            2130969242,
            2130969243,
            2130969244
        };

        /**
         * Holds 16 values, including the run 2130968810 to 2130968816. Its 2130969214 also occurs
         * in attrIds01 and attrIds76.
         */
        public static final int[] attrIds27 = new int[]{
            2130968738,
            2130968739,
            2130968771,
            2130968810,
            2130968811,
            2130968812,
            2130968813,
            2130968814,
            2130968815,
            2130968816,
            2130969083,
            2130969085,
            2130969119,
            2130969214,
            2130969215,
            2130969226
        };

        /**
         * Holds the pair 2130968909 and 2130968910, just below the long run that starts at
         * 2130968911 in attrIds31 and attrIds33.
         */
        public static final int[] attrIds28 = new int[]{
            2130968909,
            2130968910
        };

        /**
         * Holds three values. 16843551 also appears in attrIds33, and 16843173 opens attrIds45.
         */
        public static final int[] attrIds29 = new int[]{
            16843173,
            16843551,
            2130968618
        };

        public static final int[] attrIds30 = new int[]{
            16843015,
            2130968689,
            2130968690
        };

        /**
         * Holds 60 values: five lower-range ids, then upper-range ids built mainly on the run
         * 2130968911 to 2130968960. That run skips 2130968952, which is in attrIds35. Counting
         * from 2130968911 at index 10, 2130968951 sits at index 50 and 2130968953 at index 51, one
         * lower than its offset suggests.
         */
        public static final int[] attrIds31 = new int[]{
            16842948,
            16843039,
            16843040,
            16843071,
            16843072,
            2130968645,
            2130968646,
            2130968701,
            2130968756,
            2130968757,
            2130968911,
            2130968912,
            2130968913,
            2130968914,
            2130968915,
            2130968916,
            2130968917,
            2130968918,
            2130968919,
            2130968920,
            2130968921,
            2130968922,
            2130968923,
            2130968924,
            2130968925,
            2130968926,
            2130968927,
            2130968928,
            2130968929,
            2130968930,
            2130968931,
            2130968932,
            2130968933,
            2130968934,
            2130968935,
            2130968936,
            2130968937,
            2130968938,
            2130968939,
            2130968940,
            2130968941,
            2130968942,
            2130968943,
            2130968944,
            2130968945,
            2130968946,
            2130968947,
            2130968948,
            2130968949,
            2130968950,
            2130968951,
            2130968953,
            2130968954,
            2130968955,
            2130968956,
            2130968957,
            2130968958,
            2130968959,
            2130968960,
            2130968963
        };

        public static final int[] attrIds32 = new int[]{
            2130968758,
            2130968802
        };

        /**
         * Holds 80 values: 27 lower-range ids, then 53 upper-range ids. These repeat attrIds31's
         * run from 2130968911 to 2130968960, again without 2130968952, but lack its 2130968756 and
         * 2130968963.
         */
        public static final int[] attrIds33 = new int[]{
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968645,
            2130968646,
            2130968701,
            2130968757,
            2130968911,
            2130968912,
            2130968913,
            2130968914,
            2130968915,
            2130968916,
            2130968917,
            2130968918,
            2130968919,
            2130968920,
            2130968921,
            2130968922,
            2130968923,
            2130968924,
            2130968925,
            2130968926,
            2130968927,
            2130968928,
            2130968929,
            2130968930,
            2130968931,
            2130968932,
            2130968933,
            2130968934,
            2130968935,
            2130968936,
            2130968937,
            2130968938,
            2130968939,
            2130968940,
            2130968941,
            2130968942,
            2130968943,
            2130968944,
            2130968945,
            2130968946,
            2130968947,
            2130968948,
            2130968949,
            2130968950,
            2130968951,
            2130968953,
            2130968954,
            2130968955,
            2130968956,
            2130968957,
            2130968958,
            2130968959,
            2130968960
        };

        public static final int[] attrIds34 = new int[]{
            2130968901,
            2130969118
        };

        /**
         * Holds seven values. 2130968952, the id that attrIds31 and attrIds33 skip, is here
         * together with 2130968961 and 2130968962.
         */
        public static final int[] attrIds35 = new int[]{
            16842931,
            2130968906,
            2130968907,
            2130968908,
            2130968952,
            2130968961,
            2130968962
        };

        /**
         * Holds the consecutive pair 2130968664 and 2130968665, which also opens attrIds52.
         */
        public static final int[] attrIds36 = new int[]{
            2130968664,
            2130968665
        };

        public static final int[] attrIds37 = new int[]{
            2130968629,
            2130968630,
            2130968644,
            2130968740,
            2130968794,
            2130968848,
            2130969105,
            2130969204
        };

        /**
         * Holds 13 values. It shares 2130968642 and 2130968643 with attrIds50 and attrIds79, and
         * 2130969076 with attrIds24 and attrIds50.
         */
        public static final int[] attrIds38 = new int[]{
            2130968642,
            2130968643,
            2130968655,
            2130968801,
            2130968821,
            2130968822,
            2130968856,
            2130968868,
            2130968986,
            2130969028,
            2130969076,
            2130969096,
            2130969241
        };

        public static final int[] attrIds39 = new int[]{
            2130968647
        };

        public static final int[] attrIds40 = new int[]{
            2130968895,
            2130968968
        };

        /**
         * Holds six consecutive values, 2130968833 to 2130968838.
         */
        public static final int[] attrIds41 = new int[]{
            2130968833,
            2130968834,
            2130968835,
            2130968836,
            2130968837,
            2130968838
        };

        /**
         * Holds ten values: five lower-range ids, then 2130968831, the run 2130968839 to
         * 2130968841, and 2130969237.
         */
        public static final int[] attrIds42 = new int[]{
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130968831,
            2130968839,
            2130968840,
            2130968841,
            2130969237
        };

        public static final int[] attrIds43 = new int[]{
            16843017,
            16843264,
            2130968845
        };

        /**
         * Holds twelve values, all lower-range, ending with the run 16844048 to 16844051.
         */
        public static final int[] attrIds44 = new int[]{
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
        };

        /**
         * Holds two values. 16844052 follows directly on the last entry of attrIds44.
         */
        public static final int[] attrIds45 = new int[]{
            16843173,
            16844052
        };

        /**
         * Holds a single value, 16842948. It is also the first entry of attrIds31, attrIds33 and
         * attrIds60, and the second of attrIds47.
         */
        public static final int[] attrIds46 = new int[]{
            16842948
        };

        public static final int[] attrIds47 = new int[]{
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130968789,
            2130968791,
            2130968988,
            2130969095
        };

        /**
         * Holds four lower-range values and opens with 16842931, as attrIds35 does.
         */
        public static final int[] attrIds48 = new int[]{
            16842931,
            16842996,
            16842997,
            16843137
        };

        public static final int[] attrIds49 = new int[]{
            16843436,
            16843437
        };

        /**
         * Holds 16 values: the run 16843191 to 16843194 first, then upper-range ids. Its last two,
         * 2130969120 and 2130969121, make up all of attrIds51.
         */
        public static final int[] attrIds50 = new int[]{
            16843191,
            16843192,
            16843193,
            16843194,
            2130968642,
            2130968643,
            2130968774,
            2130968869,
            2130968871,
            2130968872,
            2130968873,
            2130968875,
            2130968876,
            2130969076,
            2130969120,
            2130969121
        };

        /**
         * Equals the final two entries of attrIds50, held in a separate array.
         */
        public static final int[] attrIds51 = new int[]{
            2130969120,
            2130969121
        };

        /**
         * Holds 32 upper-range values. It begins with the two entries of attrIds36 and includes
         * the consecutive run 2130969172 to 2130969181.
         */
        public static final int[] attrIds52 = new int[]{
            2130968664,
            2130968665,
            2130968711,
            2130968721,
            2130968725,
            2130968741,
            2130968742,
            2130968748,
            2130968749,
            2130968750,
            2130968800,
            2130968830,
            2130968982,
            2130968983,
            2130968995,
            2130969084,
            2130969102,
            2130969160,
            2130969172,
            2130969173,
            2130969174,
            2130969175,
            2130969176,
            2130969177,
            2130969178,
            2130969179,
            2130969180,
            2130969181,
            2130969186,
            2130969191,
            2130969192,
            2130969197
        };

        /**
         * Holds six values. Five also appear in attrIds54, which has 16843233 where this group has
         * 16843232.
         */
        public static final int[] attrIds53 = new int[]{
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232
        };

        /**
         * Holds 23 values, 13 lower-range and 10 upper-range. Its 2130968592 is the id skipped in
         * attrIds18.
         */
        public static final int[] attrIds54 = new int[]{
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130968592,
            2130968610,
            2130968611,
            2130968619,
            2130968759,
            2130968875,
            2130968876,
            2130968998,
            2130969094,
            2130969231
        };

        /**
         * Holds nine values, with the run 16843052 to 16843057 after the first.
         */
        public static final int[] attrIds55 = new int[]{
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130969027,
            2130969123
        };

        /**
         * Holds 12 values: three lower-range ids, then nine upper-range ids, five of which it
         * shares with attrIds20.
         */
        public static final int[] attrIds56 = new int[]{
            16842964,
            16842973,
            16843039,
            2130968801,
            2130968850,
            2130968884,
            2130968885,
            2130968888,
            2130968890,
            2130968896,
            2130968899,
            2130968989
        };

        public static final int[] attrIds57 = new int[]{
            16843126,
            16843465,
            2130968999
        };

        public static final int[] attrIds58 = new int[]{
            2130969113
        };

        public static final int[] attrIds59 = new int[]{
            2130969000,
            2130969003
        };

        /**
         * Holds 11 values, including the consecutive run 2130968823 to 2130968827.
         */
        public static final int[] attrIds60 = new int[]{
            16842948,
            16842993,
            2130968823,
            2130968824,
            2130968825,
            2130968826,
            2130968827,
            2130968905,
            2130969075,
            2130969104,
            2130969111
        };

        public static final int[] attrIds61 = new int[]{
            2130968881
        };

        public static final int[] attrIds62 = new int[]{
            2130968650
        };

        /**
         * Holds 17 values: four lower-range ids, then 13 upper-range ids. Its 16843039 also
         * appears in attrIds24, attrIds31, attrIds33, attrIds56 and attrIds65.
         */
        public static final int[] attrIds63 = new int[]{
            16842970,
            16843039,
            16843296,
            16843364,
            2130968728,
            2130968755,
            2130968781,
            2130968849,
            2130968877,
            2130968904,
            2130969065,
            2130969066,
            2130969086,
            2130969087,
            2130969124,
            2130969130,
            2130969249
        };

        /**
         * Holds a consecutive pair. 2130969102 is also in attrIds52.
         */
        public static final int[] attrIds64 = new int[]{
            2130969102,
            2130969103
        };

        public static final int[] attrIds65 = new int[]{
            16843039,
            2130968801,
            2130968984
        };

        /**
         * Holds five values: four lower-range ids, then 2130969024, which also appears in
         * attrIds01 and attrIds76.
         */
        public static final int[] attrIds66 = new int[]{
            16842930,
            16843126,
            16843131,
            16843362,
            2130969024
        };

        /**
         * Holds the same six values as attrIds08, in a distinct array.
         */
        public static final int[] attrIds67 = new int[]{
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
        };

        /**
         * Holds only 16843161, the entry shared by attrIds09 and attrIds10.
         */
        public static final int[] attrIds68 = new int[]{
            16843161
        };

        public static final int[] attrIds69 = new int[]{
            2130968632,
            2130969004,
            2130969067,
            2130969109,
            2130969211,
            2130969267
        };

        /**
         * Holds 14 values: three lower-range ids, then upper-range ids, including the runs
         * 2130969205 to 2130969207 and 2130969234 to 2130969236.
         */
        public static final int[] attrIds70 = new int[]{
            16843044,
            16843045,
            16843074,
            2130969097,
            2130969108,
            2130969132,
            2130969133,
            2130969135,
            2130969205,
            2130969206,
            2130969207,
            2130969234,
            2130969235,
            2130969236
        };

        /**
         * Holds three lower-range values. 16842754 also opens attrIds54, and 16842994 opens
         * attrIds07.
         */
        public static final int[] attrIds71 = new int[]{
            16842754,
            16842994,
            16843087
        };

        /**
         * Holds 25 upper-range values from 2130969136 to 2130969164, consecutive up to 2130969146
         * and then with gaps at 2130969147, 2130969158, 2130969160 and 2130969163. So 2130969148
         * sits at index 11, not 12.
         */
        public static final int[] attrIds72 = new int[]{
            2130969136,
            2130969137,
            2130969138,
            2130969139,
            2130969140,
            2130969141,
            2130969142,
            2130969143,
            2130969144,
            2130969145,
            2130969146,
            2130969148,
            2130969149,
            2130969150,
            2130969151,
            2130969152,
            2130969153,
            2130969154,
            2130969155,
            2130969156,
            2130969157,
            2130969159,
            2130969161,
            2130969162,
            2130969164
        };

        /**
         * Holds 13 values, 11 lower-range and 2 upper-range.
         */
        public static final int[] attrIds73 = new int[]{
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            2130968832,
            2130969171
        };

        /**
         * Holds 28 values: two lower-range ids, then 26 upper-range ids, including the runs
         * 2130968666 to 2130968674 and 2130969008 to 2130969012.
         */
        public static final int[] attrIds74 = new int[]{
            16842906,
            16843088,
            2130968666,
            2130968667,
            2130968668,
            2130968669,
            2130968670,
            2130968671,
            2130968672,
            2130968673,
            2130968674,
            2130968776,
            2130968777,
            2130968778,
            2130968779,
            2130968806,
            2130968807,
            2130968853,
            2130968854,
            2130968855,
            2130968860,
            2130968862,
            2130968864,
            2130969008,
            2130969009,
            2130969010,
            2130969011,
            2130969012
        };

        /**
         * Holds three values, again opening with 16842804.
         */
        public static final int[] attrIds75 = new int[]{
            16842804,
            2130968803,
            2130968804
        };

        /**
         * Holds 29 values: two lower-range ids, then 27 upper-range ids. It shares the run
         * 2130968760 to 2130968765 with attrIds01 and has 2130969216 to 2130969221 before skipping
         * to 2130969223.
         */
        public static final int[] attrIds76 = new int[]{
            16842927,
            16843072,
            2130968684,
            2130968736,
            2130968737,
            2130968760,
            2130968761,
            2130968762,
            2130968763,
            2130968764,
            2130968765,
            2130968980,
            2130968981,
            2130968985,
            2130968992,
            2130968993,
            2130969024,
            2130969125,
            2130969126,
            2130969127,
            2130969214,
            2130969216,
            2130969217,
            2130969218,
            2130969219,
            2130969220,
            2130969221,
            2130969223,
            2130969224
        };

        /**
         * Holds four consecutive values, 2130968675 to 2130968678.
         */
        public static final int[] attrIds77 = new int[]{
            2130968675,
            2130968676,
            2130968677,
            2130968678
        };

        public static final int[] attrIds78 = new int[]{
            16842752,
            16842970,
            2130969001,
            2130969002,
            2130969203
        };

        /**
         * Holds three values. 16842964 comes first, as in attrIds11 and attrIds56.
         */
        public static final int[] attrIds79 = new int[]{
            16842964,
            2130968642,
            2130968643
        };

        public static final int[] attrIds80 = new int[]{
            16842960,
            16842994,
            16842995
        };

        public static final int[] attrIds81 = new int[]{
            2130968656,
            2130968657
        };

        /**
         * Holds five upper-range values and skips 2130969015, which ends attrIds83.
         */
        public static final int[] attrIds82 = new int[]{
            2130969014,
            2130969016,
            2130969017,
            2130969021,
            2130969022
        };

        /**
         * Holds four values: three lower-range ids, two of which also occur in attrIds73, then
         * 2130969015.
         */
        public static final int[] attrIds83 = new int[]{
            16842901,
            16842904,
            16843160,
            2130969015
        };
    }

}
