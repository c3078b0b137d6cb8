/*
 * Runs one synchronization session over a packet channel, turning each protocol step into an
 * integer result code for the caller. The constructor builds the account description and the
 * session object, which builds every outgoing packet (getPacketAt) and interprets every incoming
 * command (sendPackage, then getState and getResultCode). Callers are expected to run syncInit
 * first, then the per-data phases, then syncEnd2 or syncCancel. Most data phases follow the same
 * order: send data, send a stream-end packet, receive server data, send operation results. State
 * is shared across calls: errorOffset is added to base codes before they are wrapped by
 * ServerCodeUtil, and the contact-base phase stores the lists that the later photo phase reads.
 */
package sync2;

import android.text.TextUtils;

import app.sync.session.MapProtocolProcessor;
import app.sync3.SyncSession;
import app.sync3.StatusReporter;
import app.synclog.SyncKeyLogHelper;
import app.messages.ConfigMessage;
import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;
import app.device.ConfigFacade;
import dao.DaoFactory;
import app.report2.CounterDelegate;
import app.report2.SoftUseUploadController;
import contactsync2.ContactMapSyncer;
import contactsync2.ContactSyncTask;
import contactsync2.PhotoDataCtrl;
import sdk.model.message.SyncConfig;
import sdk.transfer.data.DataController;
import sdk.transfer.data.SyncState;
import sms.sync.model.IdIndex;
import sms.sync.model.PackedChange;
import app.data2.AccountInfo2;
import app.data2.DeviceProfile;
import app.data2.Packet;
import app.data2.TransferCounters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the state of a single session; the contact-base results kept in fields are read by the
 * photo phase, so the same instance must serve both.
 */
final class SyncSessionHandler
{
    private static final String logTag = "";
    /**
     * Session model built in the constructor; every packet sent here comes from
     * getPacketAt(index), and every valid incoming command is fed back through its sendPackage
     * before its state is read.
     */
    private SyncSession syncState = null;
    /**
     * Transport used for every send and receive; it also resends from a sequence number,
     * acknowledges received packages and sets the window size after a successful init.
     */
    private PackageProcessor channel = null;
    private StatusReporter listener = null;
    /**
     * Diff built by ContactSyncTask.buildDiff at the end of the contact-base phase; checkPhotoSync
     * dereferences it without a null check, so syncContactBase2 must have completed before
     * syncContactPhoto2.
     */
    private IdIndex groupData = null;
    /**
     * Names returned by the session after the contact-base phase; each one is looked up in
     * contactsByMd5 and counted by hasPendingWork.
     */
    private List< String > md5sToUpload;
    /**
     * Map taken from the ContactSyncTask after the contact-base phase; checkPhotoSync marks
     * entries and hands the map to the photo controller.
     */
    private Map< String, PackedChange > contactsByMd5;
    /**
     * Last sub-error recorded by a step, such as the session's send index or a failed packet's
     * size; it keeps its value until the next setErrorOffset call and is added to base codes
     * before they are wrapped.
     */
    private int errorOffset = 0;
    /**
     * Transfer counters, filled lazily by getCachedInfo or refreshed when the session ends or is
     * cancelled.
     */
    private TransferCounters cachedInfo = null;
    private MapProtocolProcessor syncProcessor = null;
    /**
     * Contact map store for the account; it supplies the last id to the handshake and is handed to
     * data controllers in the contact phases.
     */
    private SyncState accountStore = null;
    
    /**
     * Builds the AccountInfo2 sent during the handshake; needReset becomes autoLogin, and
     * lastError is passed through handleSyncInitResult before it is stored as the account's
     * result.
     */
    SyncSessionHandler( PackageProcessor fileOperator, StatusReporter statusReporter, SyncConfig config, int syncType, int lastError, int lastStatus, byte[] sessionToken, byte[] deviceToken, int lastResult, String userUin, String userTel, boolean needReset )
    {
        channel = fileOperator;
        listener = statusReporter;
        String account = config.getAccount();
        FileLog.logInfo( logTag, "SubSyncHandler() account = " + account );
        SyncKeyLogHelper.getInstance().beginLog( account, PlatformInfo.getModel(), PlatformInfo.getOsVersion(), config.getLastError(), config.getLastStatus(), syncType, lastError );
        AccountInfo2 accountInfo = new AccountInfo2();
        accountInfo.autoLogin = needReset;
        // The store must exist before handleSyncInitResult runs, since for syncType 1 with
        // lastError 200 that method reads its validity and map sizes.
        accountStore = new ContactMapSyncer( account );
        String lastId = accountStore.getLastId();
        // Example: syncType 1 and lastError -213 give 201, which is then passed to updateAccount;
        // any other syncType passes lastError through unchanged.
        int result = handleSyncInitResult( syncType, lastError, lastId, accountInfo );
        accountInfo.updateProfile( userUin, PlatformInfo.getDeviceId(), PlatformInfo.getModel(), PlatformInfo.getOsVersion(), Integer.toString( PlatformInfo.getSdkVersion() ), lastResult );
        accountInfo.updateAccount( account, AccountInfo2.toAccountType( lastStatus ), lastId, syncType, result, config.getLcString(), (byte) 1, (byte) 1, ConfigFacade.getSyncedText(), sessionToken, deviceToken, userTel );
        accountInfo.updateStatus( (short) 39, config.getMode() );
        accountInfo.setStats( config.getListener() );
        accountInfo.setGender( config.getFlags() );
        accountInfo.setBindStatus( config.getLastError() );
        syncState = new session.SyncSession( accountInfo, accountStore, statusReporter );
        // Created last because it needs both the finished session and the channel.
        syncProcessor = new MapProtocolProcessor( syncState, channel );
    }

    int getSyncResult()
    {
        return syncProcessor.downloadMap2();
    }

