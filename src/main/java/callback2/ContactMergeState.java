package callback2;

import java.util.List;

/**
 * One contact of a mergeable group: its name, phone, emails and addresses, and whether it has
 * names of its own (selected) or only backup names (merged).
 */
public interface ContactMergeState {
    void setName(String name);

    String getName();

    void setPhone(String phone);

    String getPhone();

    List<String> getEmails();

    void setEmails(List<String> emails);

    void setAddresses(List<String> addresses);

    List<String> getAddresses();

    boolean isSelected();

    boolean isMerged();
}
