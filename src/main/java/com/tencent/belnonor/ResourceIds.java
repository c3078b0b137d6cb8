/*
 * Holds constant id tables as int arrays inside the nested Styleable class. There are no methods,
 * so each use is a field read followed by an index lookup. Each array stands alone: the same id
 * can sit at different positions in different arrays, so an index only means something inside the
 * array it came from. Every non-empty array lists its ids in strictly ascending numeric order with
 * no repeats. As a result, values whose top byte is 0x01 always come before those whose top byte
 * is 0x7f, and the order meets the sortedness precondition of Arrays.binarySearch.
 */
package com.tencent.belnonor;

/**
 * Being final, it cannot be subclassed, and it has no instance state, so it only serves as a
 * namespace for the nested tables.
 */
public final class ResourceIds {
    /**
     * Static nested class, so its arrays are read as ResourceIds.Styleable.attrsX without any
     * outer instance.
     */
    public static final class Styleable {
        /**
         * 29 ids, indices 0 to 28. Positions come only from the literal order, so inserting an
         * entry shifts the index of every later one; 0x7f0400ba is index 5 now and would move to
         * 6. Several ids here also appear in attrsMixN at other indices, such as 0x7f0400b8 at
         * index 3 here and 5 there, and 0x7f040194 at index 20 here and 11 there.
         */
        public static final int[] attrsA={
            0x7f04003f, 0x7f040040, 0x7f040041, 0x7f0400b8, 
            0x7f0400b9, 0x7f0400ba, 0x7f0400bb, 0x7f0400bc, 
            0x7f0400bd, 0x7f0400cc, 0x7f0400d4, 0x7f0400d5, 
            0x7f0400e1, 0x7f040113, 0x7f040119, 0x7f040121, 
            0x7f040122, 0x7f040125, 0x7f04012f, 0x7f04013b, 
            0x7f040194, 0x7f0401a2, 0x7f0401c0, 0x7f0401c6, 
            0x7f0401c7, 0x7f040225, 0x7f040228, 0x7f04027e, 0x7f040289 };

        /**
         * Single id at index 0. The same value is index 0 of attrsCapL and of attrsAb.
         */
        public static final int[] attrsB={
            0x010100b3 };

        /**
         * Single id, also found at index 0 of attrsY and at index 3 of attrsCapH.
         */
        public static final int[] attrsC={
            0x0101013f };

        /**
         * Length 0: any index read throws ArrayIndexOutOfBoundsException, and a loop over it runs
         * zero times.
         */
        public static final int[] attrsD={

        };

        /**
         * Six ids. Indices 0 and 1 equal indices 0 and 1 of attrsA, but 0x7f040113 is index 3 here
         * and index 13 there.
         */
        public static final int[] attrsE={
            0x7f04003f, 0x7f040040, 0x7f04009f, 0x7f040113, 
            0x7f040228, 0x7f040289 };

        public static final int[] attrsF={
            0x7f0400e8, 0x7f040130 };

        /**
         * 21 ids. The single 0x01-prefixed value comes first, so the 0x7f-prefixed ids fill
         * indices 1 to 20.
         */
        public static final int[] attrsG={
            0x010100f2, 0x7f040054, 0x7f040055, 0x7f040056, 
            0x7f04006d, 0x7f04006e, 0x7f04007a, 0x7f04007b, 
            0x7f04007c, 0x7f04010e, 0x7f04010f, 0x7f040123, 
            0x7f040148, 0x7f04018b, 0x7f04018c, 0x7f04019f, 
            0x7f0401c8, 0x7f04020a, 0x7f04020b, 0x7f040290, 
            0x7f040291 };

        /**
         * Six ids, equal element for element to attrsMixB. The two literals create separate
         * objects, so == between them is false while Arrays.equals returns true.
         */
        public static final int[] attrsH={
            0x0101011c, 0x01010194, 0x01010195, 0x01010196, 
            0x0101030c, 0x0101030d };

        public static final int[] attrsI={
            0x010100d0, 0x01010199 };

        public static final int[] attrsJ={
            0x01010199, 0x01010449, 0x0101044a, 0x0101044b };

