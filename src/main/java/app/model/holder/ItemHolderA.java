/*
 * Wrapper around one ConversionItem reference held in a public mutable field.
 */
package app.model.holder;

import com.tencent.belnonor.file.data.conversioncontroller.ConversionItem;

public class ItemHolderA {
    public ConversionItem item;

    public ItemHolderA(ConversionItem item) {
        this.item = item;
    }
}
