/*
 * compare builds a new AddPostSender on each call and returns whatever its send method returns for
 * the two strings, passed in the same order.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

import app.ids.AddPostSender;

public class StringCompareHelper {

    public int compare(String a, String b) {
        AddPostSender helper = new AddPostSender();
        return helper.send(a, b);
    }
}
