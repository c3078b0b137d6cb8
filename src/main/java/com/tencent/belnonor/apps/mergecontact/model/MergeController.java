package com.tencent.belnonor.apps.mergecontact.model;

import com.tencent.belnonor.apps.mergecontact.vcard.RepeatContactGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * getGroups returns the concrete ArrayList type, so implementations cannot hand back some other
 * List.
 */
public interface MergeController {

    /**
     * 获取重复联系人分组
     */
    ArrayList<RepeatContactGroup> getGroups();

    /**
     * 查找联系人在联系人列表中的索引
     * @param contacts 联系人集合
     * @param contact  要查找的联系人
     * @return  在集合中的索引
     */
    int indexOfContact(List<Contact> contacts, Contact contact);

    /**
     * 是否完成
     */
    boolean isComplete();

    /**
     * 合并
     */
    List<RepeatContactGroup> mergeGroups(ArrayList<List<MergeCandidate>> contactsWrapper);

}
