package com.tencent.belnonor.permission.taiji.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.belnonor.permission.R;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import pelmelix.common.module.pgsdk.PermissionGuide;

import uilib.doraemon.BitmapCache;
import uilib.doraemon.BitmapFetcher;
import uilib.doraemon.CompositionFactory;
import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.ImageAsset;
import uilib.doraemon.Marker;
import uilib.doraemon.TextDelegate;

/**
 * Looping pager for the DORAEMON guide. Each page is either an animation card or a list of
 * permission names. Page i reads entry i of the text, type and resource lists.
 */
public class DoraemonStyleAdapter extends LoopPagerAdapter {

    private static final int TYPE_DORAEMON = 0;
    private static final int TYPE_PERMISSIONS = 1;

    private Context context;
    private TextView guideTittle;

    private List<String> doraemonTextList;
    private List<Integer> doraemonTypeList;
    private List<ArrayList<String>> doraemonResList;
    private int[] permissions;

    public DoraemonStyleAdapter(Context context, ViewPager viewPager, TextView guideTittle, List<String> textList, List<Integer> entityList, List<ArrayList<String>> filePathList, int[] permissions) {
        // The page count comes from filePathList. textList and entityList must be at least as
        // long.
        super(viewPager, filePathList.size());
        this.context = context;
        this.guideTittle = guideTittle;
        doraemonTextList = textList;
        doraemonTypeList = entityList;
        doraemonResList = filePathList;
        this.permissions = permissions;
        // Sets the title for the first page. Later pages update it via onItemSelected.
        updateGuideTitle(0);
    }

    @Override
    protected int type(int position) {
        // Entity type 3 shows the permission list. Every other type shows an animation card.
        if (doraemonTypeList.get(position) == 3) {
            return TYPE_PERMISSIONS;
        } else {
            return TYPE_DORAEMON;
        }
    }

