/*
 * Declares a serializable merge candidate that holds a name, a source, and lists of alias and
 * phone strings, plus selected and merged flags.
 */
package com.tencent.belnonor.apps.mergecontact.model;

import java.io.Serializable;
import java.util.List;

/**
 *候选者
 */
public interface MergeCandidate extends Serializable {
    String getName();

    void setName(String name);

    void setAliases(List<String> aliases);

    String getSource();

    void setSource(String source);

    void setPhones(List<String> phones);

    List<String> getAliases();

    List<String> getPhones();

    boolean isSelected();

    boolean isMerged();
}
