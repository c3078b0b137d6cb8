package shortcut;

import com.tencent.securedownload.sdk.model.ShortCutInfo;

/**
 * A shortcut the download service offers, and whether it was put on the launcher.
 */
public class ShortcutResult {

    public ShortCutInfo info;

    public boolean created;
}
