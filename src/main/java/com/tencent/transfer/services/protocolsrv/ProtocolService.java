/*
 * Encodes outgoing packages and decodes incoming ones for a sync session, keeping the sequence
 * counters both directions use. createPackage numbers the request, picks the data, procedure or
 * command helper by operate code, and encrypts the result with the default key into a SendPackage.
 * receiveResp decrypts and parses the bytes through PackageUtil; composePackage then routes by
 * header command to the matching helper's writeBack and records the peer's numbers. The three
 * helpers share the settings object installed by setmSetting, and resetSeqNo returns all counters
 * to zero for a new session.
 */
package com.tencent.transfer.services.protocolsrv;

import QQShiftTransfer.Header;
import QQShiftTransfer.Package;

import com.tencent.transfer.services.dataprovider.access.ProviderData;
import com.tencent.transfer.services.protocolsrv.BasePackage.PackageType;
import com.tencent.transfer.services.protocolsrv.object.ReceivePackage;
import com.tencent.transfer.services.protocolsrv.object.SendPackage;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.common.util.DebugLogUtil;

class ProtocolService implements IProtocolService
{
  private static final String TAG = ProtocolService.class.getSimpleName();
  public static final short SYNC_PROTOCOL_VERSION = 1;
  /**
   * Last number assigned to an outgoing package. getDataSeqNo raises it before each numbered
   * package, so the first one after a reset is 1.
   */
  private int mCurrentSendPackageSeqNo = 0;
  /**
   * seqNo of the last numbered package received; every outgoing header carries it as recSeqNo.
   */
  private int mCurrentReceivePackageSeqNo = 0;
  /**
   * recSeqNo from the last numbered package received, i.e. how far the peer reports having
   * received; it is only logged here.
   */
  private int mCurrentOhterReceivePackageSeqNo = 0;

  private ProtocolSettingObj mSetting = null;

  private AbstractPackageHelper dataPackageHelper = null;

  private AbstractPackageHelper signalPackageHelper = null;

  private AbstractPackageHelper procedureHelper = null;

  /**
   * Only stored and returned here; packSendPackage encrypts with the default key instead.
   */
  private byte[] key;

  /**
   * Creates one helper per package family. The helpers start with null settings until setmSetting
   * runs.
   */
  ProtocolService() {
    this.procedureHelper = new ProcedureHelper();
    this.dataPackageHelper = new DataPackageHelper();
    this.signalPackageHelper = new SignalPackageHelper();
  }

  public byte[] getKey() {
    return this.key;
  }

  public void setKey(byte[] key) {
    this.key = key;
  }

  /**
   * Keeps its own reference and pushes the same object into all three helpers, so their headers
   * agree.
   */
  public void setmSetting(ProtocolSettingObj setting)
  {
    this.mSetting = setting;
    this.procedureHelper.setProtocolSettingObj(setting);
    this.dataPackageHelper.setProtocolSettingObj(setting);
    this.signalPackageHelper.setProtocolSettingObj(setting);
  }

  public SendPackage createPackage(int operateCode, ProviderData obj)
  {
    SendPackage sendPackage = null;
    Package pkg = null;
    // The number is taken before routing, so the counter moves even if no helper builds a package.
    // For example, after a reset, 112 gets seqNo 1, and a following 114 reuses 1 because cancel is
    // not numbered.
    int seqNo = getDataSeqNo(operateCode);
    // Helpers receive only the ProviderData payload; a null obj gives a null payload.
    Object object = obj != null ? obj.getData() : null;
    switch (operateCode) {
    // Codes 1 to 30 cover the DATA_* types and their *_OPERATE_RET replies from IProtocolService.
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
    case 22:
    case 23:
    case 24:
    case 25:
    case 26:
    case 27:
    case 28:
    case 29:
    case 30:
      LogUtil.i(TAG, "get data-package type = " + operateCode);

      pkg = this.dataPackageHelper.getPackage(operateCode, object, seqNo, this.mCurrentReceivePackageSeqNo);

      if (pkg != null) {
        sendPackage = packSendPackage(pkg, PackageType.TYPE_PACKAGE_DATA, operateCode);
        break;
      }
      // A null data package returns at once and skips the closing log below.
      return sendPackage;
    // 101 and 102 are the stream-data-end procedure and its reply.
    case 101:
    case 102:
      pkg = this.procedureHelper.getPackage(operateCode, object, seqNo, this.mCurrentReceivePackageSeqNo);

      if (pkg != null) {
        sendPackage = packSendPackage(pkg, PackageType.TYPE_PACKAGE_PROCEDURE, operateCode);
      }
      break;
    case 112:
    case 113:
    case 114:
    case 118:
    case 120:
    case 121:
      LogUtil.i(TAG, "get data-package type = " + operateCode);
      // mSetting must already be set for 112, since its sync type is read here.
      if (operateCode == 112)
      {
        LogUtil.i(TAG, "Setting.getSyncType() = " + this.mSetting.getSyncType());
      }
      pkg = this.signalPackageHelper.getPackage(operateCode, object, seqNo, this.mCurrentReceivePackageSeqNo);

      if (pkg != null) {
        sendPackage = packSendPackage(pkg, PackageType.TYPE_PACKAGE_COMMAND, operateCode);
      }
      break;
    // For these four codes the helper receives the last received seqNo, boxed, as its payload
    // instead of obj's data.
    case 115:
    case 116:
    case 122:
    case 123:
      pkg = this.signalPackageHelper.getPackage(operateCode, Integer.valueOf(this.mCurrentReceivePackageSeqNo), seqNo, this.mCurrentReceivePackageSeqNo);

      if (pkg != null)
        sendPackage = packSendPackage(pkg, PackageType.TYPE_PACKAGE_COMMAND, operateCode);
      break;
    }
    // Any code not matched above arrives here with a null sendPackage and is logged as an error.
    if (sendPackage != null)
      LogUtil.i(TAG, "createPackage()pack package,type=" + operateCode + ",seqnum=" + seqNo + ",size=" + sendPackage.packageData.length);
    else {
      LogUtil.e(TAG, "createPackage()sendPackage is null");
    }
    return sendPackage;
  }

