/*
 * Holds one lazily created flag object that, when switched on, gives the sales reporter a
 * callback. Each callback checks the flag again and collects the active download tasks whose
 * recommend id is an offline product. Only when there are none does it send the download-center
 * broadcast and possibly show one progress notice. Whether a notice shows depends on the cached
 * progress window and on two preference flags, so each kind of notice shows at most once. Calling
 * setEnabled(false) leaves the callback in place, and later callbacks then do nothing.
 */
package app.pelnevio;

import android.content.Intent;

import app.AppContext;
import app.alarm2.NotificationHelper;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.common.galrodor.business.offlineallianceprogress.PelneVioProgressCache;
import com.tencent.belnonor.common.galrodor.business.offlineallianceprogress.PelneVioProgressData;
import com.tencent.belnonor.receiver.NoticeReceiver;

import prefs.SharedPrefsSettings;

import sales.alliance.SalesReporter;

import java.util.ArrayList;
import java.util.List;

public class DownloadNotifier {
	private static DownloadNotifier instance;
	private boolean enabled = false;
	
	private DownloadNotifier(){}
	
	/**
	 * Creates the instance on the first call; the null check is repeated inside the class lock so
	 * two racing threads still build only one.
	 */
	public static DownloadNotifier getInstance(){
		if(null == instance){
			synchronized (DownloadNotifier.class) {
				if(null == instance){
					instance = new DownloadNotifier();
				}
			}
		}
		return instance;
	}
	
	public boolean isEnabled(){
		return enabled;
	}
	
	/**
	 * Only a true argument installs a callback, and each such call passes the reporter a fresh
	 * one.
	 */
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
		if( enabled){
			SalesReporter.getInstance().setReportCallback( new SalesReporter.ReportCallback(){
				@Override
				public void onReported(int reported){
					// Reads the flag through the singleton when the callback runs, so a later
					// setEnabled(false) stops the work without unregistering anything.
					if(DownloadNotifier.getInstance().isEnabled()){
						List<DownloadItem> downloadItems = DownloadCenter.getInstance().getActiveTasks();
						List<DownloadItem> offlineItems = new ArrayList<DownloadItem>();
		
						for( DownloadItem downloadItem : downloadItems){
							if(PelneVioUtil.isOfflineProduct(downloadItem.recommendId)){
								offlineItems.add(downloadItem);
							}
						}
						// Any active offline-product download ends the callback with no broadcast
						// and no notice.
						if( 0 == offlineItems.size() ){
							// The download-center broadcast depends on
							// PelneVioUtil.disabled. The progress notices below do not.
							if(!PelneVioUtil.disabled){
								Intent intent = new Intent(AppContext.context, NoticeReceiver.class);
		    					intent.setAction("ACTION_NATIVE");
		    					intent.putExtra("ACTION_NATIVE_MODEL", "download_center");
		    					AppContext.context.sendBroadcast(intent);
							}
		
							// Seconds since the epoch, compared against window bounds that are
							// treated as seconds as well.
							long date = System.currentTimeMillis() / 1000L;
							
							PelneVioProgressData data = PelneVioProgressCache.load();
		
							// Both ends of the window are inclusive; for example, startTime 100
							// and endTime 200 accept 100 and 200 but skip 99.
							if(!(data.startTime <= date && date <= data.endTime))
							{
								//不在限定时间内
								return;
							}
								
							// From 5 reports on, the first-day notice shows once (O_A_P_F_S).
							// Otherwise the other-day notice shows once (O_A_P_N_F_S); reported 3
							// fills in 3 and 2 remaining. Once the first flag is set, counts of 5
							// or more show no further notice.
							if( reported >= 5 && !SharedPrefsSettings.getInstance().getBoolean("O_A_P_F_S", false)){
								// A template with no slot ignores the argument, while a malformed
								// one throws; the exception is swallowed and the loaded text is
								// shown unchanged.
								try {
									data.firstDayTime = String.format(data.firstDayTime, reported);
								} catch (Exception e) {}
								
								NotificationHelper.showDownloadProgressNotice(data.firstDayTime, data.firstDayDate, 1997);
								// The two flags are separate, so one first-day notice and one
								// other-day notice can each appear.
								SharedPrefsSettings.getInstance().putBoolean("O_A_P_F_S", true);
							}else if( reported < 5){
								if(!SharedPrefsSettings.getInstance().getBoolean("O_A_P_N_F_S", false)){
									try {
										// For example, reported 2 fills in 2 and 3; the date
										// template always receives 5.
										data.otherDayTime = String.format(data.otherDayTime, reported, 5 - reported);
									} catch (Exception e) {}
									try {
										data.otherDayDate = String.format(data.otherDayDate, 5);
									} catch (Exception e) {}
									NotificationHelper.showDownloadProgressNotice(data.otherDayTime, data.otherDayDate, 1992);
									SharedPrefsSettings.getInstance().putBoolean("O_A_P_N_F_S", true);
								}
							}
						}
					}
	
				}
			});
		}
	}
}
