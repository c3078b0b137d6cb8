/*
 * Supplies the pages of a guide carousel in which each page shows one image file loaded with
 * Glide, except that the last page can instead list permission names. It extends LoopPagerAdapter,
 * which creates and binds each page once and reports the selected real index through
 * onItemSelected. That index is used to show the matching entry of guideStrList in the title view.
 * The page count comes from guideImageList, and bindView and onItemSelected index guideImageList
 * and guideStrList with the same real index.
 */
package com.tencent.belnonor.permission.taiji.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.tencent.ep.vipui.impl.view.RoundImageView;
import com.tencent.belnonor.permission.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pelmelix.common.module.pgsdk.PermissionGuide;

public class ImageTextStyleAdapter extends LoopPagerAdapter {

    /**
     * View types returned by type() and switched on in createView and bindView; any value other
     * than TYPE_IMAGE produces the permission-list page.
     */
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_PERMISSIONS = 1;

    private Context context;
    private List<String> guideImageList;
    private List<String> guideStrList;
    private int[] permissions;
    private TextView guideTittle;

    /**
     * The first string is set here because a ViewPager page-change listener is not called for the
     * page shown initially. guideStrList must therefore hold at least one entry, or get(0) throws.
     */
    public ImageTextStyleAdapter(Context context, ViewPager viewPager, TextView guideTittle, List<String> guideImageList, List<String> guideStrList, int[] permissions) {
        super(viewPager, guideImageList.size());
        this.context = context;
        this.guideImageList = guideImageList;
        this.guideStrList = guideStrList;
        this.permissions = permissions;
        this.guideTittle = guideTittle;
        this.guideTittle.setText(guideStrList.get(0));
    }

    @Override
    protected int type(int position) {
        // When the first permission code is 3, every page is an image page. Otherwise only the
        // last real page is the list, so with four images pages 0 to 2 are images and page 3 is
        // the list. permissions must be non-empty or the [0] read throws.
        if (permissions[0] == 3) {
            return TYPE_IMAGE;
        }
        if (position == getRealCount() - 1) {
            return TYPE_PERMISSIONS;
        }
        return TYPE_IMAGE;
    }

    @Override
    protected View createView(int position, int type) {
        switch (type) {
            case TYPE_IMAGE:
                // FIT_XY stretches the image to fill the rounded page without keeping its aspect
                // ratio.
                RoundImageView imageView = new RoundImageView(context);
                imageView.setCornerRadius(15, RoundImageView.CornerType.ALL);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                return imageView;
            default:
                // Inflated with no parent because LoopPagerAdapter attaches the returned view to
                // the pager container itself.
                return LayoutInflater.from(context).inflate(R.layout.layout_page_item_text, null);
        }
    }

    @Override
    protected void bindView(int position, View view, int type) {
        switch (type) {
            case TYPE_IMAGE:
                // position is the real index, so it indexes guideImageList directly; each entry is
                // read as a local file path.
                Glide.with(context)
                        .load(Uri.fromFile(new File(guideImageList.get(position))))
                        .into((ImageView) view);
                break;
            default:
                // A code is listed only if its name is non-empty, that name is not already in the
                // list, and the first element of its checkPermissions result is not 0. Codes
                // sharing a name therefore collapse into one row.
                List<String> permissionList = new ArrayList<>();
                for (int permission : permissions) {
                    String permissionName = PermissionGuide.getPermissionName(permission);
                    if (!TextUtils.isEmpty(permissionName) && !permissionList.contains(permissionName)) {
                        if (PermissionGuide.checkPermissions(permission)[0] == 0) {
                            continue;
                        }
                        permissionList.add(permissionName);
                    }
                }
                // LoopPagerAdapter binds each page only once, so the layout manager and divider
                // decoration are added a single time; binding twice would stack a second divider.
                RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
                MyAdapter myAdapter = new MyAdapter(context, permissionList);
                recyclerView.setAdapter(myAdapter);
                break;
        }
    }

    @Override
    protected void onItemSelected(int position) {
        // Guards against a string list shorter than the page count; in that case the title keeps
        // its previous text.
        if (guideStrList != null && position < guideStrList.size()) {
            guideTittle.setText(guideStrList.get(position));
        }
    }

    /**
     * One row per permission name; a null list yields zero rows.
     */
    public class MyAdapter extends RecyclerView.Adapter<ViewHolder> {

        private Context context;
        private List<String> permissionNames;

        public MyAdapter(Context context, List<String> permissionNames) {
            this.context = context;
            this.permissionNames = permissionNames;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_page_item_text_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.permissionNameTxt.setText(permissionNames.get(position));
        }

        @Override
        public int getItemCount() {
            return permissionNames != null ? permissionNames.size() : 0;
        }
    }

    /**
     * Looks up the row's text view once, when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView permissionNameTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            permissionNameTxt = itemView.findViewById(R.id.permission_name_text);
        }
    }
}
