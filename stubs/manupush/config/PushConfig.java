// Stands in for the options of the phone makers' push (not in the tree, no registry serves it)
// that the app hands its push loader, app.push.dynamic.PushDynaManuMgr: the listener of messages
// and tokens, the error reporter, the vendors' keys, the url opener and the build number. It only
// holds what it is given.
package manupush.config;

import vendor.PushVendorConfig;

public class PushConfig {

    public final MessageListener pushListener;
    public final PushErrorReporter errorReporter;
    public final PushVendorConfig vendorConfig;
    public OpenUrlProvider openUrlProvider;
    public int buildNo;

    private PushConfig(Builder builder) {
        this.pushListener = builder.messageListener;
        this.errorReporter = builder.errorReporter;
        this.vendorConfig = builder.vendorConfig;
    }

    public static class Builder {
        private MessageListener messageListener;
        private PushErrorReporter errorReporter;
        private PushVendorConfig vendorConfig;

        public Builder setMessageListener(MessageListener listener) {
            this.messageListener = listener;
            return this;
        }

        public Builder setErrorReporter(PushErrorReporter reporter) {
            this.errorReporter = reporter;
            return this;
        }

        public Builder setVendorConfig(PushVendorConfig config) {
            this.vendorConfig = config;
            return this;
        }

        public PushConfig build() {
            return new PushConfig(this);
        }
    }
}
