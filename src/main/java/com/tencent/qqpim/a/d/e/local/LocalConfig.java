/*
 * Content type returned by LocalConfigLoader; it adds no fields of its own.
 */
package com.tencent.qqpim.a.d.e.local;

import com.tencent.qqpim.config.model.ConfigFileContent;

public class LocalConfig extends ConfigFileContent{

	public LocalConfig(){

	}

}
