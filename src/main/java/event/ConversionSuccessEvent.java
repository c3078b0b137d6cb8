package event;

import com.tencent.belnonor.file.data.conversioncontroller.ConversionItem;

/**
 * EventBus event of a file conversion: the conversion item that finished.
 */
public class ConversionSuccessEvent {

    public final ConversionItem item;

    public ConversionSuccessEvent(ConversionItem item) {
        this.item = item;
    }
}
