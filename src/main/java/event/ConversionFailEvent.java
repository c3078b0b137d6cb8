package event;

import com.tencent.belnonor.file.data.conversioncontroller.ConversionItem;

/**
 * EventBus event of a file conversion: the conversion item that failed.
 */
public class ConversionFailEvent {

    public final ConversionItem item;

    public ConversionFailEvent(ConversionItem item) {
        this.item = item;
    }
}
