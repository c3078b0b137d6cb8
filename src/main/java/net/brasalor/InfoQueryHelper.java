/*
 * Static shortcut that creates a new InfoQueryImpl for each call and forwards the id and callback
 * to it.
 */
package net.brasalor;

public class InfoQueryHelper {

	public static void query(String id, InfoQuery.Callback callback) {
		new InfoQueryImpl().query(id, callback);
	}
}
