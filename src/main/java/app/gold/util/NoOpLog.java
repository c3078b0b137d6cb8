/*
 * Logger whose print ignores every call, so all messages are dropped.
 */
package app.gold.util;

class NoOpLog extends LogBase {
	@Override
	public void print(int logLevel, String tag, String msg) {

	}
}
