package doctor.viewholder;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

public class ProblemViewHolder extends BaseFlipViewHolder {
    public ImageView icon;
    public TextView titleText;
    public TextView descText;
    public TextView actionButton; // 体检结果按钮
    public TextView doneTitleText;

    /**
     * Package-private, so only code in this package, such as the factory, can create it.
     */
    ProblemViewHolder(View itemView) {
        super(itemView);

        // 初始化体检结果视图
        icon = itemView.findViewById(R.id.type_problem_icon);
        titleText = itemView.findViewById(R.id.type_problem_title);
        descText = itemView.findViewById(R.id.type_problem_desc);
        actionButton = itemView.findViewById(R.id.type_problem_button);

        // 初始化修复完成视图
        doneTitleText = itemView.findViewById(R.id.done_title_tv);

        frontView = itemView.findViewById(R.id.flip_front);
        backView = itemView.findViewById(R.id.flip_back);
        FileLog.logInfo(this.toString(), "ProblemViewHolder "+frontView);
    }

    /**
     * setTranslationX(0) returns the item to its laid-out position. This undoes the slide-out
     * for any item. The rotation already ends at 0, and the face visibility is restored by
     * showFront, not here.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void reset() {
        FileLog.logInfo(TAG, "reset()");

        // On API levels without setTranslationX, only invalidate runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            itemView.setTranslationX(0);
        }
        itemView.invalidate();
    }
}
