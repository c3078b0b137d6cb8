/*
 * Caches the views of a mission row: header, title, subtitle, coin and status texts, a start
 * button text, a score text and the accTip image. All ids come from the app's R class. The fields
 * are package-private, so binding code in health.feed and the SoftRecommendViewHolder subclass
 * read them directly.
 */
package health.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;

public class MissionViewHolder extends RecyclerView.ViewHolder {

    TextView header;
    TextView title;
    TextView subtitle;
    TextView receiveCoin;
    TextView accomplished;
    TextView startMission;
    TextView score;

    ImageView accTip;


    public MissionViewHolder(View itemView) {
        super(itemView);

        header = (TextView) itemView.findViewById(R.id.mission_normal_header);
        title = (TextView) itemView.findViewById(R.id.mission_normal_title);
        subtitle = (TextView) itemView.findViewById(R.id.mission_normal_subtitle);
        receiveCoin = (TextView) itemView.findViewById(R.id.mission_normal_receive_coin);
        accomplished = (TextView) itemView.findViewById(R.id.mission_normal_accomplished);
        startMission = (TextView) itemView.findViewById(R.id.mission_normal_start_mission);

        // The score and accTip ids are named for other layouts. findViewById returns null for any
        // id the inflated row lacks, so binding code must allow for that.
        score = (TextView) itemView.findViewById(R.id.health_autorun_recommend_score);

        accTip = (ImageView) itemView.findViewById(R.id.health_mission_daily_accTip);

    }

}
