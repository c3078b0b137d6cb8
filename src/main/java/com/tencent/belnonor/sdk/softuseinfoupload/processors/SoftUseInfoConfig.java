/*
 * Acts as a single shared receiver for CodeCallback events and keeps the latest short code of each
 * kind in its own field: the start code in netType, the stop code in succ and the fail code in
 * featureId. Each callback overwrites the previous value of its field. The private constructor
 * leaves getInstance as the only way to obtain the object, which is built on first use.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

import app.callback4.CodeCallback;

public class SoftUseInfoConfig implements CodeCallback
{
    private static volatile SoftUseInfoConfig instance;
    
    public static SoftUseInfoConfig getInstance()
    {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built object, and the second check inside the lock stops two threads that both saw null
        // from each building one.
        if (instance == null)
        {
            synchronized (SoftUseInfoConfig.class)
            {
                if (instance == null)
                {
                    instance = new SoftUseInfoConfig();
                }
            }
        }
        return instance;
    }
    
    private String lc = null;
    private String paramValues = null;
    private String versionName = null;
    private String packageName = null;
    private String extraText1 = null;
    private String extraText2 = null;
    
    private int uid = 0;
    private int pid = 0;
    
    private long currentTime = 0;
    private long startTime = 0;
    private long endTime = 0;
    
    private long totalBytes = 0;
    private long receivedBytes = 0;
    private long sentBytes = 0;
    private long durationMs = 0;
    private long uptime = 0;
    private long lastTime = 0;
    
    private int retryCount = 0;
    private int errorCode = 0;
    private byte flags = 0;
    private int status = 0;

    private short netType = 0;
    private short succ = 0;
    private short featureId = 0;
    private short failReason = 0;
    private short time = 0;
    private short process = 0;
    
    private short mobileState = 0;
    private short roamingState = 0;
    private short simState = 0;
    private short airplaneState = 0;
    private short wifiState = 0;
    private short signalLevel = 0;
    private short batteryLevel = 0;
    private short screenState = 0;
    private short powerState = 0;
    
    private boolean foreground = false;

    private SoftUseInfoConfig()
    {
    }

    @Override
    public void onStartCode(short state)
    {
        this.netType = state;
    }

    @Override
    public void onStopCode(short state)
    {
        this.succ = state;
    }

    @Override
    public void onFailCode(short state)
    {
        this.featureId = state;
    }
}
