/*
 * Callback that receives the loaded list of WelfareGroup packs.
 */
package vip;

import app.welfare.WelfareGroup;

import java.util.List;

public interface PacksListener {
    void onPacksLoaded(List<WelfareGroup> packs);
}
