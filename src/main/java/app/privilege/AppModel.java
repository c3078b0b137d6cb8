/*
 * Mutable data holder for one app entry and its privileges; PrivilegeConfig.appModels holds a list
 * of these.
 */
package app.privilege;

import java.util.ArrayList;
import java.util.List;

public class AppModel {
    public int id;
    public int appId;
    public String appName;
    public String packageName;
    public int configProductId;
    public String logo;
    /**
     * Starts as an empty list rather than null, so callers can iterate without a null check unless
     * the field is reassigned.
     */
    public List<PrivilegeModel> privileges = new ArrayList<>();

    @Override
    public String toString() {
        return "AppModel{" +
                "id=" + id +
                ", app_id=" + appId +
                ", app_name='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", configProductId=" + configProductId +
                ", logo='" + logo + '\'' +
                ", privileges=" + privileges +
                '}';
    }
}