        public static final int[] attrsK={
            0x7f040133 };

        public static final int[] attrsL={
            0x010100d4, 0x0101048f, 0x01010540, 0x7f0400e1, 
            0x7f0400e9, 0x7f040186 };

        /**
         * Four consecutive ids, so index i holds 0x7f04021a + i.
         */
        public static final int[] attrsM={
            0x7f04021a, 0x7f04021b, 0x7f04021c, 0x7f04021d };

        public static final int[] attrsN={
            0x7f040184, 0x7f040185 };

        public static final int[] attrsO={
            0x01010119, 0x7f040216, 0x7f04027c, 0x7f04027d };

        public static final int[] attrsP={
            0x01010142, 0x7f040278, 0x7f040279, 0x7f04027a };

        /**
         * Seven ids, all with top byte 0x01. Index 0, 0x01010034, is also index 0 of attrsR,
         * attrsZ and attrsMixL.
         */
        public static final int[] attrsQ={
            0x01010034, 0x0101016d, 0x0101016e, 0x0101016f, 
            0x01010170, 0x01010392, 0x01010393 };

        public static final int[] attrsR={
            0x01010034, 0x7f04003a, 0x7f04003b, 0x7f04003c, 
            0x7f04003d, 0x7f04003e, 0x7f0400fc, 0x7f040100, 
            0x7f040147, 0x7f040187, 0x7f040253 };

        /**
         * 121 ids, indices 0 to 120, the largest table here; only indices 0 and 1 carry the 0x01
         * prefix. Index math depends on the exact sequence. The two 0x01 values, then 0x7f040003
         * to 0x7f04000f (13 values), then 0x7f040011 to 0x7f040021 (17 values) fill indices 0 to
         * 31. That puts 0x7f040024 at 32, 0x7f040025 at 33, 0x7f040026 at 34 and 0x7f040027 at 35.
         */
        public static final int[] attrsS={
            0x01010057, 0x010100ae, 0x7f040003, 0x7f040004, 
            0x7f040005, 0x7f040006, 0x7f040007, 0x7f040008, 
            0x7f040009, 0x7f04000a, 0x7f04000b, 0x7f04000c, 
            0x7f04000d, 0x7f04000e, 0x7f04000f, 0x7f040011, 
            0x7f040012, 0x7f040013, 0x7f040014, 0x7f040015, 
            0x7f040016, 0x7f040017, 0x7f040018, 0x7f040019, 
            0x7f04001a, 0x7f04001b, 0x7f04001c, 0x7f04001d, 
            0x7f04001e, 0x7f04001f, 0x7f040020, 0x7f040021, 
            0x7f040024, 0x7f040025, 0x7f040026, 0x7f040027, 
            0x7f040028, 0x7f040039, 0x7f040052, 0x7f040067, 
            0x7f040068, 0x7f040069, 0x7f04006a, 0x7f04006b, 
            0x7f04006f, 0x7f040070, 0x7f04007e, 0x7f040083, 
            0x7f0400a5, 0x7f0400a6, 0x7f0400a7, 0x7f0400a8, 
            0x7f0400a9, 0x7f0400aa, 0x7f0400ab, 0x7f0400ac, 
            0x7f0400ad, 0x7f0400af, 0x7f0400c4, 0x7f0400d0, 
            0x7f0400d1, 0x7f0400d2, 0x7f0400d6, 0x7f0400d8, 
            0x7f0400dc, 0x7f0400dd, 0x7f0400de, 0x7f0400df, 
            0x7f0400e0, 0x7f040121, 0x7f04012e, 0x7f040189, 
            0x7f04018a, 0x7f04018d, 0x7f04018e, 0x7f04018f, 
            0x7f040190, 0x7f040191, 0x7f040192, 0x7f040193, 
            0x7f0401ad, 0x7f0401ae, 0x7f0401af, 0x7f0401bf, 
            0x7f0401c1, 0x7f0401ec, 0x7f0401ee, 0x7f0401ef, 
            0x7f0401f0, 0x7f040200, 0x7f040202, 0x7f040203, 
            0x7f040204, 0x7f040212, 0x7f040213, 0x7f04022e, 
            0x7f04025e, 0x7f04025f, 0x7f040260, 0x7f040261, 
            0x7f040263, 0x7f040264, 0x7f040265, 0x7f040266, 
            0x7f04026a, 0x7f04026b, 0x7f04028b, 0x7f04028c, 
            0x7f04028d, 0x7f04028e, 0x7f04029e, 0x7f0402a3, 
            0x7f0402a4, 0x7f0402a5, 0x7f0402a6, 0x7f0402a7, 
            0x7f0402a8, 0x7f0402a9, 0x7f0402aa, 0x7f0402ab, 
            0x7f0402ac };