    @Override
    protected View createView(int position, int viewType) {
        View view;
        if (viewType == TYPE_DORAEMON) {
            view = new CardView(context);
            ((CardView) view).setRadius(9);
            if (Build.VERSION.SDK_INT >= 21) {
                ((CardView) view).setElevation(0f);
            }
            ((CardView) view).addView(buildDoraemonView(context, position));
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.layout_page_item_text, null);
        }
        return view;
    }

    @Override
    protected void bindView(int position, View view, int viewType) {
        if (viewType == TYPE_PERMISSIONS) {
            List<String> permissionNameList = new ArrayList<>();
            // A name is listed only if it is non-empty, not yet listed, and its first
            // checkPermissions result is non-zero. Several ids sharing one name appear once.
            for (int permission : permissions) {
                String permissionName = PermissionGuide.getPermissionName(permission);
                if (!TextUtils.isEmpty(permissionName)
                        && !permissionNameList.contains(permissionName)
                        && PermissionGuide.checkPermissions(permission)[0] != 0) {
                    permissionNameList.add(permissionName);
                }
            }
            RecyclerView mRecyclerView = ((RecyclerView) view.findViewById(R.id.recycler_view));
            mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            mRecyclerView.setAdapter(new MyAdapter(context, permissionNameList));
        } else {
            DoraemonAnimationView animationView = (DoraemonAnimationView) ((CardView) view).getChildAt(0);
            // Only entity type 2 starts a looping animation. Other types are not started here.
            if (doraemonTypeList.get(position) == 2) {
                animationView.loop(true);
                animationView.playAnimation();
            }
        }
    }

    @Override
    protected void onItemSelected(int position) {
        updateGuideTitle(position);
    }

    private void updateGuideTitle(int position) {
        // A null or empty text hides the title for that page.
        if (!TextUtils.isEmpty(doraemonTextList.get(position))) {
            guideTittle.setVisibility(View.VISIBLE);
            guideTittle.setText(doraemonTextList.get(position));
        } else {
            guideTittle.setVisibility(View.GONE);
        }
    }

    private View buildDoraemonView(final Context context, final int position) {
        CompositionFactory compositionFactory;
        FileInputStream inputStream = null;
        try {
            // The first path of the page is the animation composition. The rest are image files
            // looked up by name below.
            inputStream = new FileInputStream(doraemonResList.get(position).get(0));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        compositionFactory = CompositionFactory.Loader.fromInputStream(context.getResources(), inputStream);

        DoraemonAnimationView doraemonAnimationView = new DoraemonAnimationView(context);
        doraemonAnimationView.setComposition(compositionFactory);

        //设置图片委托器，按图片文件名返回动画所需图片的bitmap
        doraemonAnimationView.setBitmapFetcher(new BitmapFetcher() {
            @Override
            public Bitmap fetchBitmap(ImageAsset imageAsset) {
                String imgName = imageAsset.getFileName();
                // Drops any directory part, so "images/img_0.png" becomes "img_0.png".
                if (imgName.contains("/")) {
                    imgName = imgName.substring(imgName.lastIndexOf("/")+1);
                }
                // "icon.png" is replaced by the app's own launcher icon, drawn into an ARGB bitmap
                // and scaled to the asset size. For example, a 96x96 icon for a 48x48 asset gives
                // sx = sy = 0.5.
                if (imgName.equals("icon.png")) {
                    Drawable drawable = context.getApplicationInfo().loadIcon(context.getPackageManager());
                    Bitmap bitmapTmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmapTmp);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    int oriWidth = bitmapTmp.getWidth();
                    int oriHeight = bitmapTmp.getHeight();
                    float sx = (float) imageAsset.getWidth() / bitmapTmp.getWidth();
                    float sy = (float) imageAsset.getHeight() / bitmapTmp.getHeight();
                    Matrix m = new Matrix();
                    m.postScale(sx, sy);

                    return Bitmap.createBitmap(bitmapTmp, 0, 0, oriWidth, oriHeight, m, true);
                }
                String imgPath = null;
                // Paths are matched by suffix, and the first hit wins.
                for (String filePath : doraemonResList.get(position)) {
                    if (filePath.endsWith(imgName)) {
                        imgPath = filePath;
                        break;
                    }
                }
                // If no file matches, this asset gets no bitmap.
                if (TextUtils.isEmpty(imgPath)) {
                    return null;
                }
                // Decoded bitmaps are cached by path, so pages that share a file decode it once.
                Bitmap bitmap = BitmapCache.getInstance().get(imgPath);
                if (bitmap != null) {
                    return bitmap;
                } else {
                    bitmap = BitmapFactory.decodeFile(imgPath);
                    BitmapCache.getInstance().put(imgPath, bitmap);
                    return bitmap;
                }
            }
        });

        //设置描边颜色代理器，名为highlight的描边改为红色
        doraemonAnimationView.setMarker(new Marker() {

            public int getStrokeColor(String name, int defaultColor) {
                if (TextUtils.equals("highlight", name)) {
                    return Color.RED;
                }
                return defaultColor;
            }
        });


        //设置文本代理器，将%pkg替换为应用名
        doraemonAnimationView.setTextDelegate(new TextDelegate() {
            @Override
            public String getText(String key) {
                // Any other key is returned unchanged as the displayed text.
                if (!TextUtils.isEmpty(key) && key.equals("%pkg")) {
                    return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
                }
                return key;
            }
        });

        return doraemonAnimationView;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView permissionNameTxt;

        public ViewHolder(View view) {
            super(view);
            permissionNameTxt = (TextView) view.findViewById(R
                    .id.permission_name_text);
        }
    }

    /**
     * Shows the collected permission names, one per row.
     */
    public class MyAdapter extends RecyclerView.Adapter<ViewHolder> {
        private Context context; //运行上下文
        private List<String> permissionNames; //数据集合

        public MyAdapter(Context context, List<String> permissionNames) {
            this.context = context;
            this.permissionNames = permissionNames;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_page_item_text_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.permissionNameTxt.setText(permissionNames.get(position));
        }

        @Override
        public int getItemCount() {
            return permissionNames != null ? permissionNames.size() : 0;
        }
    }
}
