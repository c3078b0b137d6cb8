/*
 * Serializable notice data carried by NormeRiaItem.notice, split into optional detail, sign and
 * notification parts. The inner classes are non-static, so they are built as notice.new
 * DetailInfo() and each holds a reference to its enclosing GameExtraInfo.
 */
package app.normeria;

import java.io.Serializable;
import java.util.List;

public class GameExtraInfo implements Serializable {
    public DetailInfo detail;
    public SignInfo signs;
    public NotifyInfo notifyInfo;

    public class SignInfo implements Serializable {
        public String signUrl;
        public String signTitle;
        public String signSummary;
        public List<String> signTags;
    }

    /**
     * Texts of the game notice overlay and notification; an empty text falls back to the defaults.
     */
    public class NotifyInfo implements Serializable {
        public String title;
        public String message;
        public String ticker;
        public String buttonText;
    }

    public class DetailInfo implements Serializable {
        public String title;
        public String summary;
        public String url;
        public String version;
    }
}
