/*
 * Full-width text item with a checked flag.
 */
package app.obterel.item;

public class TextItem extends ListItem {
    public TextItem() {
        spanSize = 12;
        layoutType = 9;
        cornerType = 0;
    }

    public String text = "";
    public boolean checked;

    /**
     * Does nothing if either side is null. Otherwise copies the text, the checked state and all
     * three layout fields onto desc.
     */
    public static void copy(TextItem desc, TextItem data) {
        if(desc == null || data == null){
            return;
        }
        desc.text = data.text;
        desc.checked = data.checked;
        desc.spanSize = data.spanSize;
        desc.layoutType = data.layoutType;
        desc.cornerType = data.cornerType;
    }
}
