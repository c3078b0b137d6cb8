package com.tencent.qqpim.jalterio.model;

public class ContactSummary {
    public int flags;
    public String name;
    public String phone;
    public String email;
}
