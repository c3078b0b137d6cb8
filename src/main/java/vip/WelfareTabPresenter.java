/*
 * Loads a tab's welfare groups synchronously from WelfareItemList and hands them straight to the
 * PacksListener given at construction.
 */
package vip;

import app.welfare.WelfareGroup;
import app.welfare.WelfareItemList;

import java.util.List;

public class WelfareTabPresenter {


    private PacksListener view;

    public WelfareTabPresenter(PacksListener view) {
        this.view = view;
    }


    public void loadTab(int tabId) {
        List<WelfareGroup> pageList = WelfareItemList.listWelfare(tabId);

        view.onPacksLoaded(pageList);
    }


}
