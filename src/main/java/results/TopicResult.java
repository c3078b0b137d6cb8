/*
 * Groups a topic, an integer position and a list of recommended apps as public fields of one
 * result.
 */
package results;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;

import java.util.ArrayList;

public class TopicResult {
    public TopicInfo topic;
    public int position;
    public ArrayList<RcmAppInfo> apps;
}
