package app.recommend.model;

import com.tencent.belnonor.apps.recommend.object.TopicInfo;

import java.util.ArrayList;

/**
 * A topic row of the game list: the topic, the apps recommended under it and its position.
 */
public class TopicRecommendation {
    public TopicInfo topic;
    public ArrayList apps;
    public int position;
}
