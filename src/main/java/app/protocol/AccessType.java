/*
 * Enum-style class with four fixed instances, each pairing a wire int with a display name. value()
 * gives the int that goes into fields such as AccessRequest.accessType.
 */
package app.protocol;

import java.io.Serializable;

public final class AccessType
  implements Serializable
{
  /**
   * Must stay above the constants: static fields initialize in source order and each constructor
   * stores itself here at index value. A new constant with value 4 or more would throw during
   * class initialization.
   */
  private static AccessType[] values = new AccessType[4];
  public static final AccessType AT_DEVICE = new AccessType(3, "AT_DEVICE");
  public static final AccessType AT_GLOBAL;
  public static final AccessType AT_NORMAL = new AccessType(0, "AT_NORMAL");
  public static final AccessType AT_PRIVATE = new AccessType(2, "AT_PRIVATE");
  private int value;
  private String name = new String();

  static
  {
    AT_GLOBAL = new AccessType(1, "AT_GLOBAL");
  }

  private AccessType(int value, String name)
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
