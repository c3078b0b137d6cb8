/*
 * Combines a cloud score snapshot, a local one and a list of task rules into the tasks a user can
 * do. The constructor only stores the inputs and copies the scores. Task lists are built lazily on
 * the first call to either getter by rebuildTaskStates, which turns valid rules into tasks split
 * into available and pending maps. It then sets each task's remaining count from the cloud states
 * and lowers it by the local ones. The result is cached, so later changes to the inputs are not
 * picked up.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.data;

import app.core.UnsyncTaskManager;

import goldmodel.CloudItem;
import goldmodel.CloudRule;

import app.gold.util.FeatureFlags;
import app.gold.util.Log2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class GoldInfo
{
    public int cloudScore;
    public int localScore;
    public long startTime;
    /**
     * Overwritten in the constructor with the local snapshot's cap, which stays Integer.MAX_VALUE
     * when no local snapshot is given.
     */
    public int scoreCap = Integer.MAX_VALUE;
    private GoldScore localInfo = null;
    private GoldScore cloudInfo = null;
    private List<CloudRule> taskRules = null;
    private boolean computed = false;
    private LinkedHashMap<Integer, GoldTask> availableTasks = null;
    private LinkedHashMap<Integer, GoldTask> pendingTasks = null;
    
    public GoldInfo(GoldScore cloudInfo, GoldScore localInfo, List<CloudRule> taskRules, long startTime) {
        // A null snapshot is replaced by an empty GoldScore, so its score reads as zero and later
        // code can dereference both snapshots.
        if (cloudInfo == null) {
            cloudInfo = new GoldScore();
        }
        this.cloudInfo = cloudInfo;
        this.cloudScore = cloudInfo.score;

        if (localInfo == null) {
            localInfo = new GoldScore();
        }
        this.localInfo = localInfo;
        this.localScore = localInfo.score;
        this.taskRules = taskRules;
        this.startTime = startTime;
        this.scoreCap = localInfo.scoreCap;
        
        Log2.logInfo("GoldInfo", "score " + cloudScore + ":" + localScore + ":" + scoreCap);
    }
    
    private synchronized void rebuildTaskStates() {
    	LinkedHashMap<Integer, GoldTask> available = new LinkedHashMap<>();
    	LinkedHashMap<Integer, GoldTask> pending = new LinkedHashMap<>();
    	
        if (taskRules != null) {
        	for (CloudRule rule : taskRules) {
        		if (rule != null && UnsyncTaskManager.getInstance().isValidTask(rule.taskId)) {
        			Log2.logInfo("jifen_goldinfo", "TaskRule:" + rule.taskId + "|" + rule.total + "|" + rule.type + "|" + rule.reward);
        			GoldTask task = new GoldTask(rule.taskId, rule.reward, rule.total, rule.type);
        			// Enabled tasks go to available; otherwise allowed ones go to pending, and
        			// tasks that are neither are dropped. Keys are task ids, so a repeated id
        			// keeps the last rule at its first insertion position.
        			if (FeatureFlags.isRuleEnabled(task.type, task.taskId)) {
        				available.put(task.taskId, task);
        			} else if (FeatureFlags.isRuleAllowed(task.type, task.taskId)) {
        				pending.put(task.taskId, task);
        			}
        		}
        	}
        }
        
    	if (cloudInfo != null && cloudInfo.taskStates != null) {
        	for (CloudItem item : cloudInfo.taskStates) {
        		Log2.logInfo("jifen_goldinfo", "云端TaskState:" + item.taskId + "|" + item.state);
        		GoldTask task = available.get(item.taskId);
        		if (task == null) {
        			task = pending.get(item.taskId);
        	    }
        		if (task != null) {
        			// The cloud state sets the starting remaining count; states for ids with no
        			// task are ignored.
        			task.remaining = item.state;
        	    }
        	}
    	}
    	
    	if (localInfo != null && localInfo.taskStates != null) {
        	for (CloudItem item : localInfo.taskStates) {
        		Log2.logInfo("jifen_goldinfo", "本地TaskState:" + item.taskId + "|" + item.state);
        		GoldTask task = available.get(item.taskId);
        		if (task == null) {
        			task = pending.get(item.taskId);
        		}
        		if (task != null) {
        			// The gap between total and the local state is subtracted from the cloud
        			// value: total 5, cloud 3 and local 4 give 3 - (5 - 4) = 2. A result below 0
        			// is clamped to 0.
        			task.remaining -= (task.total - (int)item.state);
        			if (task.remaining < 0) {
        				task.remaining = 0;
        			}
        		}
        	}
    	}
    	
    	availableTasks = available;
    	pendingTasks = pending;
    	computed = true;
    }
    
    public List<GoldTask> getAvailableTasks() {
    	if (!computed) {
    		rebuildTaskStates();
    	}
        if (availableTasks != null) {
            // Returns a new list in rule order, but the GoldTask objects are the cached ones, so
            // changing them alters later results.
            return new ArrayList<>(availableTasks.values()); 
        }
        return null;
    }
    
    public List<GoldTask> getPendingTasks() {
    	if (!computed) {
    		rebuildTaskStates();
    	}
        if (pendingTasks != null) {
            return new ArrayList<>(pendingTasks.values()); 
        }
        return null;
    }
};
