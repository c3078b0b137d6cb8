/*
 * A key paired with an enabled flag that defaults to false.
 */
package cloud.quavavex;

public class GalroDorOption {
	public String key;

	public boolean enabled = false;
}
