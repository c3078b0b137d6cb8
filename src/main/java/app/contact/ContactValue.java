/*
 * Holds one contact value plus the server-returned label, checked flag and score.
 */
package app.contact;

public class ContactValue {
	public String value;
	public String label;
	public boolean checked;
	public float score;
}
