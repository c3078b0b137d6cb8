/*
 * Wrapper around one ConversionItem reference, shaped field-for-field like ItemHolderA.
 */
package app.model.holder;

import com.tencent.belnonor.file.data.conversioncontroller.ConversionItem;

public class ItemHolderB {
    public ConversionItem item;

    public ItemHolderB(ConversionItem item) {
        this.item = item;
    }
}
