/*
 * Shared base for data controllers that move DataList batches. It holds the session key, batch
 * sizes, fast-mode flag, context and progress listener, which subclasses read through protected
 * getters. dataList2Bytes serializes, deflates and encrypts with the session key; byte2DataList
 * undoes those steps in reverse order, so both ends need the same key. init should run before any
 * conversion, since the key starts out null.
 */
package com.tencent.transfer.services.protocolsrv;

import QQShiftTransfer.DataList;

import android.content.Context;

import com.qq.taf.jce.JceInputStream;
import com.tencent.transfer.services.dataprovider.access.LocalOperateDetail;
import com.tencent.transfer.services.protocolsrv.interfaces.IDhwDataCtrl;
import com.tencent.transfer.services.protocolsrv.interfaces.IDhwDataListener;
import app.util.ZipUtils;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.common.util.LogUtil;

public abstract class ProtocolDataUtil implements IDhwDataCtrl
{
  private byte[] mKey = null;
  /**
   * Both sizes stay 1 until init sets them.
   */
  private int mBatchNum = 1;
  private int mMaxNum = 1;
  private boolean mIsFast = false;
  private Context mContext = null;
  private IDhwDataListener mListener = null;
  /**
   * Starts at 1; subclasses change it through setDataCtrlType.
   */
  private int mDataCtrlType = 1;
  private final String TAG = "DhwDataCtrl";

  /**
   * max becomes the batch number and maxNum the maximum number; the key is stored through setmKey.
   */
  public void init(int max, int maxNum, byte[] key, Context context)
  {
    setmKey(key);
    this.mBatchNum = max;
    this.mMaxNum = maxNum;
    this.mContext = context;
  }

  public LocalOperateDetail getLocalOperateDetail()
  {
    return null;
  }

  /**
   * Only 200 turns fast mode on; 201, 213, 215 and any other code turn it off, so a later call
   * clears an earlier 200.
   */
  public void setOpType(int opType) {
    LogUtil.i("DhwDataCtrl", "setOpType = " + opType);
    switch (opType) {
    case 200:
      this.mIsFast = true;
      break;
    case 201:
    case 213:
    case 215:
      this.mIsFast = false;
      break;
    default:
      this.mIsFast = false;
    }
  }

  public int getDataCtrlType()
  {
    return this.mDataCtrlType;
  }

  protected void setDataCtrlType(int dataCtrlType) {
    this.mDataCtrlType = dataCtrlType;
  }

  public void setmKey(byte[] mKey)
  {
    this.mKey = mKey;
  }

  public byte[] getmKey() {
    return this.mKey;
  }

  protected int getmBatchNum() {
    return this.mBatchNum;
  }

  protected int getmMaxNum() {
    return this.mMaxNum;
  }

  protected boolean ismIsFast() {
    return this.mIsFast;
  }

  protected Context getContext() {
    return this.mContext;
  }

  /**
   * Order is serialize, compress, then encrypt; null input, a failed deflate or a failed
   * encryption each give null.
   */
  protected byte[] dataList2Bytes(DataList data) {
    byte[] bytes = null;
    if (data != null) {
      byte[] mess4Send = ZipUtils.deflate(data.toByteArray());
      if (null != mess4Send) {
        bytes = EncryptTool.encryptBytes(mess4Send, getmKey());
        if (bytes != null) {
          LogUtil.i("DhwDataCtrl", "bytes lenth:" + bytes.length);
        }
      }
    }
    return bytes;
  }

  /**
   * Reverses dataList2Bytes: decrypt with the same key, inflate, then parse. Any Throwable is
   * logged and turns into a null result.
   */
  protected DataList byte2DataList(byte[] contents) {
    DataList result = null;
    try {
      if (null != contents) {
        byte[] decrptoMess = EncryptTool.decryptBytes(contents, getmKey());
        if (decrptoMess != null) {
          byte[] temp1 = ZipUtils.inflate(decrptoMess);
          if (null != temp1) {
            JceInputStream jis = new JceInputStream(temp1);

            DataList reList = new DataList();
            reList.readFrom(jis);
            result = reList;
          }
        }
      }
    }
    catch (Throwable transfer_ex) {
      LogUtil.e("DhwDataCtrl", "byte2DataList() transfer_error = " + transfer_ex.toString());
    }

    return result;
  }

  public IDhwDataCtrl.IDHW_NEXT_CODE hasNext()
  {
    // Base answer for controllers that do not override it.
    return IDhwDataCtrl.IDHW_NEXT_CODE.DATA_STATUS_POST;
  }

  /**
   * Only one listener is held; a new registration replaces the earlier one.
   */
  public void registerListener(IDhwDataListener listener)
  {
    this.mListener = listener;
  }

  /**
   * Forwards progress only when a listener is registered; with none, the call does nothing.
   */
  protected void notice(int key, int index, int total, int opGoingTimes, Object args)
  {
    if (this.mListener != null)
      this.mListener.dataOperateProcess(key, index, total, opGoingTimes, args);
  }
}
