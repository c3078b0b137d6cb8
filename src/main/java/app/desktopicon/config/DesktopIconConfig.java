/*
 * Config result that holds a list of desktop icon parameter sets; its toString prints only that
 * list.
 */
package app.desktopicon.config;

import app.config2.ConfigResult;

import java.util.List;

public class DesktopIconConfig extends ConfigResult {
    @Override
    public String toString() {
        return "DesktopIconCofig{" +
                "params=" + params +
                '}';
    }

    public List<DesktopIconConfigParam> params;
}
