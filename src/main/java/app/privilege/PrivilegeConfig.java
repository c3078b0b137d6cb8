/*
 * Data returned by PrivilegeRepository.loadPrivileges: a ret code, a version and a list of
 * AppModel entries.
 */
package app.privilege;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeConfig {
    public int ret;
    public long version;
    /**
     * Defaults to an empty list, not null.
     */
    public List<AppModel> appModels= new ArrayList<>();

    @Override
    public String toString() {
        return "PrivilegeConfig{" +
                "ret=" + ret +
                ", version=" + version +
                ", appModels=" + appModels +
                '}';
    }
}
