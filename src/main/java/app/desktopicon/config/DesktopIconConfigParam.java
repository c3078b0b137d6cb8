/*
 * Plain holder for one desktop icon setting read from a config file: its time window, a switch, a
 * brands string and two integer settings. onlyShowOnce starts false, and toString prints
 * iconSwitch under the label aliasSwitch.
 */
package app.desktopicon.config;

public class DesktopIconConfigParam {
    public long startTime;
    public long endTime;
    public boolean iconSwitch;
    public String brands;
    public int negativeDays;
    public int logicType;
    public boolean onlyShowOnce = false;

    @Override
    public String toString() {
        return "DesktopIconConfigParam{"
                + "startTime=" + startTime
                + ", endTime=" + endTime
                + ", aliasSwitch=" + iconSwitch
                + ", brands='" + brands + '\''
                + ", negativeDays=" + negativeDays
                + ", logicType=" + logicType
                + ", onlyShowOnce=" + onlyShowOnce
                + '}';
    }

}
