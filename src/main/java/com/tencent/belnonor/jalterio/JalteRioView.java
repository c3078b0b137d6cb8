/*
 * Callback contract through which a presenter pushes state to the screen. It carries error, busy,
 * sync and login flags, account counts, the card header, loaded group and card lists, single
 * messages, and a request to refresh.
 */
package com.tencent.belnonor.jalterio;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.qqpim.jalterio.model.ContactCount;
import com.tencent.qqpim.jalterio.model.ContactHeader;
import com.tencent.qqpim.jalterio.model.ContactSummary;
import com.tencent.qqpim.jalterio.model.SearchableContact;

import java.util.List;

public interface JalteRioView {
    void onErrorState(boolean hasError);

    void onBusyState(boolean busy);

    void onAccountInfo(ContactCount contactCount);

    void onCardInfo(ContactHeader contactHeader);

    void onGroupsLoaded(List<ContactSummary> list);

    void onCardsLoaded(List<SearchableContact> list);

    void onSyncState(boolean syncing);

    void onLoginState(boolean loggedIn);

    void onMessage(PMessage pMessage);

    void onRefresh();
}
