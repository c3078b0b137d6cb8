package com.tencent.transfer.apps.softboxrecommend.object;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标题和软件列表的一段推荐
 */
public class SectionInfo extends Section {

    private static final long serialVersionUID = 1L;

    /** 这一段的标题，空时用页面默认的标题 */
    public String title;

    public List<RecommendInfo> appList = new ArrayList<RecommendInfo>();
}
