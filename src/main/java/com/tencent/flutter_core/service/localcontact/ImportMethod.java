/*
 * Parsed from an import message. LocalContactService hands contactList to import2Local, which
 * treats a null or empty list as a failed import.
 */
package com.tencent.flutter_core.service.localcontact;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

import java.util.List;

public class ImportMethod {
    public ServiceHeadInfo headInfo;
    public List<ContactInfoBean> contactList;

    public ImportMethod(ServiceHeadInfo headInfo, List<ContactInfoBean> contactInfoBeanList) {
        this.headInfo = headInfo;
        this.contactList = contactInfoBeanList;
    }
}
