package com.tencent.belnonor.sdk.accesslayer.def;

/**
 * One contact time machine version (a stored state of the address book), local or from the
 * server: its id, when it was made, how many contacts and groups it holds and the phone it was
 * made on.
 */
public class TimeMachineVersionInfo {

    // id of the version (ITimeMachine's local ids are negative)
    private int id;
    // creation time, seconds since 1970
    private int timestamp;
    private int contactCount;
    private int groupCount;
    // maker of the phone the version was made on
    private String manufactor;
    // model of that phone
    private String model;
    private String imei;
    // format version of a local version file
    private int version;
    // kind of the version as the server reports it
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getContactCount() {
        return contactCount;
    }

    public void setContactCount(int contactCount) {
        this.contactCount = contactCount;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public String getManufactor() {
        return manufactor;
    }

    public void setManufactor(String manufactor) {
        this.manufactor = manufactor;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
