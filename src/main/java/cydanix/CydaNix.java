/*
 * Plain record of one scene's display window, switch, showing limit and day gap.
 */
package cydanix;

public class CydaNix {
    public String sceneId = "";
    
    public long startTime; 
    public long endTime;
    public boolean enabled = false;

    public int showTimes = 1;
    public int showFrequency = 7; 
}
