package com.tencent.belnonor.apps.news.protocol;

import com.tencent.belnonor.apps.news.object.HelpItem;

import java.util.ArrayList;

/**
 * Loads the items the portal turns into its tabs.
 */
public interface HelpItemLoader {

    void loadHelpItems(HelpItemCallback listener);

    interface HelpItemCallback {
        void onSuccess(ArrayList<HelpItem> items);

        void onFailure();
    }
}
