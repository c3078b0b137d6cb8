/*
 * Holds the views of a recommendation card, found once in the constructor. buttonView is typed as
 * View rather than TextView. No flip faces are set, so removeItem does nothing.
 */
package doctor.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class RecommendViewHolder extends BaseFlipViewHolder {
    
    public ImageView icon;
    public TextView titleText;
    public View buttonView;
    public ImageView closeButton;
    public TextView adLabel;

    public RecommendViewHolder(View itemView) {
        super(itemView);

        // 初始化推荐卡视图
        icon = itemView.findViewById(R.id.type_recommend_icon);
        titleText = itemView.findViewById(R.id.type_recommend_title);
        buttonView = itemView.findViewById(R.id.type_recommend_button);
        closeButton = itemView.findViewById(R.id.close);

        adLabel = itemView.findViewById(R.id.ad_label);
    }

}
