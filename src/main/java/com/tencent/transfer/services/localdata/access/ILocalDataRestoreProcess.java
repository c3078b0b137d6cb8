/*
 * Contract for importing backup files into the database, with a stop call and a progress listener.
 */
package com.tencent.transfer.services.localdata.access;

import java.util.List;

public interface ILocalDataRestoreProcess {

    public void import2Db(List<String> filePath);

    public void stop();

    public void setListener(ILocalRestoreListener listener);
}
