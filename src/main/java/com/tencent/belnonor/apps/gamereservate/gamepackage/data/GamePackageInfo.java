/*
 * Holds one converted package: name, type and four category lists, where
 * GamePackageConverter.buildPackageData sets every category in the two extra lists to mode 2.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage.data;

import java.util.List;

public class GamePackageInfo {
    public String name;
    public int type;
    public List<GameCategory> qqCategories;
    public List<GameCategory> wxCategories;
    public List<GameCategory> qqExtra;
    public List<GameCategory> wxExtra;
    @Override
    public String toString() {
        // Null lists count as size 0, so toString also works on a partly filled object.
        final int qqSize = qqCategories == null ? 0 : qqCategories.size();
        final int wxSize = wxCategories == null ? 0 : wxCategories.size();
        final int qqextraSize = qqExtra == null ? 0 : qqExtra.size();
        final int wxextraSize = wxExtra == null ? 0 : wxExtra.size();
        return "" + name + " " + type + " qqSize=" + qqSize + " wxSize=" + wxSize + "" + qqextraSize + "" + wxextraSize;
    }
}
