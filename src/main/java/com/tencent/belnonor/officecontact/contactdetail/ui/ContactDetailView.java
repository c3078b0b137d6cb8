/*
 * Lists the screen operations ContactDetailActivity implements and passes to
 * ContactDetailPresenter as this: closing, showing the contact, the deletion progress dialog, and
 * the memos.
 */
package com.tencent.belnonor.officecontact.contactdetail.ui;

import com.tencent.belnonor.officecontact.contactdetail.data.CallMemoWrapperItem;
import contacts2.Contact;

import java.util.ArrayList;

public interface ContactDetailView {

    void finishActivity();

    void initView(Contact contact);

    void showLoading();

    void dismissLoading();

    void initCallMemoView(ArrayList<CallMemoWrapperItem> callMemos);
}
