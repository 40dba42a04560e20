/*
 * Supplies the lookup tables and row width that TableDecoder needs to run a byte-level state
 * machine for one charset. Variant 0 fills the GB2312 tables and variant 1 fills the UTF-8 ones.
 * The tables live in static fields, and each instance's getters pick the matching set by its
 * variant. getRanges maps a byte to a 4-bit class, getValues maps state times getCount plus class
 * to the next 4-bit state, and getName gives the charset reported when that machine decides.
 */
package codec;

import app.ui.util.ViewUtils;

/**
 * 编码探测用的字节类别表与状态转移表；variant 为 0 时是 GB2312，其余为 UTF-8
 */
public final class CodecTable extends ViewUtils {
    /**
     * Shared by all instances: each constructor call rewrites the fields of its own variant with
     * the same values.
     */
    public static String charsetA;
    public static String charsetB;
    /**
     * Every table packs eight 4-bit entries per int, lowest nibble first: entry n sits in element
     * n >> 3 at bit offset (n & 7) * 4. With 32 ints, each byte-class table holds 256 entries, one
     * per unsigned byte value.
     */
    public static int[] lookupA;    // GB2312 字节类别
    /**
     * 2 ints give 16 entries, which is 4 rows of blockSizeA = 4 entries each.
     */
    public static int[] lookupB;    // GB2312 状态转移
    public static int[] lookupC;    // UTF-8 字节类别
    /**
     * 26 ints give 208 entries, which is 13 rows of blockSizeB = 16 entries each.
     */
    public static int[] lookupD;    // UTF-8 状态转移
    /**
     * Row width of the transition table: the decoder indexes getValues() at state * getCount() +
     * byte class, so a class at or above the width reads into the next state's row.
     */
    public static int blockSizeA;
    public static int blockSizeB;
    /**
     * Selects which static set the getters return: 0 selects the GB2312 set and any other value
     * selects the UTF-8 set.
     */
    public final int variant;

    public CodecTable(int i) {
        super();
        variant = i;
        // The constructor fills the GB2312 fields for 0 and for any unlisted value; only 1 fills
        // the UTF-8 fields.
        switch (i) {
            case 0:
            default: {
                int[] lA = new int[32];
                lookupA = lA;
                lA[0] = 286331153;
                lA[1] = 1118481;
                lA[2] = 286331153;
                lA[3] = 286327057;
                lA[4] = 286331153;
                lA[5] = 286331153;
                lA[6] = 286331153;
                lA[7] = 286331153;
                lA[8] = 286331153;
                lA[9] = 286331153;
                lA[10] = 286331153;
                lA[11] = 286331153;
                lA[12] = 286331153;
                lA[13] = 286331153;
                lA[14] = 286331153;
                lA[15] = 286331153;
                lA[16] = 0;
                lA[17] = 0;
                lA[18] = 0;
                lA[19] = 0;
                lA[20] = 572662304;
                lA[21] = 858993442;
                lA[22] = 572662306;
                lA[23] = 572662306;
                lA[24] = 572662306;
                lA[25] = 572662306;
                lA[26] = 572662306;
                lA[27] = 572662306;
                lA[28] = 572662306;
                lA[29] = 572662306;
                lA[30] = 572662306;
                lA[31] = 35791394;
                int[] lB = new int[2];
                lookupB = lB;
                lB[0] = 286331649;
                lB[1] = 1122850;
                charsetA = "GB2312";
                blockSizeA = 4;
                break;
            }


            case 1: {
                int[] lC = new int[32];
                lookupC = lC;
                lC[0] = 286331153;
                lC[1] = 1118481;
                lC[2] = 286331153;
                lC[3] = 286327057;
                lC[4] = 286331153;
                lC[5] = 286331153;
                lC[6] = 286331153;
                lC[7] = 286331153;
                lC[8] = 286331153;
                lC[9] = 286331153;
                lC[10] = 286331153;
                lC[11] = 286331153;
                lC[12] = 286331153;
                lC[13] = 286331153;
                lC[14] = 286331153;
                lC[15] = 286331153;
                lC[16] = 858989090;
                lC[17] = 1145324612;
                lC[18] = 1145324612;
                lC[19] = 1145324612;
                lC[20] = 1431655765;
                lC[21] = 1431655765;
                lC[22] = 1431655765;
                lC[23] = 1431655765;
                lC[24] = 1717986816;
                lC[25] = 1717986918;
                lC[26] = 1717986918;
                lC[27] = 1717986918;
                lC[28] = -2004318073;
                lC[29] = -2003269496;
                lC[30] = -1145324614;
                lC[31] = 16702940;
                int[] lD = new int[26];
                lookupD = lD;
                lD[0] = -1408167679;
                lD[1] = 878082233;
                lD[2] = 286331153;
                lD[3] = 286331153;
                lD[4] = 572662306;
                lD[5] = 572662306;
                lD[6] = 290805009;
                lD[7] = 286331153;
                lD[8] = 290803985;
                lD[9] = 286331153;
                lD[10] = 293041937;
                lD[11] = 286331153;
                lD[12] = 293015825;
                lD[13] = 286331153;
                lD[14] = 295278865;
                lD[15] = 286331153;
                lD[16] = 295244049;
                lD[17] = 286331153;
                lD[18] = 298634257;
                lD[19] = 286331153;
                lD[20] = 297865489;
                lD[21] = 286331153;
                lD[22] = 287099921;
                lD[23] = 286331153;
                lD[24] = 285212689;
                lD[25] = 286331153;
                charsetB = "UTF-8";
                blockSizeB = 16;
                break;
            }
        }
    }

    /**
     * Byte-class table for this variant, indexed by the unsigned byte value through the nibble
     * packing.
     */
    @Override
    public final int[] getRanges() {
        switch (variant) {
            case 0: {
                return lookupA;
            }
            case 1:
            default:
                break;
        }
        return lookupC;
    }

    @Override
    public final String getName() {
        switch (variant) {
            case 0: {
                return charsetA;
            }
            case 1:
            default:
                break;
        }
        return charsetB;
    }

    /**
     * Row width used as the state multiplier: 4 for variant 0, 16 otherwise.
     */
    @Override
    public final int getCount() {
        switch (variant) {
            case 0: {
                return blockSizeA;
            }
            case 1:
            default:
                break;
        }
        return blockSizeB;
    }

    /**
     * Transition table for this variant. A result of 1 makes TableDecoder drop the machine, and 2
     * makes it report getName() as the charset. Any other value becomes the next state.
     */
    @Override
    public final int[] getValues() {
        switch (variant) {
            case 0: {
                return lookupB;
            }
            case 1:
            default:
                break;
        }
        return lookupD;
    }

    /**
     * The tables hold no per-use state, so there is nothing to reset or release.
     */
    public final void onReset() {
    }

    public final void release() {
    }
}
