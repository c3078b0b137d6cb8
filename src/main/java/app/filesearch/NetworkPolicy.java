/*
 * Maps network policies to the integer codes 0 to 2 and back, so the choice can be stored as a
 * number.
 */
package app.filesearch;

public enum NetworkPolicy {
    notDetermined(0),//默认情况，未确定
    onlyWifi(1),//仅wifi
    allNetwork(2);//不管是否是wifi
    private NetworkPolicy(int o) {
        this.option  = o;
    }
    int option;
    public int toInt() {
        return option;
    }
    public static NetworkPolicy fromInt(int o) {
        switch (o) {
            case 0:return notDetermined;
            case 1:return onlyWifi;
            case 2:return allNetwork;
            // Any other code, such as 7, reads back as notDetermined.
            default:return notDetermined;
        }
    }

}
