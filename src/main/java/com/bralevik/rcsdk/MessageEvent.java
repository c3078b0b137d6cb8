package com.bralevik.rcsdk;

import java.util.List;

/**
 * Immutable event with a name, a sender and a payload. Each constructor fills one payload form and
 * leaves the others null, so readers must check which getter is set. The list is stored as passed
 * in, not copied.
 */
public class MessageEvent {

    private final String senderClass;
    private final String eventName;
    private final Object eventObject;
    private final Object eventObject2;
    private final List<Object> eventObjList;

    public MessageEvent(String eventName, String senderClass, Object eventObject) {
        this.eventName = eventName;
        this.senderClass = senderClass;
        this.eventObject = eventObject;
        this.eventObject2 = null;
        this.eventObjList = null;
    }

    public MessageEvent(String eventName, String senderClass, Object eventObject, Object eventObject2) {
        this.eventName = eventName;
        this.senderClass = senderClass;
        this.eventObject = eventObject;
        this.eventObject2 = eventObject2;
        this.eventObjList = null;
    }

    public MessageEvent(String eventName, String senderClass, List<Object> aEventObjList) {
        this.eventName = eventName;
        this.senderClass = senderClass;
        this.eventObject = null;
        this.eventObject2 = null;
        this.eventObjList = aEventObjList;
    }

    public String getSenderClass() {
        return senderClass;
    }

    public String getEventName() {
        return eventName;
    }

    public Object getEventObject() {
        return eventObject;
    }

    public Object getEventObject2() {
        return eventObject2;
    }

    public List<Object> getEventObjList() {
        return eventObjList;
    }
}
