/*
 * Mutable result of checkDuplicateUpdateAdd: an OPERATE_ code and the contact it refers to, with
 * the creating logic object kept as owner.
 */
package com.tencent.transfer.services.localdata.merger.contact;

import app.transfer.BackupItem;

final class DuplicateUpdateAddResult {

	DuplicateUpdateAddResult(ContactMergerLogic contactMergerLogic, int result, BackupItem entity) {
		owner = contactMergerLogic;
		this.result = result;
		this.entity = entity;
	}

	final ContactMergerLogic owner;

	int result; // 返回结果

	BackupItem entity; // 返回联系人
}
