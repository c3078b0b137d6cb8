/*
 * Plain data holder for a privilege card: a linked app model plus four text fields that default to
 * empty strings rather than null, and a toString that joins them into one labeled string.
 */
package com.tencent.ui;

import androidx.annotation.NonNull;

import app.privilege.AppModel;

public class CardModel {

    public AppModel appModel;
    public String category = "";
    public String emphasizedTitle = "";
    public String normalTitle = "";
    public String iconUrl = "";

    @Override
    @NonNull
    public String toString() {
        return "appModel = " + this.appModel + " mCategoryStr =  " + this.category + " mTitleEmphasized = " + this.emphasizedTitle + " mTitleNormal = " + this.normalTitle + " mIconUrl = " + this.iconUrl;
    }
}
