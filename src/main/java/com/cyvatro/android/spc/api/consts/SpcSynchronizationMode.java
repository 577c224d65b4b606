/*
 * Integer sync modes 0 to 2: synchronize, replace local, replace cloud.
 */
package com.cyvatro.android.spc.api.consts;

/**
 * Mod synchronizacie.
 */
public class SpcSynchronizationMode
{
	public static final int SYNCHRONIZE = 0;
	public static final int REPLACELOCAL = 1;
	public static final int REPLACECLOUD = 2;
}