    /**
     * Returns 0 on success, otherwise a code wrapped by ServerCodeUtil; the handshake is attempted
     * at most three times and the holder receives the server's timeout value when one is present.
     */
    int syncInit( AtomicInteger retCodeOfServer )
    {
        CounterDelegate.recordString( "syncInit" );
        // A session that is not running never touches the network; its send index plus 23000 is
        // wrapped instead, so a send index of 5 gives toCode1000000(23005).
        if ( !syncState.isRunning() )
        {
            int i = syncState.getSendIndex() + 23000;
            FileLog.logInfo( logTag, "errorCode = " + i );
            return ServerCodeUtil.toCode1000000( i );
        }
        int i = 0;
        // up to three attempts; a network error triggers a reconnect before the next one
        for ( int number = 0; number < 3; number++ )
        {
            // After a 14000 result the next pass first asks the channel for its net type; a new
            // doSyncInit2 attempt is made only when that value is not 14000. If it is, that pass
            // is skipped, and after three passes the 14000 is returned.
            if ( 14000 == i && channel != null )
            {
                i = channel.getNetType();
            }
            if ( 14000 != i )
            {
                i = doSyncInit2( retCodeOfServer );
                // Any other code, for example 21000 after an unpack failure or 14000, lets the
                // loop try again while passes remain.
                if ( i == 0 || i == 20000 || i == 18000 )
                {
                    break;
                }
            }
        }
        FileLog.logInfo( logTag, "syncInit res = " + i );
        // Example: three network failures with errorOffset 0 end as toCode2000000(14000); a
        // server-abnormal reply with send index 7 ends as toCode2000000(20007).
        return i != 0 ? ServerCodeUtil.toCode2000000( i + getErrorOffset() ) : i;
    }

    /**
     * Sends the init packet and waits for one reply; returns 0, 18000 (no packet, or result not
     * SUCC), 20000 (server abnormal), 21000 (unpack failure) or 14000 (no valid reply), setting
     * errorOffset on most failure paths.
     */
    private int doSyncInit2( AtomicInteger svrRetCodeRef )
    {
        FileLog.logInfo( logTag, "doSyncInit()" );
        syncState.setStep( SyncSession.SyncStep.SYNC_INIT );
        Packet packet = syncState.getPacketAt( 1 );
        if ( packet == null )
        {
            // No packet can be built, so the method returns before anything is sent and
            // errorOffset is not changed.
            return 18000;
        }
        channel.sendPackage( packet );
        if ( svrRetCodeRef != null )
        {
            // The holder's current value is reported before waiting, so it carries whatever a
            // previous attempt stored there.
            SoftUseUploadController.reportStringParams( 33869, false, new String[] { svrRetCodeRef.toString() } );
        }
        Packet recvPackage = channel.scheduleAndTakeLast();
        // Only a packet whose offset equals 4099 is treated as a protocol reply; every receive
        // loop in this class uses the same test.
        if ( recvPackage != null && recvPackage.offset == 4099 )
        {
            syncState.sendPackage( recvPackage.command );
            if ( syncState.getTimeout() != 0 )
            {
                svrRetCodeRef.set( syncState.getTimeout() );
            }
            SyncSession.SessionState state = syncState.getState();
            if ( SyncSession.SessionState.UNPACKAGE_FAIL == state )
            {
                return 21000;
            }
            if ( SyncSession.SessionState.SERVER_ABNORMAL == state )
            {
                setErrorOffset( syncState.getSendIndex() );
                return 20000;
            }
            if ( SyncSession.ResultCode.SUCC != syncState.getResultCode() )
            {
                setErrorOffset( syncState.getSendIndex() );
                return 18000;
            }
            // The window size is set from the session's max-retry value only after a successful
            // init.
            int maxRetry = syncState.getMaxRetry();
            channel.setWindowSize( maxRetry );
            return 0;
        }
        // For a non-reply packet the size field is logged and stored as the error code; a null
        // packet stores 0, and both cases return 14000.
        if ( recvPackage != null )
        {
            FileLog.logInfo( logTag, "recvPackage.errcode = " + recvPackage.size );
            setErrorOffset( recvPackage.size );
        }
        else
        {
            setErrorOffset( 0 );
        }
        FileLog.logInfo( logTag, "SUB_RET_CODE.SUB_RET_NET_ERROR" );
        return 14000;
    }

    /**
     * Sends the reconnect packet and waits for one reply, storing the session's package count in
     * the holder. It returns raw codes that are not wrapped and have no offset added: 0 for state
     * NONE, 20000 for server abnormal, 25001 when the server ended the sync, 13000 for any other
     * state, and 14000 when no valid reply came.
     */
    int syncReConnect2( AtomicInteger svrRetCodeRef )
    {
        FileLog.logInfo( "traceuser", "syncReConnect" );
        syncState.setStep( SyncSession.SyncStep.SYNC_RECONNECT );
        Packet packet = syncState.getPacketAt( 12 );
        channel.sendPackage( packet );
        FileLog.logInfo( "traceuser", "sendPackage over" );
        FileLog.logError( logTag, "watting for receving reconnect response package" );
        FileLog.logInfo( "traceuser", "waitingGetRecvPackage" );
        Packet recvPackage = channel.scheduleAndTakeLast();
        FileLog.logInfo( "traceuser", "waitingGetRecvPackage over" );
        int ret;
        if ( recvPackage != null && recvPackage.offset == 4099 )
        {
            FileLog.logError( logTag, "recvPackage.stateCode = " + recvPackage.offset );
            syncState.sendPackage( recvPackage.command );
            svrRetCodeRef.set( syncState.getPackageCount() );
            SyncSession.SessionState state = syncState.getState();
            if ( state == SyncSession.SessionState.NONE )
            {
                ret = 0;
            }
            else if ( state == SyncSession.SessionState.SERVER_ABNORMAL )
            {
                setErrorOffset( syncState.getSendIndex() );
                ret = 20000;
            }
            else if ( state == SyncSession.SessionState.SERVER_SYNC_END )
            {
                FileLog.logInfo( logTag, "syncReConnect() RECEIVE_COMMAND.SERVER_SYNC_END" );
                ret = 25001;
            }
            else
            {
                ret = 13000;
            }
        }
        else
        {
            ret = 14000;
        }
        FileLog.logInfo( logTag, "syncReConnect() ret = " + ret );
        FileLog.logInfo( "traceuser", "syncReConnect over  ret : " + Integer.toString( ret ) );
        return ret;
    }

    /**
     * Asks the channel to resend starting from the given sequence number; 0 means the stream
     * resumed, and callers pass 25001 through and turn any other non-zero value into 12000 or
     * 14000.
     */
    private int commitSeqNo( int txnSeq )
    {
        return channel.resendFromSeqNo( txnSeq );
    }
    
