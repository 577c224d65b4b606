/*
 * Two integer update modes: SKIP is 0 and REPLACE is 1.
 */
package com.cyvatro.android.spc.api.consts;

public class SpcUpdateMode
{
	public static final int SKIP = 0;
	public static final int REPLACE = 1;
}
