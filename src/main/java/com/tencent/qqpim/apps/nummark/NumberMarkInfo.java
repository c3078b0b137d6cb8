// One result of a number query (NumberQueryManager): the number, its location and its mark.
package com.tencent.qqpim.apps.nummark;

public class NumberMarkInfo extends MarkInfo {
    /**
     * The number the result is for.
     */
    public String number;

    /**
     * Name of the mark; may be empty, the callers then use the text for the category.
     */
    public String name;

    /**
     * Category of the mark.
     */
    public int category;

    /**
     * Where the number is registered.
     */
    public String area;

    /**
     * Icon of the mark; may be empty.
     */
    public String iconUrl;

    @Override
    public String toString() {
        return "NumberMarkInfo{number=" + number + ", name=" + name + ", category=" + category
                + ", area=" + area + ", tagName=" + tagName + ", iconUrl=" + iconUrl + "}";
    }
}
