// Stands in for com.tencent.qbar.QBarResult of the QBar code scanner (no registry serves it): one
// decoded code, its type name and its text.
package com.tencent.qbar;

public class QBarResult {

    public String typeName;
    public String data;

    public QBarResult(String typeName, String data) {
        this.typeName = typeName;
        this.data = data;
    }
}
