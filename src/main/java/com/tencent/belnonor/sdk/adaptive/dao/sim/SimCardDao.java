/*
 * Answers the first-SIM-missing case with a new list. It holds the contacts from
 * SimContactReader's second-SIM reader, or is empty when that reader returns null.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.Context;

import app.sim.SimContactReader;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

import java.util.ArrayList;
import java.util.List;

public class SimCardDao extends UtilsDao {
    public SimCardDao(Context context) {
        super(context);
    }

    @Override
    public List simCardOneisNull() {
        List userList = new ArrayList();
        List subSimList = SimContactReader.getSubSimContacts();
        if (subSimList != null) {
            userList.addAll(subSimList);
        }
        return userList;
    }
}
