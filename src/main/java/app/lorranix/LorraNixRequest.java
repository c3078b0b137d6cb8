/*
 * Request value with six fields that is read from and written to JSON under short keys. Instances
 * come only from its builder or from fromJson. The builder's build step moves values between
 * fields, and copy feeds the setters so that the two moves cancel out.
 */
package app.lorranix;

import talvilor.JsonUtil;

import com.tencent.wscl.wslib.platform.Logger;

import org.json.JSONObject;

public final class LorraNixRequest {

    private String requestId;

    private int scene;

    private String jumpUrl;

    private String title;

    private String content;

    private String contentCode;

    public String getRequestId() {
        return requestId;
    }

    public int getScene() {
        return scene;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getContent() {
        return content;
    }

    public String getContentCode() {
        return contentCode;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Traced through build: title goes to setContentCode, which build stores in title; content
     * goes to setTitle, stored in content; contentCode goes to setContent, stored in contentCode.
     * Each field of the copy matches this request.
     */
    public LorraNixRequest copy() {
        return new LorraNixRequestBuilder()
                .setRequestId(requestId)
                .setScene(scene)
                .setJumpUrl(jumpUrl)
                .setContentCode(title)
                .setTitle(content)
                .setContent(contentCode)
                .build();
    }

    /**
     * Private, so instances come only from the builder or from fromJson.
     */
    private LorraNixRequest() {

    }


    /**
     * Logs and returns null when parsing fails, for example on text that is not valid JSON.
     */
    public static LorraNixRequest fromJson(String jsonStr) {
        try {
            LorraNixRequest request = new LorraNixRequest();

            JSONObject obj = new JSONObject(jsonStr);
            request.requestId = JsonUtil.getString(obj, "k_ri");
            request.scene = JsonUtil.getIntOrZero(obj, "k_sc");
            request.jumpUrl = JsonUtil.getString(obj, "k_j_u");
            request.title = JsonUtil.getString(obj, "k_t");
            request.content = JsonUtil.getString(obj, "k_co");
            request.contentCode = JsonUtil.getString(obj, "k_co_c");
            return request;
        } catch (Throwable t) {
            Logger.e("WxLorraNixRequest", t);
        }
        return null;
    }

    /**
     * A null request throws inside the try, so the method logs and returns null. Null fields are
     * left out, because put with a null value removes the key.
     */
    public static String toJson(LorraNixRequest request) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("k_ri", request.getRequestId());
            obj.put("k_sc", request.getScene());
            obj.put("k_j_u", request.getJumpUrl());
            obj.put("k_t", request.getTitle());
            obj.put("k_co", request.getContent());
            obj.put("k_co_c", request.getContentCode());
            return obj.toString();
        } catch (Throwable t) {
            Logger.e("WxLorraNixRequest", t);
        }
        return null;
    }

    public static class LorraNixRequestBuilder {

        private String requestId;

        private int scene;

        private String jumpUrl;

        private String title;

        private String content;

        private String contentCode;

        public LorraNixRequestBuilder setScene(int scene) {
            this.scene = scene;
            return this;
        }

        public LorraNixRequestBuilder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        /**
         * Values move on assignment: a value set with setTitle is read back by getContent,
         * setContent by getContentCode, and setContentCode by getTitle. requestId, scene and
         * jumpUrl stay in their own fields.
         */
        public LorraNixRequest build() {
            LorraNixRequest request = new LorraNixRequest();

            request.requestId = requestId;
            request.jumpUrl = jumpUrl;
            request.scene = scene;
            request.content = title;
            request.contentCode = content;
            request.title = contentCode;
            return request;
        }

        public LorraNixRequestBuilder setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
            return this;
        }

        public LorraNixRequestBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public LorraNixRequestBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public LorraNixRequestBuilder setContentCode(String contentCode) {
            this.contentCode = contentCode;
            return this;
        }

    }
}
