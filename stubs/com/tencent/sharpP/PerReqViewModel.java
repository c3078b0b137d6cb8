// Stand-in for the play-state listener of the SharpP animation library used by the uilib image
// view (no registry serves the library; the tree names this type PerReqViewModel): told when an
// animation starts or ends.
package com.tencent.sharpP;

public interface PerReqViewModel {
    void onPlayStateChanged();
}
