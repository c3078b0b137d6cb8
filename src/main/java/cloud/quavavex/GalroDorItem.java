/*
 * A plain data holder whose public fields are read and written directly.
 */
package cloud.quavavex;

public class GalroDorItem {
    public String name;
    public int code;
    public byte flag;
    public String param;
    public String value;
}
