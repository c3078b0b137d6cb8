// Stand-in for the transfer's software-update check against the maker's update server, which is
// not here and whose request is written nowhere in the tree: the check never gets an answer, so
// it ends as a failed request (handleHttpServiceFail) and no update is offered.
package com.tencent.transfer.apps.serverinteract;

public class SoftUpdateInteract {

    /**
     * Checks for a newer version; the observer hears the result on a background thread.
     */
    public void checkSoftUpdateASync(final boolean isTriggerByUser, final IServerInteractObsv obsv) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (obsv != null) {
                    obsv.handleHttpServiceFail();
                }
            }
        }).start();
    }

    /**
     * An update offer: 1 suggests and 2 forces the update, with the new version's features and
     * download address.
     */
    public static class SoftUpdateResult {
        private int updateType;
        private String newFeature;
        private String newVersionUrl;

        public int getUpdateType() {
            return updateType;
        }

        public String getNewFeature() {
            return newFeature;
        }

        public String getNewVersionUrl() {
            return newVersionUrl;
        }
    }
}
