/*
 * Integer return codes from the native layer. getDescription maps codes 0 to 7 to labels and any
 * other value to a quoted fallback; for example, 9 gives "UNKNOWN '9'".
 */
package com.cyvatro.android.spsl.api.ifc;

public class SpslRet {
	public static final int		OK						= 0;
	public static final int		FALSE					= 1;		//!< false
	public static final int		FAIL					= 2;		//!< fail
	public static final int		INVALID_PARAM			= 3;		//!< invalid parameter
	public static final int		NOACCESS				= 4;
	public static final int		BUFFER_TOO_SMALL		= 5;
	public static final int		CONNECTION_FAIL			= 6;
	public static final int		STATUS					= 7;
	/**
	 *  return spsl ret code description by number
	 */
	public static String getDescription(int spslRet) {
		switch (spslRet) {
			case 0 : return "OK";
			case 1 : return "FALSE";
			case 2 : return "FAIL";
			// For code 3 this returns "INVALID_PARM", which differs from the constant name
			// INVALID_PARAM.
			case 3 : return "INVALID_PARM";
			case 4 : return "NOACCESS";
			case 5 : return "BUFFER_TOO_SMALL";
			case 6 : return "CONNECTION_FAIL";
			case 7 : return "STATUS";
		default: return "UNKNOWN '"+spslRet+"'";
		}
	}
}
