/*
 * Builds and fills banner item views. createView wraps an ImageView in an ExposureDetectView that
 * sends exposure statistics the first time each distinct item is exposed, and bindView loads the
 * item's image into that ImageView. Both methods rely on the ImageView being child 0 of a
 * FrameLayout, and all views from one factory share the seenKeys set, so an item reported by one
 * view is not reported again by another.
 */
package vip;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.banner.BannerModel;
import app.vip.VipStatReporter;
import com.tencent.ep.vipui.impl.view.exposure.ExposureDetectView;
import service.ServiceLocator;
import imageapi.ImageLoader;
import common.display.ScreenUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ItemViewFactory implements ViewBinder<View> {

    /**
     * Holds model.toString() values already reported; two models with the same string count as one
     * item.
     */
    private Set<String> seenKeys = new HashSet<String>();

    @Override
    public View createView(Context context, final Object item) {

        ImageView imageView = new ImageView(context);

        imageView.setMaxHeight(ScreenUtil.getScreenHeight());
        imageView.setMaxWidth(ScreenUtil.getScreenWidth());
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        ExposureDetectView parentView = new ExposureDetectView(context);
        parentView.addView(imageView);
        parentView.startDetect(new ExposureDetectView.ExposureCallback() {

            @Override
            public void onShown() {
            }

            @Override
            public void onExposed() {
                // item must be a BannerModel, or this cast throws when the view is exposed.
                BannerModel model = (BannerModel) item;
                if (!seenKeys.contains(model.toString())) {
                    seenKeys.add(model.toString());

                    ArrayList<String> args = new ArrayList<String>();
                    args.add(String.valueOf(model.id));
                    args.add(model.isVip ? "1" : "0");

                    if (model.actType == 1) {
                        VipStatReporter.reportEventWithList(275778, args);
                    } else if (model.actType == 2) {
                        VipStatReporter.reportEventWithList(275780, args);
                    }
                    // actType is appended only after the type-specific report, so id 7, vip,
                    // actType 2 sends [7, 1] to the type-2 event and then [7, 1, 2] to the common
                    // one; other actTypes send only the common event.
                    args.add(String.valueOf(model.actType));
                    VipStatReporter.reportEventWithList(278758, args);
                }

            }
        }, 200);


        return parentView;
    }

    @Override
    public void bindView(Context context, Object item, View view) {
        FrameLayout parentLayout = (FrameLayout) view;
        // Child 0 is the ImageView that createView added before anything else.
        ImageView view1 = (ImageView) parentLayout.getChildAt(0);


        ImageLoader loader = ServiceLocator.get(ImageLoader.class);
        Uri uri = Uri.parse(((BannerModel) item).image);
        // The image url is parsed from the model, so item must again be a BannerModel.
        loader.load(uri).resize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).into(view1);
    }
}
