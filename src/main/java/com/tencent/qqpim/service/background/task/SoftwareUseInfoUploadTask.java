/*
 * Runs one usage-report operation, chosen by setOperation, on a ReportCounters record given by
 * setEntity. run2 dispatches on the operation: ADD stores the record through SoftwareUseInfoDao,
 * and UPDATE merges it into the stored record. UPLOAD and UPLOAD_OLD_VERSION hand off to
 * UsageInfoUploadModel, and DEL does nothing. Set the operation, and for ADD and UPDATE the
 * entity, before run2.
 */
package com.tencent.qqpim.service.background.task;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.h.usage.ReportCounters;
import com.tencent.belnonor.sdk.h.usage.SoftwareUseInfoDao;
import com.tencent.qqpim.sdk.h.usage.UsageInfoUploadModel;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 软件使用信息上报任务
 *
 */
public class SoftwareUseInfoUploadTask extends BackgroundTask {
	/**
	 * 软件使用信息上报操作
	 */
	public enum Operation {
		ADD,
		DEL,
		UPDATE,
		UPLOAD,
		UPLOAD_OLD_VERSION;

		/**
		 * Returns a fresh copy of the constants in declaration order, so callers may change the
		 * array freely.
		 */
		public static Operation[] copyValues() {
			return values().clone();
		}
	}

	private ReportCounters entity;
	private Operation operation;

	public void setEntity(ReportCounters entity) {
		this.entity = entity;
	}

	private ReportCounters getEntity() {
		return entity;
	}

	@Override
	public void run2() {
		Operation operation = getOperation();
		// A null operation makes run2 do nothing.
		if (operation != null) {
			switch (operation) {
			case ADD:
				addEntity();
				break;
			case DEL:
				deleteEntity();
				break;
			case UPDATE:
				updateEntity();
				break;
			case UPLOAD:
				uploadEntity();
				break;
			case UPLOAD_OLD_VERSION:
				uploadOldVersionEntity();
				break;
			default:
				break;
			}
		}
	}

	private void addEntity() {
		SoftwareUseInfoDao dao = new SoftwareUseInfoDao(ContextHolder.context);

		// A missing entity is skipped without logging, unlike in updateEntity.
		ReportCounters entity = getEntity();
		if (entity != null) {
			dao.addLog2(entity);
		}
	}

	private void deleteEntity() {
	}

	private void updateEntity() {
		ReportCounters entity = getEntity();
		if (entity == null) {
			Logger.e("SoftwareUseInfoUploadServiceTask",
					"exeUpdate() SoftUseInfoEntity null");
			return;
		}

		SoftwareUseInfoDao dao = new SoftwareUseInfoDao(ContextHolder.context);

		// Finds the stored record by the new entity's values; the validity check below tests that
		// stored record, not the new one.
		ReportCounters oldEntity = dao.getLogByFeatureIds(entity
				.getValues());
		if (oldEntity == null) {
			Logger.e("SoftwareUseInfoUploadServiceTask",
					"exeUpdate(): entity is null");
			return;
		}

		if (!isValidEntity(oldEntity)) {
			Logger.e("SoftwareUseInfoUploadServiceTask", "illegalFeature");
			return;
		}
		// Copies limit, duration, flags and timestamp from the new entity and keeps the rest of
		// the stored record.
		oldEntity.setLimit(entity.getLimit());
		oldEntity.setDuration(entity.getDuration());

		oldEntity.setFlags(entity.getFlags());
		oldEntity.setTimestamp(entity.getTimestamp());

		dao.updateLog(oldEntity);
	}

	// A state of 0 or a duration of 4 marks an illegal feature entry.
	private boolean isValidEntity(ReportCounters entity) {
		return entity != null && entity.getState() != 0
				&& entity.getDuration() != 4L;
	}

	public Operation getOperation() {
		return operation;
	}

	public void setOperation(Operation operation) {
		this.operation = operation;
	}

	private void uploadEntity() {
		UsageInfoUploadModel model = new UsageInfoUploadModel();
		model.uploadNow();
	}

	private void uploadOldVersionEntity() {
		UsageInfoUploadModel model = new UsageInfoUploadModel();
		model.uploadOldData();
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

	@Override
	public void onCancel() {
	}
}
