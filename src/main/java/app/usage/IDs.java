package app.usage;

/**
 * Report ids of the usage counts sent by this package; each constant holds its own number.
 */
final class IDs {
    static final int ID_31696 = 31696;
    static final int ID_31697 = 31697;
    static final int ID_31873 = 31873;
    static final int ID_31874 = 31874;
    static final int ID_31875 = 31875;
    static final int ID_32012 = 32012;
    static final int ID_32013 = 32013;
    static final int ID_32014 = 32014;
    static final int ID_32015 = 32015;
    static final int ID_32679 = 32679;
    static final int ID_32680 = 32680;
    static final int ID_32681 = 32681;
    static final int ID_32690 = 32690;
    static final int ID_32691 = 32691;
    static final int ID_32694 = 32694;
    static final int ID_32697 = 32697;
    static final int ID_32698 = 32698;
    static final int ID_32711 = 32711;
    static final int ID_32712 = 32712;
    static final int ID_32756 = 32756;
    static final int ID_32946 = 32946;
    static final int ID_32947 = 32947;
    static final int ID_33148 = 33148;
    static final int ID_33149 = 33149;
    static final int ID_33150 = 33150;

    private IDs() {
    }
}
