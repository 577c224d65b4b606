package com.cyvatro.android.core.enc;

/**
 * String obfuscated by a simple XOR
 */
public class XString {

	public byte[] value;

	/**
	 * Stores the given string in its XOR-obfuscated form
	 */
	public XString(String str) {
		if (str == null) {
			value = null;
		}
		// A null string leaves value null.
		value = XHelper.getXoredBytes(str);
	}

	@Override
	public String toString() {
		return value == null ? null : XHelper.getUnxoredString(value);
	}

}
