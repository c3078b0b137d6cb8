/*
 * Draws a news-style push panel with a title, bold-looking body text and a date header. The header
 * shows the zero-padded month and day, plus a label and background picture chosen by the hour of
 * day. The background bitmap gets rounded corners through roundBitmap. The inflated layout is then
 * wrapped in a new RelativeLayout carrying the outer corner background. A tap reports a click and
 * dismisses the panel, which also closes by itself after five seconds.
 */
package app.pushview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppContext;
import com.tencent.belnonor.R;
import com.tencent.qqpimsecure.pushcore.ui.NotificationPushView;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Calendar;

public class NewsPushView extends NotificationPushView {

    private TextView dayView;
    private TextView monthView;
    private TextView nameView;

    @Override
    protected boolean shouldWrapWithBackground() {
        return false;
    }

    @Override
    protected View getView() {
        FileLog.logInfo(toString(), "getView");
        // Must run first, since title and body are set on the views below.
        loadConfigData();
        setAutoDismissMillis(5000L);

        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.layout_baike_news_push, null, false);

        iconView = (ImageView) rootView.findViewById(R.id.left_img);
        titleView = (TextView) rootView.findViewById(androidx.media.R.id.title);
        titleView.setText(title);

        bodyView = (TextView) rootView.findViewById(R.id.content);
        bodyView.setText(body);
        // A fill-and-stroke paint with a thin stroke makes the text look slightly bolder.
        // postInvalidate then asks for a redraw with the new paint.
        bodyView.getPaint().setStrokeWidth(0.1F);
        bodyView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        bodyView.setText(body);
        bodyView.postInvalidate();

        rootView.setOnClickListener(v -> {
            onBodyClick(v);
        });

        // Calendar.MONTH counts from 0, hence the +1: March is 2 + 1 = 3.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        String topstr = "";
        int pic_res = R.drawable.discoverymorning;
        // Hours 6 to 10 pick the first label and picture, and 11 to 17 the second. Every other
        // hour, 18 to 23 and 0 to 5, picks the third.
        if (hour >= 6 && hour < 11) {
            topstr = "今日早报";
            pic_res = R.drawable.discoverymorning;
        } else if (hour >= 11 && hour < 18) {
            topstr = "午间热点";
            pic_res = R.drawable.discoverynoon;
        } else {
            topstr = "晚间新闻";
            pic_res = R.drawable.discoverynight;
        }

        ImageView top_bkg = (ImageView) rootView.findViewById(R.id.bg);
        // The drawable resource is cast to BitmapDrawable, then rounded at its own size with a 14
        // px corner radius, so no scaling happens.
        Bitmap bp = ((BitmapDrawable) AppContext.context.getResources().getDrawable(pic_res)).getBitmap();
        Bitmap roundBitmap = roundBitmap(bp, bp.getWidth(), bp.getHeight(), 14);
        top_bkg.setImageDrawable(new BitmapDrawable(roundBitmap));

        monthView = (TextView) rootView.findViewById(R.id.title_month);
        // Zero-padded to two digits: month 3 shows "03" and month 11 shows "11".
        monthView.setText((month < 10 ? "0" : "") + month + "");

        dayView = (TextView) rootView.findViewById(R.id.title_day);
        dayView.setText((day < 10 ? "0" : "") + day);

        nameView = (TextView) rootView.findViewById(R.id.title_name);
        nameView.setText(topstr);
        nameView.getPaint().setStrokeWidth(0.1F);
        nameView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        nameView.setText(topstr);
        nameView.postInvalidate();
        // The inflated layout is nested in a fresh RelativeLayout, which becomes rootView and
        // receives the corner background.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.addView(rootView);

        rootView = relativeLayout;
        rootView.setBackgroundResource(R.drawable.bg_push_corner_outer);

        return rootView;
    }

    private void onBodyClick(View v) {
        notifyClick();
        dismiss(true);
    }

    /**
     * Draws the bitmap stretched to width by height inside a rounded rectangle of the given corner
     * radius, using a shader whose matrix scales the source to fit. A 200x100 bitmap drawn at
     * 100x50 is scaled by 0.5 on both axes. A null bitmap returns null.
     */
    public static Bitmap roundBitmap(Bitmap bitmap, int width, int height, int radius) {
        if (bitmap == null) {
            return null;
        }

        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        float x = width;
        float y = height;
        Matrix matrix = new Matrix();
        matrix.setScale(x * 1.0f / bitmapWidth, y * 1.0f / bitmapHeight);

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP repeats the edge pixels if the scaled image falls short of the rectangle.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        RectF rectF = new RectF(0f, 0f, x, y);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return output;
    }

    /**
     * The title comes from the summary, the body from imageUrl, and iconName is cleared. The first
     * tag is read into imgUrl and written to the log.
     */
    protected void loadConfigData() {
        title = this.pushInfo.getContentInfo().contentInfo.summary;
        body = this.pushInfo.getContentInfo().contentInfo.imageUrl;
        iconName = "";
        String imgUrl = this.pushInfo.getContentInfo().contentInfo.tags.get(0);

        FileLog.logInfo(toString(), "configData title=" + title + " subtitle=" + body + " url="
                + iconName
                + " imgurl" + imgUrl);
    }
}
