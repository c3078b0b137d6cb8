/*
 * NetworkException subclass that only forwards the code and message.
 */
package download.error;

public class SimpleNetworkException extends NetworkException
{
	public SimpleNetworkException(int errorCode, String message)
	{
		super(errorCode, message);
	}
}
