/*
 * Single-method callback through which log messages arrive as strings.
 */
package com.cyvatro.android.core.jni;

public interface JniLoggingCallback {

	public void onJniLog(String msg);

}