        public static final int[] attrsT={
            0x7f0400cf, 0x7f040114, 0x7f0402a2 };

        public static final int[] attrsU={
            0x7f040042, 0x7f0400f1, 0x7f0400f2, 0x7f0400f3, 
            0x7f0400f4, 0x7f04011a };

        public static final int[] attrsV={
            0x7f0400e1, 0x7f040134, 0x7f040136, 0x7f040139, 
            0x7f04013a, 0x7f040141, 0x7f040142, 0x7f040143, 
            0x7f040146, 0x7f04019d };

        public static final int[] attrsW={
            0x7f040048, 0x7f040049, 0x7f04004b, 0x7f04004c };

        public static final int[] attrsX={
            0x7f040029 };

        /**
         * 13 ids: two 0x01-prefixed values, then 0x7f040073 to 0x7f040078 at indices 2 to 7, then
         * 0x7f0400be to 0x7f0400c2 at indices 8 to 12.
         */
        public static final int[] attrsY={
            0x0101013f, 0x01010140, 0x7f040073, 0x7f040074, 
            0x7f040075, 0x7f040076, 0x7f040077, 0x7f040078, 
            0x7f0400be, 0x7f0400bf, 0x7f0400c0, 0x7f0400c1, 
            0x7f0400c2 };

        /**
         * 34 ids, indices 0 to 33. The first five carry the 0x01 prefix, so 0x7f040080 lands at
         * index 5.
         */
        public static final int[] attrsZ={
            0x01010034, 0x010100ab, 0x0101011f, 0x0101014f, 
            0x010101e5, 0x7f040080, 0x7f040081, 0x7f040082, 
            0x7f040084, 0x7f040085, 0x7f040086, 0x7f040088, 
            0x7f040089, 0x7f04008a, 0x7f04008b, 0x7f04008c, 
            0x7f04008d, 0x7f040092, 0x7f040093, 0x7f040094, 
            0x7f040098, 0x7f040099, 0x7f04009a, 0x7f04009b, 
            0x7f04009c, 0x7f04009d, 0x7f04009e, 0x7f040118, 
            0x7f040126, 0x7f04012a, 0x7f0401f4, 0x7f040208, 
            0x7f04026c, 0x7f040272 };

        public static final int[] attrsCapA={
            0x7f04007f, 0x7f04008e, 0x7f04008f, 0x7f040090, 
            0x7f04020c, 0x7f04020d };

        /**
         * Same two ids in the same order as attrsMixY, held in a separate array object.
         */
        public static final int[] attrsCapB={
            0x7f040050, 0x7f040051 };

        public static final int[] attrsCapC={
            0x7f04002e, 0x7f04002f, 0x7f040033, 0x7f040034, 
            0x7f04004d, 0x7f04004e, 0x7f04011b, 0x7f04011d, 
            0x7f04011f, 0x7f04019b, 0x7f0401c2, 0x7f040218, 
            0x7f04022b, 0x7f04026f, 0x7f040296, 0x7f040297, 
            0x7f040298, 0x7f04029a, 0x7f04029b, 0x7f04029c };

        public static final int[] attrsCapD={
            0x7f0400a2, 0x7f0400a3, 0x7f0400c3, 0x7f0400ea, 
            0x7f0400eb, 0x7f0400ec, 0x7f0400ed, 0x7f0400ee, 
            0x7f0400ef, 0x7f0400f0, 0x7f0401fb, 0x7f0401fd, 
            0x7f04021f, 0x7f04027e, 0x7f04027f, 0x7f04028a };

