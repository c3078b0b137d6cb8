package app.normeria;

import java.io.Serializable;
import java.util.List;

public class GameExtraInfo implements Serializable {
    public DetailInfo detail;
    public SignInfo signs;

    public class SignInfo implements Serializable {
        public String signUrl;
        public String signTitle;
        public String signSummary;
        public List<String> signTags;
    }

    public class DetailInfo implements Serializable {
        public String title;
        public String summary;
        public String url;
        public String version;
    }
}
