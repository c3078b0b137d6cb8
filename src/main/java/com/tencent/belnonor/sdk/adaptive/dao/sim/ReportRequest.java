/*
 * Supplies the sim adn provider URI together with a projection of just the name and number
 * columns.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.Context;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class ReportRequest extends UtilsDao {
    public ReportRequest(Context context) {
        super(context);
    }

    @Override
    public String[] getProjection() {
        return new String[]{"name","number"};
    }

    @Override
    public Uri getUri() {
        return Uri.parse("content://sim/adn");
    }
}
