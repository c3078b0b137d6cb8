/*
 * Builds or recycles a list row that shows a problem title between two fixed icons. A new row is
 * inflated only when convertView is null, with its child views kept in a holder set as the tag.
 * Later calls reuse that holder and only reset the two icons and the title from entry.problem.
 */
package syncresult.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.PatchedTextView;

import app.AppContext;
import app.gamecard.model.SyncResultEntry;

public class SyncResultProblemHolder {
    public ImageView leftIcon;      // 左侧ICON
    public ImageView rightIcon;     // 右侧ICON
    public PatchedTextView title;       // 标题
    public View background;         // 背景

    /**
     * The click listener is attached only when the row is inflated, so on reuse the listener
     * argument is ignored and the first one stays. A non-null convertView must carry this holder
     * as its tag.
     */
    public static View getView(
            View convertView, @Nullable ViewGroup parent,
            @NonNull SyncResultEntry entry, LayoutInflater layoutInflater, View.OnClickListener listener) {
        SyncResultProblemHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.sync_result_layout_problem_item, parent, false);
            holder = new SyncResultProblemHolder();

            holder.leftIcon = convertView.findViewById(R.id.sync_result_fragment_left_icon);
            holder.rightIcon = convertView.findViewById(R.id.sync_result_fragment_right_icon);
            holder.title = convertView.findViewById(R.id.fragment_solution_title);
            holder.background = convertView.findViewById(R.id.sync_result_fragment_backgournd);

            if(listener != null) {
                // 添加点击事件
                holder.background.setOnClickListener(listener);
            }

            convertView.setTag(holder);
        } else {
            holder = (SyncResultProblemHolder) convertView.getTag();
        }

        holder.leftIcon.setImageDrawable(AppContext.context.getResources().getDrawable(R.drawable.syncinit_icon_warning));
        holder.rightIcon.setImageDrawable(AppContext.context.getResources().getDrawable(R.drawable.sync_result_fragment_right_icon));
        holder.title.setText(entry.problem.title);

        return convertView;
    }
}