        public static final int[] attrsCapE={
            0x7f04014d, 0x7f04014e };

        public static final int[] attrsCapF={
            0x010101a5, 0x0101031f, 0x7f04002a };

        public static final int[] attrsCapG={
            0x01010107, 0x7f040071, 0x7f040072 };

        /**
         * 60 ids. From index 10 it climbs one by one from 0x7f04014f to 0x7f040180, skipping only
         * 0x7f040178, which makes 49 values at indices 10 to 58; 0x7f040183 closes it at index 59.
         * attrsCapJ holds the same run with the same gap but starts it at index 31, so indices
         * from one table cannot be reused for the other.
         */
        public static final int[] attrsCapH={
            0x010100c4, 0x0101011f, 0x01010120, 0x0101013f, 
            0x01010140, 0x7f040045, 0x7f040046, 0x7f04007d, 
            0x7f0400b4, 0x7f0400b5, 0x7f04014f, 0x7f040150, 
            0x7f040151, 0x7f040152, 0x7f040153, 0x7f040154, 
            0x7f040155, 0x7f040156, 0x7f040157, 0x7f040158, 
            0x7f040159, 0x7f04015a, 0x7f04015b, 0x7f04015c, 
            0x7f04015d, 0x7f04015e, 0x7f04015f, 0x7f040160, 
            0x7f040161, 0x7f040162, 0x7f040163, 0x7f040164, 
            0x7f040165, 0x7f040166, 0x7f040167, 0x7f040168, 
            0x7f040169, 0x7f04016a, 0x7f04016b, 0x7f04016c, 
            0x7f04016d, 0x7f04016e, 0x7f04016f, 0x7f040170, 
            0x7f040171, 0x7f040172, 0x7f040173, 0x7f040174, 
            0x7f040175, 0x7f040176, 0x7f040177, 0x7f040179, 
            0x7f04017a, 0x7f04017b, 0x7f04017c, 0x7f04017d, 
            0x7f04017e, 0x7f04017f, 0x7f040180, 0x7f040183 };

        public static final int[] attrsCapI={
            0x7f0400b6, 0x7f0400e2 };

        /**
         * 80 ids. The 27 ids with the 0x01 prefix fill indices 0 to 26, and 0x7f040045,
         * 0x7f040046, 0x7f04007d and 0x7f0400b5 fill 27 to 30. The 49-value run from 0x7f04014f to
         * 0x7f040180, without 0x7f040178, fills 31 to 79. So 0x7f04014f is index 31 here against
         * index 10 in attrsCapH.
         */
        public static final int[] attrsCapJ={
            0x010100c4, 0x010100d0, 0x010100dc, 0x010100f4, 
            0x010100f5, 0x010100f7, 0x010100f8, 0x010100f9, 
            0x010100fa, 0x0101011f, 0x01010120, 0x0101013f, 
            0x01010140, 0x0101031f, 0x01010320, 0x01010321, 
            0x01010322, 0x01010323, 0x01010324, 0x01010325, 
            0x01010326, 0x01010327, 0x01010328, 0x010103b5, 
            0x010103b6, 0x010103fa, 0x01010440, 0x7f040045, 
            0x7f040046, 0x7f04007d, 0x7f0400b5, 0x7f04014f, 
            0x7f040150, 0x7f040151, 0x7f040152, 0x7f040153, 
            0x7f040154, 0x7f040155, 0x7f040156, 0x7f040157, 
            0x7f040158, 0x7f040159, 0x7f04015a, 0x7f04015b, 
            0x7f04015c, 0x7f04015d, 0x7f04015e, 0x7f04015f, 
            0x7f040160, 0x7f040161, 0x7f040162, 0x7f040163, 
            0x7f040164, 0x7f040165, 0x7f040166, 0x7f040167, 
            0x7f040168, 0x7f040169, 0x7f04016a, 0x7f04016b, 
            0x7f04016c, 0x7f04016d, 0x7f04016e, 0x7f04016f, 
            0x7f040170, 0x7f040171, 0x7f040172, 0x7f040173, 
            0x7f040174, 0x7f040175, 0x7f040176, 0x7f040177, 
            0x7f040179, 0x7f04017a, 0x7f04017b, 0x7f04017c, 
            0x7f04017d, 0x7f04017e, 0x7f04017f, 0x7f040180 };