    /**
     * Runs the contact-base exchange and, on success, stores contactsByMd5, md5sToUpload and
     * groupData for the photo phase. Each failure is offset and wrapped in its own family: send
     * errors use 4100000, receive errors use 5100000 for server codes and 4100000 otherwise, and
     * operation-result errors use 5200000. A 25001 is returned raw and skips the closing listener
     * call.
     */
    int syncContactBase2( DataController dataCtrl )
    {
        FileLog.logInfo( "traceuser", "syncContactBase start" );
        CounterDelegate.recordString( "contactBase" );
        // Status 12 opens the phase and status 13 closes it; every exit after this point reports
        // 13 except those returning 25001.
        notifyListener( dataCtrl.getProgress(), 12, 0, 0, null );
        // The controller must share the account's map store before the session starts pulling
        // packets from it.
        dataCtrl.setSyncState( accountStore );
        syncState.setDataController( dataCtrl );
        FileLog.logInfo( "traceuser", "syncContactBase sendData" );
        int ret = sendData2();
        FileLog.logInfo( "traceuser", "syncContactBase sendData result : " + Integer.toString( ret ) );
        if ( ret != 0 )
        {
            if ( ret != 25001 )
            {
                // Example: sendData2 returns 20000 after a server-abnormal state has set
                // errorOffset to 7, so the caller gets toCode4100000(20007).
                ret = ret + getErrorOffset();
                ret = ServerCodeUtil.toCode4100000( ret );
                notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
            }
            return ret;
        }
        FileLog.logInfo( "traceuser", "syncContactBase sendStreamEnd" );
        ret = sendStreamDataEnd( 1 );
        FileLog.logInfo( "traceuser", "syncContactBase sendStreamEnd result : " + Integer.toString( ret ) );
        if ( ret != 0 )
        {
            notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
            return ret;
        }
        // The sequence holder is advanced before the receive step and again before the
        // operation-result step, using a distinct value for each step.
        SeqNoHolder.setSeqNo( 3 );
        FileLog.logInfo( "traceuser", "syncContactBase receiveData" );
        ret = receiveData2( 1 );
        FileLog.logInfo( "traceuser", "syncContactBase receiveData result : " + Integer.toString( ret ) );
        // receiveData2 packs a flag into its result; isServerCode reads the family and
        // getCodeSuffix recovers the plain code that is tested below.
        boolean serverError = ServerCodeUtil.isServerCode( ret );
        int suffix = ServerCodeUtil.getCodeSuffix( ret );
        if ( suffix != 0 )
        {
            if ( suffix != 25001 )
            {
                suffix = suffix + getErrorOffset();
                if ( serverError )
                {
                    suffix = ServerCodeUtil.toCode5100000( suffix );
                }
                else
                {
                    suffix = ServerCodeUtil.toCode4100000( suffix );
                }
                notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
            }
            FileLog.logInfo( "traceuser", "syncContactBase receiveData return : " + Integer.toString( suffix ) );
            return suffix;
        }
        SeqNoHolder.setSeqNo( 4 );
        FileLog.logInfo( "traceuser", "syncContactBase sendDataOpRet" );
        ret = sendDataOpRet2();
        FileLog.logInfo( "traceuser", "syncContactBase sendDataOpRet result : " + Integer.toString( ret ) );
        if ( ret != 0 )
        {
            if ( ret != 25001 )
            {
                ret = ret + getErrorOffset();
                ret = ServerCodeUtil.toCode5200000( ret );
                notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
            }
            return ret;
        }
        // The controller must be a ContactSyncTask here, or the cast throws ClassCastException;
        // this is the only place the three photo-phase fields are filled.
        ContactSyncTask task = ( ContactSyncTask ) dataCtrl;
        this.contactsByMd5 = task.getGroupMap();
        md5sToUpload = syncState.getFileNames();
        groupData = task.buildDiff();
        notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
        return 0;
    }

    /**
     * Same sequence as the contact base but with stream type 2, sequence values 6 and 7, and the
     * error families 5300000, 5400000 for server receive errors, and 6100000; it stores nothing
     * for later phases.
     */
    int syncContactGroup2( DataController dataCtrl )
    {
        FileLog.logInfo( "traceuser", "syncContactGroup start" );
        FileLog.logInfo( logTag, "syncContactGroup()" );
        CounterDelegate.recordString( "contactGroup" );
        notifyListener( dataCtrl.getProgress(), 12, 0, 0, null );
        dataCtrl.setSyncState( accountStore );
        syncState.setDataController( dataCtrl );
        FileLog.logInfo( "traceuser", "syncContactGroup sendData" );
        int ret = sendData2();
        FileLog.logInfo( "traceuser", "syncContactGroup sendData result : " + Integer.toString( ret ) );
        if ( ret != 0 )
        {
            if ( ret != 25001 )
            {
                ret = ret + getErrorOffset();
                ret = ServerCodeUtil.toCode5300000( ret );
                notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
            }
            return ret;
        }
        FileLog.logInfo( "traceuser", "syncContactGroup sendStreamEnd" );
        ret = sendStreamDataEnd( 2 );
        FileLog.logInfo( "traceuser", "syncContactGroup sendStreamEnd result : " + Integer.toString( ret ) );
        if ( ret != 0 )
        {
            notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
            return ret;
        }
        SeqNoHolder.setSeqNo( 6 );
        FileLog.logInfo( "traceuser", "syncContactGroup receiveData" );
        ret = receiveData2( 2 );
        FileLog.logInfo( "traceuser", "syncContactGroup receiveData result : " + Integer.toString( ret ) );
        boolean serverError = ServerCodeUtil.isServerCode( ret );
        int suffix = ServerCodeUtil.getCodeSuffix( ret );
        if ( suffix != 0 )
        {
            if ( suffix != 25001 )
            {
                suffix = suffix + getErrorOffset();
                if ( serverError )
                {
                    suffix = ServerCodeUtil.toCode5400000( suffix );
                }
                else
                {
                    suffix = ServerCodeUtil.toCode5300000( suffix );
                }
                notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
            }
            return suffix;
        }
        SeqNoHolder.setSeqNo( 7 );
        FileLog.logInfo( "traceuser", "syncContactGroup sendDataOpRet" );
        ret = sendDataOpRet2();
        FileLog.logInfo( "traceuser", "syncContactGroup sendDataOpRet result : " + Integer.toString( ret ) );
        if ( ret != 0 )
        {
            if ( ret != 25001 )
            {
                ret = ret + getErrorOffset();
                ret = ServerCodeUtil.toCode6100000( ret );
                notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
            }
            return ret;
        }
        notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
        return 0;
    }

