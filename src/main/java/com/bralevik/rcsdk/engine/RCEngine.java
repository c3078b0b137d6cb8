/*
 * Wraps an AndroidMediaEngine for a remote-control session: join enters a room, connectToHost
 * links a peer to a host, and the send methods push custom, text and key/mouse messages through
 * the media engine. An anonymous IMediaObserver turns media-engine callbacks into RCListener calls
 * and into the integer mState (0 init, 1 connected, 2 disconnected, 3 failed, 4 closed). join,
 * connectToHost and endControl check mState before they act. leave and close run on a private
 * HandlerThread queue, so leaving, teardown and the final state change happen in order and off the
 * caller's thread. role, "peer" or "host", decides which stored id the peer, host and session
 * getters return.
 */
package com.bralevik.rcsdk.engine;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.bralevik.rcsdk.AndroidMediaEngine;
import com.bralevik.rcsdk.AudioFrame;
import com.bralevik.rcsdk.Constants;
import com.bralevik.rcsdk.DisplaySource;
import com.bralevik.rcsdk.IMediaObserver;
import com.bralevik.rcsdk.IVideoFrame;
import com.bralevik.rcsdk.MediaPacket;
import com.bralevik.rcsdk.PeerEventListener;
import com.bralevik.rcsdk.RCError;
import com.bralevik.rcsdk.RCSdk;
import com.bralevik.rcsdk.User;
import com.bralevik.rcsdk.input.Input;
import com.bralevik.rcsdk.input.InputKeyMouseEvent;
import com.bralevik.rcsdk.protocol.Config;
import com.bralevik.rcsdk.protocol.ConnectState;
import com.bralevik.rcsdk.protocol.IceServer;
import com.bralevik.rcsdk.stats.RCConnStats;
import com.bralevik.rcsdk.stats.RCHostConnStats;
import com.bralevik.rcsdk.stats.RCPeerConnStats;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import org.webrtc.MediaStream;
import org.webrtc.RtpReceiver;

public class RCEngine {
    protected final static String TAG="RC_Engine";

    public static final String InviteEvent = "invite";
    public static final String KickedEvent = "kicked";
    public static final String UsersEvent = "users";
    public static final String HeartBeatEvent = "heartbeat";
    public static final String JoinEvent = "joined";
    public static final String UserJoinEvent = "userjoin";
    public static final String UserLeaveEvent = "userleave";
    public static final String LeaveEvent = "leave";
    public static final String MessageEvent = "message";
    public static final String HostConnectedEvent = "host-connected";
    public static final String PeerConnectedEvent = "peerconnected";
    public static final String PeerDisconnectedEvent = "peerdisconnect";
    public static final String PcConnectedEvent = "pc-connected";
    public static final String PcDisconnectedEvent = "pc-disconnected";

    public static final String SignalConnDisconnect = "signalconndisconnect";

    public static final String ConnectedEvent = "connected";
    public static final String DisconnectedEvent = "disconnected";

    public static final String FailedEvent = "failed";
    public static final String OfferEvent = "offer";
    public static final String AnswerEvent = "answer";
    public static final String CandidateEvent = "candidate";
    public static final String TrackEvent = "track";
    public static final String StateEvent = "state";
    public static final String ConnStateEvent = "connstate";

    public static final String ReportEvent = "report";
    public static final String StatsEvent = "stats";
    public static final String RemoteCustomMessage = "remotecustommessage";

    public static final String JoinHostEvent = "joinhost";
    /**
     * Event name that Call uses when it posts its status-change notifications on EventBus.
     */
    public static final String CallStatusChanged = "callstatuschanged";

    /**
     * Every join, leave, connect and send call goes through this engine, which the constructor
     * creates and sets up.
     */
    private AndroidMediaEngine mediaEngine;

    /**
     * Value returned by getVersion.
     */
    private static String sdkVersion = "v2.0.0";

    private Config.ConfigData mConfig;
    private List<IceServer> iceServers;
    private Input input;

    private boolean closed = false;
    private String joinMode = "normal";
    private boolean joined = false;

    // 0 init, 1 connected, 2 disconnected, 3 connection failed, 4 closed
    private int mState = 0;

    public static final int CHANNEL_TYPE_MESSAGE = 0;
    public static final int CHANNEL_TYPE_DATA = 1;

    // data channel state: 1 is open, higher values are closing/closed
    private AtomicInteger mChannelState = new AtomicInteger(3);

