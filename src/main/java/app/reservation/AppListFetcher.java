/*
 * Fetches reserved-game details from the server with command 7088 and converts each entry into a
 * GameReservationDetail for a callback. fetchAppList stores the listener and, on the background
 * executor, sends device info together with an ExtraItem filled from platform values. The response
 * handler checks the transport and server codes, converts non-null items with toAppInfo and calls
 * onSuccess, or else calls onFail. The listener is a single field, so a second fetch started
 * before the first reply makes both replies go to the newer listener.
 */
package app.reservation;

import BELNONOR.AppListResponse;
import BELNONOR.ExtraItem;
import BELNONOR.ContactPair;
import BELNONOR.SyncStatus;

import android.text.TextUtils;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.gamereservate.serve.object.GameReservationDetail;
import com.tencent.belnonor.apps.obterel.protocol.ObterelConverter;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRequestBuilder;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import executor.BackgroundExecutor;
import app.AppContext;
import reserve.api.ReservedGameService;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import common.display.ScreenUtil;

public class AppListFetcher implements ReservedGameService {

	private ReservedGameServiceCallback listener;

	@Override
	public void fetchAppList(ReservedGameServiceCallback listener) {
		this.listener = listener;
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				ContactPair obj = new ContactPair();
				obj.contact = ObterelRequestBuilder.buildDeviceInfo();
				obj.extra = buildRequest();

				SharkNetworkManager.getInstance().sendRequestWithCallback(7088, 0, obj, new AppListResponse(), new AppListResponseHandler());
			}
		});
	}

	/**
	 * The game id is taken from the entry's timestamp field, and reserved comes from enabled. The
	 * button and text sections stay null when report, or the matching part of it, is absent.
	 */
	private static GameReservationDetail toAppInfo(SyncStatus ReservedGameServiceCallback) {
		GameReservationDetail r = new GameReservationDetail();
		r.appInfo = ObterelConverter.toRcmAppInfo(ReservedGameServiceCallback.location);
		r.endTime = ReservedGameServiceCallback.endTime;
		r.gameId = ReservedGameServiceCallback.timestamp;
		r.startTime = ReservedGameServiceCallback.startTime;
		r.reserved = ReservedGameServiceCallback.enabled;

		if (ReservedGameServiceCallback.report != null) {
			if (ReservedGameServiceCallback.report.buttonInfo != null) {
				// The r.new syntax creates an inner-class instance bound to r.
				r.buttons = r.new ButtonInfo();
				r.buttons.bgColor = ReservedGameServiceCallback.report.buttonInfo.bgColor;
				r.buttons.text = ReservedGameServiceCallback.report.buttonInfo.text;
				r.buttons.textColor = ReservedGameServiceCallback.report.buttonInfo.textColor;
				r.buttons.url = ReservedGameServiceCallback.report.buttonInfo.jumpUrl;
			}
			if (ReservedGameServiceCallback.report.textInfo != null) {
				r.texts = r.new ReservationDetailTexts();
				r.texts.subtitle = ReservedGameServiceCallback.report.textInfo.subTitle;
				r.texts.description = ReservedGameServiceCallback.report.textInfo.content;
				r.texts.title = ReservedGameServiceCallback.report.textInfo.title;
				// tags is always a list once textInfo exists, though it may be empty. Tips 1 to 3
				// are added in order and null or empty ones are skipped, so the tips "", "A", null
				// give ["A"].
				r.texts.tags = new ArrayList<String>();
				if (ReservedGameServiceCallback.report.textInfo.tips != null) {
					if (!TextUtils.isEmpty(ReservedGameServiceCallback.report.textInfo.tips.tip1)) {
						r.texts.tags.add(ReservedGameServiceCallback.report.textInfo.tips.tip1);
					}
					if (!TextUtils.isEmpty(ReservedGameServiceCallback.report.textInfo.tips.tip2)) {
						r.texts.tags.add(ReservedGameServiceCallback.report.textInfo.tips.tip2);
					}
					if (!TextUtils.isEmpty(ReservedGameServiceCallback.report.textInfo.tips.tip3)) {
						r.texts.tags.add(ReservedGameServiceCallback.report.textInfo.tips.tip3);
					}
				}
			}
		}
		return r;
	}

	private ExtraItem buildRequest() {
		ExtraItem obj = new ExtraItem();
		obj.platform = 0;

		obj.imei = StringUtil.nullToEmpty(PlatformInfo.getImei());
		obj.imsi = StringUtil.nullToEmpty(PlatformInfo.getImsi());
		obj.macAddress = StringUtil.nullToEmpty(PlatformInfo.getMacAddress());
		obj.androidId = StringUtil.nullToEmpty(PlatformInfo.getAndroidId());
		obj.rooted = false;// 是否获取root权限
		obj.serial = StringUtil.nullToEmpty(PlatformInfo.getSerial());
		obj.osType = 2;
		// 总内存，上限1G，超过1G往服务器填写1G
		long totle = PlatformInfo.getTotalMemory(AppContext.context);
		// The cap is 1024^3 = 1,073,741,824 bytes, which fits in an int. A device with 3 GiB is
		// reported as 1 GiB, while 512 MiB is sent unchanged.
		obj.totalMemory = totle > 1024*1024*1024 ? 1024*1024*1024: totle;

		// 屏幕分辨率
		int width = ScreenUtil.getScreenWidth();
		int height = ScreenUtil.getScreenHeight();
		// Swaps the values so the larger dimension comes first, making the string independent of
		// orientation; a portrait screen 1080 wide and 1920 high gives "1920*1080".
		if (width < height) {
			int t = height;
			height = width;
			width = t;
		}
		obj.resolution = width + "*" + height;

		// rom信息
		// The ROM type is the skin name and the version is the skin's own version.
		obj.romType = StringUtil.nullToEmpty(PlatformInfo.getRomName());
		obj.romVersion = StringUtil.nullToEmpty(PlatformInfo.getRomVersion());// rom版本

		// CPU信息
		obj.cpuInfo = StringUtil.nullToEmpty(PlatformInfo.getCpuModel());// CPU型号

		// sdk版本
		obj.sdkVersion = String.valueOf(PlatformInfo.getSdkVersion());

		return obj;
	}

	final class AppListResponseHandler implements ResponseCallback {

		@Override
		public void onFinish(int cmd, int psCmd, int retCode, int seq, PrileLia data) {
			// A transport error, null data or a reply of another type ends in onFail, as does a
			// non-zero server retCode below.
			if (retCode == 0 && data != null && data instanceof AppListResponse) {
				AppListResponse response = (AppListResponse) data;

				if (response.retCode == 0) {
					// With no listener the reply is discarded without conversion. Null entries are
					// skipped, and a missing or empty item list still yields onSuccess with an
					// empty list.
					if (listener != null) {
						List<GameReservationDetail> list = new ArrayList<GameReservationDetail>();
						if (response.items != null && response.items.size() > 0) {
							for (SyncStatus i : response.items) {
								if (i != null) {
									list.add(toAppInfo(i));
								}
							}
						}
						listener.onSuccess(list);
					}
				} else {
					if (listener != null) {
						listener.onFail();
					}
				}
			} else {
				if (listener != null) {
					listener.onFail();
				}
			}
		}
	}
}