        public static final int[] attrsCapK={
            0x7f040145, 0x7f04021e };

        /**
         * Index 4 holds 0x7f040178, the one value that attrsCapH and attrsCapJ both leave out of
         * their runs. Index 0 matches attrsB.
         */
        public static final int[] attrsCapL={
            0x010100b3, 0x7f04014a, 0x7f04014b, 0x7f04014c, 
            0x7f040178, 0x7f040181, 0x7f040182 };

        public static final int[] attrsCapM={
            0x7f040000, 0x7f040001, 0x7f040002 };

        public static final int[] attrsCapN={
            0x7f040058, 0x7f040059 };

        public static final int[] attrsCapO={
            0x7f04029f };

        public static final int[] attrsCapP={
            0x7f040035, 0x7f040036, 0x7f040044, 0x7f0400a4, 
            0x7f0400da, 0x7f040110, 0x7f040211, 0x7f040274 };

        public static final int[] attrsCapQ={
            0x7f040237, 0x7f04023a, 0x7f04023b, 0x7f040246, 
            0x7f04024a, 0x7f04024b, 0x7f04024d };

        /**
         * 13 ids. 0x7f040042 at index 0 is also index 0 of attrsU, index 4 of attrsAe and index 1
         * of attrsMixS.
         */
        public static final int[] attrsCapR={
            0x7f040042, 0x7f040043, 0x7f04004f, 0x7f0400e1, 
            0x7f0400f5, 0x7f0400f6, 0x7f040118, 0x7f040124, 
            0x7f04019a, 0x7f0401c4, 0x7f0401f4, 0x7f040208, 
            0x7f040299 };

        public static final int[] attrsCapS={
            0x7f040047 };

        public static final int[] attrsCapT={
            0x7f04013f, 0x7f040188 };

        /**
         * Six consecutive ids, so index i holds 0x7f040101 + i.
         */
        public static final int[] attrsCapU={
            0x7f040101, 0x7f040102, 0x7f040103, 0x7f040104, 
            0x7f040105, 0x7f040106 };

        public static final int[] attrsCapV={
            0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 
            0x01010570, 0x7f0400ff, 0x7f040107, 0x7f040108, 
            0x7f040109, 0x7f040295 };

        public static final int[] attrsCapW={
            0x01010109, 0x01010200, 0x7f04010d };

        public static final int[] attrsCapX={
            0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 
            0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 
            0x01010510, 0x01010511, 0x01010512, 0x01010513 };

        public static final int[] attrsCapY={
            0x010101a5, 0x01010514 };

        /**
         * Single id, which is index 0 of attrsCapH and attrsCapJ and index 1 of attrsAa.
         */
        public static final int[] attrsCapZ={
            0x010100c4 };

        public static final int[] attrsAa={
            0x010100af, 0x010100c4, 0x01010126, 0x01010127, 
            0x01010128, 0x7f0400d5, 0x7f0400d7, 0x7f04019c, 
            0x7f040207 };

        public static final int[] attrsAb={
            0x010100b3, 0x010100f4, 0x010100f5, 0x01010181 };

        public static final int[] attrsAc={
            0x010102ac, 0x010102ad };

        public static final int[] attrsAd={
            0x7f040037, 0x7f0400d9, 0x7f0400e5, 0x7f0401b5, 
            0x7f0401f1, 0x7f040229 };

        /**
         * 16 ids: four 0x01-prefixed values at indices 0 to 3, then twelve more. The last two,
         * 0x7f040220 and 0x7f040221 at indices 14 and 15, make up all of attrsAf at indices 0 and
         * 1.
         */
        public static final int[] attrsAe={
            0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba, 
            0x7f040042, 0x7f040043, 0x7f0400c6, 0x7f040125, 
            0x7f040127, 0x7f040128, 0x7f040129, 0x7f04012b, 
            0x7f04012c, 0x7f0401f4, 0x7f040220, 0x7f040221 };

