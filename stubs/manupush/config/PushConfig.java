// Stands in for manupush.config.PushConfig of the phone makers' push SDK (not in the tree, no
// registry serves it): the options given to ManuPush.init. It only holds what the builder is given.
package manupush.config;

import vendor.PushVendorConfig;

public class PushConfig {

    private final MessageListener messageListener;
    private final PushErrorReporter errorReporter;
    private final PushVendorConfig vendorConfig;

    private PushConfig(Builder builder) {
        this.messageListener = builder.messageListener;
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