    /**
     * Runs photoSync only when checkPhotoSync finds pending work, bracketing it with channel
     * parameters 8209 before and 8211 with the result after. When there is no work and counters
     * exist, the count of local contacts with a photo (0 if the list is null) is passed to the
     * counters' setFailed, and 0 is returned.
     */
    int syncContactPhoto2( DataController dataCtrl )
    {
        FileLog.logInfo( logTag, "syncContactPhoto()" );
        CounterDelegate.recordString( "contactPhoto" );
        dataCtrl.setSyncState( accountStore );
        boolean isNeed = checkPhotoSync( dataCtrl );
        FileLog.logInfo( logTag, "isNeedPhotoSync = " + isNeed );
        if ( isNeed )
        {
            channel.setParams( 8209, 0, 0, null, null );
            int ret = photoSync( dataCtrl );
            FileLog.logInfo( logTag, "syncContactPhoto() resp = " + ret );
            channel.setParams( 8211, ret, 0, null, null );
            return ret;
        }
        if ( getCachedInfo() == null )
        {
            return 0;
        }
        // A null DAO ends the method with 0 and leaves the counters unchanged.
        SYSContactDao contactDao = (SYSContactDao) DaoFactory.createDao( 1 );
        if ( contactDao == null )
        {
            return 0;
        }
        final List< String > ids = contactDao.getAllEntityIdWithPhoto();
        int size = ids == null ? 0 : ids.size();
        getCachedInfo().setFailed( size );
        return 0;
    }

    /**
     * Prepares the photo controller and trims groupData's index, then reports whether any upload
     * work remains. Every contactsByMd5 entry whose key appears in md5sToUpload gets deleted set
     * to true before the map is handed over, so the controller receives the marked entries.
     */
    private boolean checkPhotoSync( DataController dataCtrl )
    {
        if ( md5sToUpload != null && contactsByMd5 != null )
        {
            FileLog.logInfo( logTag, "syncContactPhoto() mNeedUploadPhotoMd5 size = " + md5sToUpload.size() );
            for ( String md5 : md5sToUpload )
            {
                PackedChange packed = contactsByMd5.get( md5 );
                if ( packed != null )
                {
                    packed.deleted = true;
                }
            }
            PhotoDataCtrl photoCtrl = (PhotoDataCtrl) dataCtrl;
            photoCtrl.setPhotoMd5s( contactsByMd5 );
        }
        // groupData must be non-null here; only the index map it returns may be null.
        Map< String, List< String > > groupMap = groupData.getIndex();
        if ( groupMap != null && contactsByMd5 != null )
        {
            // drop index entries whose ids are already all covered by the known change
            List< String > temp = new ArrayList<>();
            // Example: an index entry "a" to [x, y] together with a contactsByMd5 entry "a" whose
            // ids are [x, y, z] is collected and removed; if the ids were [x] alone, the entry
            // would stay.
            for ( Map.Entry< String, List< String > > entry : groupMap.entrySet() )
            {
                String groupKey = entry.getKey();
                List< String > groupList = entry.getValue();
                if ( groupKey != null && groupList != null )
                {
                    PackedChange packed = contactsByMd5.get( groupKey );
                    if ( packed != null && containsAllMd5( groupList, packed.ids ) )
                    {
                        temp.add( groupKey );
                    }
                }
            }
            // Removal runs after iteration because removing from groupMap while looping over its
            // entry set would throw ConcurrentModificationException. Empty keys are collected but
            // never removed.
            for ( String groupKey : temp )
            {
                if ( TextUtils.isEmpty( groupKey ) )
                {
                    continue;
                }
                groupMap.remove( groupKey );
            }
            temp.clear();
        }
        return hasPendingWork();
    }

    /**
     * Same send, stream-end (type 4) and receive sequence as the contact phases, but codes are
     * returned as plain suffixes without an offset or family wrapper. With needStop set, it
     * returns right after a successful receive, skipping the operation-result step and the closing
     * status 13.
     */
    int syncSms3( DataController dataCtrl, boolean needStop )
    {
        FileLog.logInfo( logTag, "syncSms()" );
        CounterDelegate.recordString( "sms" );
        notifyListener( dataCtrl.getProgress(), 12, 0, 0, null );
        syncState.setDataController( dataCtrl );
        int ret = sendData2();
        if ( ret != 0 )
        {
            notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
            return ret;
        }
        ret = sendStreamDataEnd( 4 );
        if ( ret != 0 )
        {
            notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
            return ret;
        }
        int result = receiveData2( 4 );
        ServerCodeUtil.isServerCode( result );
        result = ServerCodeUtil.getCodeSuffix( result );
        if ( result != 0 )
        {
            notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
            return result;
        }
        if ( needStop )
        {
            return result;
        }
        result = sendDataOpRet2();
        if ( result != 0 )
        {
            notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
            return result;
        }
        notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
        return 0;
    }

    /**
     * Same flow using stream type 6; when isBackup is set, a successful receive returns 0 at once
     * without sending local operation results or reporting status 13.
     */
    int syncCalllog2( DataController dataCtrl, boolean isBackup )
    {
        FileLog.logInfo( logTag, "syncCalllog() isBackup = " + isBackup );
        CounterDelegate.recordString( "calllog" );
        notifyListener( dataCtrl.getProgress(), 12, 0, 0, null );
        syncState.setDataController( dataCtrl );
        int ret = sendData2();
        if ( ret != 0 )
        {
            notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
            return ret;
        }
        ret = sendStreamDataEnd( 6 );
        if ( ret != 0 )
        {
            notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
            return ret;
        }
        ret = receiveData2( 6 );
        ServerCodeUtil.isServerCode( ret );
        ret = ServerCodeUtil.getCodeSuffix( ret );
        if ( ret != 0 )
        {
            notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
            return ret;
        }
        if ( isBackup )
        {
            FileLog.logInfo( logTag, "" );
            return ret;
        }
        FileLog.logInfo( logTag, "send local resp" );
        ret = sendDataOpRet2();
        if ( ret != 0 )
        {
            notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
            return ret;
        }
        notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
        return 0;
    }