    /**
     * Receives every forwarded event. Each callback null-checks it, so events that arrive before
     * setListener are dropped for the application, though mState updates still happen.
     */
    private RCListener mRCListener;
    private String mJoinMode = "normal";
    private boolean mJoined = false;
    /**
     * Set from outside through setConnectedPeerId; the host-side getters return it as the remote
     * id.
     */
    private String mConnectedPeerId;
    /**
     * Set only by connectToHost. The short send methods, sendKeyMouseMessage, endControl and the
     * buffered-amount query all target it.
     */
    private String mConnectedHostId;

    public Timer mConnectTimer = null;
    /**
     * Counter exposed to callers through setReconnectCount, addReconnectCount and
     * getReconnectCount.
     */
    private int mReconnectCount = 0;

    private Timer mRttTimer = null;
    private long mSendTimestamp = -1;
    /**
     * -1 means not measured yet; this value and mSendTimestamp are only stored and returned
     * through their accessors.
     */
    private long mRtt = -1;

    /**
     * Random starting point in 0..99999, from floor(random * 100000); requestId() counts up from
     * it.
     */
    private double mBaseRequestId = Math.floor(Math.random() * 100000);

    /**
     * Copied from the entity by join and null before then; getSessionId, getPeerId and getHostId
     * dereference it, so they need join to have run.
     */
    public String role;
    private User localUser;
    /**
     * Keyed by user id; getSessionId looks up the connected remote user here.
     */
    private Map<String,User> remoteUsers = new HashMap<>();


    // 异步处理队列
    private final Handler asyncQueue;

    public String getJoinMode() {
        return joinMode;
    }

