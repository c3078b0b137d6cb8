/*
 * Mutable record of one install, with one field per soft_install_info column. The full constructor
 * sets every field except id and extend; id is filled only when the DAO reads a row.
 */
package com.tencent.qqpim.sdk.h.usage;

import com.tencent.belnonor.apps.recommamd.AppRecommendActivity;
import com.tencent.qqpim.apps.obterel.download.model.SoftItem2;

public class SoftInstallEntity {
    public int id;

    public int versionCode;

    public int recommendType;

    public int installType;

    /**
     * Stored through getCode and read back through fromCode, so it must be non-null before
     * insertEntity is called.
     */
    public SoftItem2.SourceType softSrcType;

    public String packageName;

    public String versionName;

    public String filePath;

    public String extend;

    public int position;

    public int template;

    /**
     * Converted the same way as softSrcType, so it likewise must be non-null for insertEntity.
     */
    public AppRecommendActivity.Origin source;

    public String topicId;


    public SoftInstallEntity() {
        super();
    }

    public SoftInstallEntity(String packageName) {
        super();
        this.packageName = packageName;
    }

    public SoftInstallEntity(String packageName, String versionName, int versionCode, String filePath,
            SoftItem2.SourceType softSrcType, int recommendType, int installType, int position, int template,  AppRecommendActivity.Origin source, String topicId) {
        super();
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.filePath = filePath;
        this.softSrcType = softSrcType;
        this.recommendType = recommendType;
        this.installType = installType;
        this.position = position;
        this.template = template;
        this.source = source;
        this.topicId = topicId;
    }

}