    /**
     * True only when both lists are non-null and every element of the first list is in the second;
     * an empty first list therefore yields true.
     */
    private boolean containsAllMd5( List< String > one, List< String > two )
    {
        return one != null && two != null && two.containsAll( one );
    }

    /**
     * Uploads photos using groupData as the upload description, with stream type 0x3E9 and
     * sequence value 9. Send errors are wrapped as 6200000, and receive errors as 6300000 for
     * server codes or 6200000 otherwise. Unlike the other phases it sends no operation-result
     * step.
     */
    private int photoSync( DataController dataCtrl )
    {
        FileLog.logInfo( "traceuser", "photoSync" );
        PhotoDataCtrl photoCtrl = (PhotoDataCtrl) dataCtrl;
        photoCtrl.setUploadInfo( groupData );
        notifyListener( dataCtrl.getProgress(), 12, 0, 0, null );
        syncState.setDataController( dataCtrl );
        FileLog.logInfo( "traceuser", "photoSync sendData" );
        int ret = sendData2();
        FileLog.logInfo( "traceuser", "photoSync sendData result : " + Integer.toString( ret ) );
        FileLog.logInfo( logTag, "sendData = " + ret );
        if ( ret != 0 )
        {
            if ( ret != 25001 )
            {
                ret = ret + getErrorOffset();
                ret = ServerCodeUtil.toCode6200000( ret );
                notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
            }
            return ret;
        }
        FileLog.logInfo("traceuser", "photoSync sendStreamEnd" );
        ret = sendStreamDataEnd( 0x3E9 );
        FileLog.logInfo( "traceuser", "photoSync sendStreamEnd result : " + Integer.toString( ret ) );
        FileLog.logInfo( logTag, "sendStreamEnd = " + ret );
        if ( ret != 0 )
        {
            notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
            return ret;
        }
        SeqNoHolder.setSeqNo( 9 );
        FileLog.logInfo( "traceuser", "photoSync receiveData" );
        ret = receiveData2( 0x3E9 );
        boolean serverError = ServerCodeUtil.isServerCode( ret );
        int suffix = ServerCodeUtil.getCodeSuffix( ret );
        FileLog.logInfo( "traceuser", "photoSync receiveData result : " + Integer.toString( suffix ) );
        FileLog.logInfo( logTag, "receiveData() resp = " + suffix );
        if ( suffix != 0 )
        {
            if ( suffix != 25001 )
            {
                suffix = suffix + getErrorOffset();
                if ( serverError )
                {
                    suffix = ServerCodeUtil.toCode6300000( suffix );
                }
                else
                {
                    suffix = ServerCodeUtil.toCode6200000( suffix );
                }
                notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
            }
            return suffix;
        }
        notifyListener( dataCtrl.getProgress(), 13, 0, 0, null );
        return 0;
    }

    /**
     * Streams outgoing data packets until the session's result code stops being HAS_DATA. It
     * returns 0 only when the final code is DATA_END and 33003 for any other final code; 12000,
     * 20000 and 25001 end it early.
     */
    private int sendData2()
    {
        FileLog.logInfo( logTag, "sendData()" );
        FileLog.logInfo( "traceuser", "sendData start" );
        syncState.setStep( SyncSession.SyncStep.SEND_DATALIST );
        do
        {
            int ret = 0;
            boolean result = true;
            FileLog.logInfo( "traceuser", "" );
            // A null data packet keeps result true, so the round still checks for incoming
            // commands.
            Packet packet = syncState.getPacketAt( 2 );
            if ( packet != null )
            {
                FileLog.logInfo( "traceuser", "sendPackage start" );
                result = channel.sendPackage( packet );
                FileLog.logInfo( "traceuser", "sendPackage over" );
            }
            // When the channel reports the upload finished, packet 13 is sent as well, and its
            // send result replaces the data packet's.
            if ( channel.isUploadFinished() )
            {
                packet = syncState.getPacketAt( 13 );
                result = channel.sendPackage( packet );
            }
            FileLog.logInfo( "traceuser", "handleCommand start" );
            // A failed send is handled like a sequence error: it is treated as 12000, which leads
            // to a resend from the session's retry count.
            if ( result == true )
            {
                ret = handleCommand2();
            }
            else
            {
                ret = 12000;
            }
            FileLog.logInfo( "traceuser", "handleCommand over" );
            if ( ret == 12000 )
            {
                ret = commitSeqNo( syncState.getRetryCount() );
                // A successful resend continues the loop; 25001 passes through, and any other
                // resend failure ends the method with 12000.
                if ( ret != 0 )
                {
                    if ( ret == 25001 )
                    {
                        return 25001;
                    }
                    return 12000;
                }
            }
            else
            {
                // Other codes from handleCommand2, such as 14000 or 21000, do not end the loop;
                // the session's result code decides whether another round runs.
                if ( ret == 20000 )
                {
                    return 20000;
                }
                if ( ret == 25001 )
                {
                    return 25001;
                }
            }
        }
        while ( syncState.getResultCode() == SyncSession.ResultCode.HAS_DATA );
        if ( syncState.getResultCode() != SyncSession.ResultCode.DATA_END )
        {
            return 33003;
        }
        return 0;
    }

    /**
     * Sends the stream-end packet matching the data type: 1 uses 5, 2 uses 6, 0x3E9 uses 7, 4 uses
     * 0x1a and 6 uses 0x1c. Any other type, or a null packet, sends nothing, and the method
     * returns 0 in every case.
     */
    private int sendStreamDataEnd( int syncType )
    {
        syncState.setStep( SyncSession.SyncStep.SEND_STREAM_DATA_END );
        Packet packet = null;
        if ( syncType == 1 )
        {
            packet = syncState.getPacketAt( 5 );
        }
        else if ( syncType == 2 )
        {
            packet = syncState.getPacketAt( 6 );
        }
        else if ( syncType == 0x3E9 )
        {
            packet = syncState.getPacketAt( 7 );
        }
        else if ( syncType == 4 )
        {
            packet = syncState.getPacketAt( 0x1a );
        }
        else if ( syncType == 6 )
        {
            packet = syncState.getPacketAt( 0x1c );
        }
        if ( packet != null )
        {
            channel.sendPackage( packet );
        }
        return 0;
    }