        public static final int[] attrsAf={
            0x7f040220, 0x7f040221 };

        public static final int[] attrsAg={
            0x7f040058, 0x7f040059, 0x7f040087, 0x7f040091, 
            0x7f040095, 0x7f0400a5, 0x7f0400a6, 0x7f0400ac, 
            0x7f0400ad, 0x7f0400ae, 0x7f0400e0, 0x7f0400fe, 
            0x7f040196, 0x7f040197, 0x7f0401a3, 0x7f0401fc, 
            0x7f04020e, 0x7f040248, 0x7f040254, 0x7f040255, 
            0x7f040256, 0x7f040257, 0x7f040258, 0x7f040259, 
            0x7f04025a, 0x7f04025b, 0x7f04025c, 0x7f04025d, 
            0x7f040262, 0x7f040267, 0x7f040268, 0x7f04026d };

        public static final int[] attrsAh={
            0x0101000e, 0x010100d0, 0x01010194, 0x010101de, 
            0x010101df, 0x010101e0 };

        /**
         * 23 ids. Thirteen carry the 0x01 prefix, so the first 0x7f value, 0x7f040010, sits at
         * index 13.
         */
        public static final int[] attrsAi={
            0x01010002, 0x0101000e, 0x010100d0, 0x01010106, 
            0x01010194, 0x010101de, 0x010101df, 0x010101e1, 
            0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5, 
            0x0101026f, 0x7f040010, 0x7f040022, 0x7f040023, 
            0x7f04002b, 0x7f0400b7, 0x7f04012b, 0x7f04012c, 
            0x7f0401a6, 0x7f040206, 0x7f04028f };

        public static final int[] attrsAj={
            0x010100ae, 0x0101012c, 0x0101012d, 0x0101012e, 
            0x0101012f, 0x01010130, 0x01010131, 0x7f0401c3, 
            0x7f040223 };

        public static final int[] attrsAk={
            0x7f0401a4, 0x7f0401a5, 0x7f0401c5, 0x7f040252 };

        public static final int[] attrsAl={
            0x010100d4, 0x010100dd, 0x0101011f, 0x7f0400e1, 
            0x7f040112, 0x7f040134, 0x7f040135, 0x7f040138, 
            0x7f04013a, 0x7f040140, 0x7f040143, 0x7f04019d };

        /**
         * Twelve consecutive ids, so index i holds 0x7f0401c9 + i; index 11 gives 0x7f0401d4.
         */
        public static final int[] attrsAm={
            0x7f0401c9, 0x7f0401ca, 0x7f0401cb, 0x7f0401cc, 
            0x7f0401cd, 0x7f0401ce, 0x7f0401cf, 0x7f0401d0, 
            0x7f0401d1, 0x7f0401d2, 0x7f0401d3, 0x7f0401d4 };

        public static final int[] attrsAn={
            0x01010176, 0x010102c9, 0x7f0401a7 };

        public static final int[] attrsAo={
            0x7f040219 };

        /**
         * Twenty consecutive ids that pick up just after attrsAm's last value. Index i holds
         * 0x7f0401d5 + i, ending with 0x7f0401e8 at index 19.
         */
        public static final int[] attrsAp={
            0x7f0401d5, 0x7f0401d6, 0x7f0401d7, 0x7f0401d8, 
            0x7f0401d9, 0x7f0401da, 0x7f0401db, 0x7f0401dc, 
            0x7f0401dd, 0x7f0401de, 0x7f0401df, 0x7f0401e0, 
            0x7f0401e1, 0x7f0401e2, 0x7f0401e3, 0x7f0401e4, 
            0x7f0401e5, 0x7f0401e6, 0x7f0401e7, 0x7f0401e8 };

        public static final int[] attrsAq={
            0x7f0401a8, 0x7f0401ab };

