/*
 * Callback for matching events. MatchingManagerMsg carries a sender IP, a display name and an
 * event code. Its MSG_* constants name keys for those three fields.
 */
package com.tencent.transfer.services.matchingsrv;

public interface IMatchingManagerObserver 
{	
   public class MatchingManagerMsg
   {	   
       public final static String MSG_SENDERIP = "msg.senderIp";
       
       public final static String MSG_DISPLAYNAME = "msg.displayName";
       
       public final static String MSG_WHAT = "msg.what";
       
       public String senderIp = null;
       
       public String displayName = null;
       
       public int what;
   }
   
   public void notifyMatchingManagerObserver(MatchingManagerMsg msg);
}
