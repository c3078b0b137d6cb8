/*
 * Two fixed protocol versions, 0 and 1, whose value() feeds LoginInfo.protocolVersion.
 */
package app.protocol;

import java.io.Serializable;

public final class ProtocolVersion
  implements Serializable
{
  /**
   * Sized to two, so only values 0 and 1 fit. It must stay above the constants in source order.
   */
  private static ProtocolVersion[] values = new ProtocolVersion[2];
  public static final ProtocolVersion PV_V0 = new ProtocolVersion(0, "PV_V0");
  public static final ProtocolVersion PV_V1 = new ProtocolVersion(1, "PV_V1");
  private int value;
  private String name = new String();

  private ProtocolVersion(int value, String name)
  {
    this.name = name;
    this.value = value;
    values[value] = this;
  }

  public int value()
  {
    return this.value;
  }

  public String toString()
  {
    return this.name;
  }
}
