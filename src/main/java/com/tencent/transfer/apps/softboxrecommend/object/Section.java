package com.tencent.transfer.apps.softboxrecommend.object;

import java.io.Serializable;

/**
 * 推荐页的一段；带软件列表的一段是 SectionInfo
 */
public class Section implements Serializable {

    private static final long serialVersionUID = 1L;
}
