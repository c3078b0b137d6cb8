/*
 * Receives lists of config-file ids delivered by push.
 */
package configfile.pull;

import java.util.List;

public interface ConfigFilePushListener {
    public void onConfigFilePush(List<Integer> list);
}
