/*
 * Holds one vCard property as three text parts, which the codecs use as key, labels and value,
 * plus a preferred flag and optional binary data. appendPart strips NUL characters through a
 * reused scratch builder, while setPart stores the value as given. Equality and hashing use only
 * the key and value parts, and hasSameValue only the trimmed value.
 */
package com.tencent.belnonor.dao.object;

public class VCardLine {
	private final StringBuilder[] parts;
	private byte[] data;

	private boolean preferred;

	private final StringBuilder scratch;

	public VCardLine() {
		parts = new StringBuilder[3];
		preferred = false;
		data = null;

		scratch = new StringBuilder();

		parts[0] = new StringBuilder();
		parts[1] = new StringBuilder();
		parts[2] = new StringBuilder();
	}

	private String stripNul(String value) {
		if (scratch.length() > 0) {
			scratch.delete(0, scratch.length());
		}

		int len = value.length();
		for (int i = 0; i < len; i++) {
			char ch = value.charAt(i);

			if (ch != 0)
				scratch.append(ch);
		}

		return scratch.toString();
	}

	/**
	 * Two units per character plus fixed overheads: for key TEL, labels CELL and value 123 that is
	 * 43 + 10 * 2 = 63. Attached data adds 43 more plus its length.
	 */
	public int estimateSize() {
		if (data == null)
			return 43 + ((parts[0].length() + parts[1].length() + parts[2].length()) << 1);
		else
			return 86 + data.length + ((parts[0].length() + parts[1].length() + parts[2].length()) << 1);
	}

	public String getPart(int i) {
		return parts[i].toString();
	}

	public void setPart(int i, String value) {
		// A null value leaves the part unchanged; NUL characters are not removed here.
		if (value != null)
			parts[i].replace(0, parts[i].length(), value);
	}

	public void setPreferred(boolean preferred) {
		this.preferred = preferred;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public boolean hasSameValue(VCardLine candidate) {
		String myPart = getPart(2).trim();
		String cndPart = candidate.getPart(2).trim();

		return myPart.equals(cndPart);
	}

	public void appendPart(int index, String value) {
		if (value != null)
			parts[index].append(stripNul(value));
	}

	public byte[] getData() {
		return data;
	}

	public boolean isPreferred() {
		return preferred;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof VCardLine))
			return false;
		VCardLine cnd = (VCardLine) o;
		String part0 = parts[0].toString();
		String cndPart0 = cnd.parts[0].toString();
		if (!part0.equals(cndPart0))
			return false;

		String part2 = parts[2].toString();
		String cndPart2 = cnd.parts[2].toString();

		return (part2.equals(cndPart2));
	}

	@Override
	public int hashCode() {
		return parts[0].toString().hashCode() + parts[2].toString().hashCode();
	}

	/**
	 * Renders as key;labels:value with a trailing newline.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(parts[0].toString());
		sb.append(';');
		sb.append(parts[1].toString());
		sb.append(':');
		sb.append(parts[2].toString());
		sb.append('\n');
		return sb.toString();
	}
}
