package com.tencent.qqpim.common.galrodor.business.privacyrefresh;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * What the privacy-id cloud command carries: the id, and the command's own data.
 */
public class PrivacyIdResult {
    public int id;
    public GalroDorConfigEntry galroDorData;
}
