/*
 * Contract for sending a title and content and returning an integer status.
 */
package app.rpc;

public interface RequestSender {
	int send(String title, String content);
}
