/*
 * Serializable holder for one push message: its text, jump target, display-hour window, expiry,
 * routing ids and a raw payload. The constructor copies everything from a PushMessageInfo and
 * turns its string extras into a JSON string. setTmfKv can later overwrite the routing ids from a
 * JSON string. The remaining members are plain getters and setters that do not check their values.
 */
package com.tencent.ep.pushmanu.api;

import eppushm.PushMessageInfo;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TMFPushMessage implements Serializable {

  /**
   * Named jump-type values; jumpType is a plain int and nothing here limits it to these.
   */
  public static final int OPEN_APP = 1;
  public static final int OPEN_URL = 2;
  public static final int OPEN_ACTIVITY = 3;
  public static final int OPEN_NONE = 4;

  private String title;
  private String content;
  private String jsonExtra;
  private int jumpType;
  private String jumpParam;

  private long notifyId = 0;
  /**
   * These defaults stay when the no-argument constructor is used; the other constructor overwrites
   * them from the message info.
   */
  private int dayStartHour = 0;
  private int dayEndHour = 23;
  private long expiredTime = 0;
  private String tid;
  private long sno;
  private int bid;
  private int cmd;
  private int source = 0;
  private long pushId = 0;

  /**
   * The payload array is held by reference: the constructor and setData store the same array that
   * getData later returns.
   */
  private byte[] data = null;
  public TMFPushMessage() {

  }

  /**
   * msgId becomes pushId, and source comes from the caller rather than from info.
   */
  public TMFPushMessage(PushMessageInfo info, long msgId, int source) {
    this.tid = info.tid;
    this.sno = info.sno;
    this.bid = info.bid;
    this.cmd = info.cmd;
    this.notifyId = info.notifyId;
    this.title = info.title;
    this.content = info.content;
    this.dayStartHour = info.dayStartHour;
    this.dayEndHour = info.dayEndHour;
    this.jumpType = info.jumpType;
    this.jumpParam = info.jumpParam;
    this.expiredTime = info.expiredTime;
    this.data = info.data;
    this.source = source;
    this.pushId = msgId;

    JSONObject object = new JSONObject();
    // A key whose put throws is logged and skipped, so the remaining entries still reach
    // jsonExtra. With no extras the result is "{}".
    for (Map.Entry<String, String> entry : info.extras.entrySet()) {
      try {
        object.put(entry.getKey(), entry.getValue());
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    this.jsonExtra = object.toString();
  }

  public String getTitle() {
    return title;
  }

  public String getContent() {
    return content;
  }

  public String getJsonExtra() {
    return jsonExtra;
  }

  public int getJumpType() {
    return jumpType;
  }

  public String getJumpParam() {
    return jumpParam;
  }

  public long getNotifyId() {
    return notifyId;
  }

  public int getDayStartHour() {
    return dayStartHour;
  }

  public int getDayEndHour() {
    return dayEndHour;
  }

  public long getExpiredTime() {
    return expiredTime;
  }

  public String getTid() {
    return tid;
  }

  public long getSno() {
    return sno;
  }

  public int getBid() {
    return bid;
  }

  public int getCmd() {
    return cmd;
  }

  public int getSource() {
    return source;
  }

  public long getPushId() {
    return pushId;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setJsonExtra(String jsonExtra) {
    this.jsonExtra = jsonExtra;
  }

  public void setJumpType(int jumpType) {
    this.jumpType = jumpType;
  }

  public void setJumpParam(String jumpParam) {
    this.jumpParam = jumpParam;
  }

  public void setNotifyId(long notifyId) {
    this.notifyId = notifyId;
  }

  public void setDayStartHour(int dayStartHour) {
    this.dayStartHour = dayStartHour;
  }

  public void setDayEndHour(int dayEndHour) {
    this.dayEndHour = dayEndHour;
  }

  public void setExpiredTime(long expiredTime) {
    this.expiredTime = expiredTime;
  }

  public void setTid(String tid) {
    this.tid = tid;
  }

  public void setSno(long sno) {
    this.sno = sno;
  }

  public void setBid(int bid) {
    this.bid = bid;
  }

  public void setCmd(int cmd) {
    this.cmd = cmd;
  }

  public void setSource(int source) {
    this.source = source;
  }

  public void setPushId(long pushId) {
    this.pushId = pushId;
  }

  /**
   * Null or empty input changes nothing. Each value is read as a string and then parsed, so
   * {"t_sno":"42"} sets sno to 42. Fields are set in order, so a missing key throws a
   * JSONException, which is logged, after the earlier fields were already updated. A non-numeric
   * value throws a NumberFormatException, which is not caught.
   */
  public void setTmfKv(String tmfKvStr) {
    if (tmfKvStr == null) {
      return;
    }
    if (tmfKvStr.length() != 0) {
      try {
        JSONObject msg = new JSONObject(tmfKvStr);
        this.tid = msg.getString("t_tid");
        this.sno = Long.parseLong(msg.getString("t_sno"));
        this.cmd = Integer.parseInt(msg.getString("t_cmd"));
        this.pushId = Long.parseLong(msg.getString("t_pushid"));
        this.bid = Integer.parseInt(msg.getString("t_biz"));
      }catch (JSONException e) {
        e.printStackTrace();
      }
    }

  }

  public byte[] getData() {
    return data;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  @Override
  public String toString() {
    // The data payload is left out of the text.
    return "TMFPushMessage{" +
        "title='" + title + '\'' +
        ", content='" + content + '\'' +
        ", jsonExtra='" + jsonExtra + '\'' +
        ", jumpType=" + jumpType +
        ", jumpParam='" + jumpParam + '\'' +
        ", notifyId=" + notifyId +
        ", dayStartHour=" + dayStartHour +
        ", dayEndHour=" + dayEndHour +
        ", expiredTime=" + expiredTime +
        ", tid=" + tid +
        ", sno=" + sno +
        ", bid=" + bid +
        ", cmd=" + cmd +
        ", pushId=" + pushId +
        ", source=" + source +
        '}';
  }
}
