// Stand-in for com.qq.e.tg.cfg.VideoOption of the GDT ads SDK (not served by any registry): how an
// ad video plays.
package com.qq.e.tg.cfg;

public class VideoOption {

    private final boolean autoPlayMuted;
    private final boolean needCoverImage;
    private final boolean enableDetailPage;
    private final boolean enableUserControl;

    private VideoOption(Builder builder) {
        autoPlayMuted = builder.autoPlayMuted;
        needCoverImage = builder.needCoverImage;
        enableDetailPage = builder.enableDetailPage;
        enableUserControl = builder.enableUserControl;
    }

    public static final class Builder {
        private boolean autoPlayMuted = true;
        private boolean needCoverImage = true;
        private boolean enableDetailPage = true;
        private boolean enableUserControl;

        public Builder setAutoPlayMuted(boolean value) {
            autoPlayMuted = value;
            return this;
        }

        public Builder setNeedCoverImage(boolean value) {
            needCoverImage = value;
            return this;
        }

        public Builder setEnableDetailPage(boolean value) {
            enableDetailPage = value;
            return this;
        }

        public Builder setEnableUserControl(boolean value) {
            enableUserControl = value;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
