/*
 * Base for local checks that decide whether a guide shows and supply its parameters.
 */
package com.tencent.belnonor.common.configfile.localtask;

import java.util.List;

public abstract class AbConfigLocalTask {

    public abstract boolean ifShow();

    public abstract List<String> getLocalParam();

}
