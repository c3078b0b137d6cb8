package model;

/**
 * A text row with an arrow: title and subtitle (QSLTextArrowItemView).
 */
public class TextArrowItemData extends ItemData {

    public TextArrowItemData(CharSequence title, CharSequence subtitle) {
        super(title, subtitle);
    }
}
