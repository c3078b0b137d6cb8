/*
 * Builds or recycles an ad row with an icon, title, description, action text and one picture whose
 * height follows the image's aspect ratio, all read from entry.card.adItem.displayModel.
 * createView binds the text and icon, clears the picture and records the entry in boundEntry. It
 * then loads the bitmap on a background executor only to learn its dimensions. A runnable posted
 * to the picture checks that boundEntry is still this entry, computes the height from the current
 * screen width and loads the image into the view. With reportJump set, it sends jump, ad-shown and
 * show reports.
 */
package syncresult.view;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.AppContext;
import app.result.jump.ResultReporter;
import app.gamecard.model.SyncResultEntry;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import executor.BackgroundExecutor;
import common.display.ScreenUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.belnonor.ui.newsync.syncresult.SyncResultEntryAdapter;

import java.util.concurrent.ExecutionException;

public class GdtThreePictureViewHolder {
    public ImageView icon;
    public PatchedTextView title;
    public TextView desc;
    public TextView actionButton;
    public ImageView picture1;
    public ImageView closeButton;
    public View bg;
    public TextView adLabel;
    /**
     * Entry of the latest binding. The posted runnable compares it by reference and gives up when
     * the row has since been rebound.
     */
    private SyncResultEntry boundEntry;

    /**
     * Requires entry.card.adItem.displayModel to be non-null, and entry.card.adItem.adInfo as well when
     * reportJump is set. A non-null convertView must carry this holder or the cast throws.
     */
    public static View createView(final int position, View convertView, @Nullable ViewGroup parent, @NonNull final SyncResultEntry entry, LayoutInflater inflater, final SyncResultEntryAdapter.OnItemActionListener itemActionListener, boolean reportJump, View.OnClickListener closeBtnClickListener) {
        final GdtThreePictureViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sync_result_gdtthreepicture_fragment_line, parent, false);
            holder = new GdtThreePictureViewHolder();
            holder.icon = convertView.findViewById(R.id.sync_result_fragemtn_entry_icon);
            holder.title = convertView.findViewById(R.id.sync_result_fragment_entry_title);
            holder.desc = convertView.findViewById(R.id.sync_result_fragment_entry_desc);
            holder.actionButton = convertView.findViewById(R.id.sync_result_fragment_action_button);
            holder.picture1 = convertView.findViewById(R.id.img1);
            holder.bg = convertView.findViewById(R.id.bg);
            holder.closeButton = convertView.findViewById(R.id.close);
            holder.adLabel = convertView.findViewById(R.id.ad_label);
            convertView.setTag(holder);
        } else {
            holder = (GdtThreePictureViewHolder) convertView.getTag();
        }

        // Both bg and the root view report the click with the ad title before calling onItemClick,
        // using the position and entry captured by this call.
        holder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    ResultReporter.reportClick(position, entry.card.adItem.displayModel.title);
                    itemActionListener.onItemClick(position);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    ResultReporter.reportClick(position, entry.card.adItem.displayModel.title);
                    itemActionListener.onItemClick(position);
                }
            }
        });

        if (entry.card.enabled) {
            holder.closeButton.setVisibility(View.VISIBLE);
            holder.adLabel.setVisibility(View.VISIBLE);
            holder.closeButton.setOnClickListener(closeBtnClickListener);
        } else {
            holder.closeButton.setVisibility(View.GONE);
            holder.adLabel.setVisibility(View.GONE);
        }

        holder.title.setText(entry.card.adItem.displayModel.title);
        holder.desc.setText(entry.card.adItem.displayModel.description);
        holder.actionButton.setText(entry.card.adItem.displayModel.buttonText);
        Glide.with(AppContext.context).load(entry.card.adItem.displayModel.iconUrl).into(holder.icon);
        // Cancels any pending load on the picture and empties it, so a recycled row doesn't show
        // the previous ad's image while the new one is measured.
        Glide.with(AppContext.context).clear(holder.picture1);
        holder.boundEntry = entry;
        final GdtThreePictureViewHolder holderRef = holder;
        // submit().get() blocks until the bitmap loads or fails, so the request is made from the
        // background executor.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Glide.with(AppContext.context).asBitmap()
                            .load(entry.card.adItem.displayModel.imageUrl)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    // Only the dimensions are kept. The runnable below captures
                                    // them, and the image is loaded into the view again once its
                                    // height is set.
                                    final int originWidth = resource.getWidth();
                                    final int originHeight = resource.getHeight();
                                    holderRef.picture1.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A rebound row leaves its height and image to the
                                            // newer binding.
                                            if (holderRef.boundEntry != entry) {
                                                return;
                                            }
                                            int screenWidth = AppContext.context.getResources().getDisplayMetrics().widthPixels;
                                            // Unlike the banner row, the width is read on the UI
                                            // thread and reduced by 137 dp.
                                            screenWidth -= ScreenUtil.dpToPx(137.0f);
                                            // 按可用宽度等比缩放图片高度
                                            ViewGroup.LayoutParams params = holderRef.picture1.getLayoutParams();
                                            // The 1.0 forces floating division. Example: a 1080 px
                                            // screen less 137 dp (411 px at density 3) gives 669,
                                            // and a 640×320 image gives 669 / 640 × 320 = 334.5,
                                            // cast to 334.
                                            params.height = (int) (1.0 * screenWidth / originWidth * originHeight);
                                            holderRef.picture1.setLayoutParams(params);
                                            Glide.with(AppContext.context).load(entry.card.adItem.displayModel.imageUrl).into(holderRef.picture1);
                                        }
                                    });
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    // No runnable is posted on failure, so the picture stays
                                    // cleared and get() throws the ExecutionException caught
                                    // below.
                                    return false;
                                }
                            }).submit()
                            .get();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the executor thread.
                    Thread.currentThread().interrupt();
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        });

        // Each call with reportJump set sends all three reports again, so the caller decides when
        // a show is counted.
        if (reportJump) {
            ResultReporter.reportJump(position, entry.card);
            entry.card.adItem.adInfo.onAdShown(entry.card.adItem.displayModel);
            ResultReporter.reportShow(position, entry.card.adItem.displayModel.title);
        }

        return convertView;
    }
}
