/*
 * Decides, one imported contact at a time, whether the contact is new, should be merged into a
 * stored contact, or is already present, and performs the merge. Stored contacts come in a
 * caller-supplied map from display name to a list of contacts. compareAndMerge looks up the name,
 * compares the import against each listed contact through SysContactPack, and adds new contacts
 * back into that map so later imports in the same run are compared against them too. getMergeList
 * uses the same pairwise comparison to group related contacts within one list.
 */
package com.tencent.transfer.services.localdata.merger.contact;

import app.transfer.BackupItem;
import com.tencent.belnonor.dao.object.VCardEntity;
import contact.vcard.ContactHelper;
import com.tencent.transfer.services.dataprovider.dao.object.SysContactPack;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 定义联系人各个组件操作逻辑
 */
class ContactMergerLogic {

	/**
	 * Comparison outcomes. ADD means no match. UPDATE, CONTAIN and CONTAINED mean the two overlap
	 * and can be merged. NONE means there is nothing to do.
	 */
	public static final int OPERATE_ADD = -1;

	public static final int OPERATE_UPDATE = 0;

	public static final int OPERATE_CONTAIN = 1;

	public static final int OPERATE_CONTAINED = 2;

	public static final int OPERATE_NONE = -2;

	/**
	 * Map key for contacts with no display name. ContactRepeatHelp builds its map with an
	 * identical literal, so nameless imports find nameless stored contacts only while the two
	 * literals stay equal.
	 */
	public static final String PACK_NO_NAME = "no_name_18+(_*&)-=QqPiM~@!3";

	/**
	 * 供备份恢复逻辑层调用，导入一个联系人
	 * 
	 * @param result
	 *            操作结果
	 * @param currentEntity
	 *            需要比较的联系人对象
	 * @param contactMap
	 *            通过该对象提取的系统中已有联系人
	 * @return 返回包装好的系统联系人对象
	 */
	public BackupItem compareAndMerge(AtomicInteger result, BackupItem currentEntity, Map contactMap) {
		BackupItem systemEntity = null;
		// 判断备份恢复文件包含的联系人是否为空
		if (currentEntity == null) {
			// 直接返回None，原因为无增加或删除的联系人；
			result.set(OPERATE_NONE);
			// currentEntity is null here, so the caller receives null.
			return currentEntity;
		}
		// 如果包含联系人则首先获得此联系人的FN用于缩小查找范围
		String displayName = ContactHelper.getDisplayName(currentEntity);
		if (StringUtil.isEmpty(displayName)) {
			displayName = PACK_NO_NAME;
		}
		// 从当前系统所获得的联系人Map查找FN相同的联系人
		List<BackupItem> containsEntity = (List<BackupItem>) contactMap.get(displayName);

		if (containsEntity == null) {
			// 如果没有找到，则相当于添加一个联系人，将FN作为key，联系人作为value放入Map中供以后查找
			putEntityToMap(displayName, currentEntity, contactMap);
			// 返回ADD 代表添加
			result.set(OPERATE_ADD);
			systemEntity = currentEntity;
		} else {
			// 进入重复判断的逻辑,需要遍历出所有查找到的联系人用于判断；
			DuplicateUpdateAddResult dResult = checkDuplicateUpdateAdd(containsEntity, currentEntity);

			// The new contact is appended to the map's own list, so it is compared against later
			// imports with the same name.
			if (dResult.result == OPERATE_ADD) {
				// 即判断后不重复的联系人
				containsEntity.add(dResult.entity);
				result.set(OPERATE_ADD); // 返回ADD 代表添加
				systemEntity = dResult.entity;
			} else if (dResult.result == OPERATE_UPDATE) { // 需要更新则进行合并
				AtomicInteger flag = new AtomicInteger();
				// dResult.entity is the matched stored contact and serves as the merge target; the
				// finer relation written to flag is not read afterwards.
				systemEntity = mergerContact(dResult.entity, currentEntity, flag); // 合并联系人，
																					// 获得此联系人和现有系统联系人存在的包含关系
				result.set(OPERATE_UPDATE); // 返回UPDATE代表更新
			} else {
				result.set(OPERATE_NONE); // 返回NONE
				// The stored duplicate is returned so the caller can map the imported id to it.
				systemEntity = dResult.entity;
			}
		}
		return systemEntity;
	}

	/**
	 * 
	 * <p>
	 * <b>描述: </b>用于获得联想下拉列表需要合并的联系人们的分组
	 * </p>
	 * 
	 * @param dataList
	 *            输入联系人列表
	 * @return 分组返回
	 */
	public ArrayList getMergeList(ArrayList dataList) {
		ArrayList finalResult = null;
		if (dataList == null)
			return null;
		finalResult = new ArrayList();
		// Each contact joins the first group that holds any member it does not compare as ADD
		// against. For X, Y, Z where only X and Z match, the groups become {X, Z} and {Y}, and
		// only {X, Z} is returned. The cost grows with the square of the list size.
		for (BackupItem resultEntity : (ArrayList<BackupItem>) dataList) {
			// 每次循环都在已有分组里查找可以归入的分组

			// 是否已找到可归入的分组
			boolean isFind = false;
			for (ArrayList<BackupItem> result : (ArrayList<ArrayList<BackupItem>>) finalResult) {

				for (BackupItem res : result) {
					// 与分组中的成员逐个比较
					if (isSameContactOrContain_Pack(resultEntity, res) != OPERATE_ADD) {
						result.add(resultEntity);
						isFind = true;
						break;
					}
				}
				if (isFind) {
					// 已归入分组，停止查找
					break;
				}

			}

			if (!isFind) {
				// 没有可归入的分组，新建一个分组
				ArrayList<BackupItem> newGroup = new ArrayList<BackupItem>();
				newGroup.add(resultEntity);
				finalResult.add(newGroup);
			}

		}
		// 只保留包含两个及以上联系人的分组
		for (int i = finalResult.size() - 1; i >= 0; i--) {
			if (((ArrayList<BackupItem>) finalResult.get(i)).size() < 2) {

				// Walking backwards keeps the indices of groups not yet visited valid while
				// removing.
				finalResult.remove(i);
			}
		}
		return finalResult;
	}

