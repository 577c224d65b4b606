/*
 * Integer codes for account kinds, numbered 1 to 5, with no zero value.
 */
package com.cyvatro.android.spc.api.consts;

/**
 * Typy uctov (account).
 */
public class SpcAccountType
{
	public static final int WEB = 1;
	public static final int APP = 2;
	public static final int IDENTITY = 3;
	public static final int BOOKMARK = 4;
	public static final int SECURE_MEMO = 5;
}
