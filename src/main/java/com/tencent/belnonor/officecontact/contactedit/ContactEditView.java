/*
 * The view actions ContactEditPresenter calls: loading dialog, finishing, navigation, prompts and
 * filling the initial fields.
 */
package com.tencent.belnonor.officecontact.contactedit;

import contacts2.Contact;

public interface ContactEditView {
    void showLoading();

    void dissmissLoading();

    void finishActivity(boolean contactChanged);

    void go2ContactDetail(Contact c);

    void showBackDialog();

    void showOverCountFailDialog(int maxCount);

    void initView(Contact c);
}
