/*
 * Immutable carrier of four strings: appId, openId, templateId and content. It is filled only
 * through LorraNixParamsBuilder, and any value never set stays null.
 */
package app.lorranix;

public class LorraNixParams {

    private String appId;

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getContent() {
        return content;
    }

    private String openId;

    private String templateId;

    private String content;

    /**
     * Copies the builder's current values, so later builder changes do not affect this object.
     */
    private LorraNixParams(LorraNixParamsBuilder builder) {
        this.appId = builder.appId;
        this.openId = builder.openId;
        this.templateId = builder.templateId;
        this.content = builder.content;

    }

    /**
     * Each setter returns the builder so that calls can be chained.
     */
    public static class LorraNixParamsBuilder {

        private String appId;

        private String openId;

        private String templateId;

        private String content;

        public LorraNixParamsBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * Each call makes a new object from whatever has been set so far, so the builder can be
         * reused.
         */
        public LorraNixParams build() {
            return new LorraNixParams(this);
        }

        public LorraNixParamsBuilder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public LorraNixParamsBuilder setTemplateId(String templateId) {
            this.templateId = templateId;
            return this;
        }

        public LorraNixParamsBuilder setContent(String content) {
            this.content = content;
            return this;
        }

    }

}
