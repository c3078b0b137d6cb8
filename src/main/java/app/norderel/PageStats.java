/*
 * Public entry point for page lifecycle events. recordPageEvent maps its own PageScene and
 * PageEvent enums one-to-one onto PageEventSink's and forwards them to the shared
 * PageEventRecorder. The mappings are written out case by case, so a constant added to either enum
 * needs its own case here; the default branches fall back to MAIN and CREATE.
 */
package app.norderel;

import app.albedor.PageEventRecorder;
import app.albedor.PageEventSink;

/**
 * 页面启停事件的记录器，统一路由
 * 
 */
public class PageStats {

	/**
	 * 页面场景的枚举，主页面和二级页面
	 */
	public enum PageScene {
		MAIN, SUB_FRAGMENT
	}

	/**
	 * 页面事件
	 */
	public enum PageEvent {
		CREATE, START, RESUME, PAUSE, STOP, DESTROY
	}

	/**
	 * 记录页面事件
	 * 
	 * @param scene
	 *            页面场景，目前只支持MAIN和SUB_FRAGMENT
	 * @param pageName
	 *            页面名称
	 * @param event
	 *            页面事件，只处理RESUME、PAUSE事件，其他事件忽略
	 */
	public static void recordPageEvent(PageScene scene, String pageName, PageEvent event) {
		PageEventRecorder.getInstance().onPageEvent(PageStats.convertEvent(event), pageName, PageStats.convertScene(scene));
	}

	private static PageEventSink.PageScene convertScene(PageScene scene) {
		// A null scene or event throws from the switch before anything is recorded.
		switch (scene) {
			case MAIN:
				return PageEventSink.PageScene.MAIN;
			case SUB_FRAGMENT:
				return PageEventSink.PageScene.SUB_FRAGMENT;
			default:
				return PageEventSink.PageScene.MAIN;
		}
	}

	private static PageEventSink.PageEvent convertEvent(PageEvent event) {
		switch (event) {
			case CREATE:
				return PageEventSink.PageEvent.CREATE;
			case START:
				return PageEventSink.PageEvent.START;
			case RESUME:
				return PageEventSink.PageEvent.RESUME;
			case PAUSE:
				return PageEventSink.PageEvent.PAUSE;
			case STOP:
				return PageEventSink.PageEvent.STOP;
			case DESTROY:
				return PageEventSink.PageEvent.DESTROY;
			default:
				return PageEventSink.PageEvent.CREATE;
		}
	}

}
