package com.tencent.belnonor.ui.accesslayer;

/**
 * Marker interface for the access layer.
 */
public interface AccessLayerMarker {
}
