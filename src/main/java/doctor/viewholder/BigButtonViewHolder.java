/*
 * Holds the views of a recommendation card with a large button, found once in the constructor so
 * binding code can set them directly. No front or back face is assigned, so removeItem has no
 * effect on this holder.
 */
package doctor.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class BigButtonViewHolder extends BaseFlipViewHolder {
    public ImageView icon;
    public TextView titleText;
    public TextView descText;
    public TextView actionButton;
    public ImageView closeButton;

    public TextView adLabel;

    public BigButtonViewHolder(View itemView) {
        super(itemView);

        // 初始化推荐卡视图
        icon = itemView.findViewById(R.id.type_recommend_icon);
        titleText = itemView.findViewById(R.id.type_recommend_title);
        descText = itemView.findViewById(R.id.type_recommend_desc);
        actionButton = itemView.findViewById(R.id.type_recommend_button);
        closeButton = itemView.findViewById(R.id.close);

        adLabel = itemView.findViewById(R.id.ad_label);
    }

}
