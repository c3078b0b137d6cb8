/*
 * Holds fixed int resource identifiers grouped in nested classes, with no methods or logic. The
 * values are plain literals with no lookup, so any code reading them gets exactly these numbers.
 */
package com.tencent.qqpimsecure.pushcore;

public final class PushResources
{
  public static final class PushResourcesGroupFive
  {
    public static final int pushResourceIdFive = 2131165356;
  }
  
  public static final class PushResourcesGroupFour
  {
    public static final int pushResourceIdFourA = 2131231224;
    public static final int pushResourceIdFourB = 2131232397;
  }
  
  public static final class PushResourcesGroupOne
  {
    /**
     * This is a compile-time constant, so referencing code inlines the value at build time.
     */
    public static final int notification_icon = 2131690031;
  }
  
  public static final class PushResourcesGroupThree
  {
    public static final int pushResourceIdThreeA = 2131297134;
    public static final int pushResourceIdThreeB = 2131298321;
    public static final int pushResourceIdThreeC = 2131298323;
    public static final int pushResourceIdThreeD = 2131298577;
    public static final int pushResourceIdThreeE = 2131299254;
    public static final int pushResourceIdThreeF = 2131299255;
    public static final int pushResourceIdThreeG = 2131300214;
  }
  
  public static final class PushResourcesGroupTwo
  {
    public static final int pushResourceIdTwo = 2131493580;
  }
}
