package com.tencent.transfer.services.dataprovider.dao.calendar;

/**
 * Result codes of the transfer DAOs' delete and update calls, in the values that
 * contact.vcard.DateUtil.toErrorCode turns into a per-entity error code: NO_CHANGE (nothing matched)
 * gives data-not-found, SUCCEED none, FAILED command-failed.
 */
public final class DaoResult {

    public static final int NO_CHANGE = 0;

    public static final int SUCCEED = 1;

    public static final int FAILED = 2;

    private DaoResult() {
    }
}
