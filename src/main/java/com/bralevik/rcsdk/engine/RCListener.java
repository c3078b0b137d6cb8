/*
 * Callback interface through which RCEngine reports connection changes, errors, room membership,
 * custom messages, stats, remote video frames and remote key/mouse events to the application.
 * Every method except onPeerEvent is abstract and must be implemented, and RCEngine null-checks
 * its listener before each call.
 */
package com.bralevik.rcsdk.engine;

import com.google.protobuf.ByteString;
import com.bralevik.rcsdk.IVideoFrame;
import com.bralevik.rcsdk.User;
import com.bralevik.rcsdk.input.InputKeyMouseEvent;
import com.bralevik.rcsdk.protocol.ConnectState;
import com.bralevik.rcsdk.protocol.Invite;
import com.bralevik.rcsdk.stats.RCConnStats;
import com.bralevik.rcsdk.track.RemoteBaseTrack;

import java.util.List;

public interface RCListener {
    void onFailed(int code);

    void onError(int code, String message);

    void invite(Invite inviteInfo);

    void kicked(User user);

    void userList(List<User> user);

    void userJoin(User user);

    void userLeave(User user);

    void track(RemoteBaseTrack track);

    void onConnectChange(final ConnectState state);

    void onConnStats(RCConnStats stats);

    void remoteCustomMessage(ByteString msg);
    
    /**
     * The empty default lets implementers skip key/mouse handling; RCEngine's peer-event listener
     * forwards each event here.
     */
    default void onPeerEvent(final InputKeyMouseEvent event) {}
    
    void onRemoteVideoFrame(String userId,IVideoFrame frame,String sessionId);
    

}