	/**
	 * 
	 * <p>
	 * <b>描述: </b> 获得一个联系人，并判断和系统已有联系人相比的操作，不重复返回ADD，需要更新返回UPDATE，否则返回NONE
	 * </p>
	 * 
	 * @param currentList
	 *            系统已有联系人
	 * @param entity
	 *            需要导入的联系人
	 * @return 比较结果及对应的联系人
	 */
	private DuplicateUpdateAddResult checkDuplicateUpdateAdd(List<BackupItem> currentList, BackupItem entity) {
		// Starts as ADD with the imported contact, which remains the answer when no listed contact
		// matches.
		DuplicateUpdateAddResult finalResult = new DuplicateUpdateAddResult(this,
				ContactMergerLogic.OPERATE_ADD, entity);

		for (int i = 0; i < currentList.size(); i++) {
			BackupItem contact = currentList.get(i);
			// 得到比较操作结果；
			// OPERATE_CONTAIN 、OPERATE_UPDATE、OPERATE_CONTAINED；代表需要更新
			// OPERATE_NONE 无需更新；
			// 后面的比较结果会覆盖前面的
			int tempResult = isSameContactOrContain_Pack(contact, entity);
			// A later NONE or merge result overwrites an earlier one. With [A, B] where A matches
			// exactly and B overlaps, the result is UPDATE with B.
			if (tempResult == OPERATE_NONE) {
				finalResult.result = OPERATE_NONE;
				finalResult.entity = contact;
			} else if (tempResult == OPERATE_CONTAIN || tempResult == OPERATE_UPDATE
					|| tempResult == OPERATE_CONTAINED) {
				finalResult.result = OPERATE_UPDATE;
				finalResult.entity = contact;
			}
		}
		return finalResult;

	}

	private int isSameContactOrContain_Pack(BackupItem e1, BackupItem e2) {

		SysContactPack pack1 = new SysContactPack((VCardEntity) e1);
		SysContactPack pack2 = new SysContactPack((VCardEntity) e2);
		// Empty contacts use their own comparison. Otherwise each later stage runs only while the
		// result is still NONE, so the first stage that reports a difference decides.
		int operationFlag = ContactMergerLogic.OPERATE_NONE;
		// 任一为空联系人时按空联系人比较
		if (pack2.isEmptyContact() || pack1.isEmptyContact()) {
			operationFlag = pack1.compareEmptyContact(pack2);
			return operationFlag;
		}
		//1、比较重要属性
		operationFlag = pack1.compareImportantRecord(pack2);
		//2、比较唯一值属性
		if (operationFlag == ContactMergerLogic.OPERATE_NONE) {
			operationFlag = pack1.compareOnlyOneValueRecords(pack2);
		}
		//3、比较可合并属性
		if (operationFlag == ContactMergerLogic.OPERATE_NONE) {
			operationFlag = pack1.compareMergeRecord(pack2);
		}

		return operationFlag;
	}

	/**
	 * 放入联系人到联系人Map 提升查找效率
	 * 
	 * @param fullName
	 *            联系人FN
	 * @param entity
	 *            联系人对象
	 * @param data
	 *            以FN为键 联系人对象值的map
	 */
	private static void putEntityToMap(String fullName, BackupItem entity, Map data) {

		// Appends to the list for this name, creating the list on first use; the list stays in the
		// map, so holders of it see the additions.
		List<BackupItem> list = (List<BackupItem>) data.get(fullName);
		if (list == null) {
			list = new ArrayList<BackupItem>();
			list.add(entity);
			data.put(fullName, list);
		} else {
			list.add(entity);
		}
	}

	/**
	 * result receives the relation of destEntity to srcEntity. When the two compare as NONE, the
	 * uploaded flags decide: if neither or both are uploaded, destEntity is returned unmerged with
	 * NONE. Otherwise result becomes CONTAINED if only src is uploaded, or CONTAIN if only dest
	 * is, and the merge proceeds.
	 */
	public BackupItem mergerContact(BackupItem destEntity, BackupItem srcEntity, AtomicInteger result) {

		BackupItem mergerEntity = null;
		result.set(isSameContactOrContain_Pack(destEntity, srcEntity));
		int tempResult = result.get();

		VCardEntity sysEntity1 = (VCardEntity) destEntity;
		VCardEntity sysEntity2 = (VCardEntity) srcEntity;

		if (ContactMergerLogic.OPERATE_NONE == tempResult) {
			if (sysEntity1.isUploaded() == false && sysEntity2.isUploaded() == false) {
				return destEntity;
			}
			if (sysEntity1.isUploaded() == false && sysEntity2.isUploaded() == true) {
				result.set(ContactMergerLogic.OPERATE_CONTAINED);
			} else if (sysEntity1.isUploaded() == true && sysEntity2.isUploaded() == false) {
				result.set(ContactMergerLogic.OPERATE_CONTAIN);
			} else {
				return destEntity;
			}
		}

		// Reached for every relation other than NONE and for the two mixed-upload cases; dest is
		// wrapped and src is folded into it.
		SysContactPack mergePack = new SysContactPack(sysEntity1);
		mergePack.merge(new SysContactPack(sysEntity2));
		mergerEntity = mergePack.getEntity();// 合并两个联系人
		return mergerEntity;
	}

}
