/*
 * Serializable wrapper around a list of NewsExtraInfo entries; the list is null until it is
 * assigned.
 */
package com.tencent.belnonor.apps.news.object;

import java.io.Serializable;
import java.util.List;

public class NewsInfoList implements Serializable {

  /**
   * 一些扩展字段的数据
   */
  public List<NewsExtraInfo> items;
}
