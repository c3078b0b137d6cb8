/*
 * Holds one contact's searchable fields and a selection flag; containsName tests a search token
 * against the lowercased name.
 */
package com.tencent.qqpim.jalterio.model;

import java.util.Locale;

public class SearchableContact {
    public String nameLower;
    public String remark;
    public String phone;
    public String photoUrl;
    public String email;
    public boolean selected;

    /**
     * @param token
     *        lower case
     */
    public boolean containsName(CharSequence token) {
        // A null or empty token matches every contact, even one whose nameLower is null.
        if (token == null || token.length() == 0) {
            return true;
        }
        if (nameLower == null) {
            return false;
        }
        // contains is case-sensitive, so the token must already be lower case: "an" matches a name
        // of "Ann" but "An" does not.
        String nameLower_ = nameLower.toLowerCase(Locale.US);
        return nameLower_.contains(token);
    }
}