  /**
   * Returns null if pkg or the encrypted bytes are null. For example, a 115 built right after a
   * reset, before any numbered package, carries seqNo 0 and is tagged as a command.
   */
  private SendPackage packSendPackage(Package pkg, PackageType type, int operateType)
  {
    SendPackage sendPackage = null;
    if (pkg != null) {

      byte[] mess4Send = EncryptTool.encryptBytesWithDefaultKey(pkg.toByteArray());

      if (mess4Send != null)
      {
        // packages without a sequence number are sent as commands
        if (pkg.header.seqNo == 0) {
          type = PackageType.TYPE_PACKAGE_COMMAND;
        }
        sendPackage = new SendPackage(pkg.header.seqNo, mess4Send, type, operateType);
      }
    }

    return sendPackage;
  }

  public int clientSendedSeqNo()
  {
    return 0;
  }


  /**
   * Increments for numbered types and returns the counter either way, so unnumbered commands carry
   * the current number without using one up.
   */
  private int getDataSeqNo(int dataType)
  {
    if (haveSeqNum(dataType))
      this.mCurrentSendPackageSeqNo += 1;

    return this.mCurrentSendPackageSeqNo;
  }

  /**
   * Null or empty input and undecodable bytes both yield null; the two cases differ only in the
   * log line.
   */
  public ReceivePackage receiveResp(byte[] data)
  {
    ReceivePackage receivePackage = null;
    if ((data != null) && (data.length != 0)) {
      LogUtil.i(TAG, "ReceiveResp size = " + data.length);

      Package pkg = PackageUtil.unPack(data);
      if (pkg != null) {
        receivePackage = composePackage(pkg);
      } else {
        LogUtil.e(TAG, "receiveResp() unpackage transfer_error");
        DebugLogUtil.log(TAG, "receiveResp() unpackage transfer_error");
      }
    } else {
      LogUtil.i(TAG, "ReceiveResp null");
      DebugLogUtil.log(TAG, "ReceiveResp null");
    }

    return receivePackage;
  }

  private ReceivePackage composePackage(Package pkg)
  {
    ReceivePackage receivePackage = null;
    if (pkg != null) {
      Header header = pkg.header;
      int cmd = header.cmd;
      int seqNum = header.seqNo;

      if (isVaildPackage(cmd))
        return null;
      receivePackage = new ReceivePackage();
      receivePackage.seqNo = seqNum;

      // Commands 4 and 1004 go to the data helper, 10 and 11 to the procedure helper, and
      // everything else to the signal helper. The check below reads the dataType that writeBack
      // set.
      if ((cmd == 4) || (cmd == 1004)) {
        receivePackage.packageObject = this.dataPackageHelper.writeBack(pkg, receivePackage);

        receivePackage.packageType = PackageType.TYPE_PACKAGE_DATA;
      }
      else if ((cmd == 10) || (cmd == 11)) {
        receivePackage.packageObject = this.procedureHelper.writeBack(pkg, receivePackage);

        receivePackage.packageType = PackageType.TYPE_PACKAGE_PROCEDURE;
      }
      else {
        receivePackage.packageObject = this.signalPackageHelper.writeBack(pkg, receivePackage);

        receivePackage.packageType = PackageType.TYPE_PACKAGE_COMMAND;
      }

      // Counters advance only for numbered types, so a received package whose dataType is 121 or
      // 122 leaves the outgoing recSeqNo unchanged.
      if (haveSeqNum(receivePackage.dataType)) {
        this.mCurrentReceivePackageSeqNo = pkg.header.seqNo;
        this.mCurrentOhterReceivePackageSeqNo = pkg.header.recSeqNo;
      }
      LogUtil.i(TAG, "Receive package ,type=" + receivePackage.dataType + ",seqnum=" + pkg.header.seqNo + ",other receive=" + this.mCurrentOhterReceivePackageSeqNo + ",size=" + pkg.data.length);

      DebugLogUtil.log(TAG, "Receive package ,type=" + receivePackage.dataType + ",seqnum=" + pkg.header.seqNo + ",other receive=" + this.mCurrentOhterReceivePackageSeqNo + ",size=" + pkg.data.length);
    }

    return receivePackage;
  }

  /**
   * Only the cancel, reconnect and get-stuff codes in both directions (114-116, 121-123) are
   * unnumbered; every other value, including unknown ones, counts as numbered.
   */
  private boolean haveSeqNum(int dataType)
  {
    boolean ret = true;
    switch (dataType) {
    case 114:
    case 115:
    case 116:
    case 121:
    case 122:
    case 123:
      ret = false;
      break;
    }
    return ret;
  }

  private boolean isVaildPackage(int cmd)
  {
    return false;
  }

  public boolean IsCommandPackage(PackageType type)
  {
    return PackageType.TYPE_PACKAGE_COMMAND == type;
  }

  /**
   * Afterwards the next numbered package gets seqNo 1, and outgoing recSeqNo stays 0 until a
   * numbered package arrives.
   */
  public void resetSeqNo()
  {
    this.mCurrentSendPackageSeqNo = 0;
    this.mCurrentReceivePackageSeqNo = 0;
    this.mCurrentOhterReceivePackageSeqNo = 0;
  }
}
