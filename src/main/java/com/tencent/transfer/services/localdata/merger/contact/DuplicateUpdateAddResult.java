package com.tencent.transfer.services.localdata.merger.contact;

import com.tencent.qqpim.sdk.entity.ContactEntity;

final class DuplicateUpdateAddResult {

	DuplicateUpdateAddResult(ContactMergerLogic contactMergerLogic, int result, ContactEntity entity) {
		owner = contactMergerLogic;
		this.result = result;
		this.entity = entity;
	}

	final ContactMergerLogic owner;

	int result; // 返回结果

	ContactEntity entity; // 返回联系人
}
