/*
 * Runs the doctor tasks in list order. For each, it calls runCheckTask, then executeCheck, then
 * runFixTask with the same request, and stops as soon as runFixTask returns STOP.
 */
package com.tencent.qqpim.apps.doctor.task;

import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.qqpim.apps.doctor.model.CheckRequest;
import com.tencent.qqpim.apps.doctor.model.FlowControl;

import java.util.ArrayList;

public class TaskRunner {
	
	/**
	 * 依次运行各检测任务，收到 STOP 时停止
	 */
	public void runTasks(ArrayList<DoctorTask> ts) {
		for (int i = 0; i < ts.size(); i++) {
			DoctorTask t = ts.get(i);
			if (t == null) {
				continue;
			}
			// The last entry gets STOP and all others NEXT. If the last entry is null it is
			// skipped, so no task receives STOP.
			FlowControl flow = (i < ts.size() - 1? FlowControl.NEXT : FlowControl.STOP);
			CheckContext checkContext = new CheckContext();
			checkContext.total = t.taskType;
			CheckRequest req = new CheckRequest();
			req.index = 2;
			req.context = checkContext;
			req.next = flow;
			t.runCheckTask(req);
			
			// The context built above is replaced by executeCheck's result, and index moves from 2
			// to 3, before runFixTask runs.
			req.context = t.executeCheck();
			req.index = 3;
			if (t.runFixTask(req) == FlowControl.STOP) {
				break;
			}
		}
	}

}
