/*
 * Enum of eight jump kinds; copyValues returns a cloned array of them.
 */
package com.tencent.qqpim.jumpcontroller;

public enum JumpType {
     share,weburl,activity,doctor,urlShare,url, downloadUrl,url_secure;

     public static JumpType[] copyValues() {
         return values().clone();
     };
}
