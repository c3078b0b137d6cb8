// Stand-in for com.qq.e.tg.nativ.NativeUnifiedADData of the GDT ads SDK (not served by any
// registry): a loaded native ad. The stand-in loads none, so it has no implementation.
package com.qq.e.tg.nativ;

import com.qq.e.tg.cfg.VideoOption;

import java.util.List;

public interface NativeUnifiedADData {

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    List<String> getImgList();

    int getPictureWidth();

    int getPictureHeight();

    String getCTAText();

    void negativeFeedback();

    void preloadVideo(VideoPreloadListener listener);

    void bindMediaView(MediaView mediaView, VideoOption videoOption, NativeADMediaListener listener);

    void startVideo();
}
