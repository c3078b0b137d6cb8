/*
 * Holds a set of operation entries, which define no equals of their own.
 */
package com.tencent.belnonor.common.profilereport.object;

import java.util.Set;

public class OperationRecord {

    public Set<BelnoNorOperationObject> operations;
}
