// Stands in for com.tencent.cos.xml.transfer.TransferConfig of the COS Android SDK (no registry
// serves it): from which size an upload goes in parts, and the part size. The copy settings are
// kept as given; nothing copies objects here.
package com.tencent.cos.xml.transfer;

public class TransferConfig {

    private final long divisionForCopy;
    private final long sliceSizeForCopy;
    private final long divisionForUpload;
    private final long sliceSizeForUpload;

    private TransferConfig(Builder builder) {
        this.divisionForCopy = builder.divisionForCopy;
        this.sliceSizeForCopy = builder.sliceSizeForCopy;
        this.divisionForUpload = builder.divisionForUpload;
        this.sliceSizeForUpload = builder.sliceSizeForUpload;
    }

    public long getDivisionForUpload() {
        return divisionForUpload;
    }

    public long getSliceSizeForUpload() {
        return sliceSizeForUpload;
    }

    public static class Builder {
        // The SDK's defaults: 5 MB copy threshold and part, 2 MB upload threshold, 1 MB parts.
        private long divisionForCopy = 5L * 1024 * 1024;
        private long sliceSizeForCopy = 5L * 1024 * 1024;
        private long divisionForUpload = 2L * 1024 * 1024;
        private long sliceSizeForUpload = 1024L * 1024;

        public Builder setDividsionForCopy(long divisionForCopy) {
            this.divisionForCopy = divisionForCopy;
            return this;
        }

        public Builder setSliceSizeForCopy(long sliceSizeForCopy) {
            this.sliceSizeForCopy = sliceSizeForCopy;
            return this;
        }

        public Builder setDivisionForUpload(long divisionForUpload) {
            this.divisionForUpload = divisionForUpload;
            return this;
        }

        public Builder setSliceSizeForUpload(long sliceSizeForUpload) {
            this.sliceSizeForUpload = sliceSizeForUpload;
            return this;
        }

        public TransferConfig build() {
            return new TransferConfig(this);
        }
    }
}
