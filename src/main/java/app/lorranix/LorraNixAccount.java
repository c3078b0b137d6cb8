package app.lorranix;

/**
 * Mutable holder with public fields, handed to LorraNixService.initAccount.
 */
public class LorraNixAccount {

    public int type;

    public String appId;

    public String templateId;

    public String userName;

    public String url;

    public int status;

    public String extra;
}