    public void setJoinMode(String joinMode) {
        this.joinMode = joinMode;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public Handler getAsyncQueue() {
        return asyncQueue;
    }

    public String getRole() {
        return role;
    }

    public User getLocalUser() {
        return localUser;
    }

    public Map<String, User> getRemoteUsers() {
        return remoteUsers;
    }

    public void setConnectedPeerId(String connectedPeerId){
        mConnectedPeerId = connectedPeerId;
    }

    public String getConnectedPeerId(){
        return mConnectedPeerId;
    }

    public String getConnectedHostId(){
        return mConnectedHostId;
    }

    public void setReconnectCount(int count){
        mReconnectCount = count;
    }

    public void addReconnectCount(){
        mReconnectCount++;
    }

    public int getReconnectCount(){
        return mReconnectCount;
    }


    public long getSendTimestamp() {
        return mSendTimestamp;
    }

    public void setSendTimestamp(long sendTimestamp) {
        this.mSendTimestamp = sendTimestamp;
    }

    public long getRtt() {
        return mRtt;
    }

    public void setRtt(long rtt) {
        this.mRtt = rtt;
    }

    /**
     * Null until join stores the entity.
     */
    public RCEntity getRcEntity() {
        return rcEntity;
    }

    private RCEntity rcEntity;

    public RCListener getRCListener() {
        return mRCListener;
    }

    public void setListener(RCListener mRCListener) {
        this.mRCListener = mRCListener;
    }

    public String getVersion() {
        return sdkVersion;
    }

    /**
     * Starts a dedicated HandlerThread whose looper backs asyncQueue, then sets up the media
     * engine with the RCSdk application context, log flag and test environment. It registers the
     * media observer and the peer-event listener, so RCSdk must be initialised before an RCEngine
     * is built.
     */
    public RCEngine() {
        HandlerThread thread = new HandlerThread("RCEngine-async");
        thread.start();
        asyncQueue = new Handler(thread.getLooper());

        mediaEngine = new AndroidMediaEngine();
        mediaEngine.setupEngine(RCSdk.getApplication().getApplicationContext(), RCSdk.isEnableLog());
        mediaEngine.SetEnv(RCSdk.getTest());
        mediaEngine.RegisterMediaObserver(new IMediaObserver() {


            @Override
            public void onRemoteVideoFrame(String uid, IVideoFrame frame, String sessionId, Context context) {
                // Frames are passed through with the user and session ids; nothing is kept here.
                if (mRCListener != null) {
                    mRCListener.onRemoteVideoFrame(uid, frame, sessionId);
                }
            }

           

            @Override
            public void onPeerConnected(String userid, Context context) {
                if (mRCListener != null) {
                    mRCListener.onConnectChange(ConnectState.Connected);
                }
                // Host and peer connects are handled alike: the listener hears Connected and
                // mState becomes 1, which lets endControl proceed and makes join refuse.
                setState(1);
            }



            @Override
            public void onHostConnected(String userid, Context context) {
                if (mRCListener != null) {
                    mRCListener.onConnectChange(ConnectState.Connected);
                }
                setState(1);
            }

            @Override
            public void onRemoteMessage(String userid, byte[] data, int size, Context context) {
                if (mRCListener != null) {
                    // Empty or null payloads are dropped; the bytes are copied into an immutable
                    // ByteString before they are handed over.
                    if (size > 0 && data != null) {
                        mRCListener.remoteCustomMessage(ByteString.copyFrom(data));
                    }
                }
            }

            @Override
            public void onError(String userId, int code, String msg, Context context) {
                Log.i(TAG, "onError userId:" + userId + " ;code:" + code + " ; msg:" + msg);
                if (mRCListener != null) {
                    mRCListener.onError(code, msg);
                    // Every error also reports the connection as failed and sets mState to 3;
                    // state 3 does not block a later join or connectToHost.
                    mRCListener.onConnectChange(ConnectState.Fail);
                }
                setState(3);
            }

            @Override
            public void onJoined(String userId, boolean isLocal, String sessionId, String joinMode, Context context) {
                if (mRCListener != null) {
                    User user = new User(userId,sessionId);
                    user.joinMode = joinMode;
                    // Reads rcEntity, so this callback relies on join having stored the entity
                    // first.
                    user.roomid = rcEntity.roomid;
                    mRCListener.userJoin(user);
                }
            }

            @Override
            public void onLeaved(String userId, boolean isLocal, String sessionId, String reason, Context context) {
                if (mRCListener != null) {
                    User user = new User(userId,sessionId);
                    user.reason = reason;
                    user.roomid = rcEntity.roomid;
                    mRCListener.userLeave(user);
                }
            }

           

            @Override
            public void onConnStats(RCConnStats stat, Context context) {
                if (mRCListener != null) {
                    mRCListener.onConnStats(stat);
                }
            }

            @Override
            public void onDataChannelState(String userId, int state, Context context) {
                Log.i(TAG, "onDataChannelState userId:" + userId+" ;state:"+state);
                // mChannelState starts at 3, so the first open (3 to 1) reports Connected. Only a
                // drop from open, such as 1 to 2 or 1 to 3, reports DisConnected, while 3 to 2
                // reports nothing.
                int oldState = mChannelState.get();
                mChannelState.set(state);

                if (oldState == 1 && state > 1) {
                    Log.i(TAG, "change channel state to close");
                    if (mRCListener != null) {
                        mRCListener.onConnectChange(ConnectState.DisConnected);
                    }
                } else if (state == 1) {
                    Log.i(TAG, "change channel state to open");
                    if (mRCListener != null) {
                        mRCListener.onConnectChange(ConnectState.Connected);
                    }
                }
            }

            @Override
            public void onFailed(int nFailed, Context context) {
                Log.e(TAG, "onFailed nFailed:" + nFailed);

                if (mRCListener != null) {
                    mRCListener.onFailed(nFailed);
                    mRCListener.onConnectChange(ConnectState.Fail);
                }
                // Handled like onError: the listener hears the code, then Fail, and mState becomes
                // 3.
                setState(3);
            }

           

            @Override
            public void onCaptureVideoFrame(String userId, IVideoFrame frame, String sessionId, Context context) {
                // do nothing
            }

            @Override
            public void onRemoteAudioFrame(String userId, AudioFrame frame, String sessionId, Context context) {
            }

            @Override
            public void onRemoteEncodedAudio(String userId, MediaPacket packet, String sessionId, Context context) {
            }

            @Override
            public void onRemoteEncodedVideo(String userId, MediaPacket packet, String sessionId, Context context) {
            }

            @Override
            public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
                Log.i(TAG, "java AndroidMediaClient::onAddTrack receiver=" + receiver + ", mediaStreams:" + mediaStreams);
            }

            
            // These channel, audio, display, clipboard and device callbacks are received and
            // ignored, so none of them reaches RCListener.
            @Override
            public void onRemoteChannelAdd(String userId, String sessionId, Constants.MediaChannelType channelType,
                                           Context context) {
            }

            @Override
            public void onRemoteChannelRemove(String userId, String sessionId, Constants.MediaChannelType channelType,
                                              Context context) {
            }

            @Override
            public void onRequestAudio(String userId, double waitSeq, Context context) {
            }

            @Override
            public void onAnswerAudio(String userId,double waitSeq,boolean accept,Context context) {
            }

            @Override
            public void onHangupAudio(String userId,Context context) {
            }


            @Override
            public void onRemoteDisplays(DisplaySource display, int count, Context context) {
            }

            @Override
            public void onClipboard(String userId, String data, Context context) {
            }

            @Override
            public void onEndControl(String userId, Context context) {
            }

            @Override
            public void onDeviceChanged (long deviceId, double waitSeq, double windowWidth, double windowHeight, Context context) {
            }
        }, RCSdk.getApplication().getApplicationContext());

        // Key and mouse events from the remote side go to RCListener.onPeerEvent, whose default
        // does nothing.
        mediaEngine.setPeerEventListener(new PeerEventListener() {
            @Override
            public void onPeerEvent(InputKeyMouseEvent event) {
                Log.d(TAG, "onPeerEvent type=" + event.type);
                if (mRCListener != null) {
                    mRCListener.onPeerEvent(event);
                }
            }
        });

        Log.i(TAG, "RCEngine init...");
    }