    /**
     * Reads server packets while the session reports HAS_DATA, feeding each one to the session and
     * replying with its operation results. Every return goes through ServerCodeUtil.buildCode with
     * a flag that records whether command 1012 was seen, so callers must unpack the result with
     * getCodeSuffix. The codes are 0 on success or when the loop ends normally, 20000, 21000,
     * 14000, 25001, and 33003 when the loop ends with result FAIL.
     */
    private int receiveData2( int dataType )
    {
        FileLog.logInfo( "traceuser", "receiveData dataType  : " + Integer.toString( dataType ) );
        syncState.setStep( SyncSession.SyncStep.RECEIVE_STREAM_DATA );
        boolean _SC_StreamDataEndRet = false;
        while ( syncState.getResultCode() == SyncSession.ResultCode.HAS_DATA )
        {
            Packet packet = channel.blockingGetRecvPackage2();
            if ( packet != null && packet.offset == 4099 )
            {
                ConfigMessage header = packet.command.config;
                int cmdId = header.revision;
                FileLog.logInfo( logTag + "CMD", "receiveData CMD : " + header.revision );
                // The flag stays set for every later return of this call, including error returns.
                if ( cmdId == 1012 )
                {
                    FileLog.logInfo( "traceuser", "receive _SC_StreamDataEndRet" );
                    _SC_StreamDataEndRet = true;
                }
                syncState.sendPackage( packet.command );
                FileLog.logInfo( logTag, "send operate ret list" );
                // The operation-result packet and any pending cancel packet are sent before the
                // state is examined, so they go out even when the state then ends the receive.
                packet = syncState.getPacketAt( 3 );
                if ( packet != null )
                {
                    channel.sendPackage( packet );
                }
                sendPendingAck();
                SyncSession.SessionState state = syncState.getState();
                FileLog.logInfo( logTag, "command = " + state );
                // On SERVER_DATA_END the type's end packet is sent (1 uses 8, 2 uses 9, 0x3E9 uses
                // 10, 4 uses 0x1b, 6 uses 0x1d), and success is returned while the loop is still
                // running.
                if ( state == SyncSession.SessionState.SERVER_DATA_END )
                {
                    if ( dataType == 1 )
                    {
                        packet = syncState.getPacketAt( 8 );
                    }
                    else if ( dataType == 2 )
                    {
                        packet = syncState.getPacketAt( 9 );
                    }
                    else if ( dataType == 0x3E9 )
                    {
                        packet = syncState.getPacketAt( 10 );
                    }
                    else if ( dataType == 4 )
                    {
                        packet = syncState.getPacketAt( 0x1b );
                    }
                    else if ( dataType == 6 )
                    {
                        FileLog.logInfo( logTag, "DATA_TYPE._DATA_CALLLOG" );
                        packet = syncState.getPacketAt( 0x1d );
                    }
                    channel.sendPackage( packet );
                    return ServerCodeUtil.buildCode( 0, _SC_StreamDataEndRet );
                }
                // A reset or reconnect asks the channel to resend from the retry count; on success
                // the loop keeps reading, on 25001 that code is returned, and any other failure
                // becomes 14000.
                if ( state == SyncSession.SessionState.RESETSTREAM || state == SyncSession.SessionState.RECONNECT )
                {
                    int ret = commitSeqNo( syncState.getRetryCount() );
                    if ( ret != 0 )
                    {
                        if ( ret == 25001 )
                        {
                            return ServerCodeUtil.buildCode( 25001, _SC_StreamDataEndRet );
                        }
                        return ServerCodeUtil.buildCode( 14000, _SC_StreamDataEndRet );
                    }
                }
                else if ( state == SyncSession.SessionState.SERVER_ABNORMAL )
                {
                    setErrorOffset( syncState.getSendIndex() );
                    return ServerCodeUtil.buildCode( 20000, _SC_StreamDataEndRet );
                }
                else if ( state == SyncSession.SessionState.UNPACKAGE_FAIL )
                {
                    return ServerCodeUtil.buildCode( 21000, _SC_StreamDataEndRet );
                }
            }
            else
            {
                FileLog.logInfo( logTag, "receiveData socket timeout" );
                // A packet that is not a reply carries its error in size; 25001 clears the offset
                // and ends the sync, and any other value becomes the offset, with the packet
                // description recorded before 14000 is returned.
                if ( packet != null )
                {
                    if ( packet.size == 25001 )
                    {
                        setErrorOffset( 0 );
                        FileLog.logInfo( logTag, "SUB_RET_CODE.SUB_RET_SERVER_ENDSYNC" );
                        return ServerCodeUtil.buildCode( 25001, _SC_StreamDataEndRet );
                    }
                    setErrorOffset( packet.size );
                    CounterDelegate.recordName( packet.description );
                }
                else
                {
                    setErrorOffset( 0 );
                }
                FileLog.logInfo( "traceuser", "receiveData return SUB_RET_CODE.SUB_RET_NET_ERROR " );
                return ServerCodeUtil.buildCode( 14000, _SC_StreamDataEndRet );
            }
        }
        if ( syncState.getResultCode() == SyncSession.ResultCode.FAIL )
        {
            return ServerCodeUtil.buildCode( 33003, _SC_StreamDataEndRet );
        }
        return ServerCodeUtil.buildCode( 0, _SC_StreamDataEndRet );
    }

