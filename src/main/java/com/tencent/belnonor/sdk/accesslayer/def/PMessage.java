package com.tencent.belnonor.sdk.accesslayer.def;

/**
 * Message passed from the sdk processors to their observers: an id that says what happened, up
 * to three int arguments and two objects. Which fields carry what depends on the id.
 */
public class PMessage {

    public int msgId;
    public int arg1;
    public int arg2;
    public int arg3;
    public Object obj1;
    public Object obj2;

    /**
     * Builds a message with an id and one int argument.
     */
    public static PMessage obtainMsg(int msgId, int arg1) {
        return obtainMsg(msgId, arg1, 0, 0, null, null);
    }

    /**
     * Builds a message with an id and one object.
     */
    public static PMessage obtainMsg(int msgId, Object obj1) {
        return obtainMsg(msgId, 0, 0, 0, obj1, null);
    }

    /**
     * Builds a message with an id, two int arguments and one object.
     */
    public static PMessage obtainMsg(int msgId, int arg1, int arg2, Object obj1) {
        return obtainMsg(msgId, arg1, arg2, 0, obj1, null);
    }

    /**
     * Builds a message with every field given.
     */
    public static PMessage obtainMsg(int msgId, int arg1, int arg2, int arg3, Object obj1,
            Object obj2) {
        PMessage msg = new PMessage();
        msg.msgId = msgId;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.arg3 = arg3;
        msg.obj1 = obj1;
        msg.obj2 = obj2;
        return msg;
    }

    /**
     * Copies every field of the given message into this one.
     */
    public void setMsg(PMessage msg) {
        msgId = msg.msgId;
        arg1 = msg.arg1;
        arg2 = msg.arg2;
        arg3 = msg.arg3;
        obj1 = msg.obj1;
        obj2 = msg.obj2;
    }
}
