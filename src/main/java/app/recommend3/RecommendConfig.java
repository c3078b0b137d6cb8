/*
 * Holds two optional recommendation entries, each gated by its own switch. createDefault turns
 * both switches off, and toString joins all ten fields with "|".
 */
package app.recommend3;

import app.config2.ConfigResult;

public class RecommendConfig extends ConfigResult {
	
	public boolean wkSwitch; //可缺省
	public String wkTitle; //当wk_switch为true时存在
	public String wkBtn;//当wk_switch为true时存在
	public String wkIcon;//可缺省
	public String wkJumpUrl;//当wk_switch为true时存在
	
	public boolean appSwitch;//可缺省
	public String appTitle;//当app_switch为true时存在
	public String appBtn;//当app_switch为true时存在
	public String appIcon;//可缺省
	public String appPkgName;//当app_switch为true时存在
	
	/**
	 * A package-private instance field, used here only by toString.
	 */
	String separator = "|";
	
	public static RecommendConfig createDefault(){
		RecommendConfig config = new RecommendConfig();
		config.wkSwitch = false;
		config.appSwitch = false;
		
		return config;
	}
	@Override
	public String toString() {
		// Null fields print as "null", so a config from createDefault prints
		// "false|null|null|null|null|false|null|null|null|null".
		return wkSwitch + separator + 
				wkTitle + separator + 
				wkBtn + separator + 
				wkIcon + separator + 
				wkJumpUrl + separator + 
				
				appSwitch + separator + 
				appTitle + separator + 
				appBtn + separator + 
				appIcon + separator + 
				appPkgName;
	}
}
