/*
 * A RecyclerView adapter that shows each ad model in one of four layouts, chosen by the model's
 * viewType. Every kind fills the icon, title, description and button text. The three-picture and
 * banner kinds also fetch their large image on a background thread to learn its size, then post to
 * the main thread to set the image view's height so the picture keeps its aspect ratio at a fixed
 * width. Binding tags the item view with its position; the tag lets late size updates skip a view
 * that was rebound, and it gives the click handler the position to report. The listener hears of
 * every bind through onAdBind and of clicks through onClick.
 */
package com.tencent.qqpim.apps.norberia.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tencent.qqpim.R;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import common.display.ScreenUtil;
import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class AdListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored by reference; getItemCount allows null, but binding and getItemViewType index into it
     * directly.
     */
    private ArrayList<AdDisplayModel> ads;
    private OnAdEventListener listener;
    private int cardWidth;


    public AdListAdapter(ArrayList<AdDisplayModel> ads, OnAdEventListener listener) {
        this.ads = ads;
        this.listener = listener;
        DisplayMetrics displayMetrics = AppContext.context.getResources().getDisplayMetrics();
        cardWidth = displayMetrics.widthPixels - 2 * ScreenUtil.dpToPx(20.0F);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AdViewHolder holder = null;
        // Each of the four viewType values taken from the model picks one layout and its holder
        // class.
        switch (viewType) {
            case 198:
                holder = new NormalAdViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.gdt_normalad, parent, false));
                break;
            case 199:
                holder = new TitledAdViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.gdt_normaladwithtitle, parent, false));
                break;

            case 201:

                holder = new ThreePicAdViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.gdt_normaladthreepicture, parent, false));
                break;
            case 200:
                holder = new BannerAdViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.gdt_normaladbanner, parent, false));
                break;
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AdDisplayModel model = ads.get(position);

        // Normal and titled ads bind in exactly the same way; only their inflated layouts differ.
        if (holder instanceof NormalAdViewHolder) {
            NormalAdViewHolder normalAdViewHolder = (NormalAdViewHolder) holder;

            // TextUtils.isEmpty treats null as empty, so the icon is loaded only for a non-empty
            // URL.
            if (!TextUtils.isEmpty(model.iconUrl)) {
                Glide.with(AppContext.context).load(model.iconUrl).into(normalAdViewHolder.icon);
            }


            normalAdViewHolder.title.setText(StringUtil.nullToEmpty(model.title));
            normalAdViewHolder.content.setText(StringUtil.nullToEmpty(model.description));
            normalAdViewHolder.button.setText(StringUtil.nullToEmpty(model.buttonText));
            // The click handler below reads this tag to learn which position was tapped.
            normalAdViewHolder.itemView.setTag(position);
        } else if (holder instanceof TitledAdViewHolder) {
            TitledAdViewHolder titledHolder = (TitledAdViewHolder) holder;
            if (!TextUtils.isEmpty(model.iconUrl)) {
                Glide.with(AppContext.context).load(model.iconUrl).into(titledHolder.icon);
            }


            titledHolder.title.setText(StringUtil.nullToEmpty(model.title));
            titledHolder.content.setText(StringUtil.nullToEmpty(model.description));
            titledHolder.button.setText(StringUtil.nullToEmpty(model.buttonText));
            titledHolder.itemView.setTag(position);

        } else if (holder instanceof ThreePicAdViewHolder) {

            ThreePicAdViewHolder threePicHolder = (ThreePicAdViewHolder) holder;
            if (!TextUtils.isEmpty(model.iconUrl)) {
                Glide.with(AppContext.context).load(model.iconUrl).into(threePicHolder.icon);
            }

            threePicHolder.title.setText(StringUtil.nullToEmpty(model.title));
            threePicHolder.content.setText(StringUtil.nullToEmpty(model.description));
            threePicHolder.button.setText(StringUtil.nullToEmpty(model.buttonText));

            // The fetch runs on BackgroundExecutor because submit().get() blocks until Glide
            // finishes or fails.
            if (!TextUtils.isEmpty(model.imageUrl)) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A bitmap request with a listener; get() waits on this background
                            // thread until the request completes.
                            Glide.with(AppContext.context).asBitmap().load(model.imageUrl).listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onResourceReady(Bitmap resource, Object requestModel, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    // The decoded size supplies the aspect ratio used for the
                                    // view's height.
                                    int bitmapWidth = resource.getWidth();
                                    int bitmapHeight = resource.getHeight();

                                    DisplayMetrics displayMetrics = AppContext.context.getResources().getDisplayMetrics();
                                    // Target width is the screen width minus 120 dp; for example,
                                    // 1080 px at 3x density gives 720, and a 600x300 bitmap then
                                    // gets a height of (720 / 600) * 300 = 360.
                                    int w = displayMetrics.widthPixels - ScreenUtil.dpToPx(120.0F);
                                    // View changes must happen on the main thread, so the resize
                                    // is posted to the main looper.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Skips the update if the holder now carries another
                                            // position's tag, meaning it was rebound during the
                                            // load. The tag set at the end of this branch is
                                            // already in place, because this check runs in a later
                                            // main-thread message.
                                            if (!Integer.valueOf(position).equals(threePicHolder.itemView.getTag())) {
                                                return;
                                            }
                                            ViewGroup.LayoutParams layoutParams = threePicHolder.image.getLayoutParams();
                                            // Multiplying by 1.0 forces floating-point division
                                            // before the cast truncates to whole pixels.
                                            layoutParams.height = (int) ((1.0 * w / bitmapWidth) * bitmapHeight);
                                            threePicHolder.image.setLayoutParams(layoutParams);
                                            // After resizing, the same URL is loaded into the view
                                            // with a normal request.
                                            Glide.with(AppContext.context).load(model.imageUrl).into(threePicHolder.image);
                                        }
                                    });
                                    // Returning false lets Glide pass the bitmap on to the future,
                                    // so get() returns.
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object requestModel, Target<Bitmap> target, boolean isFirstResource) {

                                    // Returning false lets the failure reach the future; get()
                                    // then throws ExecutionException, which is caught below, and
                                    // the view keeps its current size.
                                    return false;
                                }
                            }).submit().get();
                        } catch (InterruptedException e) {
                            // Errors are only printed; the large image stays unloaded.
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Set after the background task is queued; the posted check still sees it, since that
            // check runs later on the main thread.
            threePicHolder.itemView.setTag(position);
        } else if (holder instanceof BannerAdViewHolder) {

            BannerAdViewHolder bannerHolder = (BannerAdViewHolder) holder;
            if (!TextUtils.isEmpty(model.iconUrl)) {
                Glide.with(AppContext.context).load(model.iconUrl).into(bannerHolder.icon);
            }

            bannerHolder.title.setText(StringUtil.nullToEmpty(model.title));
            bannerHolder.content.setText(StringUtil.nullToEmpty(model.description));
            bannerHolder.button.setText(StringUtil.nullToEmpty(model.buttonText));

            // Same two-step load as the three-picture case, but it targets the banner view.
            if (!TextUtils.isEmpty(model.imageUrl)) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Glide.with(AppContext.context).asBitmap().load(model.imageUrl).listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onResourceReady(Bitmap resource, Object requestModel, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    int bitmapWidth = resource.getWidth();
                                    int bitmapHeight = resource.getHeight();

                                    DisplayMetrics displayMetrics = AppContext.context.getResources().getDisplayMetrics();
                                    // Target width is the screen width minus 48 dp; for example,
                                    // 1080 px at 3x density gives 936, and a 1200x400 bitmap then
                                    // gets a height of 312.
                                    int w = displayMetrics.widthPixels - ScreenUtil.dpToPx(48.0F);
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Drops the resize if the holder was rebound to a
                                            // different position in the meantime.
                                            if (!Integer.valueOf(position).equals(bannerHolder.itemView.getTag())) {
                                                return;
                                            }
                                            ViewGroup.LayoutParams layoutParams = bannerHolder.banner.getLayoutParams();
                                            layoutParams.height = (int) ((1.0 * w / bitmapWidth) * bitmapHeight);
                                            bannerHolder.banner.setLayoutParams(layoutParams);
                                            Glide.with(AppContext.context).load(model.imageUrl).into(bannerHolder.banner);
                                        }
                                    });
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object requestModel, Target<Bitmap> target, boolean isFirstResource) {

                                    return false;
                                }
                            }).submit().get();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            bannerHolder.itemView.setTag(position);
        }
        // Fires on every bind, including rebinds of recycled views, so the same position can be
        // reported more than once.
        if (listener != null) {
            listener.onAdBind(position);
        }
        // Reads the view's tag at click time instead of capturing position, so it always reports
        // the most recently bound position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Object tag = v.getTag();
                    // Views whose tag was never set are ignored; the tag is set only in the four
                    // branches above, and the cast unboxes it to an int.
                    if (tag != null) {
                        listener.onClick((int) v.getTag());
                    }
                }

            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // The model's own viewType decides which holder onCreateViewHolder builds.
        return ads.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return ads == null ? 0 : ads.size();
    }

    /**
     * Both callbacks receive adapter positions taken at bind time.
     */
    public interface OnAdEventListener {
        void onAdBind(int position);

        void onClick(int position);
    }

    /**
     * Finds the four shared views by id; a layout missing one of these ids leaves that field null.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        Button button;
        TextView title;
        TextView content;

        public AdViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            button = itemView.findViewById(R.id.btn);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
        }
    }

    class NormalAdViewHolder extends AdViewHolder {

        public NormalAdViewHolder(View itemView) {
            super(itemView);
        }
    }

    class TitledAdViewHolder extends AdViewHolder {

        public TitledAdViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Repeats the base lookups, then adds the img1 view that holds the resized large picture.
     */
    class ThreePicAdViewHolder extends AdViewHolder {
        public ImageView image;

        public ThreePicAdViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            button = itemView.findViewById(R.id.btn);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            image = itemView.findViewById(R.id.img1);
        }
    }

    /**
     * Adds the banner image view that receives the resized large picture.
     */
    class BannerAdViewHolder extends AdViewHolder {


        public ImageView banner;

        public BannerAdViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            button = itemView.findViewById(R.id.btn);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            banner = itemView.findViewById(R.id.banner);
        }

    }
}