        public static final int[] attrsAr={
            0x010100c4, 0x010100f1, 0x7f0400f7, 0x7f0400f8, 
            0x7f0400f9, 0x7f0400fa, 0x7f0400fb, 0x7f040149, 
            0x7f0401f3, 0x7f040210, 0x7f040217 };

        public static final int[] attrsAs={
            0x7f0401f5, 0x7f0401f6, 0x7f0401f7, 0x7f0401f8, 
            0x7f0401f9, 0x7f0401fa, 0x7f040222, 0x7f04026e };

        public static final int[] attrsAt={
            0x7f0400c7, 0x7f0401ed };

        public static final int[] attrsAu={
            0x7f040131 };

        public static final int[] attrsAv={
            0x7f04004a };

        public static final int[] attrsAw={
            0x010100da, 0x0101011f, 0x01010220, 0x01010264, 
            0x7f040098, 0x7f0400b3, 0x7f0400cd, 0x7f040111, 
            0x7f04012d, 0x7f040148, 0x7f0401e9, 0x7f0401ea, 
            0x7f0401fe, 0x7f0401ff, 0x7f040224, 0x7f04022a, 
            0x7f0402a1 };

        public static final int[] attrsAx={
            0x7f0402a0 };

        public static final int[] attrsAy={
            0x7f04020e, 0x7f04020f };

        public static final int[] attrsAz={
            0x0101011f, 0x7f0400e1, 0x7f040198 };

        public static final int[] attrsMixA={
            0x010100b2, 0x01010176, 0x0101017b, 0x01010262, 
            0x7f0401c0 };

        /**
         * Equal element for element to attrsH; editing one literal leaves the other unchanged.
         */
        public static final int[] attrsMixB={
            0x0101011c, 0x01010194, 0x01010195, 0x01010196, 
            0x0101030c, 0x0101030d };

        /**
         * Single id, also index 0 of attrsJ and index 1 of attrsI.
         */
        public static final int[] attrsMixC={
            0x01010199 };

        public static final int[] attrsMixD={
            0x7f040038, 0x7f0401ac, 0x7f0401eb, 0x7f040215, 
            0x7f04027b, 0x7f0402b3 };

        public static final int[] attrsMixE={
            0x01010124, 0x01010125, 0x01010142, 0x7f040209, 
            0x7f040214, 0x7f04022c, 0x7f04022d, 0x7f04022f, 
            0x7f040275, 0x7f040276, 0x7f040277, 0x7f040292, 
            0x7f040293, 0x7f040294 };

        public static final int[] attrsMixF={
            0x01010002, 0x010100f2, 0x0101014f };

        /**
         * 25 ids taken from 0x7f040230 to 0x7f04024c, a span of 29 with four gaps: 0x7f04023b,
         * 0x7f040246, 0x7f040248 and 0x7f04024b. Three of those gaps appear in attrsCapQ instead.
         * 0x7f040237 is index 7 here and index 0 there, and 0x7f04023a is index 10 here and index
         * 1 there.
         */
        public static final int[] attrsMixG={
            0x7f040230, 0x7f040231, 0x7f040232, 0x7f040233, 
            0x7f040234, 0x7f040235, 0x7f040236, 0x7f040237, 
            0x7f040238, 0x7f040239, 0x7f04023a, 0x7f04023c, 
            0x7f04023d, 0x7f04023e, 0x7f04023f, 0x7f040240, 
            0x7f040241, 0x7f040242, 0x7f040243, 0x7f040244, 
            0x7f040245, 0x7f040247, 0x7f040249, 0x7f04024a, 
            0x7f04024c };

        /**
         * Four consecutive ids, so index i holds 0x7f04024e + i.
         */
        public static final int[] attrsMixH={
            0x7f04024e, 0x7f04024f, 0x7f040250, 0x7f040251 };

        public static final int[] attrsMixI={
            0x01010095, 0x01010096, 0x01010097, 0x01010098, 
            0x0101009a, 0x0101009b, 0x01010161, 0x01010162, 
            0x01010163, 0x01010164, 0x010103ac, 0x7f040100, 
            0x7f040253 };

