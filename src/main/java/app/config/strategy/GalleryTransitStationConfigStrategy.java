/*
 * Returns the parsed network config as a GalleryTransitConfig or, when nothing was parsed,
 * PromoConfigParser's default promo config; execute only writes a log line and changes no state.
 */
package app.config.strategy;

import app.configfile.parse.ConfigParserManager;
import app.promo.GalleryTransitConfig;
import app.promo.PromoConfigParser;
import com.tencent.wscl.wslib.platform.FileLog;

public class GalleryTransitStationConfigStrategy implements
		ConfigFileStrategy {
	private static final String logTag= "";

	@Override
	public void execute() {
		FileLog.logInfo(logTag, "execConfigFileStrategy GalleryTransitStationConfigFileStrategy");
	}

	@Override
	public Object getConfigData() {
		GalleryTransitConfig config = ConfigParserManager.getNetworkConfig();
		if (config == null) {
			return PromoConfigParser.defaultPromoConfig();
		}
		return config;
	}

}
