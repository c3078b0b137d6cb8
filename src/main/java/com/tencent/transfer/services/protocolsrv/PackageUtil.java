/*
 * Converts between Package objects and the default-key-encrypted bytes sent on the wire, and wraps
 * raw bytes into Contact records. pack serializes and then encrypts; unPack decrypts and then
 * parses with a JCE input stream, the inverse order. It also maps a network type code.
 */
package com.tencent.transfer.services.protocolsrv;

import QQShiftTransfer.CommonData;
import QQShiftTransfer.Contact;
import QQShiftTransfer.DataList;
import QQShiftTransfer.Group;
import QQShiftTransfer.Package;

import com.qq.taf.jce.JceInputStream;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.common.util.LogUtil;

import java.util.Vector;
import com.tencent.wscl.common.util.DebugLogUtil;

public class PackageUtil
{
  private static final String TAG = PackageUtil.class.getSimpleName();

  public static Package getPackage(Vector<Object> recData)
  {
    return null;
  }

  public static DataList getDataList(Vector<Object> recData)
  {
    return null;
  }

  public static CommonData getCommonData(Vector<Object> recData) {
    return null;
  }

  public static Contact getContact(Vector<Object> recData) {
    return null;
  }

  public static Group getGroup(Vector<Object> recData) {
    return null;
  }

  public static DataList constructDataList()
  {
    return null;
  }

  /**
   * Returns null for null input; otherwise the Contact holds the given array itself, not a copy.
   */
  public static Contact constructContact(byte[] toArray) {
    if (toArray == null) {
      return null;
    }
    Contact contact = new Contact();

    contact.data = toArray;

    return contact;
  }

  /**
   * Returns null if serialization gives null; otherwise returns whatever the default-key
   * encryption returns.
   */
  public static byte[] pack(Package pkg)
  {
    byte[] b_pkg = pkg.toByteArray();
    if (b_pkg == null) {
      return null;
    }

    byte[] crypto_pkg = EncryptTool.encryptBytesWithDefaultKey(b_pkg);

    return crypto_pkg;
  }

  /**
   * Returns null when decryption yields null or when decryption or parsing throws; the exception
   * is only logged.
   */
  public static Package unPack(byte[] byPkg)
  {
    Package package_ = null;
    try {
      byte[] de_pkg = EncryptTool.decryptBytesWithDefaultKey(byPkg);
      if (de_pkg != null) {
        JceInputStream jceInputStream = new JceInputStream(de_pkg);
        Package readPackage = new Package();
        readPackage.readFrom(jceInputStream);
        package_ = readPackage;
      }
    } catch (Exception transfer_ex) {
      LogUtil.e(TAG, "unPack() transfer_error = " + transfer_ex.toString());
      DebugLogUtil.log(TAG, "unPack() transfer_error = " + transfer_ex.toString());
    }

    return package_;
  }

  /**
   * 3 and 1 pass through unchanged; every other value, such as 0 or 2, becomes 2.
   */
  public static int convertNetWorkType(int old_network_type) {
    int new_network_type = 2;
    if (3 == old_network_type)
      new_network_type = 3;
    else if (1 == old_network_type) {
      new_network_type = 1;
    }

    return new_network_type;
  }
}
