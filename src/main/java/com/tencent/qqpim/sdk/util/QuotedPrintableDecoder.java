/*
 * Decodes quoted-printable bytes by compacting the input array in place. It then builds a String
 * from the decoded prefix in the given charset, and uses the platform default charset when the
 * name is not supported.
 */
package com.tencent.qqpim.sdk.util;

import com.tencent.wscl.wslib.platform.Logger;

import java.io.UnsupportedEncodingException;

public class QuotedPrintableDecoder {

	// ///////////////////////////////////////////////////////////////////////////
	// Member Variables
	// ///////////////////////////////////////////////////////////////////////////

	private static int decodedLength = 0;

	// ///////////////////////////////////////////////////////////////////////////
	// Method Implementations
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * decode quoted-printable code in place, result will be put back to the origin byte[] and
	 * return the length
	 * 
	 * @param encoded
	 *            need to decoded text
	 * @return length after decoded
	 */
	public static int decodeInPlace(byte[] encoded) {
		int encodedLen = encoded.length;
		int decodedLength = 0;
		for (int i = 0; i < encodedLen; i++) {
			// An '=' in the last two bytes is not treated as an escape and is copied like a normal
			// char.
			if (encoded[i] == '=' && (encodedLen - i) > 2) {
				// skip on line break symbol "=\r\n"
				if (encoded[i + 1] == '\r' && encoded[i + 2] == '\n') {
					i += 2;
					continue;
				}
				// Only uppercase hex is accepted. So "=3D" writes byte 0x3D, while "=3d" is logged
				// and its '=' is copied as text.
				if (isHexDigit(encoded[i + 1]) && isHexDigit(encoded[i + 2])) {
					// The write position never passes the read position, because each escape reads
					// three bytes and writes one.
					encoded[decodedLength] = (byte) ((16 * hexValue(encoded[i + 1])) + hexValue(encoded[i + 2]));
					i += 2;
					decodedLength++;
					continue;
				} else {
					Logger.e("DEBUG", "decode: Invalid sequence = " + encoded[i + 1] + encoded[i + 2]);
				}
			}
			// Other bytes are kept only if they are printable ASCII, tab, CR or LF. For example, a
			// raw 0x80 byte is dropped.
			if (encoded[i] >= 0x20 && encoded[i] <= 0x7f || encoded[i] == 0x9 || encoded[i] == 0x0D || encoded[i] == 0x0A) {
				encoded[decodedLength++] = encoded[i];
			}
		}
		return decodedLength;
	}

	private static boolean isHexDigit(byte ch) {
		return ((ch >= '0') && (ch <= '9')) || ((ch >= 'A') && (ch <= 'F'));
	}

	private static byte hexValue(byte ch) {
		char uchar = (char) ch;
		int value = Character.digit(uchar, 16);
		return (byte) value;
	}
	
	public static String decode(byte[] encodedText, String char_) {
		String decodeText = "";
		// Bytes past the returned length are leftovers, and the caller's encodedText array is
		// changed.
		int length = QuotedPrintableDecoder.decodeInPlace(encodedText);
		try {
			decodeText = new String(encodedText, 0, length, char_);
		} catch (UnsupportedEncodingException e) {
			decodeText = new String(encodedText, 0, length);
		}
		return decodeText;
	}
	
}
