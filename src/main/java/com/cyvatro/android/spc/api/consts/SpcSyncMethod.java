/*
 * Integer constants that choose how to synchronize; 0 disables it, and DEFAULT equals CLOUD (1).
 */
package com.cyvatro.android.spc.api.consts;

/**
 * Typy synchronizacii.
 */
public class SpcSyncMethod
{
	/**
	 * Synchronizacia neprebehne.
	 */
	public static final int NO_SYNC = 0;
	
	public static final int CLOUD = 1;
	public static final int LOCAL = 2;
	
	public static final int DEFAULT = CLOUD;
}
