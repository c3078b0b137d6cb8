package event;

import com.tencent.belnonor.file.data.conversioncontroller.ConversionItem;

/**
 * EventBus event of a file conversion: the conversion item whose progress changed.
 */
public class ConversionProgressEvent {

    public final ConversionItem item;

    public ConversionProgressEvent(ConversionItem item) {
        this.item = item;
    }
}
