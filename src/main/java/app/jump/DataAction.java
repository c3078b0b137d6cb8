package app.jump;

import java.util.Map;

/**
 * One jump of a config item: its type (0 page, 1 target, 2 share, 3 url, 4 app install, 5 file,
 * 6 schema), where it goes (url, or the page name for type 0), its parameters, and the share fields
 * used by type 2. JumpChecker says whether an action is complete, JumpDispatcher carries it out.
 */
public class DataAction {
    public int type = -1;
    public String url;
    public String detail;
    public Map<String, String> params;
    public String shareUrl;
    public String shareTitle;
    public String shareDesc;
    public String shareIcon;

}
