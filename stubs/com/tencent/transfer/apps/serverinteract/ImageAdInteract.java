// Stand-in for the transfer server's picture-ad and host-config answer (an ad service, which is
// not rebuilt): no ad and no host config ever arrive, so callers take their defaults.
package com.tencent.transfer.apps.serverinteract;

import java.util.HashMap;
import java.util.List;

public class ImageAdInteract {

    /**
     * Answers the observer with an empty result: no picture ad (302) and no new-phone host config
     * (356).
     */
    public void checkImageAdASync(final IServerInteractObsv obsv) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (obsv != null) {
                    obsv.handleHttpServiceSucc(new HashMap<Integer, Object>());
                }
            }
        }).start();
    }

    /**
     * A picture ad: when and until when it shows, the picture and the page it links to.
     */
    public static class ImageAdResult {
        private long showTime;
        private long validEndTime;
        private String picurl;
        private String linkurl;

        public long getShowTime() {
            return showTime;
        }

        public long getValidEndTime() {
            return validEndTime;
        }

        public String getPicurl() {
            return picurl;
        }

        public String getLinkurl() {
            return linkurl;
        }
    }

    /**
     * Whether a host app shows the new-phone notification and the dialog; host "all_host" stands
     * for every host.
     */
    public static class HostParams {
        public String host;
        public boolean notificationOpen;
        public boolean dialogOpen;
    }

    /**
     * The new-phone tips of the host apps and the time they are valid in.
     */
    public static class NewPhoneConfigHostParams {
        private long startTime;
        private long endTime;
        private List<HostParams> hostParamList;

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public List<HostParams> getHostParamList() {
            return hostParamList;
        }

        public void setHostParamList(List<HostParams> hostParamList) {
            this.hostParamList = hostParamList;
        }
    }
}
