package uilib.doraemon;

/**
 * Supplies the stroke colours of an animation's named layers (DoraemonAnimationView.setMarker).
 */
public interface Marker {

    /**
     * The colour for the layer called name; defaultColor when this marker has none for it.
     */
    int getStrokeColor(String name, int defaultColor);
}
