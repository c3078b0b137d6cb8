// Stand-in for oicq.wlogin_sdk.request.Ticket of the QQ login SDK (wtlogin; not served by any
// registry; names as the app uses them): one sign-in ticket.
package oicq.wlogin_sdk.request;

public class Ticket {

    /** The ticket's signature bytes. */
    public byte[] b;
}