    /**
     * Increments the shared base before returning it, so ids are consecutive: a base of 4200
     * yields 4201, then 4202.
     */
    public double requestId() {
        return mBaseRequestId += 1;
    }

    /**
     * Returns whichever user the HashMap iterates first, or null when the map is empty; with
     * several users the pick follows no defined order.
     */
    public User remoteUser(){
        for (User user : remoteUsers.values()) {
            return user;
        }
        return null;
    }

    public void join(RCEntity rcEntity) {
        RCError error = null;
        // Join is refused only when the engine is closed (4) or already connected (1), and the
        // error is only logged, not returned or passed to the listener. A failed (3) or
        // disconnected (2) engine may join again.
        if (mState == 4) {
            error = new RCError(13009, "engine is closed");
        }
        if (mState == 1) {
            error = new RCError(13009, "engine is connected");
        }
        if (error != null) {
            Log.e(TAG, "join error:" + error.getMessage());
            return;
        }
        // role and rcEntity are stored before Join is called, so callbacks such as onJoined can
        // read the room id.
        role = rcEntity.role;

        this.rcEntity = rcEntity;

        mediaEngine.Join(rcEntity.appkey,
                rcEntity.roomid, rcEntity.userid,
                rcEntity.token, rcEntity.role);
    }

    public void leave() {
        // The work is queued, so leave returns at once; the closed check runs on the queue thread,
        // and a leave queued after teardown has set 4 does nothing.
        asyncQueue.post(new Runnable() {
            @Override
            public void run() {
                if (mState != 4) {
                    Log.d(TAG, "leave:" + (rcEntity != null ? rcEntity.toString() : ""));
                    mediaEngine.Leave();
                    setState(2);
                }
            }
        });
    }

    public void close() {
        // Leave is queued before teardown on the same single-threaded queue, so it runs first.
        if (mState != 4) {
            leave();
        }

        asyncQueue.post(new Runnable() {
            @Override
            public void run() {
                mediaEngine.destroyMediaEngine();
                setState(4);
            }
        });
        // quitSafely lets the messages already due, leave then destroy, run before the thread
        // stops; anything posted to asyncQueue afterwards does not run.
        asyncQueue.getLooper().quitSafely();
    }

    public void sendMessage(String hostUserId, int type) {
        if (!TextUtils.isEmpty(hostUserId)) {
            Log.i(TAG, "sendMessage msg str:" + hostUserId+" ; type:"+type);
            // The hostUserId string itself is the payload, and it goes to mConnectedHostId; an
            // empty string sends nothing.
            mediaEngine.SendCustomMessage(mConnectedHostId, hostUserId.getBytes(),hostUserId.getBytes().length, type);
        }
    }

    public void sendMessage(String hostUserId , String text,int type) {
        if (!TextUtils.isEmpty(text)) {
            Log.i(TAG, "sendMessage msg str:" + text+" ; type:"+type);
            // Here the first argument is the destination. The text is encoded with the platform
            // default charset, and empty text sends nothing.
            mediaEngine.SendCustomMessage(hostUserId, text.getBytes(),text.getBytes().length, type);
        }
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        // Repeating the current state only logs. No listener hears about mState changes; callers
        // read them through getState.
        if (mState == state) {
            Log.i(TAG, "setState same state:" + state);
            return;
        }
        Log.i(TAG, "setState:" + state);
        mState = state;
    }

    public void sendCustomMessage(String msg, int type) throws InvalidProtocolBufferException {
        if (TextUtils.isEmpty(msg)) {
            Log.e(TAG, "sendCustomMessage empty string");
            return;
        }
        // Encodes the text as UTF-8 and sends it to mConnectedHostId through the byte overload.
        sendCustomMessage(msg.getBytes(StandardCharsets.UTF_8),type);
    }