    /**
     * Sends the pending operation results (packet 3, if any) and processes one incoming command. A
     * 12000 from that command becomes a resend; a successful resend gives 0, 25001 passes through,
     * and any other failure gives 12000. Codes such as 20000, 21000 or 14000 are returned
     * unchanged.
     */
    private int sendDataOpRet2()
    {
        FileLog.logInfo( logTag, "sendDataOpRet()" );
        syncState.setStep( SyncSession.SyncStep.SEND_DATA_OPRET );
        Packet packet = syncState.getPacketAt( 3 );
        if ( packet != null )
        {
            channel.sendPackage( packet );
        }
        int result = handleCommand2();
        FileLog.logInfo( logTag, "syncContactBase() handleCommand() = " + result );
        if ( result == 12000 )
        {
            result = commitSeqNo( syncState.getRetryCount() );
            if ( result != 0 )
            {
                if ( result == 25001 )
                {
                    return 25001;
                }
                return 12000;
            }
        }
        return result;
    }

    int getSyncErrorCode()
    {
        return syncProcessor.uploadMap2();
    }

    /**
     * Closes the session: it sends the end packet with a device profile and waits for up to three
     * valid replies until one carries a session id. For syncType 1 a non-blank id is saved as the
     * store's last id, and packet 14 is sent in reply. The result is 0 or a code wrapped with
     * toCode7000000 after the offset is added; 25001 is returned raw.
     */
    int syncEnd2( int syncType, int lastResult )
    {
        FileLog.logInfo( logTag, "syncEnd() dataType:res = " + syncType + ":" + lastResult );
        CounterDelegate.recordString( "syncEnd" );
        syncState.setStep( SyncSession.SyncStep.SYNC_END );
        // Counters are refreshed before the profile is built, because getInstanceProfile reads
        // them through getCachedInfo.
        cachedInfo = syncState.getCounters();
        DeviceProfile device = getInstanceProfile( lastResult );
        syncState.setDeviceInfo( device );
        Packet packet = syncState.getPacketAt( 4 );
        channel.sendPackage( packet );
        int _SC_SyncEndAckBegin_errcode = 0;
        String oldSyncKey = null;
        for ( int number = 0; number < 3; number++ )
        {
            Packet recvPackage = channel.blockingGetRecvPackage2();
            if ( recvPackage != null && recvPackage.offset == 4099 )
            {
                syncState.sendPackage( recvPackage.command );
                SyncSession.SessionState state = syncState.getState();
                if ( state == SyncSession.SessionState.SERVER_ABNORMAL )
                {
                    setErrorOffset( syncState.getSendIndex() );
                    _SC_SyncEndAckBegin_errcode = 20000;
                    break;
                }
                if ( state == SyncSession.SessionState.UNPACKAGE_FAIL )
                {
                    _SC_SyncEndAckBegin_errcode = 21000;
                    break;
                }
                String newSyncKey = syncState.getSessionId();
                FileLog.logInfo( logTag, "syncEnd() syncKey = " + newSyncKey );
                if ( newSyncKey == null )
                {
                    // A valid reply without a session id uses up one of the three passes; if all
                    // three lack an id, the result is 15000.
                    continue;
                }
                if ( syncType == 1 && !StringUtil.isBlank( newSyncKey ) )
                {
                    accountStore.setLastId( newSyncKey );
                }
                oldSyncKey = newSyncKey;
                packet = syncState.getPacketAt( 14 );
                channel.sendPackageWithRes( packet );
                break;
            }
            else
            {
                FileLog.logInfo( logTag, "syncend() receiveData socket timeout" );
                if ( recvPackage != null )
                {
                    FileLog.logError( logTag, "syncEnd() errorCode = " + recvPackage.size );
                    if ( recvPackage.size == 25001 )
                    {
                        setErrorOffset( 0 );
                        return 25001;
                    }
                    setErrorOffset( recvPackage.size );
                    CounterDelegate.recordName( recvPackage.description );
                }
                else
                {
                    setErrorOffset( 0 );
                }
                _SC_SyncEndAckBegin_errcode = 14000;
                break;
            }
        }
        FileLog.logInfo( logTag, "syncEnd save SyncKey:" + syncState.getSessionId() );
        // A missing key overrides any earlier code. Example: a server-abnormal reply with send
        // index 3 sets 20000 and breaks, but because no key was stored the caller gets
        // toCode7000000(15003).
        if ( oldSyncKey == null )
        {
            _SC_SyncEndAckBegin_errcode = 15000;
        }
        return _SC_SyncEndAckBegin_errcode != 0 ? ServerCodeUtil.toCode7000000( _SC_SyncEndAckBegin_errcode + getErrorOffset() ) : _SC_SyncEndAckBegin_errcode;
    }

    /**
     * Sends the cancel packet with a profile built from the reason, then keeps reading as long as
     * valid replies arrive, returning 0 as soon as one yields result SUCC. The codes are not
     * wrapped: 25001 when the channel reports it, otherwise 14000 with the packet size or 0 stored
     * as the offset.
     */
    int syncCancel( int reason )
    {
        FileLog.logInfo( logTag, "syncEnd() cancel error = " + reason );
        syncState.setStep( SyncSession.SyncStep.SYNC_CANCLE );
        cachedInfo = syncState.getCounters();
        DeviceProfile profile = getInstanceProfile( reason );
        syncState.setDeviceInfo( profile );
        Packet packet = syncState.getPacketAt( 11 );
        channel.sendPackage( packet );
        Packet recvPackage = null;
        while ( ( recvPackage = channel.blockingGetRecvPackage2() ) != null && recvPackage.offset == 4099 )
        {
            syncState.sendPackage( recvPackage.command );
            if ( syncState.getResultCode() == SyncSession.ResultCode.SUCC )
            {
                return 0;
            }
        }
        FileLog.logInfo( logTag, "receiveData socket timeout" );
        if ( recvPackage != null )
        {
            if ( recvPackage.size == 25001 )
            {
                setErrorOffset( 0 );
                return 25001;
            }
            CounterDelegate.recordName( recvPackage.description );
            setErrorOffset( recvPackage.size );
        }
        else
        {
            setErrorOffset( 0 );
        }
        return 14000;
    }

    /**
     * Sends packet 19 only while the session reports itself cancelled; it is called after every
     * command is fed to the session in receiveData2 and handleCommand2.
     */
    private void sendPendingAck()
    {
        if ( syncState.isCancelled() )
        {
            Packet packet = syncState.getPacketAt( 19 );
            if ( packet != null )
            {
                channel.sendPackage( packet );
            }
        }
    }

