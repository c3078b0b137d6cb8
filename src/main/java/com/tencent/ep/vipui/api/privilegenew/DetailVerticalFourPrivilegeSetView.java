/*
 * Shows one privilege set as a cover image with a list of up to four rights laid over it, and
 * hides itself when the set has fewer than two rights. Every constructor calls init, which puts a
 * RelativeLayout inside the inherited container. That layer holds the image and then the list, and
 * because the list is added second it is drawn above the image. bind loads the set's detailImg
 * into the image, fills the list through DetailVerticalRightAdapter and routes item taps to the
 * PrivilegeClickListener. Each adapter row is a PrivilegeRightTagView that is reused through a
 * DetailVerticalRightHolder tag.
 */
package com.tencent.ep.vipui.api.privilegenew;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;
import com.tencent.belnonor.ui.components.ListViewForScrollView;

import service.ServiceLocator;
import imageapi.ImageLoader;
import util.DensityUtil;
import common.display.ScreenUtil;

import com.tencent.belnonor.R;

import app.vip.VipManager;

import vip.PrivilegeRightTagView;
import vip.PrivilegeSetView;

import java.util.ArrayList;
import java.util.List;

/**
 * 套装竖版样式 布局4 权益列表加详情图
 */
public class DetailVerticalFourPrivilegeSetView extends PrivilegeSetView {

    public static final String TAG = "VIP-" + DetailVerticalFourPrivilegeSetView.class.getSimpleName();
    private ImageView coverImage;
    private ListViewForScrollView rightsListView;
    /**
     * Kept from init so that bind can build the adapter with the same context.
     */
    private Context context3;

    public DetailVerticalFourPrivilegeSetView(Context context) {
        super(context);
        init(context);
    }

    public DetailVerticalFourPrivilegeSetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DetailVerticalFourPrivilegeSetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs after the superclass constructor, so the inherited container already exists when the
     * layer is added to it.
     */
    private void init(Context context) {
        context3 = context;

        setPadding(DensityUtil.dip2px(context3, 12), 0, DensityUtil.dip2px(context3, 12), 0);

        RelativeLayout backLayer = new RelativeLayout(context3);
        container.addView(backLayer);

        coverImage = new ImageView(context3);
        // The image is capped at the screen size, and adjustViewBounds lets its wrap-content
        // height follow the drawable's proportions at match-parent width.
        coverImage.setMaxHeight(ScreenUtil.getScreenHeight());
        coverImage.setMaxWidth(ScreenUtil.getScreenWidth());
        coverImage.setAdjustViewBounds(true);
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams coverParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backLayer.addView(coverImage, coverParam);

        rightsListView = new ListViewForScrollView(context3);
        rightsListView.setDividerHeight(0);
        rightsListView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
        rightsListView.setCacheColorHint(VipManager.getInstance().getAppContext()
                .getResources().getColor(R.color.listCacheColor));

        // The list has no rule tying it to the image, so both start at the layer's left edge.
        // leftMargin dip2px(148) shifts the list right, and CENTER_VERTICAL centres it vertically
        // in the layer.
        final RelativeLayout.LayoutParams listParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        listParam.leftMargin = DensityUtil.dip2px(context3, 148);
        listParam.addRule(RelativeLayout.CENTER_VERTICAL);

        backLayer.addView(rightsListView, listParam);

    }

    @Override
    public void bind(final PrivilegeSet privilegeSet, final PrivilegeClickListener listener) {
        super.bind(privilegeSet, listener);

        // No load is started for a null or empty detailImg, so the image keeps whatever it showed
        // before.
        if (!TextUtils.isEmpty(privilegeSet.detailImg)) {
            ImageLoader imageLoader = ServiceLocator.get(ImageLoader.class);
            imageLoader.load(Uri.parse(privilegeSet.detailImg))
                    .resize(-1, -1)
                    .into(coverImage);
        }

        // Two rights is the minimum. A null list or fewer than two rights hides the whole view,
        // even if an image load was started above.
        if (privilegeSet.rights != null && privilegeSet.rights.size() >= 2) {

            List<PrivilegeRight> visibleRights = privilegeSet.rights;
            // subList is a view of the first four elements, not a copy; for example, six rights
            // show indices 0 to 3.
            if (privilegeSet.rights.size() > 4) {
                visibleRights = privilegeSet.rights.subList(0, 4);
            }

            DetailVerticalRightAdapter adapter = new DetailVerticalRightAdapter(context3, visibleRights);
            rightsListView.setAdapter(adapter);
            rightsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The right is looked up by position in the full list. Positions only reach 0
                    // to 3, and those match the visible subList entries one to one.
                    listener.onRightClick(privilegeSet, privilegeSet.rights.get(position));

                }
            });
        } else {
            setVisibility(View.GONE);
        }
    }


    // list

    public class DetailVerticalRightAdapter extends BaseAdapter {

        private Context context;
        private List<PrivilegeRight> rights = new ArrayList<>();

        /**
         * Stores the given list directly, replacing the empty default list.
         */
        public DetailVerticalRightAdapter(Context context, List<PrivilegeRight> rights) {
            this.context = context;
            this.rights = rights;
        }

        @Override
        public int getCount() {
            return rights.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DetailVerticalRightHolder holder;
            // A new row is built only when no recycled view is passed in. A recycled row brings
            // its holder back through the tag, so the cast assumes every convertView came from
            // this method.
            if (convertView == null) {
                PrivilegeRightTagView itemView = new PrivilegeRightTagView(context);
                convertView = itemView;
                holder = new DetailVerticalRightHolder();
                holder.itemView = itemView;
                convertView.setTag(holder);
            } else {
                holder = (DetailVerticalRightHolder) convertView.getTag();
            }

            // Rebinding on every call is needed because a recycled row still shows the right it
            // held before.
            holder.itemView.bind(rights.get(position));

            return convertView;
        }
    }

    /**
     * Holds the row view so getView can reach it from a recycled convertView's tag.
     */
    public final class DetailVerticalRightHolder {
        public PrivilegeRightTagView itemView;
    }

}