    public void sendCustomMessage(String hostId,String msg, int type) throws InvalidProtocolBufferException {
        if (TextUtils.isEmpty(msg)) {
            Log.e(TAG, "sendCustomMessage empty string");
            return;
        }
        sendCustomMessage(hostId,msg.getBytes(StandardCharsets.UTF_8),type);
    }

    public void sendCustomMessage(byte[] msg, int type) throws InvalidProtocolBufferException {
        // A null or empty payload is logged and skipped; the size passed on is the array length.
        if (msg == null || msg.length == 0) {
            Log.e(TAG, "sendMessage, null msg!!");
            return;
        }
        mediaEngine.SendCustomMessage(mConnectedHostId, msg, msg.length, type);
    }

    public void sendCustomMessage(String hostId,byte[] msg, int type) throws InvalidProtocolBufferException {
        if (msg == null || msg.length == 0) {
            Log.e(TAG, "sendMessage, null msg!!");
            return;
        }
        mediaEngine.SendCustomMessage(hostId, msg, msg.length, type);
    }

    public void sendKeyMouseMessage(InputKeyMouseEvent ev){
        if (ev == null) {
            Log.e(TAG, "sendKeyMouseMessage empty event");
            return;
        }
        mediaEngine.SendKeyMouseMessage(mConnectedHostId, ev);
    }

    public void connectToHost() {
        // Connects again to the host remembered from the last connectToHost, or passes null if
        // there is none.
        connectToHost(mConnectedHostId);
    }

    public void connectToHost(String hostUserId) {
        RCError error = null;
        // Both checks run and the later one overwrites the error, so a closed engine reports
        // "engine is closed" whatever its role. Only a peer whose engine is not closed goes on.
        if (!TextUtils.equals(role, "peer")) {
            error = new RCError(13010, "only peer can connecTo host");
        }
        if (mState == 4) {
            error = new RCError(13009, "engine is closed");
        }
        if (error != null) {
            Log.e(TAG, "connectToHost error:" + error.getMessage());
            return;
        }

        // The host id is stored before the connect call, so the send methods already target it
        // while the connection is being made; the log line reads rcEntity, so join must come
        // first.
        mConnectedHostId = hostUserId;
        Log.i(TAG, "connectToHost hostUserId = " + hostUserId + ";"+rcEntity.toString());
        mediaEngine.ConnectToHost(hostUserId);
    }

    public void onPeerConnFailed(RCError error) {
        // Resets mState to 0 whatever error is passed in.
        setState(0);
    }

    /**
     * Both stats getters return null; connection stats arrive instead through onConnStats.
     */
    public RCHostConnStats getHostConnStats(){
        return null;
    }
    public RCPeerConnStats getPeerConnStats(){
        return null;
    }

    public void endControl() {
        // Only a connected engine (state 1) sends EndControl to the current host; otherwise it
        // logs and returns.
        if (mState != 1) {
            RCError error = new RCError(13009, "requestAudio failed, engine state: " + mState);
            Log.e(TAG, "endControl error:" + error.getMessage());
            return;
        }
        mediaEngine.EndControl(mConnectedHostId);
    }

    public long getDataChannelBufferedAmount() {
        // With no host there is nothing buffered, so 0 is returned without asking the media
        // engine.
        if (TextUtils.isEmpty(mConnectedHostId)) {
            return 0L;
        }
        return  mediaEngine.GetDataChannelBufferedAmount(mConnectedHostId);
    }

    public String getSessionId(){
        User user = null;
        // A peer's remote is its host and a host's remote is its peer; it returns "" when that
        // user is not in remoteUsers.
        if (this.role.equals("peer")){
            user = remoteUsers.get(mConnectedHostId);
        }else{
            user = remoteUsers.get(mConnectedPeerId);
        }
        if (user != null){
            return user.sessionId;
        }
        return "";
    }

    public String getPeerId(){
        // A peer's own id comes from rcEntity; for a host the peer id is the one recorded through
        // setConnectedPeerId.
        if (this.role.equals("peer")){
            return rcEntity.userid;
        }else{
            return mConnectedPeerId;
        }

    }
    public String getHostId(){
        if (this.role.equals("host")){
            return rcEntity.userid;
        }else{
            return mConnectedHostId;
        }

    }
    public String remoteUserid(){
        // A null role, as before join, yields "" instead of a lookup.
        if (role == null) {
            return "";
        }
        if (this.role.equals("peer")){
            return mConnectedHostId;
        }else{
            return mConnectedPeerId;
        }

    }
}
