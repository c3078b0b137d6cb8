/*
 * Serializable pair of a label and its value, both public and mutable.
 */
package app.contact.merge;

import java.io.Serializable;

/**
 * 标记值类
 */
public class LabeledValue implements Serializable {
	public String label;
	public String value;
}
