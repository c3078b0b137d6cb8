/*
 * Maps transfer modes to the integer codes 0 to 2 and back; fromInt returns none for any code
 * outside that range.
 */
package app.filesearch;

//数据的传输状态
public enum TransferMode {
    none(0),//默认，无传输
    upDownload(1),//上传和下载
    share(2);//分享
    private TransferMode(int o) {
        this.option  = o;
    }
    int option;
    public int toInt() {
        return option;
    }
    public static TransferMode fromInt(int o) {
        switch (o) {
            case 0:return none;
            case 1:return upDownload;
            case 2:return share;
            default:return none;
        }
    }
}
