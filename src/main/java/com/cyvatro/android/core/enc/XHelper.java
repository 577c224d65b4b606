/*
 * XORs every byte with one fixed key and converts strings to and from UTF-8 bytes. Since XOR with
 * the same key undoes itself, getXoredBytes and getUnxoredString reverse each other.
 */
package com.cyvatro.android.core.enc;

import com.cyvatro.android.logging.SpLog;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class XHelper {
	public static final int XOR_KEY = 0xAA;

	/**
	 * The output has the same length as the input; for example, 0x41 becomes 0x41 ^ 0xAA = 0xEB.
	 */
	public static byte[] getXoredBytes(byte[] byteArr) {
		ByteBuffer data = ByteBuffer.allocate(byteArr.length);

		for (byte aByteArr : byteArr)
			data.put((byte) (aByteArr ^ XOR_KEY));

		return data.array();
	}

	public static byte[] getXoredBytes(String value) {
		if (value == null) return null;
		try {
			return getXoredBytes(value.getBytes(Charset.forName("UTF-8")));
		} catch (Exception e) {
			SpLog.logException(e);
			return null;
		}
	}
	
	public static String getUnxoredString(byte[] value) {
		if (value == null) return null;
		try {
			return new String(getXoredBytes(value), Charset.forName("UTF-8"));
		} catch (Exception e) {
			SpLog.logException(e);
			return null;
		}
	}

}
