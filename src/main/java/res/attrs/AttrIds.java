/*
 * Static tables of attribute ids for dialog, seek bar, list, toolbar and picker styling, with no
 * logic.
 */
package res.attrs;

/**
 * 样式属性 id 数组
 */
public abstract class AttrIds {

    /**
     * Each array is in ascending order, which obtainStyledAttributes requires if these arrays are
     * passed to it. A new id must go in its sorted place, which shifts the index of every later
     * entry.
     */
    public static final int[] dialogAttrs = {16843173, 16843551, 16844359, 2130968622, 2130969188};

    public static final int[] seekBarAttrs = {2130969086, 2130969087, 2130969088, 2130969089, 2130969090,
            2130969091, 2130969092};

    public static final int[] listAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969084,
            2130969093, 2130969094, 2130969095, 2130969784};

    public static final int[] toolbarAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    public static final int[] pickerAttrs = {16843173, 16844052};
}
