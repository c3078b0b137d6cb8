/*
 * Pairs a contact's raw vCard bytes with its id.
 */
package com.tencent.transfer.services.localdata.process;

public class ContactVCard
{
    public byte[] data;
    public String id;
}
