/*
 * Callbacks a tag-edit presenter uses to drive the screen: the loading dialog, the initial and
 * refreshed tag lists, and two ways to close.
 */
package com.tencent.belnonor.officecontact.tagedit.ui;

import java.util.ArrayList;

public interface TagEditView {
    void showLoading();

    void dismissLoading();

    void initView(ArrayList<String> tags);

    void refreshUsedTags(ArrayList<String> tags);

    void refreshHistoryTags(ArrayList<String> historyTags, ArrayList<String> selectedTags);

    void finishActivity(boolean changed);

    void finishActivityWithRefresh(boolean refresh);


}
