/*
 * Tracks the audio-call handshake with one remote user as a five-state string machine: new,
 * calling_in, calling_out, connected and disconnected. The local actions requestAudio, answerAudio
 * and hangupAudio build protobuf messages and post them on the default EventBus as "sendMessage"
 * events. The handleRemote* methods react to the peer's messages. Every state change goes through
 * updateStatus, which posts a CallStatusChanged event carrying this Call so subscribers can follow
 * it. requestId holds the sequence number that ties a request to its answer.
 */
package com.bralevik.rcsdk.call;

import com.bralevik.rcsdk.MessageEvent;
import com.bralevik.rcsdk.engine.RCEngine;
import com.bralevik.rcsdk.message.MessageOuterClass;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

@Deprecated
public class Call {

    /**
     * Log tag for every line this class writes.
     */
    private static final String TAG = "twebrtc_call";

    public String userId = "";
    /**
     * Stays -1 until a request is sent or received; answerAudio sends this value as the answer's
     * seq, so an answer given before any request carries -1.
     */
    public int requestId = -1;

    /* status:
    * new, no audio
    * calling_in, receiving a call request from remote
    * calling_out, outgoing a call request, waiting response
    * connected, call established
    * disconnected, call is disconnected
    * */
    public static final String NEW = "new";
    public static final String CALLING_IN = "calling_in";
    public static final String CALLING_OUT = "calling_out";
    public static final String CONNECTED = "connected";
    public static final String DISCONNECTED = "disconnected";

    private String status = NEW;

    public String getStatus(){
        return this.status;
    }

    public void handleRemoteRequestAudio(MessageOuterClass.RequestAudioData ev) {
        // A fresh or ended call accepts the incoming request: it keeps the remote seq so a later
        // answerAudio echoes it, then moves to calling_in.
        if (status.equals(NEW) || status.equals(DISCONNECTED)) {
            this.requestId = ev.getSeq();
            this.updateStatus(CALLING_IN);
        } else if (status.equals(CALLING_OUT)) {
            // both sides requested audio, answer automatically
            this.answerAudio(true,null);
        } else {
            Log.i(TAG, "ignore handleRemoteReuestAudio, current status = " + status);
        }
    }

    public void handleRemoteAnswerAudio(MessageOuterClass.AnswerAudioData ev) {
        // A rejection ends the call from any state, including one that is already connected.
        if (ev.getReject()) {
            this.updateStatus(DISCONNECTED);
        } else {
            // An acceptance only counts while our own request is pending; an accept that arrives
            // in any other state leaves the status unchanged.
            if (status.equals(CALLING_OUT)) {
                this.updateStatus(CONNECTED);
            } else {
                Log.i(TAG, "ignore RemoteAnswerAudio, currentCall.status = " + status);
            }
        }
    }


    public void handleRemoteHangupAudio() {
        this.updateStatus(DISCONNECTED);
    }


    public void requestAudio(int requestId, final RetCallback retCallback){
        // Without a target user the request fails through the callback with false, and nothing is
        // sent.
        if (this.userId.length()<=0){
            if (retCallback!=null){
                retCallback.onCallback(false,"userid is null");
            }
            return;
        }
        // When already calling out or connected, it reports success without sending a second
        // request.
        if (this.status.equals(CONNECTED)||this.status.equals(CALLING_OUT)) {
            if (retCallback!=null){
                retCallback.onCallback(true,"sucess");
            }
            return;
        }
        // The remote side has already asked, so requesting back accepts locally without sending a
        // message; the larger seq is kept, e.g. a local 5 against a stored remote 7 keeps 7.
        if (this.status.equals(CALLING_IN)){
            this.status = CONNECTED;
            this.requestId = Math.max(requestId,this.requestId) ;
            this.updateStatus(CONNECTED);
            if (retCallback!=null){
                retCallback.onCallback(true,"sucess");
            }
            return;
        }
        this.requestId = requestId;
        // send audioRequest msg
        MessageOuterClass.Message msg= MessageOuterClass.Message.newBuilder()
                .setType(MessageOuterClass.EventType.RequestAudio)
                .setRequestaudio(MessageOuterClass.RequestAudioData.newBuilder().setSeq(this.requestId).build())
                .build();
        MessageEvent ev =  new MessageEvent("sendMessage",getClass().getSimpleName(),msg);
        // The message is only handed to EventBus here; whichever subscriber handles "sendMessage"
        // does the sending, and the callback reports success as soon as the event is posted.
        EventBus.getDefault().post(ev);
        this.updateStatus(CALLING_OUT);
        if (retCallback!=null){
            retCallback.onCallback(true,"sucess");
        }
    }

    public void hangupAudio(final RetCallback retCallback) {
        // There is nothing to hang up in new or disconnected, so it returns success without
        // sending, and repeated hangups stay harmless.
        if (this.status.equals(NEW) || this.status.equals(DISCONNECTED)) {
            if (retCallback != null) {
                retCallback.onCallback(true, "sucess");
            }
            return;
        }
        MessageOuterClass.Message msg= MessageOuterClass.Message.newBuilder()
                .setType(MessageOuterClass.EventType.HangupAudio)
                .setHangupaudio(MessageOuterClass.HangupAudioData.newBuilder().build())
                .build();
        MessageEvent ev =  new MessageEvent("sendMessage",getClass().getSimpleName(),msg);
        EventBus.getDefault().post(ev);
        this.updateStatus(DISCONNECTED);

        if (retCallback!=null){
            retCallback.onCallback(true,"sucess");
        }

    }

    /**
     * Sends the answer whatever the current status is, with reject as the inverse of accept and
     * the stored requestId as seq; accepting moves to connected, declining to disconnected.
     */
    public void answerAudio(boolean accept, final RetCallback retCallback){
        MessageOuterClass.Message msg= MessageOuterClass.Message.newBuilder()
                .setType(MessageOuterClass.EventType.AnswerAudio)
                .setAnsweraudio(MessageOuterClass.AnswerAudioData.newBuilder()
                        .setReject(!accept)
                        .setSeq(this.requestId)
                        .build())
                .build();
        MessageEvent ev =  new MessageEvent("sendMessage",getClass().getSimpleName(),msg);
        EventBus.getDefault().post(ev);
        this.updateStatus(accept?CONNECTED:DISCONNECTED);

        if (retCallback!=null){
            retCallback.onCallback(true,"sucess");
        }
    }


    public void updateStatus(String newStatus){
        // Any string outside the five constants is logged and dropped, leaving the status
        // untouched.
        if ( !(newStatus.equals(NEW) ||
                newStatus.equals(CALLING_IN) ||
                newStatus.equals(CALLING_OUT) ||
                newStatus.equals(CONNECTED) ||
                newStatus.equals(DISCONNECTED) ) )
        {
            Log.e(TAG,"updateStatus failed, invalid status = " + newStatus);
            return;
        }
        // Only a real change posts CallStatusChanged, with this Call as payload, so setting the
        // same status twice notifies once.
        if (!this.status.equals(newStatus)) {
            this.status = newStatus;
            MessageEvent msg = new MessageEvent(RCEngine.CallStatusChanged,getClass().getSimpleName(),this);
            EventBus.getDefault().post(msg);
        }
    }

}
