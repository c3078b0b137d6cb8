/*
 * Forwards software deletion to a SoftDelOperator.
 */
package app.pridano;

import BELNONOR.RecoverSoftInfo;

import java.util.ArrayList;

public class SoftDeleteFacade {

	private SoftDelOperator deleteOperator =null;
	
	public SoftDeleteFacade() {
		deleteOperator = new SoftDelOperator();
	}
	
	/**
	 * Takes deviceId before loginKey, while the operator takes them the other way round; the call
	 * swaps them back.
	 */
	public int deleteSoftware(String account,  ArrayList<RecoverSoftInfo> softs,
                              String deviceId,  String loginKey,  String device){
		return deleteOperator.deleteSoftware(account, softs, loginKey, deviceId, device);
		
	}

}
