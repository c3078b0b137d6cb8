/*
 * Plain holder that pairs a cloud-config entry with a count and a type.
 */
package com.tencent.belnonor.apps.importandexport;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class ImportExportInfo {
    /**
     * 云控对象
     */
    public GalroDorConfigEntry cloudObject;

    public int count;

    public int type;
}
