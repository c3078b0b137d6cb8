/*
 * An empty class whose only trait is being Java-serializable.
 */
package vip.account;

import java.io.Serializable;

public final class SerialMarker implements Serializable {
}
