/*
 * Login step whose only action is asking the RecommendAppManager singleton to load recommended
 * apps.
 */
package app.startup2;

import login.LoginStep;

import com.tencent.belnonor.service.background.RecommendAppManager;

/**
 * @Title: ContactSyncTask.java 
 */
public class ContactSyncTask implements LoginStep {

	@Override
	public void execute() {
		RecommendAppManager.getInstance().loadRecommendApps();//\u8BFB\u53D6\u63A8\u54C1\u6570\u636E
	}

}
