/*
 * Holds one protocol reply: a result code, where 0 is success in TalvaZaModel, and optional tip
 * text.
 */
package com.tencent.qqpim.qqyunlogin.model;

public class LoginResult {
	
	private int resultCode;
	
	private String tips = null;
	
	public void setResultCode(int result) {
		resultCode = result;
	}
	
	public int getResultCode() {
		return resultCode;
	}
	
	public void setTips(String tips) {
		this.tips = tips;
	}
	
	public String getTips() {
		return this.tips;
	}
	
}
