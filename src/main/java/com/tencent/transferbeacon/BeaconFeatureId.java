/*
 * Holds string names for two features, picture and software transfer averages, each given as an
 * event name plus a lower-case key name.
 */
package com.tencent.transferbeacon;

public class BeaconFeatureId
{
    public static final String Event_WeShare_Average_Transfer_Picture = "Event_WeShare_Average_Transfer_Picture";
    
    public static final String Average_Transfer_Picture = "average_transfer_picture";
    
    public static final String Event_WeShare_Average_Transfer_Software = "Event_WeShare_Average_Transfer_Software";
    
    public static final String Average_Transfer_Software = "average_transfer_software";
    
}
