package model;

import storage.TipType;

/**
 * Sticky EventBus event sent after the account changed (a login), with the place the login was
 * started from, so that place can carry on with what it was doing.
 */
public class AccountChangedEvent {

    public final TipType tipType;

    public AccountChangedEvent(TipType tipType) {
        this.tipType = tipType;
    }
}