        public static final int[] attrsMixJ={
            0x0101009a, 0x01010150, 0x7f04005a, 0x7f04005b, 
            0x7f04005c, 0x7f04005d, 0x7f04005e, 0x7f04005f, 
            0x7f040060, 0x7f040061, 0x7f040062, 0x7f0400c8, 
            0x7f0400c9, 0x7f0400ca, 0x7f0400cb, 0x7f0400e6, 
            0x7f0400e7, 0x7f040115, 0x7f040116, 0x7f040117, 
            0x7f04011c, 0x7f04011e, 0x7f040120, 0x7f0401b0, 
            0x7f0401b1, 0x7f0401b2, 0x7f0401b3, 0x7f0401b4 };

        /**
         * Both ids also sit in attrsS, at indices 34 and 35.
         */
        public static final int[] attrsMixK={
            0x7f040026, 0x7f040027 };

        public static final int[] attrsMixL={
            0x01010034, 0x7f0400e3, 0x7f0400e4 };

        public static final int[] attrsMixM={
            0x7f040097, 0x7f04010a, 0x7f04010b, 0x7f04010c, 
            0x7f040205, 0x7f040269, 0x7f040270, 0x7f040271, 
            0x7f040286 };

        @Deprecated
        public static final int[] attrsMixN={
            0x010100af, 0x01010140, 0x7f04006c, 0x7f0400a0, 
            0x7f0400a1, 0x7f0400b8, 0x7f0400b9, 0x7f0400ba, 
            0x7f0400bb, 0x7f0400bc, 0x7f0400bd, 0x7f040194, 
            0x7f040195, 0x7f040199, 0x7f0401a0, 0x7f0401a1, 
            0x7f0401c0, 0x7f040225, 0x7f040226, 0x7f040227, 
            0x7f04027e, 0x7f040280, 0x7f040281, 0x7f040282, 
            0x7f040283, 0x7f040284, 0x7f040285, 0x7f040287, 
            0x7f040288 };

        public static final int[] attrsMixO={
            0x7f0400a4, 0x7f0400d3 };

        /**
         * Four consecutive ids, so index i holds 0x7f040063 + i.
         */
        public static final int[] attrsMixP={
            0x7f040063, 0x7f040064, 0x7f040065, 0x7f040066 };

        /**
         * Indices 0 to 2 match attrsBa exactly; only index 3 differs.
         */
        public static final int[] attrsMixQ={
            0x01010095, 0x01010098, 0x01010198, 0x7f04002d };

        public static final int[] attrsMixR={
            0x01010000, 0x010100da, 0x7f0401a9, 0x7f0401aa, 
            0x7f040273 };

        public static final int[] attrsMixS={
            0x010100d4, 0x7f040042, 0x7f040043 };

        public static final int[] attrsMixT={
            0x7f0400ce, 0x7f040137, 0x7f04013c, 0x7f04013d, 
            0x7f04013e, 0x7f040144 };

        public static final int[] attrsMixU={
            0x010100d0, 0x010100f2, 0x010100f3 };

        /**
         * Six consecutive ids, so index i holds 0x7f0402ad + i.
         */
        public static final int[] attrsMixV={
            0x7f0402ad, 0x7f0402ae, 0x7f0402af, 0x7f0402b0, 
            0x7f0402b1, 0x7f0402b2 };

        public static final int[] attrsMixW={
            0x7f04002c, 0x7f040096, 0x7f0400fd, 0x7f040201 };

        public static final int[] attrsMixX={
            0x7f04019e, 0x7f0401f2, 0x7f04029d };

        /**
         * Same pair in the same order as attrsCapB, held in a separate array object.
         */
        public static final int[] attrsMixY={
            0x7f040050, 0x7f040051 };

        public static final int[] attrsMixZ={
            0x7f0401b6, 0x7f0401b8, 0x7f0401b9, 0x7f0401bd, 
            0x7f0401be };

        /**
         * Four ids. Indices 0 to 2 match attrsMixQ, and only index 3 differs: 0x7f0401b7 here
         * against 0x7f04002d there.
         */
        public static final int[] attrsBa={
            0x01010095, 0x01010098, 0x01010198, 0x7f0401b7 };
    };
}
