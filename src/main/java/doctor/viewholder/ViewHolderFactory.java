/*
 * Maps a RecyclerView view type to an inflated card layout and its holder. Types 1, 2, 3, 4, 5, 6
 * and 8 are known, and 4 and 5 share TitleViewHolder over different layouts. A null context or
 * parent throws IllegalArgumentException. Any other type, 7 included, throws a checked Exception,
 * so callers never get a null holder.
 */
package doctor.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

public class ViewHolderFactory {
    public static final String TAG = "d";

    public static RecyclerView.ViewHolder createViewHolder(Context ctx, ViewGroup viewGroup, int viewType) throws Exception {
        if (ctx == null) {
            throw new IllegalArgumentException("ctx may not be null!");
        }
         if (viewGroup == null) {
             throw new IllegalArgumentException("viewGroup may not be null!");
         }

        BaseFlipViewHolder baseFlipViewHolder = null;

        FileLog.logInfo(TAG, "getViewHolder type=" + viewType);

        switch (viewType) {
            case 1:
                {
                    // attachToRoot is false: the parent only supplies layout params, and
                    // RecyclerView attaches the view itself.
                    View view = LayoutInflater.from(ctx).inflate(R.layout.doctor_bottom_card_type_problem, viewGroup, false);
                    ProblemViewHolder problemViewHolder = new ProblemViewHolder(view);
                    baseFlipViewHolder = problemViewHolder;
                }
                break;
            case 2:
                {
                    View view = LayoutInflater.from(ctx).inflate(R.layout.doctor_bottom_card_type_function_data_protection, viewGroup, false);
                    DataProtectionViewHolder dataProtectionViewHolder = new DataProtectionViewHolder(view);
                    baseFlipViewHolder = dataProtectionViewHolder;
                }
                break;
            case 3:
                {
                    View view = LayoutInflater.from(ctx).inflate(R.layout.doctor_bottom_card_type_recommend, viewGroup, false);
                    RecommendViewHolder recommendViewHolder = new RecommendViewHolder(view);
                    baseFlipViewHolder = recommendViewHolder;
                }
                break;
            // Types 4 and 5 differ only in layout, and neither holder has flip faces.
            case 4:
                {
                    View view = LayoutInflater.from(ctx).inflate(R.layout.doctor_bottom_card_type_title_holder, viewGroup, false);
                    TitleViewHolder titleViewHolder = new TitleViewHolder(view);
                    baseFlipViewHolder = titleViewHolder;
                }
                break;
            case 5:
                {
                    // The bottom layout reuses TitleViewHolder, which looks up no views.
                    View view = LayoutInflater.from(ctx).inflate(R.layout.doctor_bottom_card_type_bottom_holder, viewGroup, false);
                    TitleViewHolder titleViewHolder = new TitleViewHolder(view);
                    baseFlipViewHolder = titleViewHolder;
                }
                break;
            case 6:
                {
                    View view = LayoutInflater.from(ctx).inflate(R.layout.doctor_gallery_holder, viewGroup, false);
                    GalleryViewHolder galleryViewHolder = new GalleryViewHolder(view);
                    baseFlipViewHolder = galleryViewHolder;
                }
                break;
            case 8:
                {
                    View view = LayoutInflater.from(ctx).inflate(R.layout.doctor_bottom_card_type_recommend_big_button, viewGroup, false);
                    BigButtonViewHolder bigButtonViewHolder = new BigButtonViewHolder(view);
                    baseFlipViewHolder = bigButtonViewHolder;
                }
                break;
            // Unknown types, including 7, leave the holder null and reach the throw below.
            default:
                break;
        }

        // Throwing here keeps a null holder from reaching RecyclerView.
        if (baseFlipViewHolder == null) {
            throw new Exception("viewType not defined");
        }
        
        return baseFlipViewHolder;
    }
}