    /**
     * Processes at most one packet from the channel and maps it to a code that sendData2 and
     * sendDataOpRet2 react to. The codes are 0 for no packet or nothing to do, 25001, 14000 for a
     * procedure packet without offset 4099, 12000 for sequence errors, resets and reconnects
     * (callers resend), 20000 with the offset set, and 21000.
     */
    private int handleCommand2()
    {
        FileLog.logInfo( "traceuser", "handleCommand" );
        Packet recvPackage = channel.getRecvPackage();
        if ( recvPackage == null )
        {
            return 0;
        }
        // The 25001 size check comes before the type check, so it applies to both packet kinds.
        if ( recvPackage.size == 25001 )
        {
            return 25001;
        }
        if ( recvPackage.packetType == Packet.PacketType.TYPE_PACKAGE_PROCEDUE )
        {
            if ( recvPackage.offset != 4099 )
            {
                return 14000;
            }
        }
        else
        {
            syncState.sendPackage( recvPackage.command );
            sendPendingAck();
            SyncSession.SessionState state = syncState.getState();
            if ( state == SyncSession.SessionState.ERROR_SeqNo )
            {
                return 12000;
            }
            else if ( state == SyncSession.SessionState.RECEIVE_SeqNo )
            {
                int seqNo = syncState.getRetryCount();
                channel.ackRecvPackage( seqNo );
            }
            else if ( state == SyncSession.SessionState.RESETSTREAM )
            {
                return 12000;
            }
            else if ( state == SyncSession.SessionState.RECONNECT )
            {
                return 12000;
            }
            else if ( state == SyncSession.SessionState.SERVER_RECEIVE_PACKAGE_SEQNO )
            {
                int seqNo = syncState.getErrorCode();
                channel.ackRecvPackage( seqNo );
            }
            else if ( state == SyncSession.SessionState.SERVER_ABNORMAL )
            {
                setErrorOffset( syncState.getSendIndex() );
                return 20000;
            }
            else if ( state == SyncSession.SessionState.UNPACKAGE_FAIL )
            {
                return 21000;
            }
        }
        return 0;
    }

    void setNeedStop( boolean b )
    {
        FileLog.logInfo( logTag, "isNeedStop = " + b );
    }

    private void setErrorOffset( int result )
    {
        errorOffset = result;
    }

    private int getErrorOffset()
    {
        return errorOffset;
    }

    /**
     * The first argument passed here is always the controller's progress value; the phases use 12
     * as the second argument at the start and 13 at the end. A null listener makes every call a
     * no-op.
     */
    private void notifyListener( int type, int param1, int param2, int param3, Object detail )
    {
        if ( listener != null )
        {
            listener.reportStatus( type, param1, param2, param3, detail );
        }
    }

    private boolean hasContactData()
    {
        return accountStore.isValid();
    }
    
    /**
     * Fetches the counters once and keeps them; syncEnd2 and syncCancel overwrite the cached value
     * with fresh counters.
     */
    TransferCounters getCachedInfo()
    {
        if ( cachedInfo == null )
        {
            cachedInfo = syncState.getCounters();
        }
        return cachedInfo;
    }
    
    /**
     * Example: 2 names to upload, an empty index and 1 id give a total of 3, so work remains; null
     * lists count as 0, so if all are null the result is false.
     */
    private boolean hasPendingWork()
    {
        boolean needSync = false;
        int total = md5sToUpload != null ? md5sToUpload.size() : 0;
        total += ( groupData != null && groupData.getIndex() != null ) ? groupData.getIndex().size() : 0;
        total += ( groupData != null && groupData.getIds() != null ) ? groupData.getIds().size() : 0;
        if ( total > 0 )
        {
            needSync = true;
        }
        return needSync;
    }

    /**
     * Returns 33003 when any ContactSyncTask in the list has not reached its end and 0 otherwise;
     * null entries are skipped and a null list gives 0. A Throwable from a controller is logged
     * and stops the scan, and the value found so far is returned.
     */
    int deleteAllData( List< DataController > dataCtrlList )
    {
        int result = 0;
        if ( dataCtrlList == null )
        {
            return result;
        }
        try
        {
            for ( DataController dataCtrl : dataCtrlList )
            {
                if ( dataCtrl == null )
                {
                    continue;
                }
                boolean isEnd = dataCtrl.isEnd();
                if ( dataCtrl instanceof ContactSyncTask && isEnd == false )
                {
                    result = 33003;
                }
            }
        }
        catch ( Throwable t )
        {
            FileLog.logError( logTag, "delAllData() t:" + t.toString() );
            t.printStackTrace();
        }
        return result;
    }

    /**
     * Only syncType 1 is examined; every other type returns the result unchanged. Result 200 sets
     * the online flag from the store's validity and, when valid, sets the level and coins from the
     * sizes of the entity map and meta map. Result -213 becomes 201. An empty map key then forces
     * online off, so type 1 with 200, a valid store and key "" ends offline but still returns 200.
     */
    private int handleSyncInitResult( int syncType, int result, String mapKey, AccountInfo2 info )
    {
        if ( syncType != 1 )
        {
            return result;
        }
        if ( result == 200 )
        {
            if ( !hasContactData() )
            {
                info.setOnline( false );
                SyncKeyLogHelper.getInstance().appendLocalMapExist( false );
            }
            else
            {
                info.setOnline( true );
                info.setVipLevel( accountStore.getEntityMap().size() );
                info.setCoins( accountStore.getMetaMap().size() );
                SyncKeyLogHelper.getInstance().appendLocalMapExist( true );
            }
        }
        else if ( -213 == result )
        {
            result = 201;
        }
        SyncKeyLogHelper.getInstance().appendSyncKey( mapKey );
        if ( TextUtils.isEmpty( mapKey ) )
        {
            info.setOnline( false );
        }
        return result;
    }

    /**
     * Maps the raw result through ResultCodeMapper, applies the current counters and returns the
     * reporter's builder, which is attached to the end or cancel packet.
     */
    private DeviceProfile getInstanceProfile( int result )
    {
        SyncReporter instance = SyncReporter.getInstance();
        instance.setProgress( ResultCodeMapper.mapResultCode( result ), result );
        instance.applyStats( getCachedInfo() );
        return instance.getMessageBuilder();
    }
    
}
