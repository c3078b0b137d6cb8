/*
 * Holds skin image URLs and gradient colors; empty URLs and 0 colors mean unset.
 */
package app.skin;

public class SkinParams {
  String normalBgUrl = "";
  @Deprecated
  String syncBtnBgUrl = "";
  String syncBtnIconUrl = "";
  String syncBtnTextUrl = "";
  String mainBgUrl = "";

  /**
   * 按钮渐变色开始颜色
   */
  int gradientStartColor;
  /**
   * 按钮渐变色结束颜色
   */
  int gradientEndColor;
}
