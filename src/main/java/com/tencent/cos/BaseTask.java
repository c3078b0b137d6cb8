/*
 * Base for transfer tasks, holding the SDK service and transfer manager, the owning manager, file
 * info and remote object key, and declaring a start, pause, resume, cancel and self-removal
 * lifecycle.
 */
package com.tencent.cos;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.protocol.CloudFileInfo;

public abstract class BaseTask {
    protected CosXmlService mCosXmlService;
    protected TransferManager mTransferManager;
    protected CosDataBaseHelper helper;
    protected CosManager manager;

    protected CloudFileInfo fileInfo;
    protected String cosPath;

    public abstract void start();

    public abstract void pause();

    public abstract void resume();

    public abstract void cancel();

    public abstract void removeSelf();
}
