/*
 * Promotion entry holding a main text and a secondary text.
 */
package app.syncinit;

/**
 * 推广位纯文本参数
 */
public class SyncInitPlainParam extends SyncInitParam {
    public String text; //文本内容
    public String subText;
}
