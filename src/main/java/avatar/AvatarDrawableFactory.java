package avatar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Makes the round text avatars shown where a person has no photo: a filled circle in the given
 * colour with the text (usually the name's first character) centred on it in white.
 */
public class AvatarDrawableFactory {

    private static volatile AvatarDrawableFactory instance;

    private AvatarDrawableFactory() {
    }

    public static AvatarDrawableFactory getInstance() {
        if (instance == null) {
            synchronized (AvatarDrawableFactory.class) {
                if (instance == null) {
                    instance = new AvatarDrawableFactory();
                }
            }
        }
        return instance;
    }

    /**
     * A new drawable each call; it sizes itself to the bounds the view gives it.
     */
    public Drawable createTextAvatar(String text, int backgroundColor) {
        return new TextAvatarDrawable(text == null ? "" : text, backgroundColor);
    }

    private static final class TextAvatarDrawable extends Drawable {
        private final String text;
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TextAvatarDrawable(String text, int backgroundColor) {
            this.text = text;
            circlePaint.setColor(backgroundColor);
            circlePaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(0xffffffff);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            float cx = bounds.exactCenterX();
            float cy = bounds.exactCenterY();
            canvas.drawCircle(cx, cy, radius, circlePaint);
            textPaint.setTextSize(radius);
            // Baseline so the text's vertical middle sits on the circle's centre.
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, cx, baseline, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            circlePaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            circlePaint.setColorFilter(colorFilter);
            textPaint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
