/*
 * Holds one contact parsed from an import message: a name, a list of phone numbers and a note.
 * LocalContactService logs it through toString.
 */
package com.tencent.flutter_core.service.localcontact;

import java.util.List;

public class ContactInfoBean {
    String name;
    /**
     * Each entry becomes its own TEL property in LocalContactService.turn2Entity, and a null or
     * empty list adds none.
     */
    List<String> phoneNumber;
    String note;

    public ContactInfoBean(String name, List<String> phoneNumber, String note) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.note = note;
    }

    @Override
    public String toString() {
        return "ContactInfoBean{" +
                "name='" + name + '\'' +
                ", phoneNumber=" + phoneNumber +
                ", note='" + note + '\'' +
                '}';
    }
}
