/*
 * Holds the settings that TuringFdService.init reads, assembled through a fluent Builder that
 * starts from defaults and validates some values. newBuilder or createDefault creates the Builder
 * from a Context and an app key. Each setter returns the same Builder for chaining, and build
 * copies every Builder field into a new config, most of them into fields inherited from
 * BaseConfig. Only timeout, appid and retryTime are declared here, each with its own getter.
 */
package com.tencent.turingfd.sdk.base;

import android.app.Activity;
import android.content.Context;

import com.tencent.turingfd.sdk.base.mm.ITuringCallback;

import java.lang.ref.WeakReference;

public final class TuringFdConfig extends BaseConfig {
    public String appid;
    public int retryTime;
    public int timeout;

    /**
     * Copies values one field at a time, so later changes to the Builder do not alter a config
     * that is already built, though referenced objects such as the callback are shared.
     */
    public TuringFdConfig(Builder builder, Owner owner) {
        this.appKey = builder.appKey;
        this.sampleSeconds = builder.sampleSeconds;
        this.sampleIntervalSeconds = builder.sampleIntervalSeconds;
        this.maxRequestOneDay = builder.maxRequestOneDay;
        this.maxRequestOneHours = builder.maxRequestOneHours;
        this.context = builder.context;
        this.metaData = builder.metaData;
        this.clientVersion = builder.clientVersion;
        this.clientChannel = builder.clientChannel;
        this.clientBuildNo = builder.clientBuildNo;
        this.clientLc = builder.clientLc;
        this.sceneRef = builder.sceneRef;
        this.turingCallback = builder.turingCallback;
        this.ursaMajor = builder.ursaMajor;
        this.timeout = builder.timeout;
        this.appid = builder.appid;
        this.retryTime = builder.retryTime;
        this.hostUrl = builder.hostUrl;
    }

    /**
     * Uses every Builder default: 3-second samples every 30 seconds, at most 6 requests an hour
     * and 20 a day, a timeout of 8000 and 5 retries.
     */
    public static TuringFdConfig createDefault(Context context, String appKey) {
        return TuringFdConfig.newBuilder(context, appKey).build();
    }

    public static Builder newBuilder(Context context, String appKey) {
        return new Builder(context, appKey, null);
    }

    public int getTimeout() {
        return this.timeout;
    }

    public String getAppid() {
        return this.appid;
    }

    public int getRetryTime() {
        return this.retryTime;
    }

    public static final class Builder {
        public String appKey = "";
        public int sampleSeconds = 3;
        public int sampleIntervalSeconds = 30;
        public int maxRequestOneDay = 20;
        public int maxRequestOneHours = 6;
        public Context context;
        public String metaData = "";
        public String clientChannel = "";
        public String clientVersion = "";
        public int clientBuildNo = 0;
        public String clientLc = "";
        /**
         * Held weakly so the config does not keep the scene Activity alive after it is gone.
         */
        public WeakReference<Activity> sceneRef;
        public ITuringCallback turingCallback;
        public UrsaMajor ursaMajor;
        public int timeout = 8000;
        public int retryTime = 5;
        public String appid = "";
        public String hostUrl = "";

        /**
         * Keeps the application context rather than the one passed in, so a passed Activity is not
         * retained; a null context throws NullPointerException here.
         */
        public Builder(Context context, String appKey, Owner owner) {
            this.context = context.getApplicationContext();
            this.appKey = appKey;
        }


        public final Builder turingCallback(ITuringCallback turingCallback) {
            this.turingCallback = turingCallback;
            return this;
        }

        public final Builder scene(Activity scene) {
            this.sceneRef = new WeakReference<>(scene);
            return this;
        }

        public final Builder metaData(String meta) {
            this.metaData = meta;
            return this;
        }

        /**
         * Accepts any positive count; zero or a negative value throws IllegalArgumentException and
         * leaves the default of 6 in place.
         */
        public final Builder maxRequestOneHours(int maxRequestOneHours) {
            if (maxRequestOneHours > 0) {
                this.maxRequestOneHours = maxRequestOneHours;
                return this;
            }
            throw new IllegalArgumentException("invalid maxRequestOneHours");
        }

        /**
         * Same positive-only rule as the hourly limit; on rejection the default of 20 stays.
         */
        public final Builder maxRequestOneDay(int maxRequestOneDay) {
            if (maxRequestOneDay > 0) {
                this.maxRequestOneDay = maxRequestOneDay;
                return this;
            }
            throw new IllegalArgumentException("invalid maxRequestOneHours");
        }

        /**
         * The allowed range is 1 to 6 inclusive: 0 or 7 throws, while 6 is stored unchanged.
         */
        public final Builder sampleSeconds(int seconds) {
            if (seconds <= 0 || seconds > 6) {
                throw new IllegalArgumentException("invalid sample seconds");
            }
            this.sampleSeconds = Math.round(seconds);
            return this;
        }

        /**
         * Must be positive; otherwise IllegalArgumentException is thrown and the default of 30
         * remains.
         */
        public final Builder sampleIntervalSeconds(int intervalSeconds) {
            if (intervalSeconds > 0) {
                this.sampleIntervalSeconds = intervalSeconds;
                return this;
            }
            throw new IllegalArgumentException("invalid sample interval");
        }

        public final Builder clientVersion(String version) {
            this.clientVersion = version;
            return this;
        }

        public final Builder clientChannel(String channel) {
            this.clientChannel = channel;
            return this;
        }

        public final Builder clientBuildNo(int buildNo) {
            this.clientBuildNo = buildNo;
            return this;
        }

        public final Builder clientLc(String lc) {
            this.clientLc = lc;
            return this;
        }

        /**
         * Unlike the sampling and request setters, this setter does no range check, so zero or
         * negative values reach the config.
         */
        public final Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public final Builder appid(String appId) {
            this.appid = appId;
            return this;
        }

        public final Builder retryTime (int retryTime) {
            this.retryTime = retryTime;
            return this;
        }

        public final Builder hostUrl(String hostUrl) {
            this.hostUrl = hostUrl;
            return this;
        }

        public TuringFdConfig build() {
            return new TuringFdConfig(this, null);
        }
    }
}
