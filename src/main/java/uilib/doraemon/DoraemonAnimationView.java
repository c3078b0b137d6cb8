// The renderer's view that plays an animation, handing on to Lottie's LottieAnimationView.
package uilib.doraemon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.RenderMode;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.model.KeyPathElement;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.utils.GammaEvaluator;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.LottieValueCallback;

import java.lang.reflect.Method;

/**
 * Plays a {@link CompositionFactory}. Playback, looping and animator listeners are Lottie's own
 * (playAnimation, cancelAnimation, loop, addAnimatorListener, ...).
 */
public class DoraemonAnimationView extends LottieAnimationView {

    /**
     * Where the animation sits in the view when their aspect ratios differ.
     */
    public enum Alignment {
        TOP, CENTER, BOTTOM
    }

    private Alignment alignment = Alignment.CENTER;
    private boolean scaleEnabled = true;
    private boolean autoPlay;
    private Marker marker;

    public DoraemonAnimationView(Context context) {
        super(context);
    }

    public DoraemonAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoraemonAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows composition. A null composition (one that could not be loaded) leaves the view as it
     * is.
     */
    public void setComposition(CompositionFactory composition) {
        if (composition == null) {
            return;
        }
        setComposition(composition.getLottieComposition());
        applyMarker();
    }

    /**
     * Images of the animation are asked from fetcher.
     */
    public void setBitmapFetcher(final BitmapFetcher fetcher) {
        if (fetcher == null) {
            setImageAssetDelegate(null);
            return;
        }
        setImageAssetDelegate(new ImageAssetDelegate() {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {
                return fetcher.fetchBitmap(new ImageAsset(asset));
            }
        });
    }

    /**
     * Texts of the animation's text layers are asked from delegate.
     */
    public void setTextDelegate(final TextDelegate delegate) {
        if (delegate == null) {
            setTextDelegate((com.airbnb.lottie.TextDelegate) null);
            return;
        }
        setTextDelegate(new com.airbnb.lottie.TextDelegate(this) {
            @Override
            public String getText(String input) {
                return delegate.getText(input);
            }
        });
    }

    /**
     * Draws with the GPU (hardware layer) when use is true, otherwise as Lottie picks.
     */
    public void useHardwareAcceleration(boolean use) {
        setRenderMode(use ? RenderMode.HARDWARE : RenderMode.AUTOMATIC);
    }

    public void enableMergePaths(boolean enable) {
        enableMergePathsForKitKatAndAbove(enable);
    }

    /**
     * Keeps parsed compositions in Lottie's cache.
     */
    public void setCacheEnabled(boolean enabled) {
        setCacheComposition(enabled);
    }

    /**
     * With scaling on (the default) the animation is fitted into the view; with it off it is drawn
     * at its own size.
     */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
        applyScaleType();
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
        applyScaleType();
    }

    private void applyScaleType() {
        if (!scaleEnabled) {
            setScaleType(ScaleType.CENTER);
        } else if (alignment == Alignment.TOP) {
            setScaleType(ScaleType.FIT_START);
        } else if (alignment == Alignment.BOTTOM) {
            setScaleType(ScaleType.FIT_END);
        } else {
            setScaleType(ScaleType.FIT_CENTER);
        }
    }

    /**
     * With autoPlay on, the animation starts whenever the view is attached to a window.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (autoPlay && isAttachedToWindow()) {
            playAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            playAnimation();
        }
    }

    /**
     * Draws the current frame again (e.g. after an image became available).
     */
    public void redraw() {
        invalidate();
    }

    /**
     * Bounds of the top-level layer named layerName in the current frame, in this view's
     * coordinates; null when the shown composition has no such layer.
     */
    public RectF getLayerBounds(String layerName) {
        for (KeyPath path : resolveKeyPath(new KeyPath(layerName))) {
            KeyPathElement element = path.getResolvedElement();
            if (!(element instanceof BaseLayer)) {
                continue;
            }
            RectF bounds = new RectF();
            ((BaseLayer) element).getBounds(bounds, new Matrix(), true);
            // Composition -> drawable bounds -> image matrix -> padding.
            Matrix toView = new Matrix();
            Drawable drawable = getDrawable();
            if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                Rect drawableBounds = drawable.getBounds();
                toView.setScale((float) drawableBounds.width() / drawable.getIntrinsicWidth(),
                        (float) drawableBounds.height() / drawable.getIntrinsicHeight());
                toView.postTranslate(drawableBounds.left, drawableBounds.top);
            }
            toView.postConcat(getImageMatrix());
            toView.postTranslate(getPaddingLeft(), getPaddingTop());
            toView.mapRect(bounds);
            return bounds;
        }
        return null;
    }

    /**
     * Stroke colours are asked from marker: its getStrokeColor(String name, int defaultColor)
     * gets each stroke's name and own colour and returns the colour to draw.
     */
    public void setMarker(Marker marker) {
        this.marker = marker;
        applyMarker();
    }

    private void applyMarker() {
        final Marker marker = this.marker;
        if (marker == null || getComposition() == null) {
            return;
        }
        // Marker declares no method in the tree; its implementations supply getStrokeColor.
        final Method strokeColor;
        try {
            strokeColor = marker.getClass().getMethod("getStrokeColor", String.class, int.class);
            strokeColor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            return;
        }
        for (KeyPath path : resolveKeyPath(new KeyPath("**"))) {
            KeyPathElement element = path.getResolvedElement();
            if (!(element instanceof Content)) {
                continue;
            }
            final String name = ((Content) element).getName();
            addValueCallback(path, LottieProperty.STROKE_COLOR, new LottieValueCallback<Integer>() {
                @Override
                public Integer getValue(LottieFrameInfo<Integer> frameInfo) {
                    Integer start = frameInfo.getStartValue();
                    Integer end = frameInfo.getEndValue() == null ? start : frameInfo.getEndValue();
                    int color = GammaEvaluator.evaluate(frameInfo.getInterpolatedKeyframeProgress(), start, end);
                    try {
                        return (Integer) strokeColor.invoke(marker, name, color);
                    } catch (Exception e) {
                        return color;
                    }
                }
            });
        }
    }
}
