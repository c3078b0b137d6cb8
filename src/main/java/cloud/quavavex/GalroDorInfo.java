package cloud.quavavex;

public class GalroDorInfo {
    private String name;
    /**
     * code and flag start at -1, and name, param and extra start at null, until the matching
     * setter runs.
     */
    private int code = -1;
    private String param = null;
    private byte flag = -1;
    private String extra = null;

    /**
     * @param code the code to set
     */
    public void setCode(int code) {
        this.code = code;
    }
    /**
     * @return the code
     */
    public int getCode() {
        return code;
    }
    /**
     * @param param the param to set
     */
    public void setParam(String param) {
        this.param = param;
    }
    /**
     * @return the param
     */
    public String getParam() {
        return param;
    }
    /**
     * @param flag the flag to set
     */
    public void setFlag(byte flag) {
        this.flag = flag;
    }
    /**
     * @return the flag
     */
    public byte getFlag() {
        return flag;
    }
    /**
     * @param extra the extra to set
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }
    /**
     * @return the extra
     */
    public String getExtra() {
        return extra;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
