/*
 * Empty marker event posted on EventBus whenever a share chooser closes.
 */
package app.share;

public class ShareDismissEvent
{

    public ShareDismissEvent()
    {
    }
}
