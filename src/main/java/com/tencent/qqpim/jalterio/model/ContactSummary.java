package com.tencent.qqpim.jalterio.model;

import java.io.Serializable;

/**
 * One contact as the lists show it. Passed between screens as a Serializable extra (see
 * PreviewContactDetailActivity.KEY_CONT_SUMMARY). phone may hold several numbers joined by "|".
 */
public class ContactSummary implements Serializable {
    public int flags;
    public int id;
    public String name;
    public String phone;
    public String email;
}
