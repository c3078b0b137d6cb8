package topic.model;

import com.tencent.belnonor.apps.obterel.object.SoftItem;

import java.util.List;

/**
 * One category of the offline-alliance app list: its title and its apps. timestamp carries the
 * id of the config batch the category came from; the recommend column is the one whose id is
 * 5000121.
 */
public class SoftTopic {

    public String title;
    public List<SoftItem> softItems;
    public long timestamp;

    @Override
    public String toString() {
        return "SoftTopic{title=" + title + ", timestamp=" + timestamp
                + ", softItems=" + (softItems == null ? "null" : String.valueOf(softItems.size())) + "}";
    }
}
