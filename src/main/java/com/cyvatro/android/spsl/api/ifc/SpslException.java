/*
 * Exception carrying a native return code, the last error text and an optional further code, which
 * getMessage and toString combine into their text.
 */
package com.cyvatro.android.spsl.api.ifc;

public class SpslException extends Exception{
	public final int spslRet;
	public final String lastError;
	/**
	 * Left at 0 when the two-argument constructor is used.
	 */
	public int lastSpslCode;
	
	public SpslException(int spslRet, String lastError) {
		super();
		this.spslRet = spslRet;
		this.lastError = lastError;
	}
	
	public SpslException(int spslRet, String lastError, int lastSPSLCode) {
		super();
		this.spslRet = spslRet;
		this.lastSpslCode = lastSPSLCode;
		this.lastError = lastError;
	}

	public int getSpslRet() {
		return spslRet;
	}

	public String getLastError() {
		return lastError;
	}
	
	public int getLastSpslCode() {
		return lastSpslCode;
	}

	public String getMessage() {
		// Both constructors call super() with no message, so super.getMessage() is null and the
		// text ends with "message: null".
		return "spslRet: " + this.spslRet + " lastError: " + this.lastError + " lastSPSLCode: " + this.lastSpslCode + " message: " + super.getMessage();
	}

	public String toString() {
		return "SpslException "+this.spslRet+": "+this.lastError + " (" + this.lastSpslCode + ")";
	}
}
