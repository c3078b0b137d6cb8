package callback2;

import app.contact.merge.LabeledValue;

import java.util.List;

/**
 * All details of one contact of a duplicate group, field by field, so that the duplicates can be
 * compared and shown side by side.
 */
public interface ContactMergeItem {
    void setName(String name);

    String getName();

    void setPhone(String phone);

    String getPhone();

    List<LabeledValue> getContacts();

    void setContacts(List<LabeledValue> contacts);

    boolean isDeleted();

    void setGroups(List<LabeledValue> groups);

    List<LabeledValue> getGroups();

    boolean isFavorite();

    boolean isStarred();

    void setAccounts(List<LabeledValue> accounts);

    List<LabeledValue> getAccounts();

    void setOthers(List<LabeledValue> others);

    List<LabeledValue> getOthers();

    void setTags(List<LabeledValue> tags);

    List<LabeledValue> getTags();

    void setCompany(String company);

    String getCompany();

    void setEmail(String email);

    String getEmail();

    void setTitle(String title);

    String getTitle();

    void setNote(String note);

    String getNote();

    void setAddress(String address);

    String getAddress();

    void setBirthday(String birthday);

    String getBirthday();

    void setNickname(String nickname);

    String getNickname();
}
