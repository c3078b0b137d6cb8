package com.tencent.belnonor.file.ui.browser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows a local document inside the page: PDF pages as images, text files as text and pictures as
 * a picture. Other kinds get a short notice. The pages may add their own loading views on top
 * (addView/removeView); openFile and release only touch the view this class adds.
 */
public class FileView extends FrameLayout {

    private static final String TAG = "FileView";

    /**
     * Text files are shown up to this many characters.
     */
    private static final int MAX_TEXT_CHARS = 512 * 1024;

    private static final String[] TEXT_SUFFIXES = {"txt", "log", "xml", "json", "csv", "ini", "conf", "html", "htm", "md"};

    private static final String[] IMAGE_SUFFIXES = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"};

    /**
     * The view showing the open file, null when none is open.
     */
    private View contentView;

    private final List<Bitmap> bitmaps = new ArrayList<>();

    public FileView(Context context) {
        super(context);
    }

    public FileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows file (found at path) in this view, in place of a file shown before. A missing file or
     * one that cannot be read gives the notice instead.
     */
    public void openFile(Activity activity, File file, String path) {
        release();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (file == null || !file.exists() || !file.canRead()) {
            FileLog.logError(TAG, "openFile: cannot read " + path);
            show(notice(activity, "文件不存在或无法读取"));
            return;
        }
        String suffix = suffixOf(file.getName());
        try {
            if ("pdf".equals(suffix)) {
                show(pdfPages(activity, file));
            } else if (contains(TEXT_SUFFIXES, suffix)) {
                show(text(activity, file));
            } else if (contains(IMAGE_SUFFIXES, suffix)) {
                show(picture(activity, file));
            } else {
                show(notice(activity, "暂不支持预览该类型的文件"));
            }
        } catch (Throwable e) {
            FileLog.logError(TAG, "openFile: " + path + " " + e);
            release();
            show(notice(activity, "文件无法预览"));
        }
    }

    /**
     * Removes the shown file and frees its pictures. Safe to call more than once.
     */
    public void release() {
        if (contentView != null) {
            removeView(contentView);
            contentView = null;
        }
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }

    private void show(View view) {
        contentView = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Every page rendered at the view's width (the screen width before layout), one under the
     * other.
     */
    private View pdfPages(Context context, File file) throws Exception {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        LinearLayout pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        PdfRenderer renderer = new PdfRenderer(descriptor);
        try {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                try {
                    int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    bitmaps.add(bitmap);
                    ImageView image = new ImageView(context);
                    image.setAdjustViewBounds(true);
                    image.setImageBitmap(bitmap);
                    pages.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                } finally {
                    page.close();
                }
            }
        } finally {
            renderer.close();
            descriptor.close();
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(pages);
        return scroll;
    }

    private View text(Context context, File file) throws Exception {
        StringBuilder builder = new StringBuilder();
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            char[] buffer = new char[8192];
            int len;
            while (builder.length() < MAX_TEXT_CHARS && (len = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, Math.min(len, MAX_TEXT_CHARS - builder.length()));
            }
        } finally {
            reader.close();
        }
        TextView textView = new TextView(context);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(Color.BLACK);
        textView.setTextIsSelectable(true);
        textView.setText(builder);
        ScrollView scroll = new ScrollView(context);
        scroll.setBackgroundColor(Color.WHITE);
        scroll.addView(textView);
        return scroll;
    }

    /**
     * The picture scaled down by powers of two until it is no wider than twice the screen.
     */
    private View picture(Context context, File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int maxWidth = 2 * getResources().getDisplayMetrics().widthPixels;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / options.inSampleSize > maxWidth) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return notice(context, "文件无法预览");
        }
        bitmaps.add(bitmap);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(bitmap);
        return image;
    }

    private View notice(Context context, String message) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.GRAY);
        textView.setText(message);
        return textView;
    }

    private static String suffixOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static boolean contains(String[] suffixes, String suffix) {
        for (String s : suffixes) {
            if (s.equals(suffix)) {
                return true;
            }
        }
        return false;
    }
}
