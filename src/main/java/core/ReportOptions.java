/*
 * Holds report settings as public fields filled through the nested Builder. Each setter stores one
 * value and returns the builder for chaining, and build copies all five values into a new
 * ReportOptions.
 */
package core;

public class ReportOptions {
    public boolean logEnabled;

    public String name;

    public String channel;

    public int priority;

    public boolean crashReport;

    /**
     * Private, so instances come only from Builder.build.
     */
    private ReportOptions() {

    }

    public static class Builder {
        private int priority;

        private String name;

        private String channel;

        private boolean logEnabled;

        private boolean crashReport;

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        /**
         * Values never set keep their Java defaults (false, 0, null); the builder can be reused,
         * and each call returns a separate object.
         */
        public ReportOptions build() {
            ReportOptions options = new ReportOptions();
            options.name = this.name;
            options.channel = this.channel;
            options.priority = this.priority;
            options.logEnabled = this.logEnabled;
            options.crashReport = this.crashReport;
            return options;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setCrashReport(boolean crashReport) {
            this.crashReport = crashReport;
            return this;
        }
    }
}
