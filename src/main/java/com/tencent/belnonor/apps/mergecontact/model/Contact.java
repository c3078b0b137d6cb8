/*
 * Declares a serializable contact record whose multi-valued fields (phones, emails, addresses,
 * URLs, instant messages and others) are lists of LabeledValue and whose single fields are
 * strings. ContactVCardConverter reads only getters from it; the setters and the deleted, starred
 * and favorite flags are not used there.
 */
package com.tencent.belnonor.apps.mergecontact.model;

import com.tencent.belnonor.apps.mergecontact.vcard.LabeledValue;

import java.io.Serializable;
import java.util.List;

public interface Contact extends Serializable {
    void setSocialProfiles(List<LabeledValue> socialProfiles);

    boolean isDeleted();

    boolean isStarred();

    void setSortName(String sortName);

    void setAliases(List<LabeledValue> aliases);

    void setPrefix(String prefix);

    void setPhoneticName(String phoneticName);

    void setPhonesList(List<LabeledValue> phonesList);

    List<LabeledValue> getEmails();

    void setDepartment(String department);

    void setSuffix(String suffix);

    String getDisplayName();

    void setDisplayName(String displayName);

    void setFaxes(List<LabeledValue> faxes);

    /**
     * In ContactVCardConverter, each LabeledValue's text becomes the value of a TEL property and
     * its id becomes the label.
     */
    List<LabeledValue> getPhones();

    String getFamilyName();

    void setOrganization(String organization);

    void setFamilyName(String familyName);

    void setEmails(List<LabeledValue> emails);

    boolean isFavorite();

    void setPhotoPath(String photoPath);

    String getOrganization();

    String getTitle();
    List<LabeledValue> getInstantMessages();

    List<LabeledValue> getAddresses();

    String getNickname();

    String getBirthday();
    String getNote();

    List<LabeledValue> getUrls();
    String getPhoneticFirstName();

    String getPhoneticLastName();
}
