// Stands in for app.answerassistant.PushRegistrar of the call-answer assistant module (its server
// cannot be had): registers for no push.
package app.answerassistant;

public class PushRegistrar {

    public static void registerPush() {
    }
}
