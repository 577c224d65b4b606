/*
 * Logs the native accept callback before delegating, then logs the returned description or the
 * thrown Throwable and rethrows it unchanged.
 */
package com.cyvatro.android.spsl;

import com.cyvatro.android.core.jni.JniLogger;
import com.cyvatro.android.spsl.api.ifc.SpslException;
import com.cyvatro.android.spsl.api.ifc.SpslJniApi;

public class SharedItemAcceptCallbackWrapper implements SpslJniApi.SpslAcceptCallback
{

	public final SpslJniApi.SpslAcceptCallback wrp;
	public final JniLogger jniLogger;

	public SharedItemAcceptCallbackWrapper(final SpslJniApi.SpslAcceptCallback wrp)
	{
		this.wrp = wrp;
		jniLogger = new JniLogger("SPSL acceptCB");
	}

	@Override
	public String onGetConflictingItemDescription(final String parentName, final String wasabiName,
																								final String wasabiAccount, final String remoteAccount) throws SpslException
	{
		// Unlike the other wrappers here, only the method signature is logged, not the four
		// account strings passed in.
		jniLogger.logCall("onGetConflictingItemDescription(String, String, String, String)");
		try
		{
			final String result = wrp.onGetConflictingItemDescription(parentName, wasabiName, wasabiAccount, remoteAccount);
			jniLogger.logCallResult(result);
			return result;
		}
		catch (Throwable e)
		{
			jniLogger.logCallException(e);
			// The Throwable is logged before the rethrow, so errors reach the log as well.
			throw e;
		}
	}
}
