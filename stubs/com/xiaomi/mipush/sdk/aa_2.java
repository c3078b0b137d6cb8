// Stand-in for com.xiaomi.mipush.sdk.aa_2 of the Xiaomi push SDK (not served by any registry; name
// as the app uses it): the result of a push command, as the phone's push service broadcasts it (see
// s_2).
package com.xiaomi.mipush.sdk;

import java.util.List;

public class aa_2 {

    private String command;
    private List<String> commandArguments;
    private long resultCode;
    private String reason;

    aa_2(String command, List<String> commandArguments, long resultCode, String reason) {
        this.command = command;
        this.commandArguments = commandArguments;
        this.resultCode = resultCode;
        this.reason = reason;
    }

    /** The command ("register", "set-alias", ...). */
    public String a() {
        return command;
    }

    /** The command's arguments. */
    public List<String> b() {
        return commandArguments;
    }

    /** The result code (0: success). */
    public long c() {
        return resultCode;
    }

    /** The reason text. */
    public String d() {
        return reason;
    }

    @Override
    public String toString() {
        return "command={" + command + "}, resultCode={" + resultCode + "}, reason={" + reason
                + "}, commandArguments={" + commandArguments + "}";
    }
}
