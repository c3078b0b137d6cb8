/*
 * SIM import steps chained by type: read SimContact entries, convert them to app.transfer
 * BackupItem entities, then import that list, or cancel.
 */
package com.tencent.belnonor.sdk.accesslayer.interfaces.sim;

import java.util.List;

import app.transfer.BackupItem;

import app.sim.SimContact;

/**
 * 从SIM卡导入的处理类
 */
public interface ISimImportProcessor {

    public List<SimContact> getSimItem();

    public List<BackupItem> SimItemToEntity(List<SimContact> item);

    public void importFromSim(List<BackupItem> list);

    public void userCancel();
}
